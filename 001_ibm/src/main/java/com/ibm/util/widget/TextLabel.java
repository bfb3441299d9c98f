/*
 * An AWT canvas that splits its text at newline characters and draws one line per row, with the
 * whole block centred vertically. setText splits the string, then measures each line with the
 * current font's metrics. paint uses those cached widths and heights to place each line left,
 * right or centred. Measurements are taken again whenever the font changes or the peer is created,
 * and are skipped while getFont() returns null.
 */
package com.ibm.util.widget;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A text label where:
 * 		- A label containing newline chars will be correctly
 *		  displayed as multiple lines of text.
 *		- The text is vertically centered rather than placed on the
 *		  baseline.
 */
public class TextLabel extends Canvas {
    /**
     * lines and lineWidths are parallel arrays of equal length: text with n newlines gives n+1
     * entries, so "a\nb\n" gives "a", "b" and "".
     */
    private String[] lines;
    private int[] lineWidths;
    private int lineHeight;
    private int lineAscent;
    private int maxLineWidth;
    private String text = "";
    // 0 = left, 2 = right, anything else = centered
    private int alignment = 0;

    public int getAlignment() {
	return alignment;
    }

    public void setAlignment(int alignment) {
	this.alignment = alignment;
    }

    public void setText(String text) {
	if (text == null) {
	    text = "";
	}
	this.text = text;
	lines = null;

	int len = text.length();

	// The first pass counts the lines, the second pass fills them in.
	while (true) {
	    int index = 0;
	    int lineno = 0;

	    while (index < len) {
		int next = text.indexOf('\n', index);
		if (next < 0)
		    break;

		if (lines == null) {
		    lineno++;
		} else {
		    lines[lineno++] = text.substring(index, next);
		}
		index = next + 1;
	    }

	    if (lines == null) {
		lines = new String[lineno + 1];
		lineWidths = new int[lineno + 1];
	    } else {
		lines[lineno] = text.substring(index, len);
		computeTextDimensions();
		repaint();
		return;
	    }
	}
    }

    public void paint(Graphics g) {
	Dimension d = getSize();
	// First baseline: with a height of 100, 3 lines of height 20 and an ascent of 15, y = 15 +
	// (100 - 60) / 2 = 35.
	int y = lineAscent + (d.height - lines.length * lineHeight) / 2;
	int x;

	for (int i = 0; i < lines.length; i++) {
	    switch (alignment) {
	    case 0:
		x = 0;
		break;
	    case 2:
		x = d.width - lineWidths[i];
		break;
	    default:
		x = (d.width - lineWidths[i]) / 2;
		break;
	    }
	    g.drawString(lines[i], x, y);
	    y += lineHeight;
	}
    }

    public Dimension getPreferredSize() {
	return getMinimumSize();
    }

    public Dimension getMinimumSize() {
	return new Dimension(maxLineWidth, lines.length * lineHeight);
    }

    public void addNotify() {
	super.addNotify();
	computeTextDimensions();
    }

    public void setFont(Font f) {
	super.setFont(f);
	computeTextDimensions();
	repaint();
    }

    /**
     * If there is no font yet, it returns early and the widths and heights stay at their earlier
     * values (zero at first). addNotify measures again once a peer exists.
     */
    private synchronized void computeTextDimensions() {
	Font f = getFont();

	if (f == null)
	    return;

	FontMetrics fm = getFontMetrics(f);
	lineHeight = fm.getHeight();
	lineAscent = fm.getAscent();

	maxLineWidth = 0;
	for (int i = 0; i < lines.length; i++) {
	    lineWidths[i] = fm.stringWidth(lines[i]);
	    maxLineWidth = Math.max(maxLineWidth, lineWidths[i]);
	}
    }

    public TextLabel() {
	this("", 0);
    }

    public TextLabel(String text) {
	this(text, 0);
    }

    public TextLabel(String text, int alignment) {
	setText(text);
	computeTextDimensions();
	this.alignment = alignment;
    }
}
