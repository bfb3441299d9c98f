package com.ibm.productivity.tools.samples.customizing;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to add the customized status bar item
 *
 */
public class StatusbarItem extends ContributionItem {
    /**
     * These are static, so every instance shares one text, and setText only updates the label made
     * by the most recent fill.
     */
    private static CLabel label;
    private static String text = "      ";

    public void fill(Composite parent) {
        label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
        label.setSize(120, 20);
        label.setText(text);
        label.setToolTipText("New file's type");
    }

    /**
     * Call this on the UI thread. Before fill (at start-up the status line makes its controls
     * after the views) the text is kept for fill to show.
     */
    public static void setText(String type){
        text = type;
        if (label != null) {
            label.setText(type);
            label.getParent().layout(); // the item takes the width of its new text
        }
    }
}
