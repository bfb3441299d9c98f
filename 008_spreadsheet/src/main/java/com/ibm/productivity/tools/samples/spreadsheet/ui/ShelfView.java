/*
 * Builds an Eclipse side view that holds a list of demo spreadsheet files and a group of controls
 * for setting one cell and for adding a chart or data pilot table. Double-clicking a file opens it
 * in a rich document view, and that view is kept in the static view field. Workbench selection
 * changes also overwrite that field, and a background job reads the selected cell's value and
 * address and pushes them into the text fields on the UI thread. The Set, Chart and Data Pilot
 * buttons act through SpreadsheetUtil on the sheets of whichever view was stored last. The
 * selection listener registered when the view is created is removed in dispose.
 */
package com.ibm.productivity.tools.samples.spreadsheet.ui;

import com.ibm.productivity.tools.samples.spreadsheet.provider.FileListViewContentProvider;
import com.ibm.productivity.tools.samples.spreadsheet.provider.FileListViewLabelProvider;
import com.ibm.productivity.tools.samples.spreadsheet.util.SimpleCell;
import com.ibm.productivity.tools.samples.spreadsheet.util.SpreadsheetUtil;
import com.ibm.productivity.tools.ui.RichDocumentViewFactory;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentViewSelection;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.uno.UnoRuntime;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The side shelf view: lists the demo spreadsheets and lets the user set
 * cell values, create a chart and create a data pilot table.
 */
public class ShelfView extends ViewPart {
    
    //the currently used rich document view
    private static RichDocumentView view;
    /**
     * The composite passed to createPartControl; both groups are created directly inside it.
     */
    private Composite parent;
    
    private Group fileListGroup;
    /**
     * Its input is this view itself, and the content and label providers turn that input into the
     * list of file names.
     */
    private ListViewer fileListViewer;
    
    /**
     * Uses a two-column grid, so each label sits beside its field and full-width rows span both
     * columns.
     */
    private Group cellsGroup;

    /**
     * Kept so that dispose can remove the same listener instance it registered.
     */
    private ISelectionListener selectionListener;
    
    //the text of cells group
    private static Text valueText;
    /**
     * Column field, filled from SimpleCell.getX and read back through convertTextToInt when Set is
     * pressed.
     */
    private static Text intXText;
    /**
     * Row field, shown and parsed as a decimal row number.
     */
    private static Text intYText;

    /**
     * Widgets are not built here; createPartControl creates them when the workbench asks for the
     * view's controls.
     */
    public ShelfView() {
    }

    /**
     * The groups stack vertically in a one-column grid, file list first. The listener is added
     * last because its callbacks write into text fields that must already exist.
     */
    @Override
    public void createPartControl(Composite aParent) {
        parent = aParent;

        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);

        drawFileListGroup();
        drawCellsGroup();
        
        addListener();
    }

    /**
	 * display a List with .ods files in it
	 * 
	 */
    private void drawFileListGroup() {
        fileListGroup = new Group(parent, SWT.NONE);
        fileListGroup.setText(Constant.ODS_FILE_LIST_GROUP_NAME);
        // VERTICAL_ALIGN_BEGINNING keeps the group at the top of its cell instead of stretching it
        // down the shelf.
        GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        data.grabExcessHorizontalSpace = true;
        fileListGroup.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        fileListGroup.setLayout(layout);

        fileListViewer = new ListViewer(fileListGroup);
        List list = fileListViewer.getList();
        data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        data.grabExcessHorizontalSpace = true;
        // The list is kept at least 60 pixels tall and 120 pixels wide, so it stays usable in a
        // narrow shelf.
        data.minimumHeight = 60;
        data.minimumWidth = 120;
        list.setLayoutData(data);
        fileListViewer.setContentProvider(new FileListViewContentProvider());
        fileListViewer.setLabelProvider(new FileListViewLabelProvider());
        // Passing this view as input lets the content provider decide which files appear,
        // independently of any selection.
        fileListViewer.setInput(ShelfView.this);
        fileListViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                handleDoubleClick();
            }
        });
        list.setVisible(true);
        list.setToolTipText(Constant.ODS_FILE_LIST_TOOLTIP);
    }
    
    
    private void drawCellsGroup() {
        cellsGroup = new Group(parent, SWT.NONE);
        cellsGroup.setText(Constant.CELLS_GROUP_NAME);
        // FILL_HORIZONTAL lets the group widen with the shelf, and the 20-pixel indent separates
        // it from the file list above.
        GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        data.grabExcessHorizontalSpace = true;
        data.verticalIndent = 20;
        cellsGroup.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        cellsGroup.setLayout(layout);
        
        // Call order sets grid order: the setter rows come first, then the Chart and Data Pilot
        // buttons, which share one row because each spans a single column.
        createSetter();
        createChartButton();
        createDataPilotButton();
    }
    
    
    /**
	 *  add the listener to a view,
	 *  when the selection in view has been changed,
	 *  the value and address of a cell will be update
	 */
    private void addListener(){
        // Uses the active window's service, so the listener hears selections from any part in that
        // window, not only from this view.
        ISelectionService service = 
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        service.addSelectionListener(selectionListener = new ISelectionListener(){
            public void selectionChanged(IWorkbenchPart part, final ISelection selection) {
                // The lookup runs in a job instead of the listener; getCellValueAndAddress then
                // hands the result back to the UI thread with asyncExec.
                Job job = new Job("set cell value"){

                    protected IStatus run(IProgressMonitor monitor) {
                        // A selection that is no rich document's leaves the fields as they are.
                        if (!(selection instanceof IAdaptable))
                            return Status.OK_STATUS;
                        IAdaptable adaptable = (IAdaptable)selection; 
                        getCellValueAndAddress(adaptable);
                        return Status.OK_STATUS;
                    }};
                // Every selection change schedules a fresh job, so several lookups can be pending
                // at once.
                job.schedule();
            }
        });
    }
    
    
    /**
	 *  display a seter,which use to set the value to a cell
	 *  display value text,Col x text, Row y text as well as Set button
	 */
    private void createSetter(){
        
        Label setterLabel = new Label(cellsGroup,SWT.LEFT);
        GridData data = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
        data.grabExcessHorizontalSpace = true;
        // Spans both columns so the heading sits on its own row above the label-field pairs.
        data.horizontalSpan = 2;
        setterLabel.setLayoutData(data);
        setterLabel.setText(Constant.SET_LABEL_NAME);
        
        Label valueLabel = new Label(cellsGroup,SWT.RIGHT);
        data = new GridData(SWT.RIGHT);
        data.horizontalSpan=1;
        valueLabel.setLayoutData(data);
        valueLabel.setText(Constant.VALUE_LABEL_NAME);
        valueLabel.setToolTipText(Constant.VALUE_LABEL_TOOLTIP_TEXT);
        
        valueText = new Text(cellsGroup,SWT.LEFT|SWT.BORDER);
        data  = new GridData();
        data.horizontalSpan=1;
        data.widthHint = 150;
        // The -35 indent pulls each field left toward its right-aligned label; the same value is
        // used for all three fields.
        data.horizontalIndent=-35;
        valueText.setLayoutData(data);
        valueText.setToolTipText(Constant.VALUE_LABEL_TOOLTIP_TEXT);
        
        Label xLabel = new Label(cellsGroup,SWT.RIGHT);
        data = new GridData(SWT.RIGHT);
        data.horizontalSpan=1;
        xLabel.setLayoutData(data);
        xLabel.setText(Constant.X_LABEL_NAME);
        xLabel.setToolTipText(Constant.X_LABEL_TOOLTIP_TEXT);
        
        intXText = new Text(cellsGroup,SWT.LEFT|SWT.BORDER);
        data = new GridData();
        data.horizontalSpan=1;
        data.widthHint = 150;
        data.horizontalIndent=-35;
        intXText.setLayoutData(data);
        intXText.setToolTipText(Constant.X_LABEL_TOOLTIP_TEXT);
        
        Label yLabel = new Label(cellsGroup,SWT.RIGHT);
        data = new GridData(SWT.RIGHT);
        data.horizontalSpan=1;
        yLabel.setLayoutData(data);
        yLabel.setText(Constant.Y_LABEL_NAME);
        yLabel.setToolTipText(Constant.Y_LABEL_TOOLTIP_TEXT);
        
        intYText = new Text(cellsGroup,SWT.LEFT|SWT.BORDER);
        data = new GridData();
        data.horizontalSpan = 1;
        data.widthHint = 150;
        data.horizontalIndent=-35;
        intYText.setLayoutData(data);
        intYText.setToolTipText(Constant.Y_LABEL_TOOLTIP_TEXT);
        
        // The Set button spans both columns and sits alone on its row below the three fields.
        Button setterButton = new Button(cellsGroup,SWT.CENTER);
        data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        data.horizontalSpan = 2;
        data.widthHint = 70;
        data.horizontalIndent=5;
        setterButton.setLayoutData(data);
        setterButton.setText(Constant.SET_BUTTON_NAME);
        setterButton.setToolTipText(Constant.SET_BUTTON_TOOLTIP_TEXT);
        setterButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent event) {
            }

            // The value text is taken as typed. The column must convert to something other than
            // -1, and the row must parse and be above 0. Example: row "0" passes parseInt but
            // fails intY <= 0, and row "abc" fails parseInt; both reach the same catch, which only
            // prints the trace, so no cell is written.
            public void widgetSelected(SelectionEvent event) {
                SimpleCell sCell = new SimpleCell();
                sCell.setValue(valueText.getText());
                try{
                    int intX = sCell.convertTextToInt(intXText.getText());
                    int intY = Integer.parseInt(intYText.getText());
                    if(intX == -1 || intY <= 0){
                        throw new NumberFormatException("The Col x must between A to IV and Row y must be positive integer");
                    }
                    sCell.setX(intX);
                    sCell.setY(intY);
                    // Writes into the most recently stored view, which may come from a
                    // double-click or from a later workbench selection.
                    setCellValue(sCell);
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
                
            }
        });
        
        // The full-width separator divides the setter rows from the Chart and Data Pilot buttons
        // below.
        Label separator = new Label(cellsGroup,SWT.SEPARATOR|SWT.HORIZONTAL);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace=true;
        data.horizontalSpan = 2;
        separator.setLayoutData(data);
        separator.setVisible(true);
        
    }
    
    /**
	 * create a button ,which use to create  a chart for the spreadsheet
	 */
    private void createChartButton(){
        // A span of 1 lets this button share its row with the Data Pilot button, which is created
        // next.
        Button chartButton = new Button(cellsGroup,SWT.CENTER|SWT.PUSH);
        chartButton.setText(Constant.CREATE_CHART_NAME);
        chartButton.setToolTipText(Constant.CHART_BUTTON_TOOLTIP_TEXT);
        GridData data  = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        data.horizontalSpan = 1;
        data.widthHint = 70;
        data.horizontalIndent=5;
        chartButton.setLayoutData(data);
        chartButton.addSelectionListener(new SelectionListener() {
            
            public void widgetSelected(SelectionEvent event) {
                createChart();
            }
            
            public void widgetDefaultSelected(SelectionEvent event) {
            }
        });
    }
    
    /**
	 * create a button ,which use to creat a DataPilot table for the spreadsheet
	 */
    private void createDataPilotButton() {
        Button dataPilotButton = new Button(cellsGroup, SWT.CENTER|SWT.PUSH);
        dataPilotButton.setText(Constant.CREATE_DATA_PILOT_NAME);
        dataPilotButton.setToolTipText(Constant.DATA_PILOT_BUTTON_TOOLTIP_TEXT);
        GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        data.horizontalSpan = 1;
        data.widthHint = 70;
        // A 10-pixel indent, against 5 on the Chart button, spaces the two buttons on their shared
        // row.
        data.horizontalIndent = 10;
        dataPilotButton.setLayoutData(data);
        dataPilotButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent event) {
                createDataPilot();
            }

            public void widgetDefaultSelected(SelectionEvent event) {
            }
        });
    }

    /**
	 * Open a RichDocument extended SpreadSheet,
	 * when user double clicks on the list
	 * 
	 */
    private void handleDoubleClick() {
        // The first selected element's string form serves as the display name, and SpreadsheetUtil
        // maps it to the document URL to open.
        ISelection selection = fileListViewer.getSelection();
        Object obj = ((IStructuredSelection)selection).getFirstElement();
        String displayName = obj.toString();
        String url = SpreadsheetUtil.getDocumentURL(displayName);
        RichDocumentView tempView = RichDocumentViewFactory.openView(url, false);
        // When openView returns null, the previous view is kept, so the buttons go on acting on
        // the earlier document.
        if(tempView !=null){
            view = tempView;
        }
    }
    
    
    /**
	 * set the  new value to the specified cell
	 * 
	 * @param sCell - the simple cell
	 */
    private void setCellValue(SimpleCell sCell){
        // getSpreadsheets returns null when no spreadsheet view is available, and that null is
        // passed on to SpreadsheetUtil unchanged.
        XSpreadsheets xSheets = getSpreadsheets();
        SpreadsheetUtil.setValue(xSheets, sCell);
    }
    
    
    /**
	 * get the value and position in view.
	 * 
	 * @param adaptable - the adaptable 
	 */
    private void getCellValueAndAddress(IAdaptable adaptable) {
        // Runs on the job thread. A null adapter means the selection did not come from a rich
        // document view, so the fields stay as they are.
        RichDocumentViewSelection selection = adaptable.getAdapter(RichDocumentViewSelection.class);
        if (selection == null) {
            return;
        }
        // Storing the view here, before the spreadsheet check, makes the buttons follow the last
        // selected rich document even when it is not a spreadsheet.
        view = selection.getView();
        XModel model = UnoRuntime.queryInterface(XModel.class,
                view.getUNOModel());
        if (model == null) {
            return;
        }
        XServiceInfo info = UnoRuntime.queryInterface(XServiceInfo.class, model);
        // Models that do not report the spreadsheet document service are skipped, so the fields
        // show only spreadsheet cells.
        if (!info.supportsService("com.sun.star.sheet.SpreadsheetDocument")) {
            return;
        }
        //set cell info
        final SimpleCell sCell = SpreadsheetUtil.getSimpleCellWithValueAndAddress(model);
        // SWT widgets may be touched only on the display thread, so the update is posted there
        // instead of being run on the job thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                setCellInfoToSideshelf(sCell);
            }
        });
    }
    
    
    /**
	 * create a chart for the spreadsheet
	 */
    private void createChart(){
        XSpreadsheets xSheets = getSpreadsheets();
        SpreadsheetUtil.createChart(xSheets);
    }
    
    
    /**
	 * create a Data Pilot Table for the spreadsheet
	 */
    private void createDataPilot(){
        XSpreadsheets xSheets = getSpreadsheets();
        SpreadsheetUtil.createDataPilot(xSheets);
    }
    
    
    /**
	 * get the Spreadsheets in the view
	 * 
	 * @return xSheets -the XSpreadsheets
	 */
    private XSpreadsheets getSpreadsheets(){
        // The NullPointerException catch covers both a view that was never set and a model that
        // does not query to XSpreadsheetDocument; either way the result is null.
        XSpreadsheets xSheets = null;
        try{
            Object model = view.getUNOModel();
            XSpreadsheetDocument  sheetDocument = 
                UnoRuntime.queryInterface(XSpreadsheetDocument.class, model);
            xSheets = sheetDocument.getSheets();
        }catch(NullPointerException e){
            xSheets =null;
        }
        
        return xSheets;
    }
    
    /**
	 * set the simple cell information to the sideshelf
	 * 
	 * @param cell - the simple cell with info
	 */
    private void setCellInfoToSideshelf(SimpleCell cell){
        // Example: a cell with value "12", X "C" and Y 5 fills the three fields with "12", "C" and
        // "5"; Y is converted with Integer.toString.
        if(cell.getValue() == null){
            return; // current selection isn't in Spreadsheet,return.
        }
        setValueText(cell.getValue());
        setXText(cell.getX());
        setYText(Integer.toString(cell.getY()));
    }
    
    
    /**
	 * @param text - the new text of value
	 */
    public void setValueText(String text){
        // Must run on the UI thread, as it does when called from the asyncExec runnable in
        // getCellValueAndAddress.
        valueText.setText(text);
    }
    
    
    /**
	 * @param text - the new text of X
	 */
    public void setXText(String text){
        intXText.setText(text);
    }
    
    /**
	 * @param text - the new text of Y
	 */
    public void setYText(String text){
        intYText.setText(text);
    }

    @Override
    public void dispose() {
        // The window's selection service outlives the view, so the listener is removed with it.
        getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
        super.dispose();
    }

    @Override
    public void setFocus() {
        // Focus goes to the file list, the first control in the view.
        fileListViewer.getControl().setFocus();
    }
    
}
