package com.ibm.productivity.tools.ui.views;

/** STAND-IN (office host): the kinds of rich document, with the office's factory URL of each. */
public class RichDocumentType
{
  public static final RichDocumentType DOCUMENT_TYPE = new RichDocumentType("Document", "swriter");
  public static final RichDocumentType SPREADSHEET_TYPE = new RichDocumentType("Spreadsheet", "scalc");
  public static final RichDocumentType PRESENTATION_TYPE = new RichDocumentType("Presentation", "simpress");

  private final String name, factory;

  private RichDocumentType(String name, String factory)
  {
    this.name = name;
    this.factory = factory;
  }

  /** The URL that makes a new document of this kind. */
  public String getFactoryURL()
  {
    return "private:factory/" + factory;
  }

  public String toString()
  {
    return name;
  }
}
