package com.ibm.productivity.tools.ui.views;

import com.ibm.productivity.tools.ui.views.operations.Operation;
import com.ibm.productivity.tools.ui.views.operations.OperationListener;
import com.ibm.rcp.autorecognizer.recognizer.DetectResult;
import com.ibm.rcp.autorecognizer.recognizer.IDetect;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;
import com.sun.star.frame.XModel;
import com.sun.star.lang.EventObject;
import com.sun.star.text.XTextDocument;
import com.sun.star.view.XSelectionChangeListener;
import com.sun.star.view.XSelectionSupplier;
import com.sun.star.uno.UnoRuntime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;

/**
 * STAND-IN (office host): a view that holds an office document. Its control is a plain
 * placeholder naming the document, with a list of the terms that the contributed recognisers
 * find in its text (choosing one runs the recogniser's handler); the document itself lives in
 * the headless office, and getUNOModel() gives its live model. The view publishes a RichDocumentViewSelection, and its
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
  private org.eclipse.swt.widgets.List hitList;
  private final Vector hits = new Vector();   // Object[] {DetectResult, its recognizer's element}
  private final Vector selectionListeners = new Vector();

  public void createPartControl(Composite parent)
  {
    controls = true;
    parent.setLayout(new GridLayout(1, false));
    placeholder = new Label(parent, SWT.CENTER | SWT.WRAP);
    placeholder.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    placeholder.setText(title);
    hitList = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE | SWT.V_SCROLL);
    hitList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    hitList.addListener(SWT.DefaultSelection, e -> actOn(hitList.getSelectionIndex()));
    showHits();
    getSite().setSelectionProvider(new ISelectionProvider() {
      public void addSelectionChangedListener(ISelectionChangedListener l) { selectionListeners.add(l); }
      public void removeSelectionChangedListener(ISelectionChangedListener l) { selectionListeners.remove(l); }
      public ISelection getSelection() { return new RichDocumentViewSelection(DefaultRichDocumentView.this); }
      public void setSelection(ISelection s) { }
    });
  }

  /** Closing the view closes its document, and the listeners hear of it first. */
  public void dispose()
  {
    if (model != null)
    {
      fireEvent(RichDocumentViewEvent.CLOSING);
      try
      {
        UnoRuntime.queryInterface(com.sun.star.util.XCloseable.class, model).close(true);
      }
      catch (Exception e)
      {
        // the office may already have closed it
      }
      model = null;
    }
    super.dispose();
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
    recognize();
    followSelection();
    fireSelection();
    if (placeholder != null && !placeholder.isDisposed())
      placeholder.getDisplay().syncExec(() -> {
        if (!placeholder.isDisposed())
          placeholder.setText(this.title);
        showHits();
      });
    if (getSite() != null)
      setPartName(model == null ? getConfigurationElement().getAttribute("name") : shortName(this.title));
  }

  /**
   * A change of the selection inside the document (a cell, a shape) is published as a new
   * selection of the view.
   */
  private void followSelection()
  {
    XModel doc = UnoRuntime.queryInterface(XModel.class, model);
    XSelectionSupplier supplier = doc == null ? null
        : UnoRuntime.queryInterface(XSelectionSupplier.class, doc.getCurrentController());
    if (supplier == null || placeholder == null)
      return;
    supplier.addSelectionChangeListener(new XSelectionChangeListener() {
      public void selectionChanged(EventObject e)
      {
        fireSelection();
      }

      public void disposing(EventObject e)
      {
      }
    });
  }

  /** Tells the selection's listeners that the view's selection is new. */
  private void fireSelection()
  {
    if (placeholder == null || placeholder.isDisposed())
      return;
    placeholder.getDisplay().asyncExec(() -> {
      SelectionChangedEvent event = new SelectionChangedEvent(getSite().getSelectionProvider(),
          new RichDocumentViewSelection(this));
      for (Object l : selectionListeners.toArray())
        ((ISelectionChangedListener) l).selectionChanged(event);
    });
  }

  /** Shows the view under this title. */
  public void showTitle(String title)
  {
    setPartName(title);
  }

  /** Runs the recognisers that bundles contribute over the text of the document. */
  private void recognize()
  {
    hits.clear();
    XTextDocument text = UnoRuntime.queryInterface(XTextDocument.class, model);
    if (text == null)
      return;
    String words = text.getText().getString();
    IConfigurationElement[] recognizers = Platform.getExtensionRegistry()
        .getConfigurationElementsFor("com.ibm.productivity.tools.officehost.recognizers");
    for (int i = 0; i < recognizers.length; i++)
    {
      try
      {
        java.util.List found = ((IDetect) recognizers[i].createExecutableExtension("class")).detect(words);
        for (Object r : found)
          hits.addElement(new Object[] { r, recognizers[i] });
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /** Lists the recognised terms below the document's name. */
  private void showHits()
  {
    if (hitList == null || hitList.isDisposed())
      return;
    hitList.removeAll();
    for (int i = 0; i < hits.size(); i++)
    {
      DetectResult r = (DetectResult) ((Object[]) hits.elementAt(i))[0];
      hitList.add(r.value + " (at " + r.start + ")");
    }
  }

  /**
   * Acting on a recognised term: the handler its recogniser names runs with a property-broker
   * PropertyChangeEvent carrying the term as the trigger.
   */
  private void actOn(int index)
  {
    if (index < 0 || index >= hits.size())
      return;
    Object[] hit = (Object[]) hits.elementAt(index);
    try
    {
      IHandler handler = (IHandler) ((IConfigurationElement) hit[1]).createExecutableExtension("handler");
      handler.execute(new ExecutionEvent(null, java.util.Collections.EMPTY_MAP,
          new PropertyChangeEvent(((DetectResult) hit[0]).value), null));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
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
