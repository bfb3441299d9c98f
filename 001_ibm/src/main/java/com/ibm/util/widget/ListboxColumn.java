/*
 * Holds one column of a list box: a Vector of cell values plus its display settings. Label, width,
 * resizability, selectability, state, visibility and selection are passed through to the Caption
 * given at construction, while sorter, alignment and colours are kept here. Setting or clearing a
 * sorter also switches the caption's state display on or off. Setters return this so calls can be
 * chained.
 */
package com.ibm.util.widget;

import com.ibm.util.Sorter;

import java.awt.Color;
import java.util.Vector;

public class ListboxColumn {
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	public static final int DEFAULT_ALIGNMENT = LEFT;
	
	/**
	 * Cell values in row order; the index-based methods below hand the index straight to the
	 * Vector, which throws ArrayIndexOutOfBoundsException for a bad index.
	 */
	private Vector data = new Vector();
	private Caption caption;
	private boolean sortable;
	private Sorter sorter;
	private int alignment;
       private Color background;
       private Color foreground;


    /**
     * The caption must be non-null, because the setSorter(null) call below already calls
     * caption.setShowState.
     */
    public ListboxColumn(Caption caption)
    {
        this.caption = caption;
        setSorter(null);
	    alignment = DEFAULT_ALIGNMENT;
	    foreground = null;
	    background = null;
    }


	public ListboxColumn setLabel(String str)
	{
		caption.setLabel(str);
		return this;
	}


	public String getLabel()
	{
		return caption.getLabel();
	}


	public ListboxColumn setResizable(boolean flag)
	{
		caption.setResizable(flag);
		return this;
	}


	public boolean isResizable()
	{
		return caption.isResizable();
	}


	public ListboxColumn setWidth(int width)
	{
		caption.setWidth(width);
		return this;
	}


	public int getWidth()
	{
		return caption.getWidth();
	}


	/**
	 * sortable depends only on whether the sorter is null, so isSortable, getSorter and the
	 * caption's state display stay in step; for example, setSorter(null) makes all three report no
	 * sorting.
	 */
	public ListboxColumn setSorter(Sorter sorter)
	{
		if(sorter==null)
			sortable = false;
		else
			sortable = true;
		
		caption.setShowState(sortable);
		this.sorter = sorter;
		
		return this;
	}


	public Sorter getSorter()
	{
		return sorter;
	}


	public boolean isSortable()
	{
		return sortable;
	}


	public ListboxColumn setSelectable(boolean flag)
	{
		caption.setSelectable(flag);
		return this;
	}


	public boolean isSelectable()
	{
		return caption.isSelectable();
	}


	protected ListboxColumn setState(boolean state)
	{
		caption.setState(state);
		return this;
	}


	protected boolean getState()
	{
		return caption.getState();
	}


	/**
	 * Any int is stored unchecked; values other than LEFT, CENTER and RIGHT print as "unknown" in
	 * toString.
	 */
	public ListboxColumn setAlignment(int alignment)
	{
		this.alignment = alignment;
		return this;
	}


	public int getAlignment()
	{
		return alignment;
	}


	public ListboxColumn show()
	{
		caption.show();
		return this;
	}


	public ListboxColumn hide()
	{
		caption.hide();
		return this;
	}


    public boolean isShown()
    {
        return caption.isShown();
    }


    public boolean selected()
    {
        return caption.selected();
    }

    public ListboxColumn setBackground(Color background)
    {
	    this.background = background;
	    return this;
    }

    public Color getBackground()
    {
	    return background;
    }


    public ListboxColumn setForeground(Color foreground)
    {
	    this.foreground = foreground;
	    return this;
    }


    public Color getForeground()
    {
	    return foreground;
    }


    public int size()
    {
	    return data.size();
    }


	/**
	 * Only subclasses and package code can add or remove rows, while the public setElementAt can
	 * only replace a slot that already exists.
	 */
	protected ListboxColumn addElement(Object obj)
	{
		data.addElement(obj);
		return this;
	}


	protected ListboxColumn removeElementAt(int index)
	{
		data.removeElementAt(index);
		return this;
	}


	public ListboxColumn setElementAt(Object obj, int index)
	{
		data.setElementAt(obj, index);
		return this;
	}


	protected ListboxColumn removeAllElements()
	{
		data.removeAllElements();
		return this;
	}


	public Object elementAt(int index)
	{
		return data.elementAt(index);
	}


    public String toString()
	{
		// The data and caption entries rely on those objects' own toString output.
		StringBuffer b = new StringBuffer("com.ibm.widget.ListboxColumn[");
		b.append(new StringBuffer("data=").append(data).toString());
		b.append(new StringBuffer(",caption=").append(caption).toString());
		b.append(new StringBuffer(",sortable=").append(sortable).toString());
		b.append(new StringBuffer(",sorter=").append(sorter).toString());
		b.append(",alignment=");
		// Turns the alignment constant into its name; the default branch covers values stored
		// without checking.
		switch(alignment) {
			case LEFT: b.append("LEFT");
					   break;
			case CENTER: b.append("CENTER");
					   break;
			case RIGHT: b.append("RIGHT");
					   break;
			default: b.append("unknown");
					   
		}
		b.append(new StringBuffer(",background=").append(background).toString());
		b.append(new StringBuffer(",foreground=").append(foreground).toString());
		b.append("]");
		return b.toString();
	}


} // class ListboxColumn
