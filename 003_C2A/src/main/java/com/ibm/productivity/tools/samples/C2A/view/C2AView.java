/*
 * Rich document view that loads an ODT document shipped inside the C2A bundle once its controls
 * are created. The file path comes from resolving the bundle's root entry to a local location and
 * appending the relative resource name.
 */
package com.ibm.productivity.tools.samples.C2A.view;

import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;

public class C2AView extends DefaultRichDocumentView
{

	public C2AView() {}

	/**
	 * @see com.ibm.productivity.tools.ui.views.DefaultRichDocumentView#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		// Runs first so the inherited part control exists before the load operation is executed.
		super.createPartControl(parent); 

		// open an odt file
		String fileName =  getResolvedPath("resource/c2asamples.odt");
		executeOperation(OperationFactory.createLoadOperation(fileName, false));
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus()
	{

	}

	private String getResolvedPath(String file)
	{
		String resolvedPath = null;
		Bundle bundle = Platform.getBundle("com.ibm.productivity.tools.samples.C2A");
		if (bundle != null)
		{
			URL bundleURL = bundle.getEntry("/");
			if (bundleURL != null)
			{
				try
				{
					// getFile keeps only the path part of the resolved URL, which file is then
					// appended to.
					resolvedPath = FileLocator.resolve(bundleURL).getFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// If the bundle or its root entry is not found, or resolving throws, resolvedPath stays
		// null and the result is the text null followed by file.
		return resolvedPath + file;
	}
}
