package com.ibm.productivity.tools.samples.views.actions;

import com.ibm.productivity.tools.samples.views.WriterView;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * test open operation in the menu
 */
public class LoadAction extends Action implements ActionFactory.IWorkbenchAction {

	/**
	 * Window used to find the writer view when the action runs.
	 */
	private IWorkbenchWindow window;

	/**
	 * The constructor.
	 */
	public LoadAction(IWorkbenchWindow window) {
		this.window = window;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	public void dispose() {

	}

	/**
	 * The action has been activated.
	 */
	public void run() {

		// The dialog's parent is the active workbench window, not the stored window.
		FileDialog dlg = new FileDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), SWT.OPEN);

		// this will open a dialog to allow load a file.
		String filePath = dlg.open();
		// the dialog was cancelled
		if (filePath == null)
			return;
		// findView returns null when the writer view is not open: no view to load into.
		WriterView view = (WriterView) window.getActivePage().findView(
				WriterView.VIEW_ID);
		if (view == null)
			return;
		view.executeOperation(OperationFactory.createLoadOperation(filePath,
				false));
	}
}
