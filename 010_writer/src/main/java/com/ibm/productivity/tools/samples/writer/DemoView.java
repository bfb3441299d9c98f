package com.ibm.productivity.tools.samples.writer;

import com.ibm.productivity.tools.ui.RichDocumentViewFactory;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNamed;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.table.XCell;
import com.sun.star.text.XDependentTextField;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextSection;
import com.sun.star.text.XTextTable;
import com.sun.star.uno.UnoRuntime;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Main UI view of the writer doc model sample.
 */
public class DemoView extends ViewPart {

	private Object model;

	private XMultiServiceFactory factory;

	private XTextDocument xTextDoc;

	/**
	 * Keys are Content section names, and values are the XTextTable created for each one.
	 * createAction looks tables up by the combo text.
	 */
	private HashMap xTables = new HashMap(); // Content name:table pairs

	// The Load button
	private Button loadButton;

	// the rich document view opened from the demo doc 
	public RichDocumentView docView;

	/**
	 * Holds the most recently constructed view, so DemoViewListener can reach it. getInstance
	 * returns null until one is created.
	 */
	private static DemoView instance;

	private Button addContextButton;

	private Button addProjectButton;

	private Button addActionButton;

	private ComboViewer contentsCombo;
	
	private HashSet contents = new HashSet(); // Content sets
	
	private Text actionText;

	private HashSet projects = new HashSet(); // Project sets
	
	private ComboViewer projectsCombo;
	
	/**
	 * Source of the Name given to each new field master. It is formatted as a decimal string,
	 * starting at "0".
	 */
	protected int projectID=0;

	public DemoView() {
		instance = this;
	}

	/**
	 * This method contributes GUI components to the Eclipse framework. (see
	 * IWorkbenchPart)
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		createLoadGroup(parent);
		createOperateGroup(parent);
	}

	/**
	 * Create load group, the group that loads demo
	 * document
	 * @param parent
	 *            the parent composite
	 */
	private void createLoadGroup(Composite parent) {
		Group load = new Group(parent, SWT.NONE);
		load.setLayout(new GridLayout());
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		load.setLayoutData(gridData);
		load.setText("1:Load");

		Label label = new Label(load, SWT.NONE);
		label.setText("Load the demo document for the next\noperations:");
		loadButton = new Button(load, SWT.PUSH);
		loadButton.setText("Load Demo Document");
		loadButton.setToolTipText(
				"Load the Getting Things Done(GTD) demo document"
						+ "for the next operations:");
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		loadButton.setLayoutData(gridData);
		
		loadButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent event) {
				loadDocument();
			}
		});

	}

	/**
	 * Create Operate group, the group that contains buttons that 
	 * operate the demo document model
	 * @param parent
	 *            the parent composite
	 */
	private void createOperateGroup(Composite parent) {
		Group operation = new Group(parent, SWT.NONE);
		operation.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		operation.setLayoutData(gridData);
		operation.setText("2:Operations");
		
		Label contextDescription = new Label(operation, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		contextDescription.setLayoutData(gridData);
		contextDescription.setText("Input a Content name, create a new\n"
				+ "content section with this name and\n" + "add it to this combo list:");
		
		Label contextLabel = new Label(operation, SWT.NONE);
		contextLabel.setText("Content:");
		
		contentsCombo = new ComboViewer(operation, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 85;
		contentsCombo.getCombo().setToolTipText("input a kind of Content name");
		contentsCombo.getCombo().setLayoutData(gridData);
		contentsCombo.setContentProvider(new ArrayContentProvider());
		contentsCombo.setLabelProvider(new LabelProvider() {
			public String getText(Object obj) {
				XTextSection context = ((XTextSection) obj);
				XNamed xNamed = UnoRuntime.queryInterface(XNamed.class, context);
				return xNamed.getName();
			}
		});
		
		contentsCombo.setInput(contents);
		
		addContextButton = new Button(operation, SWT.PUSH);
		addContextButton.setText("Create");
		addContextButton.setToolTipText("Create a new Content section with the name and"
				+ " add it to this combo list");
		addContextButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent event) {
				// Every document operation below needs xTextDoc and factory, which only a
				// successful load sets.
				if (xTextDoc == null) {
					MessageDialog.openInformation(getSite().getShell(),
							"Demo Writer", "Please Load the demo document first!");
					return;
				}
				String contentName = contentsCombo.getCombo().getText();
				String[] list = contentsCombo.getCombo().getItems();
				 // check if already have the Content name
				if ((list.length == 0) && (!contentName.equals("")) ||
						(list.length > 0) && !contentName.equals("") 
						&& !Arrays.asList(list).contains(contentName)) {
					XTextSection context = createContent(contentName);
					contents.add(context);
					contentsCombo.setInput(contents);
					contentsCombo.setSelection(new StructuredSelection(
							context));
				}
			}
		});

		Label projectDescription = new Label(operation, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		projectDescription.setLayoutData(gridData);
		projectDescription.setText("Input a Project name and add it to\n"
				+ "this combo list:");
		
		Label projectLabel = new Label(operation, SWT.NONE);
		projectLabel.setText("Project:");
		
		projectsCombo = new ComboViewer(operation, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 85;
		projectsCombo.getCombo().setToolTipText("Input a new Project name");
		projectsCombo.getCombo().setLayoutData(gridData);
		projectsCombo.setContentProvider(new ArrayContentProvider());
		projectsCombo.setLabelProvider(new LabelProvider() {
			public String getText(Object obj) {
				XPropertySet project = ((XPropertySet) obj);
				try {
					// Projects are labelled by the master's Content value. If the property cannot
					// be read, an empty label is shown instead of failing.
					return (String) project.getPropertyValue("Content");
				} catch (UnknownPropertyException e) {
					e.printStackTrace();
				} catch (WrappedTargetException e) {
					e.printStackTrace();
				}
				return "";
			}
		});
		
		projectsCombo.setInput(projects);
		
		addProjectButton = new Button(operation, SWT.PUSH | SWT.H_SCROLL);
		gridData = new GridData();
		gridData.widthHint = 48;
		addProjectButton.setLayoutData(gridData);
		addProjectButton.setText("Add");
		addProjectButton.setToolTipText("Add the Project name to the combo list");
		addProjectButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent event) {
				// A project is a field master of the demo document, which only a load gives.
				if (xTextDoc == null) {
					MessageDialog.openInformation(getSite().getShell(),
							"Demo Writer", "Please Load the demo document first!");
					return;
				}
				String projectName = projectsCombo.getCombo().getText();
				String[] list = projectsCombo.getCombo().getItems();
				
				// check if have the project name
				if ((list.length == 0) && (!projectName.equals("")) ||
						(list.length > 0) && !projectName.equals("") 
						&& !Arrays.asList(list).contains(projectName)) {
					// projectID increments even when createProject fails, so IDs can skip numbers
					// but are never reused within a view's lifetime. clean does not reset it.
					XPropertySet project = createProject(Integer.toString(projectID++), projectName);
					projects.add(project);
					projectsCombo.setInput(projects);
					projectsCombo.setSelection(new StructuredSelection(
							project));
				}
			}
		});

		Label actionDescription = new Label(operation, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		actionDescription.setLayoutData(gridData);
		actionDescription.setText("Input a Action name and insert it\n"
				+ "with project name selected into\n"
				+ "content table:");
		
		Label actionLabel = new Label(operation, SWT.NONE);
		actionLabel.setText("Action:");
		
		gridData = new GridData();
		gridData.widthHint = 100;
		actionText = new Text(operation, SWT.BORDER);
		actionText.setLayoutData(gridData);
		actionText.setToolTipText("Input a new action name");
		
		addActionButton = new Button(operation, SWT.PUSH);
		addActionButton.setText("Insert");
		addActionButton.setToolTipText("Insert the Action name and selected "
				+ "Project name to the selected Content table");
		addActionButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent event) {
				if (contentsCombo.getCombo().getText().equals("")) {
					MessageDialog.openInformation(getSite().getShell(),
							"Demo Writer", "The Content name can not be null.");
					return;
				}
				// createAction needs the table stored under exactly this name.
				if (xTables.get(contentsCombo.getCombo().getText()) == null) {
					MessageDialog.openInformation(getSite().getShell(),
							"Demo Writer", "The Content must be created first.");
					return;
				}
				
				IStructuredSelection selection = (IStructuredSelection) projectsCombo
						.getSelection();
				XPropertySet projectField = ((XPropertySet) selection
						.getFirstElement());
				
				if (projectField == null) {
					MessageDialog.openInformation(getSite().getShell(),
							"Demo Writer", "The Project name can not be null and"
							+" must be added to the combo list.");
					return;
				}	
				if (actionText.getText().equals("")) {
					MessageDialog.openInformation(getSite().getShell(),
							"Demo Writer", "The Action name can not be null.");
					return;
				}
				createAction(actionText.getText(), projectField);
			}
		});

	}

	protected void createAction(String name, XPropertySet projectField) {
		String tableKey = contentsCombo.getCombo().getText();
		
		// The key is the combo's current text, not the selected section; the Insert button has
		// checked that a table is stored under it.
		XTextTable table = (XTextTable) xTables.get(tableKey);
		int lastRow = table.getRows().getCount();
		// The new action goes into the current last row, which is always empty: createActionTable
		// fills only the header row, and each insert appends a fresh row after filling. Example: a
		// table with the header plus one empty row has 2 rows, so the action lands in A2 and B2.
		XCell xCell = table.getCellByName("A" + lastRow);
		XText cellText = UnoRuntime.queryInterface(XText.class, xCell);
		
		cellText.setString(name);
		xCell = table.getCellByName("B" + lastRow);
		cellText = UnoRuntime.queryInterface(XText.class, xCell);

		try { //3. create an instance of a user-defined text field
			Object oUserField = factory.createInstance("com.sun.star.text.TextField.User");
			XDependentTextField xUserField = UnoRuntime
					.queryInterface(XDependentTextField.class, oUserField);
			// The field shows the master's Content property (the project name). The master's Name
			// holds the numeric project ID.
			xUserField.attachTextFieldMaster(projectField);
			cellText.insertTextContent(cellText.getStart(), xUserField, false);
			
			// Appending the next empty row only after filling this one keeps the invariant that
			// the last row is free for the next insert. If field creation throws, no row is added,
			// and the name already written to column A stays in place.
			table.getRows().insertByIndex(table.getRows().getCount(), 1);
		} catch (com.sun.star.uno.Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * create a new project from input by adding a new user-defined field master to text document.
	 * @param id Project ID
	 * @param name Project Content, that it is used in comboViewer of project
	 * @return XPropertySet Project
	 */
	private XPropertySet createProject(String id, Object name) {
		try { 
			// 1. create an instance of a user-defined field master
			Object oUserFieldMaster = factory.createInstance("com.sun.star.text.FieldMaster.User");
			XPropertySet xUserFieldMaster = UnoRuntime.queryInterface(XPropertySet.class, oUserFieldMaster);
			// 2 set Field Name (project ID) 
			xUserFieldMaster.setPropertyValue("Name", id);// Field ID
			xUserFieldMaster.setPropertyValue("Content", name);// Field Content
			// The caller also adds the returned master to projects. Because HashSet ignores the
			// second add, the set holds one entry per master.
			projects.add(xUserFieldMaster);// add this project to projects set
			return xUserFieldMaster;	
		} catch (com.sun.star.uno.Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Add an action table for a given content. This method will also
	 * properly insert the table into the text document.
	 * Note: we will insert the table with action name and project name 
	 * contents when we execute the create action button
	 */
	protected void createActionTable(XTextSection xSection, String name) {
		// add an action table for the new content
		try { // 1. create the table 
			Object oTable = factory.createInstance("com.sun.star.text.TextTable");
			XTextTable xTable = UnoRuntime.queryInterface(
					XTextTable.class, oTable);
			// 2. add the new action table to demo
			xTables.put(name, xTable);// record the table  
			// The table is recorded under the section name before insertion, so a failed insert
			// still leaves a map entry. It is inserted at the end of the section's anchor, after
			// the two text lines createContent wrote.
			xTextDoc.getText().insertTextContent(xSection.getAnchor().getEnd(), 
					xTable, false);
			
			// 3 construct table head
			XText xCellText = UnoRuntime.queryInterface(
					XText.class, xTable.getCellByName("A1"));
			xCellText.setString("Name");
			xCellText = UnoRuntime.queryInterface(
					XText.class, xTable.getCellByName("B1"));
			xCellText.setString("Project");
		} catch (com.sun.star.uno.Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * create a new Content section from input by adding a new Content section to text document.
	 * @return XTextSection Content
	 */
	protected XTextSection createContent(String name) {

		try {
			// 1. create a Content section
			Object oSection = factory.createInstance("com.sun.star.text.TextSection");
			XTextSection xSection = UnoRuntime
					.queryInterface(XTextSection.class, oSection);
			// 1.1 set Content Property value (Content Name)
			XNamed xNamed = UnoRuntime.queryInterface(XNamed.class, oSection);
			xNamed.setName(name);
			// 2. add the new section to the end of the document
			xTextDoc.getText().insertTextContent(
					xTextDoc.getText().getEnd(), xSection, false);
			// 3. insert a line of text 
			xTextDoc.getText().insertString(xSection.getAnchor().getStart(),
					"Content: " + name, false);
			// 3.1 insert a paragraph break
			xTextDoc.getText().insertControlCharacter(xSection.getAnchor().getEnd(),
					com.sun.star.text.ControlCharacter.PARAGRAPH_BREAK, false);
			// 3.2 add the second line of text
			xTextDoc.getText().insertString(xSection.getAnchor().getEnd(),
					"Table of actions :", false);
			// 4. Create the Action table for the new Content and add it to the document
			createActionTable(xSection, name);
			// 5. return the identifier for this new Content
			return xSection;
		} catch (com.sun.star.uno.Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * load the demo document model
	 */
	protected void loadDocument() {
		try {
			// open the resource /resource/sample.odt
			String path = (new Path(Activator.getResolvedURL(
				"/resource/sample.odt").getPath())).toOSString();
			// When the view fails to open, model, factory and xTextDoc keep their previous values,
			// so the earlier document, if any, stays in use.
			docView = RichDocumentViewFactory.openView(path, false);
			if (docView != null) {
				model = docView.getUNOModel();
				factory = UnoRuntime.queryInterface(
		                XMultiServiceFactory.class, model);
				xTextDoc = UnoRuntime.queryInterface(
		                XTextDocument.class, model);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clean all model relative data and GUI input and 
	 *  unselect (force getting input again for Model "Load" again)
	 */
	public void clean() {
		// factory and model are not cleared. Only xTextDoc gates the Create button, so after
		// cleaning, the user must load again before creating contents.
		xTextDoc = null;
		
		// The input is detached before the sets are cleared, so the viewers do not keep showing
		// stale sections and masters.
		contentsCombo.setInput(null);
		contents.clear();
			
		projectsCombo.setInput(null);
		projects.clear();
		
		actionText.setText("");
		
		xTables.clear();
	}
	
	public void setFocus() {

	}

	public static DemoView getInstance() {
		return instance;
	}

}
