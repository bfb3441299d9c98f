package com.ibm.productivity.tools.samples.views.actions;

import com.ibm.rcp.jface.action.SActionContributionItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Uses IMenuCreator to operate the drop down
 */
public class DropDownAction extends Action implements IMenuCreator,
		ActionFactory.IWorkbenchAction {

	/**
	 * Created lazily on the first getMenu(Control) and then reused; dispose frees it.
	 */
	private Menu _menu;

	private ArrayList menuItems;

	/**
	 * Constructor
	 */
	public DropDownAction() {
		setMenuCreator(this);
	}

	/**
	 * 
	 * @param contributionItems
	 *            the items shown in the drop down menu
	 */
	public DropDownAction(ArrayList contributionItems) {
		// Registers itself as the menu creator so the toolbar shows this action as a drop-down.
		setMenuCreator(this);
		this.menuItems = contributionItems;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	public void dispose() {
		if (null != _menu) {
			_menu.dispose();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets
	 * .Control)
	 */
	public Menu getMenu(Control parent) {
		// The menu is reused, but the items are filled on every call, so repeated calls can add
		// duplicate entries.
		if (_menu == null) {
			_menu = new Menu(parent);
		}

		Iterator iter = this.menuItems.iterator();
		while (iter.hasNext()) {
			IContributionItem menuItem = (IContributionItem) iter.next();
			menuItem.fill(_menu, -1);
		}

		return _menu;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(Menu)
	 */
	public Menu getMenu(Menu menu) {

		// Fills the caller's menu directly; this action keeps no reference to it, so dispose does
		// not free it.
		Iterator iter = this.menuItems.iterator();
		while (iter.hasNext()) {
			IContributionItem menuItem = (IContributionItem) iter.next();
			menuItem.fill(menu, -1);
		}

		return menu;

	}

	/**
	 * @return the menuItems
	 */
	public Collection getMenuItems() {
		return menuItems;
	}

	/**
	 * @param newMenuItems
	 *            the menuItems to set
	 */
	public void setMenuItems(ArrayList newMenuItems) {
		this.menuItems = newMenuItems;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// The button press runs the first item, so the list must be non-empty and its first
		// element an SActionContributionItem.
		SActionContributionItem firstItem = (SActionContributionItem) menuItems
				.get(0);
		// Let's run the first menu item
		firstItem.getAction().run();

	}

}
