package com.ibm.productivity.tools.samples.views;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * This class is to contain the layout of the view parts involved in the
 * perspective.
 */
public class PresentationPerspective implements IPerspectiveFactory {
	/**
	 * Perspective factory; the workbench builds the layout through createInitialLayout.
	 */
	public PresentationPerspective() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.
	 * IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// The editor area is hidden and the single view takes a ratio of 1.0, filling the whole
		// page.
		layout.setEditorAreaVisible(false);
		layout.addView(PresentationView.VIEW_ID, IPageLayout.LEFT, 1.0f,
				layout.getEditorArea());
	}
}
