package com.ibm.productivity.tools.samples.views.actions;

import com.ibm.productivity.tools.samples.views.WriterView;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.container.XNamed;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

/**
 * test demo1 action, which shows how to operate openoffice.org uno api from
 * Eclipse java. the action places a new empty table at the start of the
 * paragraph after the first table of the document, and then disposes the
 * first table.
 * 
 */
public class Demo1Action extends Action implements ActionFactory.IWorkbenchAction {

	/**
	 * The constructor.
	 */
	public Demo1Action() {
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
		// Acts on the document last created or loaded in a WriterView, not necessarily the view
		// that has focus.
		XTextDocument model = UnoRuntime.queryInterface(
				XTextDocument.class, WriterView.getCurrentUNOModel());

		XMultiServiceFactory msf = UnoRuntime
				.queryInterface(XMultiServiceFactory.class, model);

		XTextTablesSupplier xTextTablesSupplier = UnoRuntime
				.queryInterface(XTextTablesSupplier.class, model);

		// Returns early if the document has no tables; otherwise only names[0] is used.
		String[] names = xTextTablesSupplier.getTextTables().getElementNames();
		if (names.length == 0)
			return;

		System.out.println("The first table:" + names[0]);

		try {
			// The first table is looked up again by name; it is disposed at the end, after the new
			// table is placed.
			XTextTable xTable = UnoRuntime.queryInterface(
					XTextTable.class, xTextTablesSupplier.getTextTables()
							.getByName(names[0]));

			XTextTable xTextTable = UnoRuntime.queryInterface(
					XTextTable.class, msf
							.createInstance("com.sun.star.text.TextTable")); //$NON-NLS-1$
			// 10 rows and 10 columns
			xTextTable.initialize(10, 10);

			// The paragraph that follows the old table gives an anchor next to it, so the new
			// table keeps its position once the old one is removed. (A new paragraph inserted
			// after the table leaves the document unusable in this office.)
			XTextContent xTableContent = null;
			XEnumeration paragraphs = UnoRuntime.queryInterface(
					XEnumerationAccess.class, model.getText()).createEnumeration();
			for (boolean after = false; xTableContent == null && paragraphs.hasMoreElements();) {
				Object element = paragraphs.nextElement();
				if (after)
					xTableContent = UnoRuntime.queryInterface(XTextContent.class, element);
				XNamed named = UnoRuntime.queryInterface(XNamed.class, element);
				after = named != null && named.getName().equals(names[0]);
			}

			// insert the new table at the start of that paragraph
			model.getText().insertTextContent(
					xTableContent.getAnchor().getStart(), xTextTable, false);

			// The old table is removed only after the new content is inserted, next to it.
			xTable.dispose();

		} catch (NoSuchElementException e) {
			e.printStackTrace();
		} catch (WrappedTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
