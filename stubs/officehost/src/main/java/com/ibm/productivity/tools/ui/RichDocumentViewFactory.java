package com.ibm.productivity.tools.ui;

import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** STAND-IN (office host): opens document views. */
public class RichDocumentViewFactory
{
  private static int opened;

  /** Opens a document view in the active page and loads the file into it; null on failure. */
  public static RichDocumentView openView(String path, boolean readOnly)
  {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try
    {
      IViewPart part = page.showView(DefaultRichDocumentView.VIEW_ID, "document" + (++opened),
          IWorkbenchPage.VIEW_ACTIVATE);
      RichDocumentView view = (RichDocumentView) part;
      view.executeOperation(OperationFactory.createLoadOperation(path, readOnly));
      if (view.getUNOModel() != null)
        return view;
      page.hideView(part);   // the load failed, and was reported: no empty view stays
      return null;
    }
    catch (PartInitException e)
    {
      e.printStackTrace();
      return null;
    }
  }
}
