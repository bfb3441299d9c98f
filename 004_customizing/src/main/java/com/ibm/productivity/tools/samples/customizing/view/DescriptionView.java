/*
 * An empty view that the perspective places below the files view; creating its control and taking
 * focus both do nothing.
 */
package com.ibm.productivity.tools.samples.customizing.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class DescriptionView extends ViewPart {
    public static final String VIEW_ID = "com.ibm.productivity.tools.samples.customizing.descriptionview";
    public DescriptionView() {
        // do nothing 
    }
    public void createPartControl(Composite parent) {
    }
    public void setFocus() {
    }
}
