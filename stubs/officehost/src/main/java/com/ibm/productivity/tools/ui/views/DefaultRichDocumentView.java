package com.ibm.productivity.tools.ui.views;

import com.ibm.productivity.tools.ui.views.operations.Operation;
import com.ibm.productivity.tools.ui.views.operations.OperationListener;
import com.ibm.rcp.jface.action.SToolBarManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;

/**
 * STAND-IN (office host): a view that holds an office document. Its control is a plain
 * placeholder naming the document; the document itself lives in the headless office, and
 * getUNOModel() gives its live model. The view publishes a RichDocumentViewSelection, and its
 * tool bar manager is an SToolBarManager.
 */
public class DefaultRichDocumentView extends ViewPart implements RichDocumentView
{
  public static final String VIEW_ID = "com.ibm.productivity.tools.ui.views.DefaultRichDocumentView";

  private final Vector listeners = new Vector();
  private Object model;
  private String title = "no document";
  private Label placeholder;
  private IViewSite site;
  private boolean controls;

  public void createPartControl(Composite parent)
  {
    controls = true;
    parent.setLayout(new FillLayout());
    placeholder = new Label(parent, SWT.CENTER | SWT.WRAP);
    placeholder.setText(title);
    ISelection selection = new RichDocumentViewSelection(this);
    getSite().setSelectionProvider(new ISelectionProvider() {
      public void addSelectionChangedListener(ISelectionChangedListener l) { }
      public void removeSelectionChangedListener(ISelectionChangedListener l) { }
      public ISelection getSelection() { return selection; }
      public void setSelection(ISelection s) { }
    });
  }

  public void setFocus()
  {
    if (placeholder != null)
      placeholder.setFocus();
  }

  /**
   * The site, whose action bars hand out the tool bar as an SToolBarManager once the view makes
   * its controls (the workbench checks the site itself before that).
   */
  public IViewSite getViewSite()
  {
    IViewSite real = (IViewSite) getSite();
    if (!controls)
      return real;
    if (site == null && real != null)
    {
      IActionBars bars = real.getActionBars();
      SToolBarManager toolBar = new SToolBarManager(bars.getToolBarManager());
      IActionBars wrapped = (IActionBars) proxy(IActionBars.class, bars, "getToolBarManager", toolBar);
      site = (IViewSite) proxy(IViewSite.class, real, "getActionBars", wrapped);
    }
    return site;
  }

  private static Object proxy(Class type, Object target, String method, Object answer)
  {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, args) -> {
      if (m.getName().equals(method) && m.getParameterCount() == 0)
        return answer;
      try
      {
        return m.invoke(target, args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getCause();
      }
    });
  }

  public Object getUNOModel()
  {
    return model;
  }

  /** Called by the operations: the document the view now holds, or null, and its name. */
  public void setDocument(Object model, String title)
  {
    this.model = model;
    this.title = model == null ? "no document" : title;
    if (placeholder != null && !placeholder.isDisposed())
      placeholder.getDisplay().syncExec(() -> {
        if (!placeholder.isDisposed())
          placeholder.setText(this.title);
      });
    if (getSite() != null)
      setPartName(model == null ? getConfigurationElement().getAttribute("name") : shortName(this.title));
  }

  private static String shortName(String title)
  {
    return title.substring(title.lastIndexOf('/') + 1);
  }

  public void executeOperation(Operation operation)
  {
    Object[] l = listeners.toArray();
    for (int i = 0; i < l.length; i++)
      ((OperationListener) l[i]).beforeExecute(operation, this);
    operation.execute(this);
    for (int i = 0; i < l.length; i++)
      ((OperationListener) l[i]).afterExecute(operation, this);
  }

  public void addOperationListener(OperationListener listener)
  {
    listeners.addElement(listener);
  }

  public void removeOperationListener(OperationListener listener)
  {
    listeners.removeElement(listener);
  }

  /** Tells the listeners that bundles contribute to the host's extension point. */
  public void fireEvent(int type)
  {
    RichDocumentViewEvent event = new RichDocumentViewEvent(type, this);
    IConfigurationElement[] contributed = Platform.getExtensionRegistry()
        .getConfigurationElementsFor("com.ibm.productivity.tools.officehost.richDocumentViewListeners");
    for (int i = 0; i < contributed.length; i++)
    {
      try
      {
        ((RichDocumentViewListener) contributed[i].createExecutableExtension("class")).handleEvent(event);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
