/*
 * A workbench view that drives a presentation open in a rich document view. It offers four control
 * groups: open a bundled sample file, insert a page with a title and content after a chosen page,
 * remove the current page, and copy the current page. A window selection listener runs a job for
 * each selection; the job takes the UNO model from the selected rich document view and stores it
 * in xModel. It then enables the buttons and fills the page combo only if that model supports the
 * presentation document service, and disables them otherwise. Each button handler changes the
 * document through PageUtil and then rebuilds the combo from the new page count.
 */
package com.ibm.productivity.tools.samples.presentation.ui;

import com.ibm.productivity.tools.samples.presentation.Activator;
import com.ibm.productivity.tools.samples.presentation.util.PageUtil;
import com.ibm.productivity.tools.ui.RichDocumentViewFactory;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentViewSelection;
import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XShape;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.uno.UnoRuntime;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class SampleShelfView extends ViewPart {

	/**
	 * Relative to the bundle root; Activator.getResolvedPath prepends the resolved root location
	 * of this plug-in's bundle.
	 */
	private static String file = "resource/Sample.odp"; //$NON-NLS-1$

	/**
	 * Written by the selection job on a background thread and read by the button handlers on the
	 * UI thread; null until a rich document view has been selected.
	 */
	private XModel xModel;

	private Button insertButton;

	private Button removeButton;

	private Button copyButton;

	/**
	 * Item 0 is the "current page" choice, and item i for i >= 1 is the one-based page number i,
	 * as built by refreshNumberCombo.
	 */
	private CCombo numberCombo;

	/**
	 * Kept in a field so dispose can unregister the same instance it registered.
	 */
	private ISelectionListener selectionListener;

	public void createPartControl(Composite parent) {

		parent.setLayout(new GridLayout());
		createOpenGroup(parent);
		createInsertPageGroup(parent);
		createRemoveGroup(parent);
		createCopyGroup(parent);

		// The listener is added after all widgets exist, because its job ends up touching the
		// buttons and the combo.
		addSelectionListener();
		// xModel has not been set yet at this point, so this disables the buttons until a
		// presentation is selected.
		refreshView(xModel);
	}

	private void createOpenGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setLayout(new GridLayout());

		Button loadButton = new Button(group, SWT.NONE);
		loadButton.setText("Open document");
		loadButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
				false));
		loadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				RichDocumentViewFactory.openView(
						Activator.getResolvedPath(file), false);
			}
		});

		Label label = new Label(group, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		label.setText("Click \"Open document\" button to open a sample presentation.");
	}

	private void createInsertPageGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns: labels on the left and text fields on the right, the insert button shares a
		// row with the page combo, and the description spans both columns.
		group.setLayout(new GridLayout(2, false));

		Label label = new Label(group, SWT.NONE);
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false,
				false));
		label.setText("title:");

		final Text titleText = new Text(group, SWT.MULTI | SWT.WRAP
				| SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		titleText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false,
				false));

		Label contentLabel = new Label(group, SWT.NONE);
		contentLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
				false, false));
		contentLabel.setText("content:");

		final Text contentText = new Text(group, SWT.MULTI | SWT.WRAP
				| SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		contentText.setLayoutData(new GridData(GridData.FILL_BOTH));

		insertButton = new Button(group, SWT.NONE);
		insertButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
				false));
		insertButton.setText("Insert after");
		insertButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Zero-based index of the page to insert after, taken from the combo or from the
				// current page.
				int pageIndex = getPageIndex();
				String title = titleText.getText();
				if (title == null)
					title = ""; //$NON-NLS-1$
				String content = contentText.getText();
				if (content == null)
					content = ""; //$NON-NLS-1$
				insertPage(pageIndex, title, content);

				// The count is read again after the change so the combo also offers the new page;
				// the rebuild resets the combo to "current page".
				XDrawPages xDrawPages = PageUtil.getXDrawPages(xModel);
				int nPageCount = xDrawPages.getCount();
				refreshNumberCombo(nPageCount);
			}
		});

		numberCombo = new CCombo(group, SWT.BORDER);
		numberCombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false,
				false));

		Label descriptionLabel = new Label(group, SWT.WRAP);
		GridData labelData = new GridData(GridData.FILL_BOTH);
		labelData.horizontalSpan = 2;
		descriptionLabel.setLayoutData(labelData);
		descriptionLabel.setText("Click \"Insert after\" button to insert a new page with the title and content above.Select the page number that you want to insert after.");
	}

	private void createRemoveGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setLayout(new GridLayout());

		removeButton = new Button(group, SWT.NONE);
		removeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
				false));
		removeButton.setText("Remove");
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Acts on whichever page is current in the document's controller, not on the combo
				// selection.
				PageUtil.removeCurrentPage(xModel);

				XDrawPages xDrawPages = PageUtil.getXDrawPages(xModel);
				int nPageCount = xDrawPages.getCount();
				refreshNumberCombo(nPageCount);
			}
		});

		Label label = new Label(group, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		label.setText("Click \"Remove\" button to remove current page.");
	}

	private void createCopyGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setLayout(new GridLayout());

		copyButton = new Button(group, SWT.NONE);
		copyButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false,
				false));
		copyButton.setText("Copy");
		copyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The duplicate goes after the current page, and the combo is rebuilt afterwards
				// for the same reason as in the other handlers.
				PageUtil.copyCurrentPage(xModel);

				XDrawPages xDrawPages = PageUtil.getXDrawPages(xModel);
				int nPageCount = xDrawPages.getCount();
				refreshNumberCombo(nPageCount);
			}
		});

		Label label = new Label(group, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		label.setText("Click \"Copy\" button to copy current page,the new duplicated page will be inserted after current page.");
	}

	private void addSelectionListener() {
		// Registered with the active window's service, so only selections in that window reach the
		// view.
		ISelectionService service = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getSelectionService();
		service.addSelectionListener(selectionListener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part,
					final ISelection currentSelection) {

				// A new job is scheduled for every selection event, so the UNO queries below
				// happen away from the UI thread.
				Job job = new Job("refresh view") { //$NON-NLS-1$
							protected IStatus run(IProgressMonitor monitor) {
								// Runs on a Job thread, not the UI thread; widget changes must go
								// through Display.asyncExec, as activateView and deactivateView do.
								// A selection that is no rich document's leaves the view as it is.
								if (!(currentSelection instanceof IAdaptable))
									return Status.OK_STATUS;
								IAdaptable adaptable = (IAdaptable) currentSelection;
								RichDocumentViewSelection selection = adaptable.getAdapter(RichDocumentViewSelection.class);
								if (selection == null)
									return Status.OK_STATUS;
								RichDocumentView view = selection.getView();
								Object unoModel = view.getUNOModel();
								// A later selection overwrites this field, so the buttons always
								// act on the most recently selected rich document.
								xModel = UnoRuntime.queryInterface(
										XModel.class, unoModel);

								refreshView(xModel);
								return Status.OK_STATUS;
							}
						};
				job.schedule();
			}
		});
	}

	/**
	 * A null component, or a document that is not a presentation (for example a text document),
	 * deactivates the view; only a model that reports the presentation document service activates
	 * it.
	 */
	private void refreshView(XComponent xComponent) {
		if (xComponent != null) {
			XServiceInfo info = UnoRuntime.queryInterface(
					XServiceInfo.class, xComponent);

			if (info.supportsService("com.sun.star.presentation.PresentationDocument")) {
				activateView(xComponent);
			} else {
				deactivateView();
			}
		} else {
			deactivateView();
		}
	}

	/**
	 * Must run on the UI thread. With 3 pages the items become "current page", "1", "2", "3", with
	 * index 0 selected.
	 */
	private void refreshNumberCombo(int nPageCount) {
		numberCombo.removeAll();
		numberCombo.add("current page");
		for (int i = 1; i <= nPageCount; i++) {
			numberCombo.add(String.valueOf(i));
		}
		numberCombo.select(0);
	}

	private void activateView(XComponent xComponent) {
		// The page count is read on the calling thread; only the widget updates are posted to the
		// UI thread, using the captured final count.
		final XDrawPages xDrawPages = PageUtil.getXDrawPages(xComponent);
		final int nPageCount = xDrawPages.getCount();

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshNumberCombo(nPageCount);
				insertButton.setEnabled(true);
				removeButton.setEnabled(true);
				copyButton.setEnabled(true);
			}
		});
	}

	private void deactivateView() {
		// Clears every combo item, including "current page", so the combo shows no choices while
		// the view is inactive.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				numberCombo.removeAll();
				insertButton.setEnabled(false);
				removeButton.setEnabled(false);
				copyButton.setEnabled(false);
			}
		});
	}

	private int getPageIndex() {
		int pageIndex = 0;
		// Only a numeric item has an index above zero; choosing "3" gives 3 - 1 = 2. Index 0
		// ("current page") and -1 (no item selected) both fall back to the current page.
		if (numberCombo.getSelectionIndex() > 0) {
			pageIndex = Integer.parseInt(numberCombo.getText()) - 1;
		} else {
			pageIndex = getCurrentPageIndex();
		}

		return pageIndex;
	}

	private int getCurrentPageIndex() {
		int pageIndex = 0;

		XDrawPage currentPage = PageUtil.getCurrentPage(xModel);
		XDrawPages xDrawPages = PageUtil.getXDrawPages(xModel);
		// A linear scan that compares each page with the controller's current page using equals;
		// if no page matches, the result stays 0, the first page.
		for (int i = 0; i < xDrawPages.getCount(); i++) {
			XDrawPage page = PageUtil.getXDrawPage(xDrawPages, i);
			if (page.equals(currentPage)) {
				pageIndex = i;
				break;
			}
		}
		return pageIndex;
	}

	private void insertPage(int pageIndex, String title, String content) {
		// The new page then gets master page 1 from PageUtil, and the shapes are laid out on it.
		XDrawPage xNewDrawPage = PageUtil.insertDrawPage(xModel, pageIndex);
		XDrawPage masterPage = PageUtil.getMasterPageByIndex(xModel, 1);
		PageUtil.setMasterPage(xNewDrawPage, masterPage);

		// Coordinates are in the drawing API's 1/100 mm units. The title box runs from y 1743 to
		// 1743 + 3507 = 5250, and the outline box starts 588 lower, at 5838, extending to 19068.
		PageUtil.addShape(xModel, xNewDrawPage, new Point(2058, 1743),
				new Size(23912, 3507),
				"com.sun.star.presentation.TitleTextShape", title); //$NON-NLS-1$
		PageUtil.addShape(xModel, xNewDrawPage, new Point(2058, 5838),
				new Size(23912, 13230),
				"com.sun.star.presentation.OutlinerShape", content); //$NON-NLS-1$

		// The ellipse spans x 3000 to 10000 and the rectangle spans x 18000 to 25000 at the same
		// height, so they sit side by side within the outline box.
		XShape shape = PageUtil.addShape(xModel, xNewDrawPage, new Point(3000,
				9000), new Size(7000, 5000),
				"com.sun.star.drawing.EllipseShape", "New EllipseShape"); //$NON-NLS-1$ //$NON-NLS-2$

		// shape is reassigned, so the corner and shadow properties below apply only to the
		// rectangle, not the ellipse.
		shape = PageUtil.addShape(xModel, xNewDrawPage, new Point(18000,
				9000), new Size(7000, 5000),
				"com.sun.star.drawing.RectangleShape", "New RectangleShape"); //$NON-NLS-1$ //$NON-NLS-2$

		// Corner radius and shadow offsets use the same 1/100 mm units as the positions, giving a
		// 10 mm radius and a 2.5 mm shadow offset.
		XPropertySet xPropSet = UnoRuntime.queryInterface(
				XPropertySet.class, shape);
		// Any property failure is only printed; the new page and all four shapes remain in the
		// document.
		try {
			xPropSet.setPropertyValue("CornerRadius", 1000); //$NON-NLS-1$
			xPropSet.setPropertyValue("Shadow", true); //$NON-NLS-1$
			xPropSet.setPropertyValue("ShadowXDistance", 250); //$NON-NLS-1$
			xPropSet.setPropertyValue("ShadowYDistance", 250); //$NON-NLS-1$

		} catch (UnknownPropertyException e) {
			
			e.printStackTrace();
		} catch (PropertyVetoException e) {
			
			e.printStackTrace();
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			
			e.printStackTrace();
		} catch (WrappedTargetException e) {
			
			e.printStackTrace();
		}
	}

	public void setFocus() {

	}

	public void dispose() {
		// The window's selection service outlives the view, so the listener is removed with it.
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
		// Called after the listener removal so the view is fully detached before the base class
		// releases the part.
		super.dispose();
	}

}
