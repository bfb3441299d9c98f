/*
 * An AWT panel that edits an X.500 name as a vertical stack of RDNAttributePanel rows plus one
 * control row, addPanel, which can move between them. addPos is the control row's index; new or
 * restored rows are inserted there, which pushes the control row down. Removed rows go into a
 * history of at most 15 panels that the choice lists newest first, so they can be put back.
 * getX500Name reads the rows top to bottom and groups attributes into sets. Each layout change
 * goes through resizeAndLayout to fit the owning frame.
 */
package com.ibm.util.x500name;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Vector;

public class EditX500Name extends Panel {
    
    private Button addButton = new Button("Add");
    private Choice addChoice = new Choice();
    private Button addUp = new Button("Up");
    private Button addDown = new Button("Down");
    private Panel addPanel = new Panel();
    private int addPos;
    /**
     * The attribute factories registered at construction time, collected once by the constructor.
     */
    RDNAttributeFactory[] factories;
    private Frame frame;
    
    /**
     * Deleted panels, oldest at index 0; deletedAttributeHistoryIndex is both the number of valid
     * entries and the next free slot.
     */
    private RDNAttributePanel[] deletedAttributeHistory =
	new RDNAttributePanel[15];
    private int deletedAttributeHistoryIndex;
    /**
     * One static instance serves every row of every EditX500Name, because
     * GridBagLayout.setConstraints stores a copy of the constraints.
     */
    private static GridBagConstraints constraints = new GridBagConstraints();
    
    static {
	// Shared constraints for every row of this panel.
	constraints.weightx = 1.0;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.gridwidth = GridBagConstraints.REMAINDER;
    }
    
    /**
     * The choice is rebuilt rather than edited. Item 0 is "[Empty]", then the history from newest
     * to oldest, so item k stands for history slot deletedAttributeHistoryIndex - k. When the
     * history is empty, the choice only resets to "[Empty]" and is disabled.
     */
    private void updateAddChoice() {
	if (deletedAttributeHistoryIndex > 0) {
	    Choice newChoice = new Choice();
	    
	    newChoice.addItem("[Empty]");
	    for (int i = deletedAttributeHistoryIndex - 1; i >= 0; i--) {
		newChoice.addItem
		    (deletedAttributeHistory[i].toString());
	    }
	    addPanel.remove(addChoice);
	    addChoice = newChoice;
	    addPanel.add(newChoice, 1);
	} else {
	    addChoice.select(0);
	    addChoice.disable();
	}
    }
    
    void removeAttributePanel(RDNAttributePanel panel) {
	// When the history is full, the oldest entry in slot 0 is dropped by shifting everything left,
	// and the new panel takes the last slot; the count stays at 15.
	if (deletedAttributeHistoryIndex
	    >= deletedAttributeHistory.length) {
	    // Shift entries.
	    int i;
	    for (i = 0;
		 i < deletedAttributeHistory.length - 1;
		 i++) {
		deletedAttributeHistory[i] =
		    deletedAttributeHistory[i + 1];
	    }
	    deletedAttributeHistory[i] = panel;
	} else {
	    deletedAttributeHistory[deletedAttributeHistoryIndex++] =
		panel;
	}
	updateAddChoice();
	
	remove(panel);
	
	// After the removal the control row may now be first or last, so the matching move button is
	// disabled.
	Component[] c = getComponents();
	
	if (c[0] == addPanel) {
	    addUp.disable();
	}
	if (c[c.length - 1] == addPanel) {
	    addDown.disable();
	}
	    
	// Calculate addPos.
	int i;
	// The loop has an empty body and only scans for the control row, so addPos matches its new
	// index.
	for (i = 0; i < c.length && c[i] != addPanel; i++);
	addPos = i;
	
	// Resize frame if necessary and revalidate components.
	resizeAndLayout();
    }
    
    /**
     * Grows the frame, never shrinks it, when its preferred size is larger in either dimension,
     * then lays it out again and packs it.
     */
    public void resizeAndLayout() {
	// Resize if necessary.
	Dimension size = frame.size();
	Dimension pref = frame.preferredSize();
	boolean resize = false;
	if (size.width < pref.width) {
	    size.width = pref.width;
	    resize = true;
	}
	if (size.height < pref.height) {
	    size.height = pref.height;
	    resize = true;
	}
	if (resize) frame.resize(size);
	
	// Revalidate components.
	invalidate();
	frame.layout();
	
	frame.pack();
    }
    
    public boolean action(final Event event,
			  final Object object) {
	if (event.target == addUp) {
	    // The control row is removed and put back at the lower index; at index 0 it is at the top,
	    // so Up is disabled.
	    addPos--;
	    
	    // If this is the first entry, then we must disable
	    // addUp.
	    if (addPos == 0) addUp.disable();
	    addDown.enable();
	    remove(addPanel);
	    add(addPanel, addPos);
	    resizeAndLayout();
	    return true;
	} else if (event.target == addDown) {
	    addPos++;
	    
	    // If this is the last entry, then we must disable addDown.
	    if (addPos == countComponents() - 1) addDown.disable();
	    addUp.enable();
	    remove(addPanel);
	    add(addPanel, addPos);
	    resizeAndLayout();
	    return true;
	} else if (event.target == addButton) {
	    Component p;
	    int index = addChoice.getSelectedIndex();
	    // If index = 0, then we want to add a new empty
	    // attribute.  Otherwise, the choice lists the deleted
	    // panels newest first after the "[Empty]" entry.
	    if (index != 0) {
		// Choice item k maps to history slot deletedAttributeHistoryIndex - k; with 3 entries,
		// item 1 (newest) is slot 2 and item 3 is slot 0. The later entries shift left and the
		// freed last slot is cleared.
		int i =	deletedAttributeHistoryIndex - index;		
		p = deletedAttributeHistory[i++];

		// Shift entries for deletedAttributeHistory.
		for (; i < deletedAttributeHistoryIndex; i++) {
		    deletedAttributeHistory[i - 1] =
			deletedAttributeHistory[i];
		}
		deletedAttributeHistory[i - 1] = null;
		deletedAttributeHistoryIndex--;
		updateAddChoice();
	    } else {
		p = new RDNAttributePanel(this);
	    }
	    addAttributePanel(p);
	    resizeAndLayout();
	    
	    return true;
	}
	return false;
    }

    /**
     * Inserts at addPos and advances it, so the control row stays just below the new panel; Up is
     * enabled because a row now sits above it.
     */
    private void addAttributePanel(Component panel) {
	addUp.enable();
	add(panel, addPos++);
	
	((GridBagLayout) getLayout()).setConstraints
	    (panel, constraints);
	
	panel.invalidate();
    }
    
    public X500Name getX500Name() {
	int count = countComponents();
	Vector vector = new Vector();
	Vector sets = null;
	    
	// Attributes are collected into the current set until a row reports endOfSet, and only then is
	// that set added to the name's vector.
	for (int i = 0; i < count; i++) {
	    Component attribute = getComponent(i);
	    if (attribute instanceof RDNAttributePanel) {
		if (sets == null) sets = new Vector();
		RDNAttributePanel attribute2 =
		    (RDNAttributePanel) attribute;
		sets.addElement
		    (attribute2.getRDNAttribute());
		if (attribute2.endOfSet()) {
		    vector.addElement(sets);
		    sets = null;
		}
	    }
	}
	return new X500Name(vector);
    }
    
    public void clearPanel() {
	// Works backwards so each removal cannot shift components still to be visited; only the
	// control row remains, at index 0.
	for (int i = countComponents() - 1; i >= 0; i--) {
	    Component component = getComponent(i);
	    if (component instanceof RDNAttributePanel) {
		remove(component);
	    }
	}
	addUp.disable();
	addDown.disable();
	addPos = 0;
    }

    public void enterName(X500Name name) {
	clearPanel();
	// Each element is either a single attribute or an Enumeration for a set, in which only the
	// last attribute is marked as ending the set. Since addPos is 0 after clearPanel, each new row
	// is inserted above the control row, which ends up at the bottom.
	Enumeration e = new X500NameEnumerator(name);
	while (e.hasMoreElements()) {
	    Object element = e.nextElement();
	    if (element instanceof RDNAttribute) {
		addAttributePanel
		    (new RDNAttributePanel(this,
					   (RDNAttribute) element,
					   true));
	    } else {
		Enumeration e2 = (Enumeration) element;
		while (e2.hasMoreElements()) {
		    RDNAttribute attribute =
			(RDNAttribute) e2.nextElement();
		    addAttributePanel
			(new RDNAttributePanel(this,
					       attribute, e2.hasMoreElements() == false));
		}
	    }
	}
    }

    public EditX500Name(Frame frame, X500Name name) {
	this(frame);
	enterName(name);
    }

    public EditX500Name(Frame frame) {
	this.frame = frame;
	setLayout(new GridBagLayout());
	// Now collect the attribute factories.
	Enumeration e = X500Name.enumerateRDNAttributeFactories();
	Vector v = new Vector();
	while (e.hasMoreElements()) {
	    v.addElement((RDNAttributeFactory) e.nextElement());
	}
	// Now put it into an array.
	factories = new RDNAttributeFactory[v.size()];
	v.copyInto(factories);
	// Add to the choice.
	addChoice.addItem("[Empty]");
	addChoice.disable();
	
	// Putting together the stuff for the panel for adding
	// new attributes.
	addPanel.setLayout(new FlowLayout
			       (FlowLayout.LEFT));
	addPanel.add(addButton);
	addPanel.add(addChoice);
	addPanel.add(addUp);
	addPanel.add(addDown);
	
	// Add the addPanel.
	addPos = 0;
	// addAttributePanel advances addPos and enables Up, so both are reset afterwards for the lone
	// control row.
	addAttributePanel(addPanel);
	addPos = 0;
	addUp.disable();
	addDown.disable();
    }
}
