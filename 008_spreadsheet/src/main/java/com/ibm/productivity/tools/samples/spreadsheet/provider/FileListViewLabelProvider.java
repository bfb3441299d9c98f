package com.ibm.productivity.tools.samples.spreadsheet.provider;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows each demo spreadsheet of the files list by its name.
 */
public class FileListViewLabelProvider extends LabelProvider {

	public String getText(Object element) {
		// Elements are the name strings of FileListViewContentProvider.
		return element.toString();
	}
}
