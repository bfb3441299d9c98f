package com.ibm.productivity.tools.ui.views.operations;

import com.ibm.productivity.tools.core.Office;
import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentType;
import com.ibm.productivity.tools.ui.views.RichDocumentViewEvent;
import com.sun.star.frame.XStorable;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/** STAND-IN (office host): makes the operations a rich document view runs. */
public class OperationFactory
{
  public static NewOperation createNewOperation(RichDocumentType type)
  {
    return new NewOperation(type);
  }

  public static LoadOperation createLoadOperation(String path, boolean readOnly)
  {
    return new LoadOperation(path, readOnly);
  }

  /**
   * Stores the document where it came from; a document that has no file yet, or saveAs true,
   * asks where to store it.
   */
  public static Operation createSaveOperation(boolean saveAs)
  {
    return new Operation() {
      public void execute(DefaultRichDocumentView view)
      {
        XStorable doc = UnoRuntime.queryInterface(XStorable.class, view.getUNOModel());
        if (doc == null)
          return;
        try
        {
          if (!saveAs && doc.hasLocation())
          {
            doc.store();
            return;
          }
          FileDialog dialog = new FileDialog(view.getSite().getShell(), SWT.SAVE);
          String path = dialog.open();
          if (path != null)
          {
            doc.storeAsURL(Office.url(path), new com.sun.star.beans.PropertyValue[0]);
            view.setDocument(view.getUNOModel(), path);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    };
  }

  /** Closes the document, stored first when save is true; the view then holds none. */
  public static Operation createCloseOperation(boolean save)
  {
    return new Operation() {
      public void execute(DefaultRichDocumentView view)
      {
        Object model = view.getUNOModel();
        if (model == null)
          return;
        view.fireEvent(RichDocumentViewEvent.CLOSING);
        try
        {
          if (save)
            UnoRuntime.queryInterface(XStorable.class, model).store();
          UnoRuntime.queryInterface(XCloseable.class, model).close(true);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        view.setDocument(null, null);
      }
    };
  }
}
