/*
 * Builds a panel of three rows, each with a label and a "New" button, for Documents, Spreadsheets
 * and Presentations. A click on a button calls CustomizingUtil to open one more instance of the
 * writer, spreadsheet or presentation view. Every click takes the next secondary ID from a counter
 * that all three view types share, so repeated clicks open separate views instead of reusing one.
 */
package com.ibm.productivity.tools.samples.customizing.view;

import com.ibm.productivity.tools.samples.customizing.util.CustomizingUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * Implementation of the ViewPart for le.customizing sample
 */
public class OpenFilesView extends ViewPart {
    
    //The View ID defined here should be same with the viewID defined in Plugin.xml
    public static final String VIEW_ID = "com.ibm.productivity.tools.samples.customizing.openfilesview";

    public void createPartControl( Composite parent ) {
        parent.setLayout(new GridLayout());
        Group group = new Group(parent, SWT.CENTER);
        group.setText("Create new Files");
        // The group fills the whole view in both directions and keeps its contents at the top.
        GridData gData = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
        group.setLayoutData(gData);
        GridLayout layout = new GridLayout();
        // With two columns, each label lands in the first column and the button made after it
        // lands in the second, so every label shares a row with its button.
        layout.numColumns = 2;
        group.setLayout(layout);
        // bData is used by all three buttons, giving each one 100 by 23 pixels.
        GridData bData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        bData.widthHint = 100;
        bData.heightHint = 23;
        bData.verticalIndent = 10;
        // lData is shared by all three labels. Its vertical indent of 16, against 10 for the
        // buttons, sets each label's top 6 pixels below its button's top. The horizontal indent of
        // 15 moves the labels in from the group's left edge.
        GridData lData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        lData.horizontalIndent = 15;
        lData.widthHint = 90;
        lData.heightHint = 23;
        lData.verticalIndent = 16;
        
        Label documentsLable = new Label(group, SWT.NONE);
        documentsLable.setText("Documents:");
        documentsLable.setLayoutData(lData);
        Button newWrite = new Button(group, SWT.PUSH);
        newWrite.setText("New");
        newWrite.setToolTipText("New a writedocument");
        newWrite.setLayoutData(bData);
        newWrite.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Opens a new writer view that is shown but not activated. If the shared counter
                // is at 0, the view gets secondary ID "0" and the next click of any button uses
                // "1".
                CustomizingUtil.newWriterView();
            }
        });
        
        Label spreadsheetsLable = new Label(group, SWT.NONE);
        spreadsheetsLable.setText("Spreadsheets:");
        spreadsheetsLable.setLayoutData(lData);
        Button newSpreadsheet = new Button(group, SWT.PUSH);
        newSpreadsheet.setText("New");
        newSpreadsheet.setToolTipText("new a spreadsheet");
        newSpreadsheet.setLayoutData(bData);
        newSpreadsheet.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Opens a new spreadsheet view under the next secondary ID from the same counter
                // the other buttons use.
                CustomizingUtil.newSpreadsheetView();
            }
        });
        
        Label presentationsLable = new Label(group, SWT.NONE);
        presentationsLable.setText("Presentations:");
        presentationsLable.setLayoutData(lData);
        Button newPresentations = new Button(group, SWT.PUSH | SWT.CENTER);
        newPresentations.setText("New");
        newPresentations.setToolTipText("new a presentation");
        newPresentations.setLayoutData(bData);
        newPresentations.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                // Opens a new presentation view under the next secondary ID from the same shared
                // counter.
                CustomizingUtil.newPresentationView();
            }
        });
    }


    /**
     * Does nothing, so no control in this view is given focus when the view is activated.
     */
    public void setFocus() {
      
    }
}
