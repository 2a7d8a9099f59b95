/*
 * Holds the attributes of one entry (title, note, icon, level and its cap, cost, value, count, row
 * and rank value) behind plain setters and getters. No member derives one value from another.
 */
package iptv.core;

public class StageInfo
{
  /**
   * Fields stay null or 0 until a setter runs. No setter checks its argument, so level can exceed
   * maxLevel.
   */
  private String title;
  private int level;
  private int maxLevel;
  private String note;
  private String icon;
  private int cost;
  private int value; 
  private int count; 
  private int row; 
  private int rankValue; 

  public int getCost()
  {
    return this.cost;
  }

  public void setRow(int row)
  {
    this.row = row;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public int getLevel()
  {
    return this.level;
  }

  public void setCost(int cost)
  {
    this.cost = cost;
  }

  public void setIcon(String icon)
  {
    this.icon = icon;
  }

  public int getMaxLevel()
  {
    return this.maxLevel;
  }

  public void setLevel(int level)
  {
    this.level = level;
  }

  public void setNote(String note)
  {
    this.note = note;
  }

  public int getRankValue()
  {
    return this.rankValue;
  }

  public void setMaxLevel(int maxLevel)
  {
    this.maxLevel = maxLevel;
  }

  public int getCount()
  {
    return this.count;
  }

  public void setRankValue(int rankValue)
  {
    this.rankValue = rankValue;
  }

  public int getValue()
  {
    return value;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public void setValue(int value)
  {
    this.value = value;
  }
}
