/**
 * Reads an Excel Workbook and writes each sheet as tab delimited text
 * into its own ".txt" file, named after the sheet with a random number appended.
 */
public class ReadWriteWorkbook {

    /**
     * This method implements the command line functionality for the program.
     * 
     * @param args The first String array element, args[0] is the source file
     * (".xls", or ".xlsx);
     */
    public static void main(String[] args) {
    	
        // A source file is required; without one the program exits with status 1.
        if (args.length < 1) {
            System.err.println("Use:");
            System.err.println("  ReadWriteWorkbook <xls file> or <xlsx file>");
            System.exit(1);
        }
        
        final String filename = args[0];
        System.out.println("beginning: " + System.currentTimeMillis());
        // kUnknown makes the format depend on the file's extension.
        final ExcelToTabbedText converter = new ExcelToTabbedText(filename, ExcelToTabbedText.kUnknown);
        System.out.println("created converter: " + System.currentTimeMillis());
        // This is -1 if the workbook could not be opened, so no sheets are written.
        final int numSheets = converter.numberOfSheets();
        System.out.println("number of sheets: " + numSheets);
        System.out.println("Processing Started at: " + System.currentTimeMillis());
        
        for (int sheetNum = 0; sheetNum < numSheets; sheetNum++)
        {
        	String sheetName = converter.sheetName(sheetNum);
        	System.out.print("sheet number: " + sheetNum + ": " + sheetName);
        	// The path is "ERROR" when the sheet could not be written.
        	String filePath = converter.writeSheetToTabDelimitedTextFile(sheetNum, System.getProperty("user.home") + "/Desktop/" + sheetName);
        	System.out.println(" saved to " + filePath + " at " + System.currentTimeMillis());
        }	// for (int sheetNum = 0; sheetNum < numSheets; sheetNum++)
        
    }	// main
    
}
