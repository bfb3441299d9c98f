package com.ibm.productivity.tools.samples.views;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator: holds the single shared instance and resolves paths inside this bundle for
 * the sample views and actions.
 */
public class Activator extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.productivity.tools.samples.views"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * Read once when the class loads; decides whether convertBundlePath emits backslash or
	 * leading-slash paths.
	 */
	public static final boolean isWindowsOS = System.getProperty("os.name") //$NON-NLS-1$
			.startsWith("Windows"); //$NON-NLS-1$

	/**
	 * The constructor
	 */
	public Activator() {
		// The framework creates one activator per bundle, so the last constructed instance becomes
		// the shared one.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so getDefault returns null once shutdown begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Appends file to the resolved bundle root. If the bundle or its root entry is missing, or
	 * resolving fails, resolvedPath stays null and string concatenation yields "null" followed by
	 * file, so callers get a string rather than null.
	 */
	public static String getResolvedPath(String file) {
		String resolvedPath = null;
		Bundle bundle = Platform.getBundle(PLUGIN_ID); 
		if (bundle != null) {
			URL bundleURL = bundle.getEntry("/"); //$NON-NLS-1$
			if (bundleURL != null) {
				try {
					URL fileURL = FileLocator.resolve(bundleURL);
					resolvedPath = fileURL.getFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// file is appended as given, so it should not start with a slash when the root URL path
		// already ends with one.
		resolvedPath += file;
		return resolvedPath;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative
	 * path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Bundle-relative path to an OS path, e.g. resolved "/C:/plugin/res/a.png" becomes
	 * "C:\plugin\res\a.png" on Windows.
	 */
	public static String getOSPath(String path) {
		return convertBundlePath(getResolvedPath(path));
	}
	
	/**
	 * look up a bundle relative location, convert it to absolute file path.
	 * path contains bundle relative path UNIX like file path. format of path
	 * should be expressed as /folder1/folder2/filename.
	 * 
	 * @param filePath
	 *            path to convert
	 * 
	 * @return OS path of the path.
	 */
	private static String convertBundlePath(String filePath) {
		// Trims the leading slash that resolved file URLs carry, e.g. "/C:/x" to "C:/x", so a
		// Windows drive letter comes first.
		if (filePath.length() > 0 && filePath.startsWith("/")) {
			// trim the beginning slash
			filePath = filePath.substring(1);
		}
		// On other systems the slash trimmed above is put back, so the result is again an absolute
		// path.
		if (isWindowsOS) {
			// convert file separator to back slash
			filePath = filePath.replace('/', '\\');
		} else {
			// add extra front slash
			filePath = "/" + filePath;
		}

		return filePath;
	}
}
