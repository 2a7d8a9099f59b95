/*
 * Pairs an int value, read and set through accessors, with a public reference to the Item that
 * owns it.
 */
package iptv.role;

import iptv.core.Item;

public class ValueHolder
{
  private int value;
  public Item owner;

  public ValueHolder(int value, Item owner)
  {
    this.value = value;
    this.owner = owner;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int v) {
    value = v;
  }
}
