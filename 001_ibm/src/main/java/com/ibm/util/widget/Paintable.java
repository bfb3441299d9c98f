/*
 * Contract for objects that draw themselves with a Graphics and report their size.
 */
package com.ibm.util.widget;

import java.awt.Dimension;
import java.awt.Graphics;

public interface Paintable {
	public void paint(Graphics g);
	public Dimension size();
}
