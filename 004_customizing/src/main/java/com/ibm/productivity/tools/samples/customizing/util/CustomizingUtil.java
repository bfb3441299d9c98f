package com.ibm.productivity.tools.samples.customizing.util;

import com.ibm.productivity.tools.samples.customizing.StatusbarItem;
import com.ibm.productivity.tools.samples.customizing.view.PresentationView;
import com.ibm.productivity.tools.samples.customizing.view.SpreadsheetView;
import com.ibm.productivity.tools.samples.customizing.view.WriterView;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentViewSelection;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.uno.UnoRuntime;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers that open new document views and keep the status bar's document type in sync with
 * the selection.
 */
public class CustomizingUtil {

    /**
     * The viewIndex is a value to append to the ViewID. It is mainly used in the newXXXView() method creation 
     * Lotus Expeditor Toolkit allows to have multiple views with the same ViewID. 
     * You can identify each view by assigning it a secondary ID when you open it. 
     */
    private static int viewIndex = 0;
    
    /**
     * Must run on the UI thread, where there is an active window; otherwise
     * getActiveWorkbenchWindow returns null.
     */
    static public IWorkbenchPage getPage() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * The following three methods are used to open new views indicated
     * The second parameter used in those methods is a view ID modifier(string) that uniquely identifies the opened view. 
     * You must specify this identifier if the view supports multiple instances, which this view does. 
     * The value of the secondary ID cannot contain the colon (:) character. 
     * The last parameter in those showView(String, String, int) invocations is the mode in which the view is opened. 
     * The VIEW_VISIBLE mode shows the newly created view without activating it. 
     */
    static public void newWriterView() {
        IWorkbenchPage page = CustomizingUtil.getPage();
        try {
            // One counter serves all three view kinds, so secondary IDs run "0", "1", "2"… and
            // never repeat within a run. If this fails, the trace is printed and no view opens.
            page.showView(WriterView.VIEW_ID, String.valueOf(viewIndex++), IWorkbenchPage.VIEW_VISIBLE);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    static public void newSpreadsheetView() {
        IWorkbenchPage page = CustomizingUtil.getPage();
        try {
            // Uses the same shared counter as newWriterView, so it never reuses a writer view's
            // ID.
            page.showView(SpreadsheetView.VIEW_ID, String.valueOf(viewIndex++), IWorkbenchPage.VIEW_VISIBLE);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    static public void newPresentationView() {
        IWorkbenchPage page = CustomizingUtil.getPage();
        try {
            page.showView(PresentationView.VIEW_ID, String.valueOf(viewIndex++), IWorkbenchPage.VIEW_VISIBLE);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 
     * add a selectionListener to show the documentType in the Statusbar
     */
    static public void addListener() {
        // Each call adds another listener and none is removed here. WriterView calls this once per
        // view, so three writer views mean three jobs per selection change.
        ISelectionService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        service.addSelectionListener(new ISelectionListener() {
            public void selectionChanged(IWorkbenchPart part, final ISelection currentSelection) {
                // The Job runs the UNO queries on a worker thread. The widget update has to be
                // sent back to the UI thread.
                Job job = new Job("set status") {
                    protected IStatus run(IProgressMonitor monitor) {
                        // only selections coming from a rich document view carry a document type
                        if (!(currentSelection instanceof IAdaptable)) {
                            return Status.OK_STATUS;
                        }
                        IAdaptable adaptable = (IAdaptable) currentSelection;
                        RichDocumentViewSelection selection = adaptable.getAdapter(RichDocumentViewSelection.class);
                        // Selections without a rich document view leave the status text unchanged.
                        if (selection == null) {
                            return Status.OK_STATUS;
                        }
                        RichDocumentView view = selection.getView();
                        XModel model = UnoRuntime.queryInterface(XModel.class, view.getUNOModel());
                        // If the model lacks XServiceInfo this is null, and the type stays blank.
                        XServiceInfo xInfo = UnoRuntime.queryInterface(XServiceInfo.class, model);
                        // This matches StatusbarItem's initial blank, so an unknown document type
                        // clears the label.
                        String type = "      ";
                        if (xInfo != null) {
                            // The first matching service wins. Keep the order if a model could
                            // support more than one.
                            if (xInfo.supportsService("com.sun.star.text.TextDocument")) {
                                type = "Document type";
                            } else if (xInfo.supportsService("com.sun.star.sheet.SpreadsheetDocument")) {
                                type = "Spreadsheet type";
                            } else if (xInfo.supportsService("com.sun.star.presentation.PresentationDocument")) {
                                type = "Presentation type";
                            }
                        }
                        // Copied to a final local so the anonymous Runnable can capture it.
                        final String documentType = type;
                        // StatusbarItem.setText touches an SWT widget, so it must run on the
                        // display thread, not in this Job.
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                StatusbarItem.setText(documentType);
                            }
                        });
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
        });
    }
}
