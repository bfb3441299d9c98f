package com.ibm.productivity.tools.ui.views.operations;

import com.ibm.productivity.tools.ui.views.RichDocumentView;

/** STAND-IN (office host): told before and after a view runs an operation. */
public interface OperationListener
{
  void beforeExecute(Operation operation, RichDocumentView view);

  void afterExecute(Operation operation, RichDocumentView view);
}
