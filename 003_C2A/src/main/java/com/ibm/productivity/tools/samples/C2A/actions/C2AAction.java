/*
 * Workbench window action that opens the C2A sample view through the plug-in's switcher service.
 * The window given to init is kept and used by run to build the switcher request, so init must
 * come before run.
 */
package com.ibm.productivity.tools.samples.C2A.actions;

import com.ibm.productivity.tools.samples.C2A.Activator;
import com.ibm.rcp.jface.launcher.SwitcherParam;
import com.ibm.rcp.jface.launcher.SwitcherService;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class C2AAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * Set by init and null until then.
	 */
	protected IWorkbenchWindow window;
	public C2AAction() {}
	public void dispose() {}
	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}
	public void run(IAction action)
	{
		// 打开C2A Sample的View
		SwitcherService service;
		try {
			service = Activator.getDefault().getSwitcherService();
			SwitcherParam param =new SwitcherParam(window);
			param.setMode(1);
			// 视图的ID
			param.setViewId("com.ibm.productivity.tools.samples.C2A.view.C2AView");
			// 关联应用系统的名称
			param.setTitle("C2A Example");

			// A PartInitException from showing the view is only printed, and run returns normally.
			service.show(param);
		} catch (PartInitException e) {
			e.printStackTrace();
		}

	}
	public void selectionChanged(IAction action, ISelection selection) {}
}
