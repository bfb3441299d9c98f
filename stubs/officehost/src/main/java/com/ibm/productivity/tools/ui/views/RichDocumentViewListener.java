package com.ibm.productivity.tools.ui.views;

/**
 * STAND-IN (office host): hears the events of every rich document view; bundles contribute
 * listeners to the extension point com.ibm.productivity.tools.officehost.richDocumentViewListeners
 * (element listener, attribute class).
 */
public interface RichDocumentViewListener
{
  void handleEvent(RichDocumentViewEvent event);
}
