/*
 * Hosts an option dialog inside an AWT Panel. initDialog builds the container of option components
 * from a GetOptSpec and lays it out above a status label, an info area and OK/Cancel buttons.
 * startDialog sizes and syncs the options and saves their initial state. dialogEnded blocks a
 * caller on endedLock until OK (after a successful commit), Cancel or stopDialog sets exitStatus
 * and notifies. Option components report their help and errors back through showInfo; the calls
 * must come in the order initDialog, startDialog, dialogEnded.
 */
package com.ibm.util.getopt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class GetOptPanel extends Panel 
                         implements GetOptDialog, ActionListener {
    private Button ok = new Button(GetOpt.NLS.format(""));
    private Button cancel = new Button(GetOpt.NLS.format(""));
    private Button reset = new Button(GetOpt.NLS.format(""));
    private Button save = new Button(GetOpt.NLS.format(""));
    private Button restore = new Button(GetOpt.NLS.format(""));
    private Label comment = new Label();
    /**
     * Shows an option's long description, its error in red, or the commit failure message.
     */
    TextArea info = new TextArea(4,40);

    /**
     * Stack of states from getState; the last element is the most recently saved.
     */
    protected Vector savedStates = new Vector();
    /**
     * Monitor for handing exitStatus from the event thread to a thread waiting in dialogEnded.
     */
    protected Integer endedLock = new Integer(0);
    /**
     * Null while the dialog runs; set to ABORTED or COMPLETED when it ends.
     */
    protected String exitStatus;
    protected GetOptContainer getOptPanel;
    protected GetOptSpec getOptSpec;

    /**
     * An error takes precedence over the long description; with both null the area is cleared.
     */
    public void showInfo(GetOptComponent opt, 
			 String shortInfo, 
			 String longInfo,
			 String error) {
	comment.setText(shortInfo);
	info.setText(error != null ? error : (longInfo != null ? longInfo : ""));
	info.setForeground(error != null ? Color.red : Color.black);
    }

    public void actionPerformed(ActionEvent event) {
	if (event.getSource() == restore) {
	    // Pops the latest saved state and applies it; with the stack empty nothing changes.
	    if (savedStates.size() > 0) {
		Object state = savedStates.elementAt(savedStates.size()-1);
		savedStates.removeElementAt(savedStates.size()-1);
		getOptPanel.setState(state);
	    }
	    // enable restore button, if some more saved states
	    restore.setEnabled(savedStates.size() > 0);
	} else if (event.getSource() == save) {
	    savedStates.addElement(getOptPanel.getState());
	} else if (event.getSource() == reset) {
	    // Resets the argument values first, then syncs so the components display them.
	    getOptPanel.reset();
	    getOptPanel.sync();
	} else if (event.getSource() == cancel) {
	    exitStatus = ABORTED;
	    synchronized (endedLock) {
		endedLock.notifyAll();
	    }
	} else if (event.getSource() == ok) {
	    // A failed commit keeps the dialog open and exitStatus null, so a waiting caller keeps
	    // waiting.
	    if (getOptPanel.commit()) {
		exitStatus = COMPLETED;
		synchronized (endedLock) {
		    endedLock.notifyAll();
		}
	    } else {
		info.setText(GetOpt.NLS.format(""));
		info.setForeground(Color.red);
	    }
	}
    }

    public void startDialog() {
	// The parent is the ScrollPane, which is sized to the option container's preferred size before
	// layout.
	getOptPanel.getParent().setSize(getOptPanel.getPreferredSize());
	getOptPanel.getParent().doLayout();
	getOptPanel.sync();
	// Keeps the initial state so a later restore can return to it.
	savedStates.addElement(getOptPanel.getState());
	continueDialog(null);
	// Cleared last so that a status left from an earlier run cannot end this one at once.
	exitStatus = null;
    }

    public void continueDialog(String error) {
	if (error != null) {
	    info.setForeground(Color.red);
	    info.setText(error);
	}
    }

    /**
     * With wait false the current status is returned at once, which is null while the dialog runs.
     * The loop rechecks exitStatus after each wakeup and ignores interrupts, so only a set status
     * ends the wait.
     */
    public String dialogEnded(boolean wait) {
	synchronized (endedLock) {
	    // The dialog may have ended before this call
	    while (wait && exitStatus == null) {
		try {
		    endedLock.wait();
		} catch (InterruptedException e) {
		    /* ignored */
		}
	    }
	    return exitStatus;
	}
    }

    public void stopDialog() {
	synchronized (endedLock) {
	    exitStatus = ABORTED;
	    endedLock.notifyAll();
	}
    }

    /**
     * Must run before startDialog, since it creates getOptPanel.
     */
    public void initDialog(GetOptSpec getOptSpec) {
	this.getOptSpec = getOptSpec;
        getOptPanel = getOptSpec.makeGetOptPanel();
        GridBagConstraints constraints = new GridBagConstraints();

	GridBagLayout topLevel = new GridBagLayout();
	Container scroller = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
	scroller.add(getOptPanel);

	this.setLayout(topLevel);
	// The scroller takes the option container's accumulated weights, and every row uses REMAINDER
	// so each component sits on its own row.
	constraints.weightx = getOptPanel.weightx;
	constraints.weighty = getOptPanel.weighty;
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	constraints.fill = GridBagConstraints.BOTH;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	this.add(scroller);
	topLevel.setConstraints(scroller, constraints);

	constraints.weighty = 0;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	Separator separator = new Separator();
	this.add(separator);
	topLevel.setConstraints(separator, constraints);
	Separator separator2 = new Separator();
	this.add(separator2);
	topLevel.setConstraints(separator2, constraints);

	this.add(comment);
	topLevel.setConstraints(comment, constraints);

	// The info area gets a small share of spare height; with a content weighty of 3, spare height
	// splits 3 to 0.2.
	constraints.weighty = 0.2;
	constraints.fill = GridBagConstraints.BOTH;
	info.setEditable(false);
	this.add(info);
	topLevel.setConstraints(info, constraints);

	Container buttonPane = new Panel();
	buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
	buttonPane.add(ok);
	buttonPane.add(cancel);
	ok.addActionListener(this);
	cancel.addActionListener(this);
	
	constraints.weighty = 0;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	this.add(buttonPane);
	topLevel.setConstraints(buttonPane, constraints);

	GetOptPanel panel = this;
	String description = this.getOptSpec.getDescription();
	// clicking the empty area of the options shows the command description
	getOptPanel.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent event) {
		panel.info.setForeground(Color.black);
		panel.info.setText(description);
	    }
	});

	getOptPanel.doLayout();
    }
}
