/*
 * An Eclipse workbench view that shows one centered "Hello World!" label stretched over the whole
 * view area.
 */
package com.ibm.productivity.tools.samples.helloworld;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class ShelfView extends ViewPart {

	@Override
	public void createPartControl(Composite parent){
		// FillLayout stretches the label over the entire parent, so SWT.CENTER centers the text
		// within the full view.
		parent.setLayout(new FillLayout());
		
		Label l = new Label(parent,SWT.CENTER);
        l.setText("Hello World!");
	}
	
	/**
	 * Left empty, so activating the view moves focus to no widget.
	 */
	public void setFocus(){
	}

}
