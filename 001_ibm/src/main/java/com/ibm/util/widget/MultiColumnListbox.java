package com.ibm.util.widget;

import com.ibm.util.Sorter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.util.BitSet;
import java.util.Vector;

/**
 * MultiColumnListbox <BR>
 * A scrolling listbox made of one or more columns, with a caption bar along the top.  Each item 
 * in the listbox is a row, made up of one cell from every column.  Rows can be added, replaced, 
 * deleted, selected and looked up either by their offset or by an optional key.<BR>
 * <BR>
 * Clicking a sortable column header sorts the rows using the column's Sorter.  Cells that implement 
 * Paintable paint themselves; all other cells are painted as strings.
 *
 * @see ListboxColumn
 */

public class MultiColumnListbox extends Panel 
{
  /**
   * The key given to rows that are added without one.
   */

  public static final Object DEFAULT_KEY = null;

  /**
   * The vertical scrollbar, placed along the right edge of the table.
   */
  
  private Scrollbar vbar;

  
  /**
   * The horizontal scrollbar, placed along the bottom of the table when shown.
   */
  
  private Scrollbar hbar;

  /**
   * The caption bar row along the top of the table, which contains the column headers.
   */
  
  private CaptionBar bar;

  /**
   * The Vector of columns that make up the table.
   */
  
  private Vector columns;

  /**
   * The Vector keeping track of the keys of each row.  By default, rows are assigned a key 
   * of DEFAULT_KEY.  The order of this Vector directly corresponds to the order of the rows as 
   * you go down each column.
   */
  
  private Vector keys;

  /** 
   * A BitSet representation of all the selected rows.
   */
  
  private BitSet selected;
  
  private boolean multipleSelectionsOK; 		// If multiple selections are allowed
  private boolean showhbar; 				// If the horizontal bar is shown
  private boolean showborder; 				// If a border is shown around the outside edges of the control
  private boolean vsep; 				// If vertical separators are shown (like spreadsheet)
  private boolean hsep; 				// If horizontal separators are shown (like spreadsheet)
  
  /**
   * The color that the row's background is painted if the row is selected.<BR>
   */
  
  private Color selectedbackground;

  /**
   * The color that the row's foreground (text strings) is painted if the row is selected.
   */
  
  private Color selectedforeground;

  /**
   * The location where the column drag line was last drawn.
   */
  
  private Point dragpoint;

  /**
   * The off-screen buffer the picture is drawn to by update().
   */
  
  private Image buffer; 				

  /**
   * The Graphics context of the above buffer.
   */
  
  private Graphics bufferg;

  /**
   * The size of the buffer image.
   */
  
  private Dimension buffersize;
  
  private int place;  // The row number painted on the top row of the table
  private int showing;  // The number of rows currently showing
  
  private int lastselected; // The last selected row for multiple selection operations.
  
  /* Double click detection: the number of quick successive clicks, the row of the last 
   * mouse-down and the time of the last click.
   */
  
  private int clickCount;
  private int mousedownrow;
  private long clicktime;
  
  private Font thefont; // The font that the table cells are drawn with.
  
  
  /**
   * Creates an empty MultiColumnListbox with the default selection colors.<BR>
   * <BR>
   * By default, neither horizontal nor vertical separators are shown on the table.<BR>
   */
  
  public MultiColumnListbox() 
    {
      setLayout(null);
      setForeground(Color.black);
      add(vbar=new Scrollbar(Scrollbar.VERTICAL));
      add(hbar=new Scrollbar(Scrollbar.HORIZONTAL));
      add(bar=new CaptionBar());
      vbar.disable();
	  
      columns=new Vector();
      keys=new Vector();
      selected=new BitSet();
      
      multipleSelectionsOK=false;
      showhbar=false;
      showborder=false;
      
      /* These settings affect how many rows we show.  
       */
	  
      showing=0;
      place=0;
	  
      vsep=false;
      hsep=false;
      
      selectedbackground=Color.gray;
      selectedforeground=Color.black;
      
      dragpoint=null;
      
      buffer=null;
      bufferg=null;
      buffersize=null;
      
      lastselected=-1;
    }
  
  
  /**
   * Selects the column and forces the table to attempt to re-sort on this column.
   *
   * @param col The index of the column to select.
   *
   * @return A reference to the table itself.
   */
  
  public MultiColumnListbox selectColumn(int col) 	
    {
      if(col<0||col>columns.size()-1)return(this);
      bar.select(col);
      sort();
      return(this);
    }

  
  /**
   * Scrolls the table so that the row of interest is visible.  If the row is already visible, 
   * then the table is not repainted.<BR>
   *
   * @param row The index of the row to make visible.
   *
   * @return A reference to the table itself.
   */ 
  
  public MultiColumnListbox makeRowVisible(int row) 	
    {
      if(columns.size()==0)return(this);
	  
      int size=((ListboxColumn)columns.firstElement()).size();
      if(row<0||row>=size)return(this);
	  
      // A row just past the last visible one also counts as visible, which matches the bounds test
      // in paintRow.
      if(row<place||(row>place+showing))
	{
	  // The top row is clamped so the window never goes past the last rows. For example, asking
	  // for row 48 of 50 with 10 showing sets place to 40.
	  place=Math.max(0,Math.min(row,size-showing));
	  repaint();
	}
      return(this);
    }
  

  /** 
   * Returns the number of columns in the table.
   *
   * @return The number of columns.
   */
  
  public int countColumns() 
    {
      return(columns.size());
    }
  

  /**
   * Sorts the rows on the first selected column, if that column has a Sorter.
   *
   * @return A reference to the table itself.
   */
  
  public MultiColumnListbox sort() 
    {
      for(int n=0;n<columns.size();n++)
	{
	  ListboxColumn col=(ListboxColumn)columns.elementAt(n);
	  
	  if(!col.selected())
	    continue;
	  
	  Sorter s=col.getSorter();
	  
	  if(s!=null)
	    {
	      // When the column's state is false the reversed sorter is used, so clicking the header
	      // flips between ascending and descending.
	      if(!col.getState())
		s=s.reverseSorter();
	      
	      // The sort order is worked out once from the selected column; the rows, keys and
	      // selection bits are then all moved by the same permutation so they stay aligned.
	      int[] sorted=s.sortOrder(getColumn(n),true);
	      Object[][] tmprows=new Object[sorted.length][columns.size()];
	      Object[] tmpkeys=new Object[sorted.length];
	      // The selection is rebuilt in the new order before the rows are written back, because
	      // replaceRow repaints each row and the highlight must follow its row.
	      BitSet tmpselected=new BitSet(selected.size());
	      
	      for(int i=0;i<sorted.length;i++)
		{
		  tmprows[i]=getRow(sorted[i]);
		  tmpkeys[i]=keys.elementAt(sorted[i]);
		  
		  if(selected.get(sorted[i]))
		    tmpselected.set(i);
		}
	      
	      selected=tmpselected;
	      
	      for(int i=0;i<sorted.length;i++)
		{
		  replaceRow(tmprows[i],i);
		  keys.setElementAt(tmpkeys[i],i);
		}
	    }
	  
	  // Only the first selected column is used, whether or not it has a Sorter.
	  break;
	}
      
      return(this);
    }
  
  
  /**
   * Returns data to indicate if multiple rows can be selected at the same time on the control.  
   * By default, a MultiColumnListbox cannot handle multiple selections.<BR>
   *
   * @see setMultipleSelections
   *
   * @return If the values are selectable.
   */

  public boolean allowsMultipleSelections() 
    {
      return(multipleSelectionsOK);
    }

  
  /**
   * Tells if users are allowed to select multiple values.  If true, then multiple selections 
   * are allowed.  If false, then selections are erased after a new value is selected.<BR>
   *
   * @see allowsMultipleSelections
   *
   * @return A reference to the table itself.
   */
  
  public MultiColumnListbox setMultipleSelections(boolean on) 
    {
      multipleSelectionsOK=on;
      return(this);
    }
  
  
  /**
   * Indicates that a border will be shown around the control.
   *
   * @see hideBorder
   *
   * @return A reference to the control itself.
   */

  public MultiColumnListbox showBorder() 
    {
      if(!showborder)
	{
	  showborder=true;
	  repaint();
	}
      return(this);
    }


  /**
   * Tells the control not to show borders when painting itself.<BR>
   *
   * @see showBorder
   *
   * @return A reference to the control itself.
   */
  
  public MultiColumnListbox hideBorder() 
    {
      if(showborder)
	{
	  showborder=false;
	  repaint();
	}
      return(this);
    }
  
  
  /**
   * Tells if the border around the control is shown.
   * 
   * @return Whether or not the border is shown.
   */
  
  public boolean borderShown() 
    {
      return(showborder);
    }
  
  
  /**
   * Public method that causes a particular row to be selected.<BR>
   *
   * @param row The offset of the row counting from 0.
   *
   * @return A reference to the table itself.
   */

  public MultiColumnListbox selectRow(int row) 
    {
      ListboxColumn col=(ListboxColumn)(columns.firstElement());
      // This bound check assumes at least one column exists; firstElement() throws when the column
      // Vector is empty.
      if(col==null||row<0||row>=col.size())return(this);

      // In single-selection mode the old selection is cleared first, so at most one bit is ever
      // set.
      if(!multipleSelectionsOK) deselectAllRows();
      
      selected.set(row);
      paintRow(row);
      return(this);
    }
  
  
  /**
   * Public method that causes every row in the table to be selected, if multiple 
   * selections are allowed.<BR>
   *
   * @return A reference to the table itself.
   */
  
  public MultiColumnListbox selectAllRows() 
    {
      if(multipleSelectionsOK)
	{
	  for(int n=0;n<countRows();n++)
	    selected.set(n);
	  
	  repaint();
	  return(this);
	}
	  
      return(this);
    }
  

  /**
   * Public method that causes a particular row to be selected, if it exists in the table.<BR>
   *
   * @param key The row key to search for.
   *
   * @return A reference to the table itself.
   */

  public MultiColumnListbox selectRowByKey(Object key) 
    {
      for(int row=0;row<keys.size();row++)
	{
	  // Key lookups call equals on the given key, so the key passed in must not be null; rows with
	  // the null DEFAULT_KEY never match.
	  if(key.equals(keys.elementAt(row)))
	    {
	      if(!multipleSelectionsOK) deselectAllRows();
	  
	      selected.set(row);
	      paintRow(row);
	      break;
	    }
	}
      
      return(this);
    }
  

  /**
   * Public method that causes a particular row to be unselected.  If multiple selections are 
   * allowed, then the row will be unselected without the other rows being affected.  Otherwise, 
   * all rows are deselected.<BR>
   *
   * @param row The offset of the row counting from 0.
   *
   * @return A reference to the table itself.
   */

  public MultiColumnListbox deselectRow(int row) 
    {
      ListboxColumn col=(ListboxColumn)(columns.firstElement());
	  
      if(col==null||row<0||row>=col.size())
	return(this);
      
      if(!multipleSelectionsOK)
	deselectAllRows();
	  
      else
	{
	  selected.clear(row);
	  paintRow(row);
	}
      
      return(this);
    }
  

  /**
   * Public method that causes all rows in the table to be unselected.<BR>
   *
   * @return A reference to the table itself.
   */
  
  public MultiColumnListbox deselectAllRows() 
    {
      // Only rows whose bit was set are repainted, so clearing an empty selection paints nothing.
      for(int n=0;n<selected.size();n++)
	{
	  boolean b=selected.get(n);
	  selected.clear(n);
	  
	  if(b) paintRow(n);
	}
      
      return(this);
    }
  

  /**
   * Public method that causes a particular row to be unselected.  If multiple selections are 
   * not allowed, all rows are deselected as well.<BR>
   *
   * @param key The row key to search for.
   *
   * @return A reference to the table itself.
   */

  public MultiColumnListbox deselectRowByKey(Object key) 
    {
      for(int row=0;row<keys.size();row++)
	{
	  if(key.equals(keys.elementAt(row)))
	    {
	      if(!multipleSelectionsOK)
		deselectAllRows();
	  
	      selected.clear(row);
	      paintRow(row);
	      break;
	    }
	}
      
      return(this);
    }
  

  /**
   * Public method that returns the number of rows in the table.<BR>
   *
   * @return The number of rows.
   */

  public int countRows() 
    {
      if(columns.size()<1) return(0);
      else return(((ListboxColumn)columns.firstElement()).size());
    }
  

  /**
   * Causes horizontal separators to be displayed between each row in the table.<BR>
   *
   * @see hideHorizontalSeparator
   *
   * @return The modified table with horizontal separators.
   */
  
  public MultiColumnListbox showHorizontalSeparator() 
    {
      hsep=true;
      return(this);
    }
  
  
  /**
   * Causes horizontal separators not to be displayed between rows.<BR>
   *
   * @see showHorizontalSeparator
   *
   * @return The modified table with no horizontal separators.
   */
  
  public MultiColumnListbox hideHorizontalSeparator() 
    {
      hsep=false;
      return(this);
    }
  
  
  /** 
   * Returns whether or not horizontal separators are shown between individual rows of the table.<BR>
   * 
   * @return If horizontal separators are shown.
   */
  
  public boolean horizontalSeparatorShown() 
    {
      return(hsep);
    }
  
  
  /**
   * Causes vertical separators to be displayed between each column in the table.<BR>
   *
   * @see hideVerticalSeparator
   *
   * @return The modified table with vertical separators.
   */
  
  public MultiColumnListbox showVerticalSeparator() 
    {
      vsep=true;
      return(this);
    }
  
  
  /**
   * Causes vertical separators not to be displayed between columns.<BR>
   *
   * @see showVerticalSeparator
   *
   * @return The modified table with no vertical separators.
   */
  
  public MultiColumnListbox hideVerticalSeparator() 
    {
      vsep=false;
      return(this);
    }
  

  /** 
   * Returns whether or not vertical separators are shown between individual columns of the table.<BR>
   * 
   * @return If vertical separators are shown.
   */
  
  public boolean verticalSeparatorShown() 
    {
      return(vsep);
    }
  

  /**
   * Appends a column to the end of the existing columns.  The column header will 
   * be placed in at position <I>size()-1</I>.<BR>
   *
   * @param name The column header used to identify the column to the user.
   *
   * @return A reference to the column in the table.
   */
 
  public ListboxColumn addColumn(String name) 
    {
      ListboxColumn c=null;
      columns.addElement(c=new ListboxColumn(bar.addCaption(name)));
      
      // Every column must hold as many cells as there are rows, so a column added after rows exist
      // is filled with empty strings.
      if(columns.size()>1)
	{
	  /* If the column to be inserted is not the first one in the table, make the column evenly 
	   * matched with the rest of the table by adding empty strings for the missing cells.
	   */
      
	  ListboxColumn tmp=(ListboxColumn)columns.lastElement();
	  int length=((ListboxColumn)columns.firstElement()).size();
	  
	  for(int n=0;n<length;n++)
	    tmp.addElement("");
	}
      
      // Repaint only if the new column's caption is within the visible width.
      int tmppanelsize=columns.size();
      
      // A repaint is needed only when the new caption starts inside the visible width.
      if(bar.getCaption(tmppanelsize-1).location().x<size().width)
	repaint();
      
      return(c);
    }
  

  /**
   * Provided to facilitate the bulk adding of column headers.  Each 
   * element of the array will be added as a column.<BR>
   *
   * @param arr An array of the column header names to add to the table.
   *
   * @return A reference to the table itself.
   */

  public MultiColumnListbox addColumns(String[] arr) 
    {
      for(int n=0;n<arr.length;n++) addColumn(arr[n]);
      return(this);
    }
  

  /**
   * Removes a column from the table.<BR>
   *
   * @param col The index of the column to remove.
   *
   * @return A reference to the table itself.
   */

  public MultiColumnListbox deleteColumn(int col) 
    {
      if(col<0||col>columns.size()-1)return(this);
      
      bar.deleteCaption(col);
      columns.removeElementAt(col);
      
      // With no columns left, keys and selection are dropped too, since the row count is taken
      // from the first column.
      if(columns.size()==0)
	{
	  keys.removeAllElements();
	  selected=new BitSet();
	}
      
      repaint();
      return(this);
    }
  

  /**
   * Returns the column object at the given index, so that its settings can be 
   * read or changed.<BR>
   *
   * @param col The index of the column to get information about.
   *
   * @return A reference to the column in the table, or null if out of range.
   */

  public ListboxColumn getColumnInfo(int col) 
    {
      if(col<0||col>columns.size()-1)return(null);
      else return(((ListboxColumn)columns.elementAt(col)));
    }
  

  /**
   * Appends a row to the end of the existing rows with the key DEFAULT_KEY.  If 
   * the row has less items than there are columns, then empty strings are 
   * added to all the remaining columns.<BR>
   *
   * @param row The array of cell values that make up this row.
   *
   * @return A reference to the table itself.
   */
 
  public MultiColumnListbox addRow(Object[] row) 
    {
      return(addRow(row,DEFAULT_KEY));
    }
  

  /**
   * Appends a row to the end of the existing rows, and gives it the key. If the row 
   * has less items than there are columns, then empty strings are added to all 
   * the remaining columns.<BR>
   *
   * @param row The array of cell values that make up this row.
   * 
   * @param key A key value used to retrieve this row.
   *
   * @return A reference to the table itself.
   */
 
  public MultiColumnListbox addRow(Object[] row,Object key) 
    {
      int columnsize=columns.size();
      int rowsize=(row==null)?0:row.length;
      
      if(columnsize==0)
	return(this); // no columns yet
      
      for(int n=0;n<columnsize;n++)
	{
	  ListboxColumn tmp=(ListboxColumn)columns.elementAt(n);
	  if(n<rowsize)
	    tmp.addElement(row[n]);
	  
	  else
	    tmp.addElement("");
	}
      
      keys.addElement(key);
      // The selection set is copied into a new BitSet sized to the current one; the bits
      // themselves are unchanged because the new row is appended at the end.
      BitSet tmpb=new BitSet(selected.size());
      tmpb.or(selected);
      selected=tmpb;
      
      int lastcolsize=((ListboxColumn)columns.firstElement()).size()-1;
      
      // The new row is painted at once only when it falls inside the visible window; otherwise it
      // will appear when scrolled to.
      if(lastcolsize>=place&&lastcolsize<(place+showing))
	paintRow(lastcolsize);
      
      setVBar();
      return(this);
    }
  

  /**
   * Private method that makes sure the vbar has the right range.<BR>
   */

  private void setVBar() 
    {
      // The scrollbar maximum is the row count less the visible rows, never below zero. For
      // example, 50 rows with 10 showing gives a range of 0 to 40.
      vbar.setValues(place,showing,0,Math.max(0,((ListboxColumn)columns.lastElement()).size()-showing));
    }

  
  /**
   * Provided to facilitate the bulk adding of rows.  The rows get the key DEFAULT_KEY.  If 
   * a row is too short to reach all columns, then empty strings are inserted in the 
   * remaining cells.<BR>
   *
   * @param arr An array of the rows, which are an array of the cell values.
   *
   * @return A reference to the entire table.
   */

  public MultiColumnListbox addRows(Object[][] arr) 
    {
      for(int n=0;n<arr.length;n++)
	addRow(arr[n],DEFAULT_KEY);
	  
      return(this);
    }
  

  /**
   * Provided to facilitate the bulk adding of rows.  If a row is too short to reach 
   * all columns, then empty strings are inserted in the remaining cells.<BR>
   *
   * @param arr An array of the rows, which are an array of the cell values.
   * 
   * @param keys The keys that will be associated with the rows in the table (one-to-one).  
   *          Rows without a matching key get DEFAULT_KEY.
   *
   * @return A reference to the entire table.
   */
	  
  public MultiColumnListbox addRows(Object[][] arr,Object[] keys) 
    {
      for(int n=0;n<arr.length;n++)
	{
	  Object next=(n<keys.length)?keys[n]:DEFAULT_KEY;
	  addRow(arr[n],next);
	}
      
      return(this);
    }
  

  /**
   * Replaces the contents of a particular row at the specified offset.  If 
   * the new row has less items than there are columns, then empty 
   * strings are put in all the remaining columns.<BR>
   *
   * @param items The array of cell values that replace this row.
   *
   * @param row The index of the row to replace.
   *
   * @return A reference to the table itself.
   *
   */
 
  public MultiColumnListbox replaceRow(Object[] items,int row) 
    {
      int columnsize=columns.size();
      int rowsize=(items==null)?0:items.length;
	 
      if(columnsize==0) return(this); // no columns yet
      
      // Row offsets are checked against the first column, which holds the row count for every
      // column.
      if(row<0||row>((ListboxColumn)columns.firstElement()).size()-1)
	return(this); // out of range
      
      for(int n=0;n<columnsize;n++)
	{
	  ListboxColumn tmp=(ListboxColumn)columns.elementAt(n);
	  
	  if(n<rowsize)
	    tmp.setElementAt(items[n],row);
	      
	  else
	    tmp.setElementAt("",row);
	}
      
      paintRow(row);
      
      return(this);
    }

  
  /**
   * Replaces the contents of a particular column at the specified offset.  If 
   * the new column has less items than the column has cells, then 
   * empty strings are put in the remaining cells.<BR>
   *
   * @param arr The array of cell values that replace this column.
   *
   * @param col The index of the column to replace.
   *
   * @return A reference to the table itself.
   */
 
  public MultiColumnListbox replaceColumn(Object[] arr,int col) 
    {
      if(col<0||col>columns.size()-1)return(this);
      
      ListboxColumn tmp=(ListboxColumn)columns.elementAt(col);
      
      int tmpsize=tmp.size();
      int arrsize=(arr==null)?0:arr.length;
      
      for(int n=0;n<tmpsize;n++)
	{
	  if(n<arrsize)
	    tmp.setElementAt(arr[n],n);
	  
	  else
	    tmp.setElementAt("",n);
	}
      
      if(bar.getCaption(col).location().x<size().width)
	repaint();
      
      return(this);
    }
  

  /**
   * Removes a particular row.<BR>
   *
   * @param row The index of the row to remove.
   *
   * @return A reference to the table itself.
   */

  public MultiColumnListbox deleteRow(int row) 
    {
      if(columns.size()<1)return(this);
	  
      int size=((ListboxColumn)columns.firstElement()).size();
      if(row<0||row>size-1)return(this);
	  
      for(int n=0;n<columns.size();n++)
	((ListboxColumn)columns.elementAt(n)).removeElementAt(row);
	  
      // The repaint is posted before the keys and selection are updated; it runs later, so it sees
      // the finished state.
      if(row>=place&&row<place+showing)
	repaint();
      
      keys.removeElementAt(row);
      // Selection bits before the deleted row keep their index; those after it move up by one. For
      // example, with rows 1 and 4 selected and row 2 deleted, rows 1 and 3 end up selected.
      BitSet tmpb=new BitSet(size-1);
      int n=0;
      
      for(n=0;n<row;n++)
	{
	  if(selected.get(n)) tmpb.set(n);
	}
	  
      // Rows after the deleted one move up by one.
      for(n=row+1;n<size;n++)
	{
	  if(selected.get(n)) tmpb.set(n-1);
	}
      
      selected=tmpb;
      return(this);
    }
  
  
  /**
   * Returns the index of the row that was chosen by the user, or -1 
   * if no row was selected.  If multiple selections were allowed, 
   * then the lowest (nonnegative) number is returned.<BR>
   *
   * @return The offset of the selected row.
   */
  
  public int getSelectedIndex() 
    {
      for(int n=0;n<selected.size();n++)
	{
	  if(selected.get(n)) return(n);
	}

      return(-1);
    }

  
  /** 
   * Returns all indexes of the selected rows together.  The indexes are 
   * returned in an ordered list, with the lowest index located in the first 
   * element of the array.<BR>
   *
   * @return An ordered list of the selected rows.
   */

  public int[] getSelectedIndexes() 
    {
      Vector v=new Vector();
      for(int n=0;n<selected.size();n++)
	{
	  if(selected.get(n)) v.addElement(new Integer(n));
	}
      
      int[] index=new int[v.size()];
      for(int n=0;n<index.length;n++)
	{
	  index[n]=((Integer)(v.elementAt(n))).intValue();
	}
      
      return(index);
    }
  

  /**
   * Returns the row that was chosen by the user, or a new empty 
   * Object array if no row was selected.  If multiple selections 
   * were allowed, this method returns the selected row with the lowest 
   * index.  All rows chosen can be accessed with getSelectedRows().<BR>
   *
   * @return The selected row.
   */

  public Object[] getSelectedRow() 
    {
      for(int n=0;n<selected.size();n++)
	{
	  if(selected.get(n)) return(getRow(n));
	}
      
      return(new Object[0]);
    }

  
  /** 
   * Returns all of the selected rows together, in row order.
   *
   * @return A list of all of the selected rows.
   */
  
  public Object[][] getSelectedRows() 
    {
      int[] selindexes=getSelectedIndexes();
      // The inner arrays are each selected row itself.
      Object[][] rows=new Object[selindexes.length][];
      
      for(int n=0;n<rows.length;n++)
	{
	  rows[n]=getRow(selindexes[n]);
	}
      
      return(rows);
    }
  
  
  /** 
   * Returns all of the cell values in the specified column, including 
   * cells that are not currently visible.<BR>
   *
   * @param index The index of the desired column.
   *
   * @return The column, or null if out of range.
   */

  public Object[] getColumn(int index) 
    {
      if(index<0||index>columns.size()-1) return(null);
      
      ListboxColumn col=((ListboxColumn)(columns.elementAt(index)));
      Object[] tmp=new Object[col.size()];
      
      for(int n=0;n<col.size();n++)
	{
	  Object item=col.elementAt(n);
	  tmp[n]=item;
	}
      
      return(tmp);
    }
  

  /** 
   * Returns all of the cell values in the specified row, including 
   * cells that are not currently visible.<BR>
   *
   * @param index The offset number of the desired row.
   *
   * @return The row, or null if out of range.
   */

  public Object[] getRow(int index) 
    {
      if(columns.size()==0
	 ||index<0||index>((ListboxColumn)columns.firstElement()).size()-1)
	return(null);
	  
      Object[] tmp=new Object[columns.size()];
      
      for(int n=0;n<columns.size();n++)
	tmp[n]=((ListboxColumn)columns.elementAt(n)).elementAt(index);
      
      return(tmp);
    }
  
  
  /**
   * Returns all of the keys to the rows in the table.  The order in which 
   * they are returned correlates to the row number each key addresses.<BR>
   *
   * @return All keys, or null if the table is empty.
   */
  
  public Object[] getKeys() 
    {
      // An empty table returns null rather than an empty array.
      if(columns.size()==0||((ListboxColumn)columns.firstElement()).size()==0)
	return(null);
	  
      int size=((ListboxColumn)columns.firstElement()).size();
      Object[] tmp=new Object[size];
      
      for(int n=0;n<size;n++)
	{
	  tmp[n]=getRowKey(n);
	}
      
      return(tmp);
    }
  
  
  /**
   * Returns the first row that corresponds to the key, or null if the key 
   * is not associated with any row.<BR>
   *
   * @return The row addressed by the key
   */

  public Object[] getRowByKey(Object key) 
    {
      for(int n=0;n<keys.size();n++)
	{
	  if(key.equals(keys.elementAt(n)))
	    return getRow(n);
	}
      
      return(null);
    }
  
  
  /**
   * Returns the first row offset that corresponds to the key, or -1 if the 
   * key is not associated with any row.<BR>
   *
   * @param key The key to search for.
   *
   * @return The offset at which the row addressed by the key occurs.
   */

  public int getIndexByKey(Object key) 
    {
      for(int n=0;n<keys.size();n++)
	{
	  if(key.equals(keys.elementAt(n)))
	    return(n);
	}
      
      return(-1);
    }
  
  /**
   * Sets the key to be associated with the row at this location.<BR>
   */

  public MultiColumnListbox setRowKey(Object key,int row) 
    {
      if(columns.size()==0||row<0||row>keys.size()-1) return(this);
      keys.setElementAt(key,row);
      return(this);
    }
  

  /**
   * Returns the key associated with the row at this location, or 
   * null if out of range.  Rows added without a key have DEFAULT_KEY.<BR>
   *
   * @param row The index of the row.
   *
   * @return The key that addresses this row.
   */

  public Object getRowKey(int row) 
    {
      if(columns.size()==0||row<0||row>keys.size()-1) return(null);
      return(keys.elementAt(row));
    }
  

  /**
   * Removes all rows, keys and selections from the table.  The columns are kept.
   */

  public MultiColumnListbox clear() 
    {
      for(int n=0;n<columns.size();n++)
	{
	  ((ListboxColumn)columns.elementAt(n)).removeAllElements();
	}
	  
      keys.removeAllElements();
      selected=new BitSet();
      
      // Resetting place and showing makes the next paint start from the top.
      showing=0;
      place=0;
	  
      repaint();
      
      return(this);
    }
  
  
  /**
   * Overridden method from the java.awt.Component API.  Lays out the caption bar 
   * and the scrollbars.<BR>
   *
   * @param x The x-coordinate of the component being positioned.
   *
   * @param y The y-coordinate of the component being positioned.
   *
   * @param width The width of the component.
   *
   * @param height The height of the component.
   */

  public void reshape(int x,int y,int width,int height) 
    {
      super.reshape(x,y,width,height);
      
      int vbsize=vbar.preferredSize().width;
      int hbsize=hbar.preferredSize().height;
      int bsize=bar.preferredSize().height; // just get the height
	  
      // The caption bar takes its preferred height along the top; the vertical scrollbar runs from
      // below it down to the bottom, or to the top of the horizontal scrollbar when that is shown.
      bar.reshape(0,0,width,bsize);
      vbar.move(width-vbsize,bsize);
      vbar.resize(vbsize,height-bsize-(showhbar?hbsize:0));
      
      if(showhbar)
	{
	  hbar.move(0,height-hbsize);
	  hbar.resize(width-vbsize,hbsize);
	}
    }
  

  /** 
   * Specifies a default size 100*50 for the MultiColumnListbox.<BR>
   * 
   * @return The preferred size of the component, 100*50.
   */

  public Dimension preferredSize()
    {
      return(new Dimension(100,50));
    }
  

  /**
   * Sets the background of the selected rows.<BR>
   *
   * @param c The color of the selected background.
   *
   * @return A reference to the table itself.
   */
  
  public MultiColumnListbox setSelectionBackground(Color c) 
    {
      // The current color is compared first, so setting the same color does not cause a repaint; a
      // null argument is stored and paintRow falls back to gray.
      if(selectedbackground==null?c!=null:!selectedbackground.equals(c))
	{
	  selectedbackground=c;
	  repaint();
	}
	  
      return(this);
    }
  

  /**
   * Returns the color selected rows get painted with.<BR>
   *
   * @return The background color of selected rows.
   *
   */

  public Color getSelectionBackground() 
    {
      return(selectedbackground);
    }
  

  /**
   * Sets the foreground of the selected rows.<BR>
   *
   * @param c The color of the selected foreground.
   */
  
  public MultiColumnListbox setSelectionForeground(Color c) 
    {
      if(selectedforeground==null?c!=null:!selectedforeground.equals(c))
	{
	  selectedforeground=c;
	  repaint();
	}
	  
      return(this);
    }
  

  /**
   * Returns the foreground of the selected rows.<BR>
   *
   * @return The foreground of the selected rows.
   */
  
  public Color getSelectionForeground() 
    {
      return(selectedforeground);
    }
  
  
  /**
   * Overridden method from the java.awt.Component API.  Makes use of double buffering.<BR>
   *
   * @param g The Graphics context with which to update the table.
   */
  
  public void update(Graphics g) 
    {
      // The buffer is rebuilt only when the component size changes, so the off-screen image always
      // matches the area copied to the screen; paint() then draws the whole picture into it before
      // a single drawImage.
      if(buffer==null||!buffersize.equals(size()))
	{
	  buffersize=size();
	  buffer=createImage(buffersize.width,buffersize.height);
	  bufferg=buffer.getGraphics();
	}
      
      paint(bufferg);
      g.drawImage(buffer,0,0,this);
    }
  

  /**
   * Overridden method from the java.awt.Component API.  Repaints the entire table.<BR>
   */

  public void paint(Graphics g) 
    {
      Dimension d=size();
      int vbsize=vbar.preferredSize().width;
      int hbsize=hbar.preferredSize().height;
      int bsize=bar.size().height;
	  
      // Each row is the font height plus 4 pixels of padding; paintRow and the mouse hit test use
      // the same formula, so the three must stay in step.
      int cufontheight=g.getFontMetrics().getHeight()+4; 
	  
      int y=bsize; // come down below the bar
	  
      // The number of visible rows is recomputed on every full paint from the height below the
      // caption bar, less the horizontal bar when shown, also while there are no rows, so that
      // addRow paints the rows added later. For example, a 130 pixel tall control with a 20 pixel
      // bar and a 12 pixel font height (16 with padding) shows 110/16 = 6 rows.
      showing=(d.height-bsize-(showhbar?hbsize:0))/cufontheight;

      if(columns.size()!=0&&((ListboxColumn)columns.firstElement()).size()!=0)
	{
	  int size=((ListboxColumn)columns.firstElement()).size();
	      
	  for(int n=place;n<size;n++)
	    {
	      paintRow(g,n);
	      y+=cufontheight;
		  
	      // Painting stops once the next row would start past the bottom edge, so only the rows
	      // from place down to the visible area are drawn.
	      if(y>d.height-(showhbar?hbsize:0))
		break;
	    }
	}
	  
      // Any space left under the last row is cleared to the background, so rows removed since the
      // last paint do not stay on screen.
      if(y<d.height-(showhbar?hbsize:0))
	{
	  int w=d.width-vbsize;
	  int h=d.height-(showhbar?hbsize:0)-y;
	      
	  g.setColor(getBackground());
	  g.fillRect(0,y,w,h);
	}
	  
      if(showborder)
	{
	  g.setColor(Color.black);
	  g.drawLine(0,bsize,0,d.height-(showhbar?hbsize:0)-1);
	  g.drawLine(1,d.height-(showhbar?hbsize:0)-1,d.width-vbsize-1,d.height-(showhbar?hbsize:0)-1);
	}
	  
      // The scrollbar range is refreshed after each full paint because showing may have changed;
      // setVBar needs at least one column.
      if(columns.size()>0)
	setVBar();
    }
  

  /**
   * Paints one row.<BR>
   */

  protected MultiColumnListbox paintRow(int row) 
    {
      // Painting one row outside of paint() uses getGraphics(); any exception, such as when there
      // is no Graphics yet, is ignored and nothing is painted.
      try
	{
	  return(paintRow(getGraphics(),row));
	}
      
      catch(Exception e)
	{
	  return(this);
	}
    }
  

  /**
   * Paints a single row of the MultiColumnListbox into the given Graphics context.<BR>
   */

  protected MultiColumnListbox paintRow(Graphics g,int row) 
    {
      // Rows outside the visible window are skipped, so callers can ask for any row to be painted
      // without checking first.
      if(row<place||row>place+showing) return(this);
	  
      Object[] rows=getRow(row);
      if(rows.length<1) return(this);
	  
      FontMetrics fm=g.getFontMetrics();
      
      int vbsize=vbar.preferredSize().width;
      int bsize=bar.size().height;
      int hsize=size().width-vbsize;
      int rowheight=fm.getHeight()+4; // some padding on top and bottom
      
      int x=0; // start at the left edge
      // The row's top edge is measured from the caption bar using its offset from the top visible
      // row. For example, row 7 with place 5, a 20 pixel bar and 16 pixel rows starts at y = 20 +
      // 2*16 = 52.
      int y=bsize+(row-place)*rowheight; // come down below the bar
      
      for(int n=0;n<columns.size();n++)
	{
	  ListboxColumn col=(ListboxColumn)columns.elementAt(n);
	  if(!col.isShown()) continue;
	  
	  int width=col.getWidth();
	  // A column that reaches past the vertical scrollbar is cut to the space that remains, so no
	  // cell paints under the scrollbar.
	  if(x+width>hsize) 
	    {
	      width=hsize-x;
	    }
	  
	  // Each cell gets its own Graphics clipped to the cell, so a Paintable or a long string
	  // cannot draw into the neighbouring cells.
	  Graphics cug=g.create(x,y,width,rowheight);
	  Color c=null;
	  
	  if(selected.get(row))
	    {
	      c=getSelectionBackground();
	      
	      if(c==null)
		c=Color.gray;
	      cug.setColor(c);
	      cug.fillRect(0,0,width,rowheight);
	      
	      c=getSelectionForeground();
	      
	      if(c==null)
		c=Color.black;
	      
	      cug.setColor(c);
	    }
	  
	  else
	    {
	      c=col.getBackground();
	      
	      if(c==null)
		c=getBackground();
	      
	      cug.setColor(c);
	      cug.fillRect(0,0,width,rowheight);
	      
	      c=col.getForeground();
	      
	      if(c==null)
		c=getForeground();
	      
	      cug.setColor(c);
	    }
	  
	  // The clip is narrowed to leave room for the separator lines drawn afterwards on the parent
	  // Graphics, so cell contents do not paint over them.
	  if(vsep||hsep)
	    cug.clipRect(0,0,width-(vsep?3:2),rowheight-(hsep?1:0));
	  
	  if(rows[n] instanceof Paintable)
	    ((Paintable)(rows[n])).paint(cug);
	  
	  else
	    {
	      // Non-Paintable cells are drawn through paintHook using toString(), so each cell value
	      // must be non-null.
	      String str=paintHook(rows[n].toString(),row,n);
	      int fx=0;
	      
	      switch(col.getAlignment())
		{
		// Alignment 1 centres the string and 2 aligns it to the right with 4 pixels of margin; any
		// other value is left-aligned with a 2 pixel margin.
		case 1:fx=(width-fm.stringWidth(str))/2; // centered
		  break;
		  
		case 2:fx=width-4-fm.stringWidth(str); // right-aligned
		  break;
		  
		default:fx=2; // the default left-alignment case
		}
	      
	      // The font is taken from the component on first use and kept from then on.
	      if(thefont==null) thefont=getFont();
	      cug.setFont(thefont);
	      cug.drawString(str,fx,fm.getAscent()+2); // 2 pixels of top padding
	    }  
	      
	  if(vsep)
	    {    
	      g.setColor(Color.black);
	      g.drawLine(x+width-1,y,x+width-1,y+rowheight-1);
	    }
	  
	  if(hsep)
	    {
	      g.setColor(Color.black);
	      g.drawLine(x,y+rowheight-1,x+width-1,y+rowheight-1);
	    }
	  
	  x+=width;
	  
	  if(x>hsize)
	    break;
	}
	  
      // Space to the right of the last column is filled with the selection or background color, so
      // a selected row's highlight spans the whole visible width.
      if(x<hsize)
	{
	  Color c=null;
	  
	  if(selected.get(row))
	    {
	      c=getSelectionBackground();
	      
	      if(c==null)
		c=Color.gray;
	      
	      g.setColor(c);
	    }
	  
	  else
	    g.setColor(getBackground());
	  
	  g.fillRect(x,y,hsize-x,rowheight);
	  
	  if(hsep)
	    {
	      g.setColor(Color.black);
	      g.drawLine(x,y+rowheight-1,hsize-1,y+rowheight-1);
	    }
	}
	  
      if(showborder)
	{
	  g.setColor(Color.black);
	  g.drawLine(0,y,0,y+rowheight);
	  
	  if(!showhbar)
	    {
	      Dimension d=size();
	      int vbsize2=vbar.size().width;
	      int hbsize2=hbar.size().height;
	  
	      g.drawLine(0,d.height-(showhbar?hbsize2:0)-1,d.width-vbsize2,d.height-(showhbar?hbsize2:0)-1);
	    }
	}
	  
      return(this);
    }
  
  
  /**
   * Overridden method from the java.awt.Component API.  Handles events to 
   * do things like scroll the table, resize columns and select rows.<BR>
   *
   * @return Whether the event was handled (true) or not (false).
   */
 
  public boolean handleEvent(Event evt) 
    {
      switch(evt.id) 
	{
	case Event.KEY_ACTION:
	  {
	    // Key events on a table with no columns or no rows are consumed without doing anything.
	    if(columns.size()==0)
	      return(true);
	    
	    int size=((ListboxColumn)columns.firstElement()).size();
	    
	    if(size==0)
	      return(true);
	    
	    switch(evt.key) 
	      {
	      case Event.HOME:
		{
		  // In single-selection mode Home and End move the selection as well as scroll; in
		  // multiple-selection mode they only scroll.
		  if(!multipleSelectionsOK)
		    {
		      if(getSelectedIndex()!=0)
			selectRow(0);
		      
		      if(place>0)
			makeRowVisible(0);
		    }
		  
		  else
		    {
		      if(place>0)
			makeRowVisible(0);
		    }
		}
	      break;
		      
	    case Event.END:
	      {
		if(!multipleSelectionsOK)
		  {
		    if(getSelectedIndex()!=size-1)
		      selectRow(size-1);
		    
		    if(place+showing<size-1)
		      makeRowVisible(size-1);
		  }
		
		else
		  {
		    if(place+showing<size)
		      makeRowVisible(size-1);
		  }
	      }
	    break;
	    
	  case Event.PGUP:
	    if(!multipleSelectionsOK)
	      {
		int curr=getSelectedIndex();
		
		if(curr==-1)
		  {
		    curr=0;
		    selectRow(curr);
		  }
		
		// Paging first brings the selected row into view; the view scrolls a page only when the
		// selection is already on the top row.
		if(curr<place||curr>place+showing-1)
		  makeRowVisible(curr);
		
		if(curr==place)
		  {
		    curr-=showing;
		    
		    if(curr<0)
		      curr=0;
		    
		    selectRow(curr);
		  }
		
		else
		  {
		    // First select the top visible row; scroll only when it is already selected.
		    selectRow(place);
		    break;
		  }
	      }
	    
	    // The page scroll is sent to this component as a scrollbar event, so it goes through the
	    // same clamping as a click on the scrollbar.
	    deliverEvent(new Event(vbar,Event.SCROLL_PAGE_UP,null));
	    break;
	    
	  case Event.PGDN:
	    if(!multipleSelectionsOK)
	      {
		int curr=getSelectedIndex();
		
		if(curr==-1)
		  {
		    curr=0;
		    selectRow(curr);
		  }
		
		if(curr<place||curr>place+showing-1)
		  makeRowVisible(curr);
		
		// The same rule as Page Up, using the bottom visible row.
		if(curr==place+showing-1)
		  {
		    curr+=showing;
		    
		    if(curr>size-1)
		      curr=size-1;
		    
		    selectRow(curr);
		  }
		
		else
		  {
		    // First select the bottom visible row; scroll only when it is already selected.
		    selectRow(place+showing-1);
		    break;
		  }
	      }
	    
	    deliverEvent(new Event(vbar,Event.SCROLL_PAGE_DOWN,null));
	    break;
	    
	  case Event.UP:
	    {
	      if(multipleSelectionsOK)
		{
		  deliverEvent(new Event(vbar,Event.SCROLL_LINE_UP,null));
		  return(true);
		}
		  
	      int curr=getSelectedIndex();
	      
	      if(curr==-1)
		{
		  curr=0;
		  selectRow(curr);
		  makeRowVisible(curr);
		}
	      
	      else
		{
		  if(curr<=0)
		    return(true);
		  
		  deselectRow(curr);
		  selectRow(--curr);
		  makeRowVisible(curr);
		}
		  
	      // The key event is turned into a LIST_SELECT on this component and returned as
	      // unhandled, so it moves on to the parent as a selection event carrying the row index.
	      evt.target=this;
	      evt.id=Event.LIST_SELECT;
	      evt.arg=new Integer(curr);
	      return(false);
	    }
	    
	  case Event.DOWN:
	    {
	      if(multipleSelectionsOK)
		{
		  deliverEvent(new Event(vbar,Event.SCROLL_LINE_DOWN,null));
		  return(true);
		}
	      
	      int curr=getSelectedIndex();
	      
	      if(curr==-1)
		{
		  curr=0;
		  selectRow(curr);
		  makeRowVisible(curr);
		}
		  
	      else
		{
		  if(curr>=size-1)
		    return(true);
		  deselectRow(curr);
		  selectRow(++curr);
		  
		  // Moving down one row past the bottom scrolls the view by a single row instead of a
		  // whole page.
		  if(curr>place+showing-1)
		    {
		      place++;
		      repaint();
		    }
		}
	      
	      if(curr<place||curr>place+showing-1)
		makeRowVisible(curr);
	      
	      evt.target=this;
	      evt.id=Event.LIST_SELECT;
	      evt.arg=new Integer(curr);
	      return(false);
	    }
	    
	  default:
	    break;
	  }
	    
	    return(true);
	  }
	}
      
      if(evt.target==vbar)
	{
	  if(columns.size()==0)
	    return(true);
	  
	  int size=0;
	  int wbot=size=((ListboxColumn)columns.firstElement()).size();
	  int newplace=place;
	  
	  switch(evt.id)
	    {
	    case Event.SCROLL_LINE_UP:
	      {
		--newplace;
		
		if(newplace<0)
		  newplace=0;
	      }
	    break;
	    
	  case Event.SCROLL_LINE_DOWN:
	    {
	      ++newplace;
	      
	      // Scrolling stops with the last row at the top, so at least one row is always on screen.
	      if(newplace>wbot-1)
		newplace=wbot-1;
	    }
	  break;
	  
	case Event.SCROLL_PAGE_UP:
	  {
	    newplace-=showing;
	    
	    if(newplace<0)
	      newplace=0;
	  }
	break;
	
      case Event.SCROLL_PAGE_DOWN:
	{
	  newplace+=showing;
	  
	  if(newplace>wbot-1)
	    newplace=wbot-1;
	}
      break;
      
      case Event.SCROLL_ABSOLUTE:
	{
	  // The scrollbar value is used as the new top row.
	  newplace=((Integer)evt.arg).intValue();
	  
	  if(newplace>wbot-1)
	    {
	      newplace=newplace-1;
	    }
	}
      break;
      }
  
      if(place!=newplace)
	{
	  place=newplace;
	  repaint(); // paint() updates the scrollbar
	}
	  
      return(true);
    }

  
  if(evt.target instanceof CaptionBar)
    {
      if(evt.arg==null)
	return(true);
      
      if(evt.arg instanceof DragBar)
	{
	  Dimension d=size();
	  Graphics g=getGraphics();
	  // XOR mode lets the drag line be erased by drawing it again at the same spot, which is how
	  // MOUSE_DRAG removes the old line.
	  g.setXORMode(Color.yellow);
	      
	  switch(evt.id)
	    {
	    case Event.MOUSE_DOWN:
	      {
		dragpoint=new Point(evt.x,evt.y);
		
		// Draw a drag line 4 pixels wide.
		
		for(int i=0;i<4;i++)
		  g.drawLine(evt.x+i,0,evt.x+i,d.height-1);     
	      }
	    break;
	    
	  case Event.MOUSE_DRAG:
	    {
	      // Erase the previous drag line (XOR mode).
	      
	      for(int i=0;i<4;i++)
		g.drawLine(dragpoint.x+i,0,dragpoint.x+i,d.height-1);
	      
	      dragpoint=new Point(evt.x,evt.y);
	      
	      // Draw a drag line 4 pixels wide at the new position.
	      for(int i=0;i<4;i++)
		g.drawLine(dragpoint.x+i,0,dragpoint.x+i,d.height-1);
	    }
	  break;
	
	default:return(true);
	}
	
      return(true);
    }
  
  // Other caption bar events carry the column index in arg; a click re-sorts only when that column
  // is sortable.
  int column=((Integer)evt.arg).intValue();
	  
  switch(evt.id)
    {
    case Event.MOUSE_DOWN:
      {
	if(((ListboxColumn)columns.elementAt(column)).isSortable())
	  sort();
	
	evt.target=this;
	return(false);
      }

    case Event.MOUSE_DRAG:
      {
	repaint();
	
	evt.target=this;
	return(false);
      }
    
    default:return(true);
    }
    }
  
  Dimension d=size();
  int vbsize=vbar.preferredSize().width;
  int hbsize=hbar.preferredSize().height;
  int bsize=bar.size().height; // just get the height
  // The row height is taken from the component's own font metrics so that a mouse position maps to
  // the same row that paintRow drew there.
  int cufontheight=getGraphics().getFontMetrics().getHeight()+4;	  
  
  switch(evt.id) 
    {
    case Event.MOUSE_DOWN:
      {
	Rectangle r=new Rectangle(0,bsize,d.width-vbsize,d.height-bsize-(showhbar?hbsize:0));
	if(r.inside(evt.x,evt.y))
	  {
	    // The clicked row is the offset below the caption bar divided by the row height, plus the
	    // top visible row. For example, y = 60 with a 20 pixel bar, 16 pixel rows and place 5
	    // gives row 7.
	    int row=((evt.y-bsize)/cufontheight)+place;
	    
	    // A click on a different row than the previous mouse-down resets the click count, so a
	    // double click needs both presses on the same row.
	    if(clickCount>1&&row!=mousedownrow)
	      {
		// A repeated click on a different row starts a new click count.
		clickCount=1;
	      }
	    
	    else
	      {
		long currtime=System.currentTimeMillis();
		
		// Clicks less than 400 ms apart count as a multiple click.
		if(currtime-clicktime<400) clickCount++;
		else clickCount=1;
		
		clicktime=currtime;
	      }
	    
	    mousedownrow=row;
	  }
	}
      return(true);
	  
  case Event.MOUSE_UP:
    {
      Rectangle r=new Rectangle(0,bsize,d.width-vbsize,d.height-bsize-(showhbar?hbsize:0));
      if(r.inside(evt.x,evt.y))
	{
	  if(columns.size()<1) 
	    return(true);
		  
	  int rownumfoo=((evt.y-bsize)/cufontheight)+place;
	  int numrows=((ListboxColumn)columns.firstElement()).size();
	  // Clicks below the last row, or released on a row other than the one pressed, are consumed
	  // and do not change the selection.
	  if(rownumfoo>=numrows)
	    return(true);
		  
	  // Only a release on the row that was pressed counts as a click.
	  if(rownumfoo!=mousedownrow)
	    return(true);
	  
	  // The count of quick clicks is copied into the event so listeners can tell a double click
	  // from a single one.
	  evt.clickCount=clickCount;
	  int eventid=Event.LIST_SELECT;
	      
	  if(multipleSelectionsOK)
	    {
	      // Shift selects the range between the anchor row and the clicked row; without Ctrl,
	      // selected rows outside that range are cleared first.
	      if((evt.modifiers&Event.SHIFT_MASK)!=0)
		{
		  if(lastselected!=-1)
		    {
		      if((evt.modifiers&Event.CTRL_MASK)==0)
			{
			  // Without Ctrl, rows outside the new range are deselected.
			  
			  int[] src=getSelectedIndexes();
			  
			  for(int i=0;i<src.length;i++)
			    {
			      int index=src[i];
			      
			      if(lastselected<rownumfoo)
				{
				  if(index<lastselected||index>rownumfoo)
				    deselectRow(index);
				}
			      
			      else
				{
				  if(index<rownumfoo||index>lastselected)
				    deselectRow(index);
				}
			    }
			}
		      
		      if(lastselected<rownumfoo)
			{
			  for(int n=lastselected;n<=rownumfoo;n++)
			    selectRow(n);
			}
		      
		      else
			{
			  for(int n=rownumfoo;n<=lastselected;n++)
			    selectRow(n);
			}
		    }
		      
		  else
		    {
		      // With no anchor yet, a Shift click selects the single row and makes it the anchor.
		      selectRow(rownumfoo);
		      lastselected=rownumfoo;
		    }
		}
	      
	      else if((evt.modifiers&Event.CTRL_MASK)!=0)
		{
		  // Ctrl toggles the clicked row and leaves the other rows unchanged.
		  if(selected.get(rownumfoo))
		    {
		      deselectRow(rownumfoo);
		      eventid=Event.LIST_DESELECT;
		    }
		  
		  else 
		    selectRow(rownumfoo);
		}
	      
	      else 
		{
		  if(selected.get(rownumfoo)&&getSelectedIndex()==-1)
		    {
		      deselectRow(rownumfoo);
		      eventid=Event.LIST_DESELECT;
		    }
		  
		  else
		    {
		      deselectAllRows();
		      selectRow(rownumfoo);
		    }
		}
	    }
	  
	  else
	    {
	      // In single-selection mode a plain single click on the selected row deselects it; a
	      // double click keeps it selected.
	      if(selected.get(rownumfoo)&&evt.modifiers==0&&evt.clickCount==1)
		{
		  deselectRow(rownumfoo);
		  eventid=Event.LIST_DESELECT;
		}
		  
	      else if(!selected.get(rownumfoo))
		{
		  deselectAllRows();
		  selectRow(rownumfoo);
		}
		  
	      if(evt.modifiers!=0)
		lastselected=rownumfoo;
	    }
	  
	  // The anchor for Shift ranges moves to each row selected without Shift, so a Shift click
	  // extends from the last plain or Ctrl selection.
	  if(eventid==Event.LIST_SELECT)
	    {
	      if((evt.modifiers&Event.SHIFT_MASK)==0)
		lastselected=rownumfoo;
	    }
	      
	  // The mouse event is rewritten to a LIST_SELECT or LIST_DESELECT with the row index and
	  // returned as unhandled, so it moves on to the parent.
	  evt.target=this;
	  evt.id=eventid;
	  evt.arg=new Integer(rownumfoo);
	  
	  return(false);
	}
      }
    return(true);
    
  case Event.MOUSE_DRAG:
    return(true);
    
  default:
    return(super.handleEvent(evt));
    }
    }
  
  
  /**
   * Provided for any special handling of string values.  If none is required, then <TT>
   * return(s);</TT> should usually do.<BR>
   *
   * @param s The String to paint.
   *
   * @param row1 The row offset of the String.
   *
   * @param col1 The column offset of the String.
   *
   * @return The modified String.
   */

  protected String paintHook(String s,int row1,int col1)
    {
      return(s);
    }

  
  /**
   * Returns the MultiColumnListbox as a String object.<BR>
   * 
   * @return The state of the control.
   */
  
  public String toString() 
    {
      StringBuffer tmp=new StringBuffer();
      
      tmp.append("com.ibm.widget.MultiColumnListbox[");
      tmp.append("multipleSelectionsOK="+multipleSelectionsOK);
      tmp.append(",showhbar="+showhbar);
      tmp.append(",showborder="+showborder);
      tmp.append(",vsep="+vsep);
      tmp.append(",hsep="+hsep);
      tmp.append(",selectedbackground="+selectedbackground);
      tmp.append(",selectedforeground="+selectedforeground);
      tmp.append("]");
      
      return(tmp.toString());
    }
}
