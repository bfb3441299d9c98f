package com.ibm.productivity.tools.samples.presentation.util;

import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPageDuplicator;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.drawing.XDrawView;
import com.sun.star.drawing.XMasterPageTarget;
import com.sun.star.drawing.XMasterPagesSupplier;
import com.sun.star.drawing.XShape;
import com.sun.star.drawing.XShapes;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XText;
import com.sun.star.uno.UnoRuntime;

public class PageUtil {
  /**
   * Get a reference to the current page in the Presentation doc
   */
  public static XDrawPage getCurrentPage(XModel xComponent) {
    // Uses the document's current controller, so the result follows whatever page the user is
    // viewing at call time.
    XDrawView xView = UnoRuntime.queryInterface(XDrawView.class, xComponent.getCurrentController());
    return xView.getCurrentPage();
  }

  /**
   * Get the DrawPages of the presentation document
   */
  public static XDrawPages getXDrawPages(XComponent xComponent) {
    XDrawPagesSupplier xDrawPagesSupplier =
      UnoRuntime.queryInterface(XDrawPagesSupplier.class, xComponent);
    return xDrawPagesSupplier.getDrawPages();
  }

  /**
   * Return an individual XDrawPage of the presentation, or null if it cannot be retrieved
   */
  public static XDrawPage getXDrawPage(XDrawPages xDrawPages, int pageIndex) {
    Object oCurrentPage;
    XDrawPage xDrawPage = null;
    try {
      // Both index and wrapped failures are swallowed, so callers must check for null; an index
      // outside 0..getCount()-1 yields null rather than an exception.
      oCurrentPage = xDrawPages.getByIndex(pageIndex);
      xDrawPage = UnoRuntime.queryInterface(XDrawPage.class, oCurrentPage);
    } catch (com.sun.star.lang.IndexOutOfBoundsException e) {
      e.printStackTrace();
    } catch (WrappedTargetException e) {
      e.printStackTrace();
    }
    return xDrawPage;
  }

  /**
   * Remove the current page from the presentation
   */
  public static void removeCurrentPage(XModel xComponent) {
    XDrawPages xDrawPages = PageUtil.getXDrawPages(xComponent);
    XDrawPage xCurrentDrawPage = PageUtil.getCurrentPage(xComponent);
    if (xCurrentDrawPage != null) {
      // getCurrentPage does not return null for a missing view; a controller without XDrawView
      // fails in getCurrentPage before this check is reached.
      xDrawPages.remove(xCurrentDrawPage);
    }
  }

  /**
   * Duplicate the current page within the presentation.
   */
  public static void copyCurrentPage(XModel xComponent) {
    XDrawPage xCurrentDrawPage = PageUtil.getCurrentPage(xComponent);
    XDrawPageDuplicator xDrawPageDuplicator =
      UnoRuntime.queryInterface(XDrawPageDuplicator.class, xComponent);
    // The duplicator is queried from the document model, not the page; a model without
    // XDrawPageDuplicator fails here.
    xDrawPageDuplicator.duplicate(xCurrentDrawPage);
  }

  /**
   * Return the specified Master Page, or null if it cannot be retrieved
   */
  public static XDrawPage getMasterPageByIndex(XComponent xComponent, int pageIndex) {
    XMasterPagesSupplier xMasterPagesSupplier =
      UnoRuntime.queryInterface(XMasterPagesSupplier.class, xComponent);
    XDrawPages xMasterPages = xMasterPagesSupplier.getMasterPages();

    Object oMasterPage;
    XDrawPage xMasterPage = null;
    try {
      // Master pages are a collection separate from the draw pages, so this index counts masters
      // only.
      oMasterPage = xMasterPages.getByIndex(pageIndex);
      xMasterPage = UnoRuntime.queryInterface(XDrawPage.class, oMasterPage);
    } catch (com.sun.star.lang.IndexOutOfBoundsException e) {
      e.printStackTrace();
    } catch (WrappedTargetException e) {
      e.printStackTrace();
    }

    return xMasterPage;

  }

  /**
   * Set the Master Page to be associated with the passed XDrawPage
   */
  public static void setMasterPage(XDrawPage xDrawPage, XDrawPage xMasterPage) {
    XMasterPageTarget xMasterPageTarget =
      UnoRuntime.queryInterface(XMasterPageTarget.class, xDrawPage);
    // The master must come from this same document, for example from getMasterPageByIndex.
    xMasterPageTarget.setMasterPage(xMasterPage);
  }

  /**
   * Insert an empty DrawPage at the specified index
   */
  public static XDrawPage insertDrawPage(XComponent xComponent, int position) {
    XDrawPages xDrawPages = PageUtil.getXDrawPages(xComponent);
    // The new page takes the given position, so pages from that index onward move back by one.
    return xDrawPages.insertNewByIndex(position);
  }

  /**
   * Add a shape to a DrawPage and return the new instance 
   * 
   * @param xComponent     - The DrawPages document component
   * @param xDrawPage      - The DrawPage to receive the new Shape
   * @param xPoint         - The position for the top left corner of the shape
   * @param xSize          - The size of the new shape
   * @param shapeName      - The service name for the shape
   * @param shapeString    - Any text to be added to the shape
   */
  public static XShape addShape(XComponent xComponent, XDrawPage xDrawPage, Point xPoint,
      Size xSize, String shapeName, String shapeString) {
    XShape xShape = null;
    try {
      XShapes xShapes = UnoRuntime.queryInterface(XShapes.class, xDrawPage);
      XMultiServiceFactory xFactory = UnoRuntime.queryInterface(XMultiServiceFactory.class, xComponent);
      // shapeName must be a service the document factory knows; an unknown name makes the query
      // below yield null.
      Object xObj = xFactory.createInstance(shapeName);
      xShape = UnoRuntime.queryInterface(XShape.class, xObj);
      // Position and size are set before the shape is added to the page, so it is placed with its
      // final geometry.
      xShape.setPosition(xPoint);
      xShape.setSize(xSize);
      xShapes.add(xShape);
      // Only shapes that support XText can take a string; any other shape is left without one.
      XText xText = UnoRuntime.queryInterface(XText.class, xShape);
      if (xText != null)
        xText.setString(shapeString);
    } catch (com.sun.star.uno.Exception e) {
      e.printStackTrace();
    }
    return xShape;
  }

}
