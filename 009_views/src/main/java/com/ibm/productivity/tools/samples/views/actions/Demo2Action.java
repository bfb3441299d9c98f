package com.ibm.productivity.tools.samples.views.actions;

import com.ibm.productivity.tools.samples.views.WriterView;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

/**
 * test demo2 action, which shows how to operate openoffice.org uno api from
 * Eclipse java. the action resets the contents of the doucment to a demo
 * string.
 * 
 */
public class Demo2Action extends Action implements ActionFactory.IWorkbenchAction {

    /**
     * The constructor.
     */
    public Demo2Action() {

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
        // Fails with a NullPointerException if no writer document has been created or loaded yet.
        XTextDocument model = UnoRuntime.queryInterface(XTextDocument.class,
        		WriterView.getCurrentUNOModel());
        // Replaces the entire document text, tables included, with the single demo string.
        model.getText().setString("demo string");
    }
}
