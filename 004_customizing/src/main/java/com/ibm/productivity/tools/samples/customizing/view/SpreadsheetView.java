/*
 * Each time the view's control is built, it creates a new spreadsheet. When an operation on the
 * view completes, the status bar item's text becomes "Spreadsheet type". This view only sets the
 * text, so it is shown only once another view has placed the item on the status line.
 */
package com.ibm.productivity.tools.samples.customizing.view;

import com.ibm.productivity.tools.samples.customizing.StatusbarItem;
import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentType;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.operations.Operation;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;
import com.ibm.productivity.tools.ui.views.operations.OperationListener;

import org.eclipse.swt.widgets.Composite;

/**
 * Implementation of the RichDocumentView for lotus expeditor toolkit customizing sample
 *
 */
public class SpreadsheetView extends DefaultRichDocumentView {

	public static final String VIEW_ID = "com.ibm.productivity.tools.samples.customizing.spreadsheetview";

    /**
     * Method to add a new spreadsheet
     */
	public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        // The listener is registered before the operation runs so the new-spreadsheet operation
        // also notifies it.
        addOperationListener(new OperationListener() {
            public void beforeExecute(Operation operation, RichDocumentView view) {
                
            }
            public void afterExecute(Operation operation, RichDocumentView view) {
                StatusbarItem.setText("Spreadsheet type");
            }
        });
        // Starts the creation of a blank document of the spreadsheet type inside this view.
        executeOperation(OperationFactory.createNewOperation(RichDocumentType.SPREADSHEET_TYPE));
	}
}
