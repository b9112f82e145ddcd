/*
 * Builds small workbooks in a temporary folder, converts one sheet through ExcelToTabbedText and
 * compares the written file with the expected tab-separated lines. One test covers every cell kind
 * plus skipped cells and rows; the other covers a workbook that cannot be opened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelToTabbedTextTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void writesEachCellKindAsTabbedText() throws Exception
	{
		final Workbook workbook = new HSSFWorkbook();
		final Sheet sheet = workbook.createSheet("Prices");
		final Row row = sheet.createRow(0);
		row.createCell(0).setCellValue("Apples");
		row.createCell(1).setCellValue(2.5);
		final CellStyle dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
		row.createCell(2).setCellValue(new GregorianCalendar(2020, 0, 31).getTime());
		row.getCell(2).setCellStyle(dateStyle);
		row.createCell(3).setCellValue(true);
		row.createCell(4).setCellErrorValue(FormulaError.DIV0.getCode());
		row.createCell(5).setCellFormula("1+2");
		row.createCell(6).setCellFormula("\"a\"&\"b\"");
		// Column 7 is skipped, so the expected line has an empty field between "ab" and "end".
		row.createCell(8).setCellValue("end");
		row.createCell(9).setCellFormula("1<2");
		// Row 1 is never created, so the expected output has an empty line before "last".
		sheet.createRow(2).createCell(0).setCellValue("last");
		// Evaluating stores cached formula results in the file, which appear in the expected text
		// as 3.0, ab and TRUE.
		workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
		final File file = folder.newFile("book.xls");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			workbook.write(out);
		}
		
		final ExcelToTabbedText converter = (ExcelToTabbedText) ExcelToTabbedText.MakeConverter(file.getPath(), ExcelToTabbedText.kXLS);
		// The assertion reads the path the converter returns rather than the one passed in.
		final String written = converter.writeSheetToTabDelimitedTextFile(0, new File(folder.getRoot(), "Prices").getPath());
		
		assertEquals(Arrays.asList("Apples\t2.5\t2020-01-31\tTRUE\t#DIV/0!\t3.0\tab\t\tend\tTRUE", "", "last"),
				Files.readAllLines(new File(written).toPath()));
	}
	
	@Test
	public void missingWorkbookAndMissingFolderAreReported()
	{
		final String missing = new File(folder.getRoot(), "none.xlsx").getPath();
		final ByteArrayOutputStream errors = new ByteArrayOutputStream();
		final PrintStream savedErr = System.err;
		// The converter reports the unopenable file on standard error, so it is captured here and
		// the real stream is restored even if construction throws.
		System.setErr(new PrintStream(errors, true));
		final ExcelToTabbedText converter;
		try
		{
			converter = new ExcelToTabbedText(missing, ExcelToTabbedText.kXLSX);
		}
		finally
		{
			System.setErr(savedErr);
		}
		
		assertTrue(errors.toString().contains("cannot open " + missing));
		// A converter that failed to open still answers: -1 sheets, an empty name, and "ERROR"
		// when the target folder is missing.
		assertEquals(-1, converter.numberOfSheets());
		assertEquals("", converter.sheetName(0));
		assertEquals("ERROR", converter.writeSheetToTabDelimitedTextFile(0, new File(folder.getRoot(), "no/such/Prices").getPath()));
	}
	
}	// ExcelToTabbedTextTest
