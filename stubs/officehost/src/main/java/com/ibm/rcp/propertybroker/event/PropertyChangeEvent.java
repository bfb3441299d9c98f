package com.ibm.rcp.propertybroker.event;

/**
 * STAND-IN (office host): the property broker's event that a handler gets as the trigger of its
 * ExecutionEvent when the user acts on a recognised term; its property value is the term.
 */
public class PropertyChangeEvent
{
  private final Value value;

  public PropertyChangeEvent(Object value)
  {
    this.value = new Value(value);
  }

  public Value getPropertyValue()
  {
    return value;
  }

  /** The value the property changed to. */
  public static class Value
  {
    private final Object value;

    Value(Object value)
    {
      this.value = value;
    }

    public Object getValue()
    {
      return value;
    }
  }
}
