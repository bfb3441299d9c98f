/*
 * Lists three sample documents. Double-clicking one opens it as a rich document view. The view
 * shows the Owner and Status held in cells B2 and B3 of a text table named "Workflow" in whichever
 * rich document is selected in the workbench. A window selection listener, added in
 * createPartControl and removed in dispose, schedules a background job on each selection change;
 * the job reads both cells and passes them to the UI thread. The job also stores the selected view
 * in selectedView, where the Commit button later writes the two text fields back into the same
 * cells.
 */
package com.ibm.productivity.tools.samples.documentworkflow;

import com.ibm.productivity.tools.ui.RichDocumentViewFactory;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentViewSelection;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XNameAccess;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.table.XCell;
import com.sun.star.text.XText;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.Bundle;

public class ShelfView extends ViewPart {
	private Text ownerTxt;
	private Text statusTxt;
	/**
	 * Set by the selection job and read by writeWorkflowInfo; it stays null until a rich document
	 * has been selected, so Commit does nothing before then.
	 */
	private RichDocumentView selectedView = null;

    private TableViewer viewer;
	/**
	 * Evaluated once when the class loads; on Windows, getResolvedPath strips the leading slash
	 * and swaps separators.
	 */
	public static final boolean isWindowsOS = System.getProperty("os.name").startsWith("Windows");

	/**
	 * Receives every selection in the workbench window; the UNO calls are moved into a Job so they
	 * run off the UI thread.
	 */
	private ISelectionListener selectionListener = new ISelectionListener() {
		public void selectionChanged(IWorkbenchPart part, final ISelection sel) {
			Job job = new Job("Update workflow info") {
				
				@Override
				public IStatus run(IProgressMonitor progress) {
					// Only an adaptable selection can yield a RichDocumentViewSelection; any other
					// ends the job with CANCEL_STATUS.
					if(!(sel instanceof IAdaptable))
						return Status.CANCEL_STATUS;
					IAdaptable adaptable = (IAdaptable)sel;
					RichDocumentViewSelection selection = adaptable.getAdapter(RichDocumentViewSelection.class);
					if(selection == null) return Status.CANCEL_STATUS;

					selectedView = selection.getView();
					Object model = selectedView.getUNOModel();
					XTextTablesSupplier tablesSupplier = UnoRuntime.queryInterface(XTextTablesSupplier.class, model);
					// A model that is not a text document offers no tables; the job ends with OK
					// and the fields keep their previous values.
					if(tablesSupplier == null) return Status.OK_STATUS;
					XNameAccess nameAccess = tablesSupplier.getTextTables();
					try {
						XTextTable table = UnoRuntime.queryInterface(XTextTable.class,
								nameAccess.getByName("Workflow"));
						// B2 holds the owner and B3 the status; writeWorkflowInfo writes the same
						// two cells, so both places must change together.
						XCell cell = table.getCellByName("B2");
						XText text = UnoRuntime.queryInterface(XText.class, cell);
						final String owner = text.getString();
						cell = table.getCellByName("B3");
						text = UnoRuntime.queryInterface(XText.class, cell);
						final String status = text.getString();
						// SWT widgets may only be touched on the UI thread, so the final locals
						// are captured by a Runnable and applied through asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								updateWorkflowInfo(owner, status);
							}
						});
					} catch (NoSuchElementException e) {
						// A document without a "Workflow" table lands here; the trace is printed
						// and the job still returns OK.
						e.printStackTrace();
					} catch (WrappedTargetException e) {
						e.printStackTrace();
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}};

		/**
		 * Runs on the UI thread, called only through asyncExec from the selection job.
		 */
		private void updateWorkflowInfo(String owner, String status) {
			ownerTxt.setText(owner);
			statusTxt.setText(status);
		}
	
	public void createPartControl(Composite parent) {
		parent.setLayout(new RowLayout());

		// y is the top of each group: the second starts 7 pixels below the first, so with the
		// 72-pixel height set below it lands at 10 + 72 + 7 = 89.
		int y = 10;
		Group doclibGrp = new Group(parent, SWT.NONE);
		doclibGrp.setText("Document Library");
		doclibGrp.setSize(390, 72);
		doclibGrp.setLocation(10, y);

		viewer = new TableViewer(doclibGrp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setSize(120, 60);
		viewer.getTable().setLocation(30, y + 20);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// The input object is ignored by ViewContentProvider, which returns the same three names
		// for any input.
		viewer.setInput(this);

		hookDoubleClickAction();

		y = 10 + doclibGrp.getBounds().height + 7;
		Group workflowGrp = new Group(parent, SWT.NONE);
		workflowGrp.setText("Workflow");
		workflowGrp.setSize(390, 72);
		workflowGrp.setLocation(10, y);

		Label ownerLbl = new Label(workflowGrp, SWT.RIGHT | SWT.SHADOW_NONE);
		ownerLbl.setText("Owner");
		ownerLbl.setSize(40, 22);
		ownerLbl.setLocation(10, 22);

		Label statusLbl = new Label(workflowGrp, SWT.RIGHT | SWT.SHADOW_NONE);
		statusLbl.setText("Status");
		statusLbl.setSize(40, 22);
		statusLbl.setLocation(10, 46);

		ownerTxt = new Text(workflowGrp, SWT.LEFT | SWT.BORDER);
		ownerTxt.setBackground(new Color(getSite().getShell().getDisplay(), 
				255, 255, 255));
		ownerTxt.setSize(80, 16);
		ownerTxt.setLocation(100, 21);

		statusTxt = new Text(workflowGrp, SWT.LEFT | SWT.BORDER);
		statusTxt.setBackground(new Color(getSite().getShell().getDisplay(), 
				255, 255, 255));
		statusTxt.setSize(80, 16);
		statusTxt.setLocation(100, 46);

		Button commitBtn = new Button(workflowGrp, SWT.PUSH);
		commitBtn.setText("Commit");
		commitBtn.setSize(80, 20);
		commitBtn.setLocation(50, 67);
		commitBtn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				commitWorkflowInfo();
			}
		});

		IWorkbenchWindow window= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ISelectionService service= window.getSelectionService();
		// Registered on the active window; dispose removes it through the site's window, which is
		// the same window the view lives in.
		service.addSelectionListener(selectionListener);
	}

	public void dispose() {
		// The window's selection service outlives the view, so the listener is removed with it.
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
		super.dispose();
	}
	
	/**
	 * Copies whatever is in the two text fields into the selected document without checking the
	 * values.
	 */
	private void commitWorkflowInfo() {
		String owner = ownerTxt.getText();
		String status = statusTxt.getText();
		writeWorkflowInfo(owner, status);
	}
	
	/**
	 * Mirrors the read path in the selection job, using the same "Workflow" table and cells B2/B3,
	 * but setString replaces each cell's text.
	 */
	private void writeWorkflowInfo(String owner, String status) {
		// Nothing to write to until a document has been selected
		if (selectedView == null) return;
		Object model = selectedView.getUNOModel();
		XTextTablesSupplier tableSupplier = UnoRuntime.queryInterface(XTextTablesSupplier.class, model);
		if (tableSupplier == null) return;
		XNameAccess nameAccess = tableSupplier.getTextTables();
		try {
			XTextTable table = UnoRuntime.queryInterface(XTextTable.class, nameAccess.getByName("Workflow"));
			XCell cell = table.getCellByName("B2");
		    XText text = UnoRuntime.queryInterface(XText.class, cell);
			text.setString(owner);
			cell = table.getCellByName("B3");
		    text = UnoRuntime.queryInterface(XText.class, cell);
		    text.setString(status);
		} catch (NoSuchElementException e) {
			e.printStackTrace();
		} catch (WrappedTargetException e) {
			e.printStackTrace();
		}
    }

	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		/**
		 * The parent argument is unused; each fixed name also becomes a file name in
		 * getDocumentURL.
		 */
		public Object[] getElements(Object parent) {
			String[] docs = {"Document 1", "Document 2", "Document 3"};
			return docs;
		}
	}
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * The index is ignored, so every column shows LabelProvider.getText, which gives the
		 * element's toString.
		 */
		public String getColumnText(Object obj, int index) {
			return getText(obj);
		}
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}
		public Image getImage(Object obj) {
			return null;
		}
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// The table allows multiple selection, but only the first selected element is
				// opened.
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				String displayName = obj.toString();
		    	String url = getDocumentURL(displayName);

				RichDocumentViewFactory.openView(url, false);
			}
		});
	}
	
	private String getDocumentURL(String displayName) {
		// For example, "Document 1" becomes "docs/Document 1.odt", appended to the bundle's
		// resolved root path.
		return getResolvedPath("docs/" + displayName + ".odt");
    }

	
	/**
	 * Looks up the plugin bundle by id, resolves its root entry "/" to a file URL with
	 * FileLocator, and appends file to that URL's path.
	 */
	private String getResolvedPath(String file) {
		String resolvedPath = null;
		Bundle bundle = Platform.getBundle("com.ibm.productivity.tools.samples.DocumentWorkflow");
		if (bundle != null) {
			URL bundleURL= bundle.getEntry("/");
			if (bundleURL != null) {
				try {
					resolvedPath= FileLocator.resolve(bundleURL).getFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String ret = resolvedPath + file;
		
		// On Windows the URL path looks like "/C:/plugins/x/docs/a.odt"; dropping the first
		// character and swapping separators gives "C:\plugins\x\docs\a.odt".
		if(isWindowsOS) {
			ret = ret.substring(1);
			ret = ret.replace('/', '\\');
		}
		return ret;
	}

	public void setFocus() {
		// Focus goes to the document table, the first control in the view.
		viewer.getControl().setFocus();
	}
}
