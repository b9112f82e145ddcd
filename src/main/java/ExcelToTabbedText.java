/*
 * Loads an Excel workbook with Apache POI and writes chosen sheets out as UTF-8 tab-delimited
 * text. The constructor picks the XLS or XLSX reader and loads the workbook once. numberOfSheets
 * and sheetName then report on it. writeSheetToTabDelimitedTextFile opens an output file and
 * passes it to saveSheetAsTabbedText, which walks the rows and hands each one to writeRow to turn
 * its cells into text.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelToTabbedText {
	
	public static final int kXLS 	  = 1;
	public static final int kXLSX 	  = 2;
	public static final int kUnknown = 3;
	
	public static int getInt()
	{
		return 210;
	}
	
	/**
	 * The converter is returned typed as Object, so callers must cast it back to
	 * ExcelToTabbedText.
	 */
	public static Object MakeConverter(String filePath, int fileType)
	{
		return new ExcelToTabbedText(filePath, fileType);
	}
	
	public Workbook getWorkbook() {
		return workbook;
	}

	/**
	 * Stays null if the constructor cannot open or parse the file.
	 */
	private Workbook workbook		 = null;
	private DataFormatter dataFormatter = null;
	
	public ExcelToTabbedText (String filePath, int fileType)
	{
		FileInputStream fileIn = null;
		
		System.out.println("ExcelToTabbedText: " + filePath);
		
		this.dataFormatter = new DataFormatter();
		
		boolean isX = true;
		
		// Any fileType other than the three constants leaves isX true and uses the XLSX reader.
		switch (fileType)
		{
			case kXLS:
				isX = false;
				break;
			case kXLSX:
				isX = true;
				break;
			case kUnknown:
				// decide by the file extension
				if (filePath.endsWith("xlsx") || filePath.endsWith("XLSX"))
				{
					isX = true;
				}
				else
				{
					isX = false;
				}
				break;
			default:
				break;
		}	// switch (fileType)
		
		try
		{
			fileIn = new FileInputStream(filePath);
			
			if (isX)
			{
				this.workbook = new XSSFWorkbook(fileIn);
			}
			else
			{
				final POIFSFileSystem fs = new POIFSFileSystem(fileIn);
				this.workbook = new HSSFWorkbook(fs);
			}
			
			fileIn.close();
		}

		catch (final Exception e)
		{
			// The error is only printed and not rethrown, so the object still exists with a null
			// workbook.
			System.err.println("ExcelToTabbedText: cannot open " + filePath + ": " + e);
			
			if (fileIn != null)
			{
				try
				{
					fileIn.close();
				}
				catch (final Exception e2)
				{
					// close quietly.
				}
			}
		}
	}
		
	public int numberOfSheets()
	{
		// -1 marks a workbook that failed to load, so a loop counting up to this value runs zero
		// times.
		int result = -1;
		
		if (this.workbook != null)
		{
			result = this.workbook.getNumberOfSheets();
		}

		return result;
	}	// numberOfSheets
	
	public String sheetName(final int sheetNum)
	{
		String result = "";
		
		if (this.workbook != null)
		{
			result = this.workbook.getSheetName(sheetNum);
		}
		
		return result;
	}
	
	public void writeRow(final Row toWrite, final PrintWriter out)
	{
		final int firstCell = 0;
		// getLastCellNum is one past the last cell index. Starting at 0 means leading empty cells
		// become empty fields, which keeps columns aligned across rows.
		final int lastCell = toWrite.getLastCellNum();
		
		String rowString = "";
		
		for (int cellNum = firstCell; cellNum < lastCell; cellNum++)
		{
			final Cell current = toWrite.getCell(cellNum);
			String itsValue = "";
			
			if (current != null)
			{
				// Formula cells are read by the type of their cached result, so the output shows
				// the last computed value rather than the formula text.
				int cellType = current.getCellType();
				
				if (cellType == Cell.CELL_TYPE_FORMULA)
				{
					// formula cells are read by the type of their cached result
					cellType = current.getCachedFormulaResultType();
				}
				
				switch (cellType)
				{
					case Cell.CELL_TYPE_STRING:
						{
							final RichTextString richString = current.getRichStringCellValue();
							itsValue = richString.getString();
						}
						break;
					case Cell.CELL_TYPE_BLANK:
						itsValue = this.dataFormatter.formatCellValue(current);
						break;
					case Cell.CELL_TYPE_BOOLEAN:
						itsValue = current.getBooleanCellValue() ? "TRUE" : "FALSE";
						break;
					case Cell.CELL_TYPE_ERROR:
						itsValue = FormulaError.forInt(current.getErrorCellValue()).getString();
						break;
					case Cell.CELL_TYPE_NUMERIC:
						{
							double dValue = 0.0;
							
							try
							{
								dValue = current.getNumericCellValue();
								
								final CellStyle currentStyle = current.getCellStyle();
								final int currentDataFormat = currentStyle.getDataFormat();
								final String currentDataFormatString = currentStyle.getDataFormatString();
								
								// Numbers with a date format are rendered through that format. All
								// other numbers use Double.toString, so a stored 3 prints as
								// "3.0".
								if (DateUtil.isADateFormat(currentDataFormat, currentDataFormatString))
								{
									itsValue = this.dataFormatter.formatRawCellContents(dValue, currentDataFormat, currentDataFormatString);
								}
								else
								{
									itsValue = Double.toString(dValue);
								}
							}	// try/catch
							catch (final Exception exception)
							{
								// Any failure while reading or formatting the number writes "N/A"
								// instead of aborting the row.
								itsValue = "N/A";
							}	// try/catch
						}
						break;
					default:
						break;	// ignore the cell if we do not know how to read it.
				}	// switch (cellType) cellValue
			}	// if (current != null)
			
			rowString += itsValue;
			
			// Tabs go only between fields, so three cells give "a\tb\tc" with no trailing tab.
			if (cellNum < lastCell - 1)
			{
				rowString += "\t";
			}
		}	// for (int cellNum = firstCell; cellNum < lastCell; cellNum++)
		
		out.println(rowString);
	}	// writeRow
	
	public boolean saveSheetAsTabbedText(final Sheet toOutput, final PrintWriter out)
	{
		final int firstRow = toOutput.getFirstRowNum();
		final int lastRow = toOutput.getLastRowNum();
		
		// Rows between the first and last that have no data are written as empty lines to keep
		// line positions. Rows before getFirstRowNum produce no lines at all.
		for (int rowNum = firstRow; rowNum <= lastRow; rowNum++)
		{
			final Row current = toOutput.getRow(rowNum);
			
			if (current != null) 
			{
				this.writeRow(current, out);
			}
			else
			{
				out.println();
			}
		}	// for (int rowNum = firstRow; rowNum <= lastRow; rowNum++)
		
		out.flush();
		
		return true;
	}	// saveSheetAsTabbedText
	
	public String writeSheetToTabDelimitedTextFile (final int sheetNum, final String filePath)
	{
		boolean result = true;
		
		String toReturn = "ERROR";
		
		// Math.round maps the range [0, 100000) to a suffix from 0 to 100000, giving names like
		// "Sheet1-4217.txt".
		final double random = 100000 * Math.random();
		
		final String actualPath = filePath + "-" + Math.round(random) + ".txt";
		
		try
		{
			final PrintWriter out = new PrintWriter(actualPath, "UTF-8");
			final Sheet toOutput = this.workbook.getSheetAt(sheetNum);
			result = this.saveSheetAsTabbedText(toOutput, out);
			out.close();
		}
		catch (final IOException e)
		{
			// Failing to open the output file lands here, and the caller then receives the string
			// "ERROR" in place of a path.
			result = false;
		}
		
		if (result)
		{
			toReturn = actualPath;
		}
		
		return toReturn;
	}	// writeSheetToTabDelimitedTextFile
	
}	// ExcelToTabbedText
