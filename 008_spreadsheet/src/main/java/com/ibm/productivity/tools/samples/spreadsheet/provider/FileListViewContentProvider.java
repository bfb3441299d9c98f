package com.ibm.productivity.tools.samples.spreadsheet.provider;

import com.ibm.productivity.tools.samples.spreadsheet.util.SpreadsheetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The demo spreadsheets of the files list: the names, without extension, of the .ods files in
 * the plug-in's resource folder, as SpreadsheetUtil.getDocumentURL takes them back.
 */
public class FileListViewContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		// list gives null for a missing or unreadable folder, and the result is then empty.
		String[] files = new File(SpreadsheetUtil.getResolvedPath("resource")).list();
		List names = new ArrayList();
		if (files != null) {
			// String order, so upper-case names come before lower-case ones.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				// Case counts, so ".ODS" files are left out. The four chars of ".ods" are cut:
				// "budget.ods" gives "budget".
				if (files[i].endsWith(".ods"))
					names.add(files[i].substring(0, files[i].length() - 4));
			}
		}
		return names.toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
