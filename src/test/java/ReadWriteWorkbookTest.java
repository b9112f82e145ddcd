/*
 * Writes an .xlsx and an .xls workbook with two sheets each, runs ReadWriteWorkbook.main on it
 * with user.home pointed at a fresh temporary folder, and checks that exactly one text file per
 * sheet appears in that folder's Desktop directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadWriteWorkbookTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void writesEverySheetIntoTheDesktopFolder() throws Exception
	{
		assertSheetsWritten(new XSSFWorkbook(), "book.xlsx");
		assertSheetsWritten(new HSSFWorkbook(), "book.xls");
	}
	
	private void assertSheetsWritten(final Workbook workbook, final String fileName) throws Exception
	{
		final Row prices = workbook.createSheet("Prices").createRow(0);
		prices.createCell(0).setCellValue("Apples");
		prices.createCell(1).setCellValue(2.5);
		workbook.createSheet("Stock").createRow(0).createCell(0).setCellValue("Pears");
		final File file = folder.newFile(fileName);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			workbook.write(out);
		}
		// A new home for each call keeps the xlsx and xls runs from seeing each other's output.
		final File home = folder.newFolder();
		final File desktop = new File(home, "Desktop");
		desktop.mkdir();
		
		final String savedHome = System.getProperty("user.home");
		// Redirecting user.home makes main write under the temporary Desktop folder; the real
		// value is restored in finally so later tests are unaffected.
		System.setProperty("user.home", home.getPath());
		try
		{
			ReadWriteWorkbook.main(new String[] { file.getPath() });
		}
		finally
		{
			System.setProperty("user.home", savedHome);
		}
		
		final File[] written = desktop.listFiles();
		// Sorting by name puts Prices before Stock, so fixed indexes work; the digits after the
		// sheet name are only matched, not predicted.
		Arrays.sort(written);
		assertEquals(2, written.length);
		assertTrue(written[0].getName().matches("Prices-\\d+\\.txt"));
		assertEquals(Collections.singletonList("Apples\t2.5"), Files.readAllLines(written[0].toPath()));
		assertTrue(written[1].getName().matches("Stock-\\d+\\.txt"));
		assertEquals(Collections.singletonList("Pears"), Files.readAllLines(written[1].toPath()));
	}
	
}	// ReadWriteWorkbookTest
