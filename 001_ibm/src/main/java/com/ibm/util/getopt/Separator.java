/*
 * Draws an etched rule across the canvas's full width, a gray line over a white one, in a canvas
 * that asks for four pixels of height.
 */
package com.ibm.util.getopt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/** A horizontal rule between parts of the form. */
public class Separator extends Canvas
{
  public Dimension getPreferredSize()
  {
    return new Dimension(10, 4);
  }

  public void paint(Graphics g)
  {
    int w = getSize().width;
    g.setColor(Color.gray);
    g.drawLine(0, 1, w, 1);
    g.setColor(Color.white);
    g.drawLine(0, 2, w, 2);
  }
}
