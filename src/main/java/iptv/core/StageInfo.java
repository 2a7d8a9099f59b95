package iptv.core;

/**
 * Plain holder for one stage's display and cost data. Setters apply no validation or offset.
 */
public class StageInfo
{
  private String title;
  private int level;
  private int maxLevel;
  private String note;
  private String icon;
  private int cost;
  private int values; 
  private int count; 
  private int row; 
  private int rankValue; 

  public int getCost()
  {
    return this.cost;
  }

  public void setRow(int i)
  {
    row = i;
  }

  public void setTitle(String s)
  {
    title = s;
  }

  public int getLevel()
  {
    return this.level;
  }

  public void setCost(int i)
  {
    cost = i;
  }

  public void setIcon(String s)
  {
    icon = s;
  }

  public int getMaxLevel()
  {
    return this.maxLevel;
  }

  public void setLevel(int i)
  {
    level = i;
  }

  public void setNote(String s)
  {
    note = s;
  }

  public int getRankValue()
  {
    return this.rankValue;
  }

  public void setMaxLevel(int i)
  {
    maxLevel = i;
  }

  public int getCount()
  {
    return this.count;
  }

  public void setRankValue(int rankValue)
  {
    this.rankValue = rankValue;
  }

  /**
   * Returns the values field, which is set through setValue.
   */
  public int getValue()
  {
    return values;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public void setValue(int values)
  {
    this.values = values;
  }
}
