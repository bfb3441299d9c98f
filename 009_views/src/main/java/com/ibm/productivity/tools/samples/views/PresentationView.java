package com.ibm.productivity.tools.samples.views;

import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentType;
import com.ibm.productivity.tools.ui.views.operations.NewOperation;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;

import org.eclipse.swt.widgets.Composite;

/**
 * This sample class demonstrates how an openoffice.org presentation document
 * editor view can be opened in a view of workspace
 */
public class PresentationView extends DefaultRichDocumentView {
	// The view ID
	public static final String VIEW_ID = "com.ibm.productivity.tools.samples.views.PresentationView"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	public void createPartControl(Composite parent) {
		// The base view control must exist before an operation can run in it.
		super.createPartControl(parent);
		// Opens an empty presentation document as soon as the view is created, so the view never
		// starts blank.
		NewOperation operation = OperationFactory
				.createNewOperation(RichDocumentType.PRESENTATION_TYPE);
		executeOperation(operation);
	}

}
