/*
 * Base AWT panel for one editable part of an option dialog, tied to an ArgEater whose mnemonic and
 * description it reports. Children are laid out by GridBagLayout through add. add also sums the
 * children's weights into this panel's weightx and weighty, so an enclosing panel can size it. A
 * mouse listener draws a green frame while the pointer is inside and forwards clicks to the
 * nearest GetOptPanel ancestor; a set error turns the frame red. Subclasses supply sync, getState,
 * setState and commit.
 */
package com.ibm.util.getopt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class GetOptComponent extends Panel {
    /**
     * Running totals of the weights passed to add, not a fixed setting.
     */
    public int weightx, weighty;
    public static final int INFO_MSG = 0x80000064;
    protected ArgEater argEater;
    protected String error;
    /**
     * Count of mouse enter events not yet matched by exit events; the frame is green while it is
     * above zero.
     */
    int inside;

    /**
     * Reused for every add; GridBagLayout.setConstraints stores a copy, so later changes do not
     * affect children already added.
     */
    private GridBagConstraints constraints = new GridBagConstraints();

    /**
     * Climbs getParent to the top-level ancestor; the cast throws ClassCastException unless that
     * ancestor is a Frame.
     */
    public Frame getFrame() {
	Component frame = this;
	Component parent;
	while ((parent = frame.getParent()) != null) {
	    frame = parent;
	}
	return (Frame) frame;
    }

    public void reset() {
	argEater.reset();
    }

    public abstract void sync();

    public final void saveSettings() { 
	/* do nothing here */ 
    }

    public final void restoreSettings() {
	/* do nothing here */
    }

    public abstract Object getState();

    public abstract void setState(Object state);

    public abstract boolean commit();

    /**
     * Passes the child's own accumulated weights, so a nested panel claims as much spare space as
     * its contents asked for.
     */
    public void add(GetOptComponent comp, boolean newRow) {
	this.add(comp, comp.weightx, comp.weighty, newRow);
    }

    private static Insets stdInsets = new Insets(2,2,2,2);

    public Insets getInsets() {
	return stdInsets;
    }

    /**
     * Fill follows the weights: GetOptComponent children always get BOTH; otherwise weights 0,0
     * give NONE, both positive give BOTH, only weightx positive gives HORIZONTAL, and the rest
     * give VERTICAL. For example, weightx 1 with weighty 0 stretches only across. newRow true
     * makes the child the last cell of its row.
     */
    public void add(Component comp, int weightx, int weighty, boolean newRow)
    {
	this.weightx += weightx;
	this.weighty += weighty;

	constraints.weightx = weightx;
	constraints.weighty = weighty;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.gridwidth = newRow ? GridBagConstraints.REMAINDER
                                       : 1;
	constraints.fill = 
	    ( (comp instanceof GetOptComponent)
	      ?
              GridBagConstraints.BOTH
	      :
	      ( (weightx == 0 && weighty == 0)
	        ?
	        GridBagConstraints.NONE
	        :
	        ((weightx > 0 && weighty > 0)
	         ?
	         GridBagConstraints.BOTH
	         :
	         (weightx > 0
	          ?
		  GridBagConstraints.HORIZONTAL
	          :
                  GridBagConstraints.VERTICAL))));

	// The cast holds because the constructor installs a GridBagLayout.
	this.add(comp);
	((GridBagLayout)getLayout()).setConstraints(comp, constraints);
    }

    public String getShortInfo() {
	return argEater.getMnemo();
    }

    public String getLongInfo() {
	return argEater.getDescription();
    }

    public String getError() {
	return error;
    }

    /**
     * With a null array the message is always applied; otherwise it is applied only when this
     * component's ArgEater is among the given ones, compared by identity. A null msg clears the
     * error, and repaint redraws the frame.
     */
    public void setError(String msg, ArgEater[] eaters) {
	if(eaters == null) {
	    error = msg;
	    repaint();
	} else {
	    for(int i = 0; i < eaters.length; i++)
		if(eaters[i] == argEater) {
		    error = msg;
		    repaint();
		}
	}
    }

    /**
     * Walks up from this component; the first GetOptPanel ancestor receives the info and error,
     * and nothing happens if there is none.
     */
    final void postInfo() {
	for (Component comp = this; ; comp = comp.getParent()) {
	    if (comp instanceof GetOptPanel) {
		((GetOptPanel) comp).showInfo(this, getShortInfo(),
					      getLongInfo(), getError());
		return;
	    } 
	    if (comp == null) {
		return;
	    }
	}
    }

    /**
     * Draws two nested one-pixel rectangles as a two-pixel frame inside the 2-pixel insets; a
     * 100x50 panel gets rectangles (0,0,99,49) and (1,1,97,47).
     */
    public void paint(Graphics g, Color color) {
	super.paint(g);
	Dimension size = this.getSize();
	int X = size.width;
	int Y = size.height;
	g.setColor(color);
	g.drawRect(0,0,X-1,Y-1);
	g.drawRect(1,1,X-3,Y-3);
    }

    /**
     * An error takes precedence over hover; with neither, the frame is drawn in the background
     * colour and so cannot be seen.
     */
    public void paint(Graphics g) {
	paint(g, (error != null) ? Color.red : 
	      (inside > 0) ? Color.green : getBackground());
    }
    
    public GetOptComponent(ArgEater argEater) {
	this.argEater = argEater;
	this.setLayout(new GridBagLayout());
        this.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent event) {
		((GetOptComponent) event.getSource()).postInfo();
	    }

	    public void mouseEntered(MouseEvent event) {
		GetOptComponent src = (GetOptComponent) event.getSource();
		// Repaints only on the transitions from 0 to 1 and from 1 to 0, and repaint(10) asks for
		// it within 10 ms.
		src.inside++;
		if (src.inside == 1) {
		    src.repaint(10);
		}
	    }

	    public void mouseExited(MouseEvent event) {
		GetOptComponent src = (GetOptComponent) event.getSource();
		src.inside--;
		if (src.inside == 0) {
		    src.repaint(10);
		}
	    }
	});
    }

    GetOptComponent() {
	this(null);
    }
}
