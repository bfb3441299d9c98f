package com.ibm.productivity.tools.samples.views;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * This class is to contain the layout of the view parts involved in the
 * perspective.
 */
public class SpreadsheetPerspective implements IPerspectiveFactory {

	// The perspective ID
	public static final String PERSPECTIVE_ID = "com.ibm.productivity.tools.samples.views.SpreadsheetPerspective"; //$NON-NLS-1$

	/**
	 * Perspective that shows only the spreadsheet view.
	 */
	public SpreadsheetPerspective() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.
	 * IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// The editor area is hidden and the view gets a ratio of 1.0, so it is sized against the
		// editor area and fills the window.
		layout.setEditorAreaVisible(false);
		layout.addView(SpreadsheetView.VIEW_ID, IPageLayout.LEFT, 1.0f,
				layout.getEditorArea());

	}
}
