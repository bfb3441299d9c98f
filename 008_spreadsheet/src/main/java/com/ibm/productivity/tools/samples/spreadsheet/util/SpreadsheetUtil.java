package com.ibm.productivity.tools.samples.spreadsheet.util;

import com.sun.star.awt.Rectangle;
import com.sun.star.beans.XPropertySet;
import com.sun.star.chart.XChartDocument;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.document.XEmbeddedObjectSupplier;
import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.sheet.DataPilotFieldOrientation;
import com.sun.star.sheet.GeneralFunction;
import com.sun.star.sheet.XCellAddressable;
import com.sun.star.sheet.XCellRangeAddressable;
import com.sun.star.sheet.XDataPilotDescriptor;
import com.sun.star.sheet.XDataPilotTables;
import com.sun.star.sheet.XDataPilotTablesSupplier;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.table.CellAddress;
import com.sun.star.table.CellRangeAddress;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XTableChart;
import com.sun.star.table.XTableCharts;
import com.sun.star.table.XTableChartsSupplier;
import com.sun.star.text.XText;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.view.XSelectionSupplier;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A collection of utility methods to interact with
 * the spreadsheet.
 * 
 */
public class SpreadsheetUtil {

	/**
	 * Static counters give each new chart and data pilot a name not used before by this class.
	 * They are shared by every document the class touches and are never reset.
	 */
	private static int chartNumber=0;
	private static int dataPilotNumber=0;
	/**
	 * Utility method to get the Document URL string from
	 * the displayName.
	 * displayName should NOT contain the Extension.
	 * 
	 * @param displayName
	 * @return String
	 */
	public static String getDocumentURL(String displayName){
		//Get the full path for the Document to be loaded
		return getResolvedPath("resource/" + displayName + ".ods");
	}
	
	/**
	 * Returns the complete path for the file based on the resource
	 * passed. Depending on the installation of the tool, it may
	 * return the path which is pointing to the bundles in the bundle
	 * pool of the eclipse directory.
	 * 
	 * @param file The string path to which the complete path is to be returned
	 * @return The complete path string of the file
	 */
	public static String getResolvedPath(String file) {
		String resolvedPath = null;
		// This symbolic name must match the plug-in's bundle id, or no path is resolved.
		Bundle bundle = Platform.getBundle("com.ibm.productivity.tools.samples.spreadsheet"); //$NON-NLS-1$
		// check if the bundle exists
		if (null != bundle) {
			// get the bundle's URL
			URL bundleURL = bundle.getEntry("/"); //$NON-NLS-1$
			if (null != bundleURL) {
				try {
					// resolve the bundle's location (work in Windows and Unix)
					resolvedPath = FileLocator.resolve(bundleURL).getFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String ret = resolvedPath + file;
		if(System.getProperty("os.name").startsWith("Windows")){
			// If the Operating System is Windows, make the following change.
			// change Document URL from: /c:/ to c:\
			ret = ret.substring(1);
			ret = ret.replace('/', '\\');
		}

		return ret;
	}
	
	/**
	 * Writes to the first sheet only. The SimpleCell coordinates are 1-based, so x=1, y=1 lands on
	 * A1 at UNO position (0,0).
	 */
	public static void setValue(XSpreadsheets xSheets, SimpleCell cell){
        XSpreadsheet xSheet = null;
        try{
        XIndexAccess xSheetsIA = UnoRuntime.queryInterface(XIndexAccess.class, xSheets);
        xSheet = UnoRuntime.queryInterface(XSpreadsheet.class, xSheetsIA.getByIndex(0));
        XCell xCell = null;
        try{
        	xCell = xSheet.getCellByPosition(cell.getIntX()-1 , cell.getY()-1);
        } catch (com.sun.star.lang.IndexOutOfBoundsException e){
			System.out.println("Could not get Cell");
		}
        try{
			// Text that parses as a double is stored as a number. Anything else goes through
			// setFormula, so text starting with "=" is evaluated.
			double d = Double.parseDouble(cell.getValue());
			xCell.setValue(d);
		} catch (NumberFormatException e){
			xCell.setFormula(cell.getValue());
		}
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

	/**
	 * The result keeps a null value and x = y = 0 unless the selection is a single sheet cell; a
	 * selected range does not qualify.
	 */
	public static SimpleCell getSimpleCellWithValueAndAddress(XModel model){
		SimpleCell sCell = new SimpleCell();
        XController xController = UnoRuntime.queryInterface(XController.class, model.getCurrentController());
        XSelectionSupplier xSupplier = UnoRuntime.queryInterface(XSelectionSupplier.class, xController);
        // Get the selection.
        Object selection = xSupplier.getSelection();
        // Test if we have a sheet cell
        XServiceInfo xInfo = UnoRuntime.queryInterface(XServiceInfo.class, selection);
        if( xInfo.supportsService( "com.sun.star.sheet.SheetCell" ) ){
                // Query XText and put the String into the cell value
                XText xText = UnoRuntime.queryInterface(XText.class, selection);
                if( xText != null ){
                		sCell.setValue(xText.getString());
                }

                //Cell Address within spreadsheet
                XCell xCell = UnoRuntime.queryInterface(XCell.class, selection);
                XCellAddressable xCellAddr = UnoRuntime.queryInterface(
                XCellAddressable.class, xCell );
                CellAddress cAddress = xCellAddr.getCellAddress();
                // UNO addresses are 0-based; adding 1 gives the 1-based form that setValue expects
                // back.
                sCell.setX(cAddress.Column+1);
                sCell.setY(cAddress.Row+1);
        }
		return sCell;
	}
	
	public static void createChart(XSpreadsheets xSheets){
        XSpreadsheet xSheet = null;
        try{
            XIndexAccess xSheetsIA = UnoRuntime.queryInterface(XIndexAccess.class, xSheets);
            xSheet = UnoRuntime.queryInterface(XSpreadsheet.class, xSheetsIA.getByIndex(0));

            // Chart placement is in 1/100 mm, so this is 110 mm by 60 mm, offset 3.5 mm right and
            // 25 mm down.
            com.sun.star.awt.Rectangle rect = new com.sun.star.awt.Rectangle();
            rect.X = 350;
            rect.Y = 2500;
            rect.Width = 11000;
            rect.Height = 6000;

            XCellRange xCRange=UnoRuntime.queryInterface(XCellRange.class, xSheet);
            // Chart and data pilot both read the fixed block A1:E4 of the first sheet: five
            // columns and four rows.
            XCellRange myRange= xCRange.getCellRangeByName("A1:E4");
            XCellRangeAddressable xCRangeAddr = UnoRuntime.queryInterface( XCellRangeAddressable.class, myRange );
            CellRangeAddress myAddr=xCRangeAddr.getRangeAddress();
            CellRangeAddress[] cRAddr = new CellRangeAddress[1];
            cRAddr[0] = myAddr;
            XTableChartsSupplier xTCSupp = UnoRuntime.queryInterface( XTableChartsSupplier.class, xSheet );
            XTableChart xTChart = null;
            XTableCharts xTCharts = xTCSupp.getCharts();
            // The counter is raised before insertion so that the lookup below uses the same name.
            chartNumber++;
            // The two flags make the first row and the first column of the range serve as labels.
            xTCharts.addNewByName("Example"+chartNumber, rect, cRAddr, true, true);

            // The title step has its own try, so a failure here leaves the already inserted chart
            // in place.
            try{
                xTChart = UnoRuntime.queryInterface( XTableChart.class, UnoRuntime.queryInterface(XNameAccess.class, xTCharts).getByName ("Example"+chartNumber));
                XEmbeddedObjectSupplier xEOSupp = UnoRuntime.queryInterface(XEmbeddedObjectSupplier.class, xTChart);
                XComponent embeddedObject = xEOSupp.getEmbeddedObject();
                XChartDocument xChartDoc = UnoRuntime.queryInterface(XChartDocument.class, embeddedObject);
                XPropertySet xPS = UnoRuntime.queryInterface(XPropertySet.class, xChartDoc.getTitle());
                xPS.setPropertyValue("String", "Chart Example");
            } catch(Exception e) {
                System.out.println("Changin Properties failed " + e);
            }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
    }

	public static void createDataPilot(XSpreadsheets xSheets){
        XSpreadsheet xSheet = null;
        try{
            // Query the different interfaces
            XIndexAccess xSheetsIA = UnoRuntime.queryInterface(XIndexAccess.class, xSheets);
            xSheet = UnoRuntime.queryInterface(XSpreadsheet.class, xSheetsIA.getByIndex(0));

            // Query the DataPilotTables interface of the sheet
            XDataPilotTablesSupplier xDPSupp = UnoRuntime.queryInterface(XDataPilotTablesSupplier.class, xSheet);
            XDataPilotTables xDPTables = xDPSupp.getDataPilotTables();
            // Create a descriptor and set the properties
            XDataPilotDescriptor xDPDesc = xDPTables.createDataPilotDescriptor();

            // Specify the source range of the data
            CellRangeAddress aSourceAddress = createCellRangeAddress(xSheet, "A1:E4");
            xDPDesc.setSourceRange(aSourceAddress);

            // Get the DataPilotFields to set their orientation.
            XIndexAccess xFields = xDPDesc.getDataPilotFields();
            // Field indexes follow the source columns, so indexes 0 to 4 need all five columns of
            // A1:E4. The first column becomes the column field; the other four are summarised with
            // SUM, AVERAGE, MAX and MIN.
            Object aFieldObj = xFields.getByIndex(0);
            XPropertySet xFieldProp = UnoRuntime.queryInterface(XPropertySet.class, aFieldObj);
            xFieldProp.setPropertyValue("Orientation", DataPilotFieldOrientation.COLUMN);

            aFieldObj = xFields.getByIndex(1);
            xFieldProp = UnoRuntime.queryInterface(XPropertySet.class, aFieldObj);
            xFieldProp.setPropertyValue("Orientation", DataPilotFieldOrientation.DATA);
            xFieldProp.setPropertyValue("Function", GeneralFunction.SUM);
            
            aFieldObj = xFields.getByIndex(2);
            xFieldProp = UnoRuntime.queryInterface(XPropertySet.class, aFieldObj);
            xFieldProp.setPropertyValue("Orientation", DataPilotFieldOrientation.DATA);
            xFieldProp.setPropertyValue("Function", GeneralFunction.AVERAGE);

            aFieldObj = xFields.getByIndex(3);
            xFieldProp = UnoRuntime.queryInterface(XPropertySet.class, aFieldObj);
            xFieldProp.setPropertyValue("Orientation", DataPilotFieldOrientation.DATA);
            xFieldProp.setPropertyValue("Function", GeneralFunction.MAX);

            aFieldObj = xFields.getByIndex(4);
            xFieldProp = UnoRuntime.queryInterface(XPropertySet.class, aFieldObj);
            xFieldProp.setPropertyValue("Orientation", DataPilotFieldOrientation.DATA);
            xFieldProp.setPropertyValue("Function", GeneralFunction.MIN);
            // Insert the descriptor as a new DataPilot table
            dataPilotNumber++;
            // A20 is below the four source rows, so the output does not overlap A1:E4.
            CellAddress aDestAddress = createCellAddress(xSheet, "A20");
            xDPTables.insertNewByName("DataPilotExample"+dataPilotNumber, aDestAddress, xDPDesc);
        } catch (Exception ex){
        	ex.printStackTrace();
        }
    }

    // Helper to query the interface XCellAddressable from a range
    private static CellAddress createCellAddress(XSpreadsheet xSheet, String aCell){
    	XCellAddressable xAddr = null;
    	try {
    		// Position (0,0) within the named range is its top-left cell, so a single-cell name
    		// yields that cell's address.
    		xAddr = UnoRuntime.queryInterface(XCellAddressable.class,
          		  xSheet.getCellRangeByName(aCell).getCellByPosition(0,0));
    	} catch (com.sun.star.lang.IndexOutOfBoundsException e){
			e.printStackTrace();
		}
        return xAddr.getCellAddress();
    }

    // Helper to query the interface XCellRangeAddressable from a range
    private static CellRangeAddress createCellRangeAddress(XSpreadsheet xSheet, String aRange){
    	// Any range name accepted by the sheet works here. "A1:E4" yields start column 0, row 0
    	// and end column 4, row 3.
    	XCellRangeAddressable xAddr = UnoRuntime.queryInterface(XCellRangeAddressable.class,
	      xSheet.getCellRangeByName(aRange));
    	return xAddr.getRangeAddress();
    }
		
}
