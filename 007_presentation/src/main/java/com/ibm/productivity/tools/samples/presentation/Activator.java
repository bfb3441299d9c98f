package com.ibm.productivity.tools.samples.presentation;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.productivity.tools.samples.presentation"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		// The shared instance is set on construction and cleared in stop, so getDefault returns
		// null outside the plug-in's active life.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Resolves the plug-in's root entry to a file path and appends the given relative path, so the
	 * argument should be relative to the plug-in root.
	 */
	public static String getResolvedPath(String file) {
		String resolvedPath = null;
		// If the bundle or its root entry is missing, or resolving fails, resolvedPath stays null
		// and the result begins with the text "null".
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle != null) {
			URL bundleURL = bundle.getEntry("/"); //$NON-NLS-1$
			if (bundleURL != null) {
				try {
					resolvedPath = FileLocator.resolve(bundleURL).getFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resolvedPath + file;
	}

}
