package com.ibm.productivity.tools.samples.customizing;

import com.ibm.productivity.tools.samples.customizing.view.DescriptionView;
import com.ibm.productivity.tools.samples.customizing.view.OpenFilesView;
import com.ibm.productivity.tools.samples.customizing.view.WriterView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Prespective implements IPerspectiveFactory {

    public static final String PERSPECTIVE_ID = "com.ibm.productivity.tools.samples.customizing.perspective";

    /**
     * Initial method to define the layout of the specified perspective
     */
    public void createInitialLayout(IPageLayout layout) {
        // The editor area stays hidden but is still the anchor that the OpenFilesView and
        // WriterView are placed against.
        layout.setEditorAreaVisible(false);

        // place the OpenFileView on the left side of the editor area.
        layout.addView(OpenFilesView.VIEW_ID, IPageLayout.LEFT, 0.25f, layout.getEditorArea());
        // place the DescriptionView below the OpenFilesView.
        layout.addView(DescriptionView.VIEW_ID, IPageLayout.BOTTOM, 0.40f, OpenFilesView.VIEW_ID);

        // place the WriteView at the right of the editor area.
        layout.addView(WriterView.VIEW_ID, IPageLayout.RIGHT, 0.75f, layout.getEditorArea());
    }
}
