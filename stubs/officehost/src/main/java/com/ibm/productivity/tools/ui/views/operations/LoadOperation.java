package com.ibm.productivity.tools.ui.views.operations;

import com.ibm.productivity.tools.core.Office;
import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;


/** STAND-IN (office host): loads a file into the view. */
public class LoadOperation extends Operation
{
  private final String path;
  private final boolean readOnly;
  private Object model;

  LoadOperation(String path, boolean readOnly)
  {
    this.path = path;
    this.readOnly = readOnly;
  }

  public Object getUNOModel()
  {
    return model;
  }

  public void execute(DefaultRichDocumentView view)
  {
    try
    {
      model = Office.load(Office.url(path), readOnly);
      view.setDocument(model, path);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
