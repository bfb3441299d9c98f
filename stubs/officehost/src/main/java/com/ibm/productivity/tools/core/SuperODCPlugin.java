package com.ibm.productivity.tools.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * STAND-IN for the office host's plug-in: its preferences, and the office that holds the
 * documents of the rich document views, ended with the bundle.
 */
public class SuperODCPlugin extends AbstractUIPlugin
{
  private static SuperODCPlugin instance;

  public SuperODCPlugin()
  {
    instance = this;
  }

  public static SuperODCPlugin getInstance()
  {
    return instance;
  }

  public void stop(BundleContext context) throws Exception
  {
    Office.shutDown();
    super.stop(context);
  }
}
