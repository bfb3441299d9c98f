/*
 * Builds the writer view: on creation it adds a drop-down, Load, Close, Demo1 and Demo2 to the
 * view toolbar, adds Load and Save to the view menu, registers a listener that records the office
 * document model produced by load and new operations, and then opens a new text document. The
 * recorded model is kept in a static field that the demo actions read through getCurrentUNOModel.
 * The listener is registered before the first operation runs, so that the model of the initial new
 * document can be recorded as well.
 */
package com.ibm.productivity.tools.samples.views;

import com.ibm.productivity.tools.samples.views.actions.DropDownAction;
import com.ibm.productivity.tools.samples.views.actions.SampleActionFactory;
import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentType;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.operations.LoadOperation;
import com.ibm.productivity.tools.ui.views.operations.NewOperation;
import com.ibm.productivity.tools.ui.views.operations.Operation;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;
import com.ibm.productivity.tools.ui.views.operations.OperationListener;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This sample class demonstrates how an openoffice.org writer document editor
 * view can be opened in a view of workspace
 */
public class WriterView extends DefaultRichDocumentView {

	// The view ID
	public static final String VIEW_ID = "com.ibm.productivity.tools.samples.views.WriterView"; //$NON-NLS-1$

	/**
	 * Shared by every WriterView instance and holds only the model from the most recent load or
	 * new operation seen by any of them; it stays null until one completes.
	 */
	private static Object model;

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// must call super first
		super.createPartControl(parent);
		fillToolbar();
		createMenubar();

		// Only afterExecute does any work, and only for LoadOperation and NewOperation; other
		// operations leave the previously recorded model in place.
		OperationListener listener = new OperationListener() {

			public void beforeExecute(Operation operation, RichDocumentView view) {

			}

			public void afterExecute(Operation operation, RichDocumentView view) {
				if (operation instanceof LoadOperation) {
					model = ((LoadOperation) operation).getUNOModel();
				} else if (operation instanceof NewOperation) {
					model = ((NewOperation) operation).getUNOModel();
				}
			}

		};

		// The listener has to be added before executeOperation below, otherwise the model of the
		// initial blank document would not be captured and the demo actions would find a null
		// model.
		addOperationListener(listener);
		NewOperation operation = OperationFactory
				.createNewOperation(RichDocumentType.DOCUMENT_TYPE);
		executeOperation(operation);
	}

	/**
	 * Requires the view site's toolbar manager to be an SToolBarManager, because of the cast.
	 * Items appear in the order they are added: drop-down, Load, Close, Demo1, Demo2.
	 */
	public void fillToolbar() {
		SToolBarManager toolBarMgr = (SToolBarManager) this.getViewSite()
				.getActionBars().getToolBarManager();

		IWorkbenchWindow window = getSite().getWorkbenchWindow();

		SActionContributionItem item = createDropDownActionItem();
		toolBarMgr.add(item);

		toolBarMgr.add(createActionContributionItem(window,
				SampleActionFactory.LOAD.getId()));
		// Close, Demo1 and Demo2 are created straight from their factory constants, since
		// getFactory only knows "load" and "save" and would return null for these ids.
		toolBarMgr.add(new SActionContributionItem(SampleActionFactory.CLOSE
				.create(window)));
		toolBarMgr.add(new SActionContributionItem(SampleActionFactory.DEMO1
				.create(window)));
		toolBarMgr.add(new SActionContributionItem(SampleActionFactory.DEMO2
				.create(window)));
	}

	/**
	 * Each call to createActionContributionItem builds a new action instance, so these menu items
	 * do not share action objects with the toolbar.
	 */
	public void createMenubar() {
		IMenuManager menuMgr = this.getViewSite().getActionBars()
				.getMenuManager();

		IWorkbenchWindow window = getSite().getWorkbenchWindow();
 
		menuMgr.add(createActionContributionItem(window,
				SampleActionFactory.LOAD.getId()));

		menuMgr.add(createActionContributionItem(window,
				SampleActionFactory.SAVE.getId()));
	}

	/**
	 * actionId must be one registered in SampleActionFactory's map ("load" or "save"); any other
	 * id gives a null factory and fails on the create call.
	 */
	private SActionContributionItem createActionContributionItem(
			IWorkbenchWindow window, String actionId) {
		ActionFactory actionFactory = SampleActionFactory.getFactory(actionId);
		return new SActionContributionItem(actionFactory.create(window));
	}

	/**
	 * The drop-down holds its own Load and Save items; DropDownAction.run runs the first item in
	 * the list, so clicking the button body triggers Load and Save is reached only through the
	 * arrow menu.
	 */
	private SActionContributionItem createDropDownActionItem() {

		// create the items for the drop down menu
		ArrayList menuItemColl = new ArrayList();

		IWorkbenchWindow window = getSite().getWorkbenchWindow();

		SActionContributionItem item = createActionContributionItem(window,
				SampleActionFactory.LOAD.getId());
		menuItemColl.add(item);

		item = createActionContributionItem(window,
				SampleActionFactory.SAVE.getId());
		menuItemColl.add(item);

		// Create the Action that will drop down when pressed
		IAction dropDownAction = new DropDownAction(menuItemColl);
		// The drop-down button reuses the label "Open" that the Load action also has, and it uses
		// the same image for its normal, disabled and hover states.
		dropDownAction.setText("Open");
		dropDownAction.setId("DropDownTest");
		dropDownAction.setImageDescriptor(Activator
				.getImageDescriptor("resources/IDocInteligente.png")); //$NON-NLS-1$
		dropDownAction.setDisabledImageDescriptor(Activator.getImageDescriptor(
				"resources/IDocInteligente.png")); //$NON-NLS-1$
		dropDownAction.setHoverImageDescriptor(Activator.getImageDescriptor(
				"resources/IDocInteligente.png")); //$NON-NLS-1$
		dropDownAction.setToolTipText("Test Drop Down");

		// Finally create the ContributionItem with the drop down action
		return new SActionContributionItem(dropDownAction);
	}

	/**
	 * Returns null until a load or new operation has completed in some WriterView; Demo1Action and
	 * Demo2Action use this value without checking it.
	 */
	public static Object getCurrentUNOModel() {
		return model;
	}
}
