package com.ibm.productivity.tools.ui.views.operations;

import com.ibm.productivity.tools.core.Office;
import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentType;

/** STAND-IN (office host): puts a new document of a kind into the view. */
public class NewOperation extends Operation
{
  private static int untitled;
  private final RichDocumentType type;
  private Object model;

  NewOperation(RichDocumentType type)
  {
    this.type = type;
  }

  public Object getUNOModel()
  {
    return model;
  }

  public void execute(DefaultRichDocumentView view)
  {
    try
    {
      model = Office.load(type.getFactoryURL(), false);
      view.setDocument(model, type + " " + (++untitled));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
