package com.ibm.productivity.tools.samples.writer;

import com.ibm.productivity.tools.ui.views.RichDocumentViewEvent;
import com.ibm.productivity.tools.ui.views.RichDocumentViewListener;

/**
 * Listens to events of the Rich Document view opened from the demo document.
 * On a CLOSING event from that view, the demo document model and view data
 * are cleaned. See <code>RichDocumentViewListener</code>.
 */
public class DemoViewListener implements RichDocumentViewListener {

	public void handleEvent(RichDocumentViewEvent event) {
		// Cleans only when the event comes from the view opened by the current demo view. Events
		// from other rich document views are ignored.
		if (event.getType() == RichDocumentViewEvent.CLOSING && DemoView.getInstance() != null
				&& event.getSource() == DemoView.getInstance().docView)
			DemoView.getInstance().clean();
	}

}
