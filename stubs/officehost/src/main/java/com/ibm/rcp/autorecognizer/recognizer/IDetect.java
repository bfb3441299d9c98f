package com.ibm.rcp.autorecognizer.recognizer;

import java.util.List;

/**
 * STAND-IN (office host): a recogniser of terms in a document's text. Bundles contribute them
 * to the extension point com.ibm.productivity.tools.officehost.recognizers (element recognizer:
 * class, an IDetect, and handler, the org.eclipse.core.commands.IHandler that acts on a hit).
 */
public interface IDetect
{
  /** The DetectResults of the terms found in words. */
  List detect(String words);
}
