/*
 * Supplies workbench action factories for the sample views, one per action: Demo1, Demo2, Load,
 * Save and Close. Each constant is an anonymous subclass whose create builds a fresh action, gives
 * it the factory's id, label and tooltip, and sets one image for the normal, disabled and hover
 * states. Load, Save and Close receive the workbench window so that they can find the writer view,
 * while Demo1 and Demo2 instead read the model through WriterView. Only Load and Save are
 * registered for lookup by id; the others have to be reached through their constants.
 */
package com.ibm.productivity.tools.samples.views.actions;

import com.ibm.productivity.tools.samples.views.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Uses composition based wrapper for our actions in ActionFactory. This is like
 * a complete new Action factory
 * 
 */
public abstract class SampleActionFactory extends ActionFactory {
	/**
	 * Protected, so factories are made only as anonymous subclasses here; the id is what getId
	 * later returns and what each created action receives.
	 */
	protected SampleActionFactory(String id) {
		super(id);
	}

	/**
	 * Demo1 Action
	 */
	public static final ActionFactory DEMO1 = new SampleActionFactory("demo1") {//$NON-NLS-1$

		// The window argument is not used here, because Demo1Action reads the current document
		// model through WriterView.getCurrentUNOModel instead.
		public IWorkbenchAction create(IWorkbenchWindow window) {
			Demo1Action action = new Demo1Action();
			// Copying the factory id onto the action makes the action's id match the key used in
			// the lookup map, for example "demo1" here and "load" for LOAD.
			action.setId(this.getId());
			action.setText("Demo1");
			action.setImageDescriptor(Activator
					.getImageDescriptor("resources/itemContexto.png")); //$NON-NLS-1$
			action.setDisabledImageDescriptor(Activator.getImageDescriptor(
					"resources/itemContexto.png")); //$NON-NLS-1$
			action.setHoverImageDescriptor(Activator.getImageDescriptor(
					"resources/itemContexto.png")); //$NON-NLS-1$
			action.setToolTipText("Demo1");

			return action;
		}
	};

	/**
	 *  Demo2 Action
	 */
	public static final ActionFactory DEMO2 = new SampleActionFactory("demo2") {//$NON-NLS-1$

		public IWorkbenchAction create(IWorkbenchWindow window) {
			Demo2Action action = new Demo2Action();
			action.setId(this.getId());
			action.setText("Demo2");
			action.setImageDescriptor(Activator
					.getImageDescriptor("resources/itemInserirCampo.png")); //$NON-NLS-1$
			action.setDisabledImageDescriptor(Activator.getImageDescriptor(
					"resources/itemInserirCampo.png")); //$NON-NLS-1$
			action.setHoverImageDescriptor(Activator.getImageDescriptor(
					"resources/itemInserirCampo.png")); //$NON-NLS-1$
			action.setToolTipText("Demo2");

			return action;
		}
	};

	/**
	 * Load Action
	 */
	public static final ActionFactory LOAD = new SampleActionFactory("load") {//$NON-NLS-1$
		public IWorkbenchAction create(IWorkbenchWindow window) {
			LoadAction action = new LoadAction(window);
			action.setId(this.getId());
			action.setText("Open");
			action.setImageDescriptor(Activator
					.getImageDescriptor("resources/clientes.png")); //$NON-NLS-1$
			action.setDisabledImageDescriptor(Activator.getImageDescriptor(
					"resources/clientes.png")); //$NON-NLS-1$
			action.setHoverImageDescriptor(Activator.getImageDescriptor(
					"resources/clientes.png")); //$NON-NLS-1$
			action.setToolTipText("Open");
			return action;
		}
	};

	/**
	 *  Save Action
	 */
	public static final ActionFactory SAVE = new SampleActionFactory("save") {//$NON-NLS-1$
		// Save and Close both use the same image, so only the text and tooltip tell them apart in
		// a toolbar.
		public IWorkbenchAction create(IWorkbenchWindow window) {
			SaveAction action = new SaveAction(window);
			action.setText("Save");
			action.setId(this.getId());
			action.setImageDescriptor(Activator
					.getImageDescriptor("resources/InserirCampo.png")); //$NON-NLS-1$
			action.setDisabledImageDescriptor(Activator.getImageDescriptor(
					"resources/InserirCampo.png")); //$NON-NLS-1$
			action.setHoverImageDescriptor(Activator.getImageDescriptor(
					"resources/InserirCampo.png")); //$NON-NLS-1$
			action.setToolTipText("Save");
			return action;
		}
	};

	/**
	 *  Close Action
	 */
	public static final ActionFactory CLOSE = new SampleActionFactory("close") {//$NON-NLS-1$

		public IWorkbenchAction create(IWorkbenchWindow window) {
			CloseAction action = new CloseAction(window);
			action.setText("Close");
			action.setId(this.getId());
			action.setImageDescriptor(Activator
					.getImageDescriptor("resources/InserirCampo.png")); //$NON-NLS-1$
			action.setDisabledImageDescriptor(Activator.getImageDescriptor(
					"resources/InserirCampo.png")); //$NON-NLS-1$
			action.setHoverImageDescriptor(Activator.getImageDescriptor(
					"resources/InserirCampo.png")); //$NON-NLS-1$
			action.setToolTipText("Close");

			return action;
		}
	};

	/**
	 * Declared after the constants on purpose: static initializers run in source order, so LOAD
	 * and SAVE are already assigned when the block below stores them, and moving the map above the
	 * constants would store nulls instead.
	 */
	static final Map factories = new HashMap();

	static {
		// lets fill the factories which are not built in actions
		factories.put("load", LOAD); //$NON-NLS-1$
		// Only "load" and "save" are registered, so DEMO1, DEMO2 and CLOSE cannot be found by id.
		factories.put("save", SAVE); //$NON-NLS-1$
	}

	/**
	 * Returns null for any id that is not registered, including "close", "demo1" and "demo2";
	 * callers that chain create onto the result need a registered id.
	 */
	public static ActionFactory getFactory(String id) {
		return (ActionFactory) factories.get(id);
	}

}
