/*
 * Each time the view's control is built, it creates a new presentation. Once that operation has
 * run, it sets the status bar item's text to "Presentation type". This view does not add the
 * status bar item, so the text only appears after the item has been added elsewhere.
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
 * Implementation of the RichDocumentView for lotus expeditor toolkit customizing
 * sample
 * 
 */
public class PresentationView extends DefaultRichDocumentView {

    public static final String VIEW_ID = "com.ibm.productivity.tools.samples.customizing.presentationview";

    /**
     * method to add PresentationView's content, create a new presentation
     */
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        // The listener is added before the operation below is executed, so that operation's
        // completion also reaches this listener.
        addOperationListener(new OperationListener() {
            public void beforeExecute(Operation operation, RichDocumentView view) {
                
            }
            public void afterExecute(Operation operation, RichDocumentView view) {
                // Any operation that completes on this view sets the same text, not only the
                // new-presentation operation.
                StatusbarItem.setText("Presentation type");
            }
        });
        // Asks the rich document view to create a new, empty document of the presentation type.
        executeOperation(OperationFactory.createNewOperation(RichDocumentType.PRESENTATION_TYPE));
    }
}
