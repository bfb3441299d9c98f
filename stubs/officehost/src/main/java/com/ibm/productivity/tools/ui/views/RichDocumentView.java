package com.ibm.productivity.tools.ui.views;

import com.ibm.productivity.tools.ui.views.operations.Operation;
import com.ibm.productivity.tools.ui.views.operations.OperationListener;

/** STAND-IN (office host): a view that holds an office document. */
public interface RichDocumentView
{
  /** The document's live UNO model, or null while the view holds none. */
  Object getUNOModel();

  /** Runs the operation on the view's document, telling the listeners before and after. */
  void executeOperation(Operation operation);

  void addOperationListener(OperationListener listener);

  void removeOperationListener(OperationListener listener);
}
