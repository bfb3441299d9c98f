/*
 * Holds the fixed label, tooltip and group-title strings that ShelfView places on its file list
 * group and its spreadsheet cell controls.
 */
package com.ibm.productivity.tools.samples.spreadsheet.ui;

/**
 * this class contain the ui constants 
 *
 */
public class Constant {
    
    /**
     * Private so the class serves only as a holder of static strings and is never instantiated.
     */
    private Constant(){}
    
    //file list group
    public static final String ODS_FILE_LIST_GROUP_NAME = "Files List";
    public static final String ODS_FILE_LIST_TOOLTIP = "Double click a item in this list to open a demo Spreadsheet";
    
    //cells group
    public static final String CELLS_GROUP_NAME = "Spreadsheet";
    
    public static final String CREATE_CHART_NAME = "Chart";
    public static final String CREATE_DATA_PILOT_NAME = "Data Pilot";
    public static final String CHART_BUTTON_TOOLTIP_TEXT = "Creat a chart for this spreadsheet.";
    public static final String DATA_PILOT_BUTTON_TOOLTIP_TEXT = "Creat a data pilot for this spreadsheet.";

    public static final String SET_LABEL_NAME = "Set a value to specified cell: ";
    public static final String VALUE_LABEL_NAME = "Value:";
    public static final String VALUE_LABEL_TOOLTIP_TEXT = "The value of a cell.";
    /**
     * The Col X field is read as column text through SimpleCell.convertTextToInt, and a result of
     * -1 is rejected by the Set handler in ShelfView.
     */
    public static final String X_LABEL_NAME = "Col X:";
    public static final String X_LABEL_TOOLTIP_TEXT = "The Col coordinate of a cell.";
    /**
     * The Row Y field must parse as a positive decimal integer, or the Set handler writes nothing.
     */
    public static final String Y_LABEL_NAME = "Row Y:";
    public static final String Y_LABEL_TOOLTIP_TEXT = "The Row coordinate of a cell.";
    public static final String SET_BUTTON_NAME = "Set";
    public static final String SET_BUTTON_TOOLTIP_TEXT = "Set the value to the cell specified by Col X and Row Y.";
}
