/*
 * Each instance creates a new text document and sets the status text to "Document type" when an
 * operation completes. Because first is static, only the first instance opened while the class is
 * loaded adds the StatusbarItem to the window's status line and writes the greeting into its new
 * document. Every instance also registers the selection listener that updates the status text from
 * the type of the selected document.
 */
package com.ibm.productivity.tools.samples.customizing.view;

import com.ibm.productivity.tools.samples.customizing.StatusbarItem;
import com.ibm.productivity.tools.samples.customizing.util.CustomizingUtil;
import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentType;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.operations.NewOperation;
import com.ibm.productivity.tools.ui.views.operations.Operation;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;
import com.ibm.productivity.tools.ui.views.operations.OperationListener;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Implementation of the RichDocumentView for lotus expeditor toolkit customizing
 * sample
 * 
 */
public class WriterView extends DefaultRichDocumentView {

    public static final String VIEW_ID = "com.ibm.productivity.tools.samples.customizing.writerview";

    /**
     * The four leading newlines and the tab push the greeting down the page and indent it.
     */
    final String HELLO = "\n\n\n\n\t  Hi! This is a typic sample on Lotus Expeditor developing environment!";

    /**
     * Static, so all writer views share this flag, and it is cleared only after the greeting has
     * been written once.
     */
    private static boolean first = true;

    /**
     * method to add WriterView's content, create a new document and add some
     * text to it
     */
    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        addOperationListener(new OperationListener() {
            public void beforeExecute(Operation operation, RichDocumentView view) {
                
            }
            public void afterExecute(Operation operation, RichDocumentView view) {
                if (first) {
                    // The cast holds for the new-document operation that this view executes below.
                    // Its UNO model is the document it created.
                    Object model = ((NewOperation) operation).getUNOModel();
                    XTextDocument document = UnoRuntime.queryInterface(XTextDocument.class, model);
                    XText mxDocText = document.getText();
                    // setString replaces all of the fresh document's text with HELLO.
                    mxDocText.setString(HELLO);
                    first = false;
                }
                StatusbarItem.setText("Document type");
            }
        });
        if (first) { // the document type item, once, on the workbench window's status line
            // The window is cast to the workbench's internal class to reach its status line
            // manager.
            IStatusLineManager status = ((WorkbenchWindow) getSite().getWorkbenchWindow()).getStatusLineManager();
            status.add(new StatusbarItem());
            // A forced update rebuilds the status line so that StatusbarItem.fill creates the
            // label, which then shows any text that was already set.
            status.update(true);
        }
        executeOperation(OperationFactory.createNewOperation(RichDocumentType.DOCUMENT_TYPE));
        CustomizingUtil.addListener();
    }
}
