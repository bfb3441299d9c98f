package com.ibm.productivity.tools.ui.views;

/** STAND-IN (office host): something that happened to a rich document view's document. */
public class RichDocumentViewEvent
{
  /** The document is being closed. */
  public static final int CLOSING = 4;

  private final int type;
  private final RichDocumentView source;

  public RichDocumentViewEvent(int type, RichDocumentView source)
  {
    this.type = type;
    this.source = source;
  }

  public int getType()
  {
    return type;
  }

  public RichDocumentView getSource()
  {
    return source;
  }
}
