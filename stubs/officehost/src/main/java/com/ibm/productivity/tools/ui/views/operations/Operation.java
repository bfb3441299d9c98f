package com.ibm.productivity.tools.ui.views.operations;

import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;

/** STAND-IN (office host): something done to a rich document view's document. */
public abstract class Operation
{
  /** Does it; a failure is reported and leaves the view as it was. */
  public abstract void execute(DefaultRichDocumentView view);
}
