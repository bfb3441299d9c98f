package com.ibm.rcp.autorecognizer.recognizer;

/** STAND-IN (office host): a term a recogniser found: where it starts, its length, its text. */
public class DetectResult
{
  public int start;
  public int offset;
  public String value;
}
