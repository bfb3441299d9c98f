package com.ibm.productivity.tools.samples.views.actions;

import com.ibm.productivity.tools.samples.views.WriterView;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * test save operation which shows how to call a command from toolbar/menu
 */
public class SaveAction extends Action implements ActionFactory.IWorkbenchAction {

	/**
	 * Window used to find the writer view when the action runs.
	 */
	private IWorkbenchWindow window;

    /**
     * The constructor.
     */
    public SaveAction(IWorkbenchWindow window) {
    	this.window = window;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	public void dispose() {

	}

    /**
     * The action has been activated.
     */
    public void run() {
        // findView returns null when the writer view is not open: nothing to save.
        WriterView view = (WriterView) window.getActivePage().findView(WriterView.VIEW_ID);
        if (view == null)
            return;
        view.executeOperation(OperationFactory.createSaveOperation(false));
    }
}
