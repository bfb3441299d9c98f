package com.ibm.productivity.tools.samples.C2A;

import com.ibm.rcp.jface.launcher.SwitcherService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.productivity.tools.samples.C2A"; //$NON-NLS-1$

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
	 * Returns the host's switcher service, which shows views.
	 */
	public SwitcherService getSwitcherService() {
		// A bundle has a context only while it is started, so call this only then.
		BundleContext context = getBundle().getBundleContext();
		ServiceReference<SwitcherService> ref = context.getServiceReference(SwitcherService.class);
		// Null when no switcher service is registered.
		return ref == null ? null : context.getService(ref);
	}
}
