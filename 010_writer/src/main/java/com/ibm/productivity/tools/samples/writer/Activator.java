package com.ibm.productivity.tools.samples.writer;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.productivity.tools.samples.writer"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		// The platform makes the one instance; getDefault gives null before that and after stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault gives null while the plug-in stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the URL of a file inside the plug-in, resolved to where it lies on disk.
	 *
	 * @param path the file's path in the plug-in, e.g. "/resource/sample.odt"
	 */
	public static URL getResolvedURL(String path) throws IOException {
		// getEntry gives null for a path the plug-in lacks. resolve turns the bundle's URL into a
		// file: or jar: URL.
		return FileLocator.resolve(Platform.getBundle(PLUGIN_ID).getEntry(path));
	}
}
