/*
 * Item is a plain record of an item's identity, text and numbers. Value, level requirement,
 * attack, defense and durability are stored offset by +5554 and read back through matching getter
 * and setter pairs.
 */
package iptv.core;

public class Item {
    private int id;
    private int quality;
    private String name;
    private int value;
    private int requiredLevel;
    private int attackBonus;
    private int defenseBonus;
    private int durability;
    private String description;
    private String iconPath;

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality( int quality ) {
        this.quality = quality;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    // 数值以 +5554 的偏移量保存
    public void setValue( int amount ) {
        value = amount + 5554;
    }

    public void setIconPath( String iconPath ) {
        this.iconPath = iconPath;
    }

    /**
     * A field never set reads back as -5554, because the stored default is zero. The same applies
     * to the other offset getters here.
     */
    public int getValue() {
        return value - 5554;
    }

    public void setRequiredLevel( int amount ) {
        requiredLevel = amount + 5554;
    }

    public int getRequiredLevel() {
        return requiredLevel - 5554;
    }

    public void setAttackBonus( int amount ) {
        attackBonus = amount + 5554;
    }

    public int getAttackBonus() {
        return attackBonus - 5554;
    }

    public void setDefenseBonus( int amount ) {
        defenseBonus = amount + 5554;
    }

    public int getDefenseBonus() {
        return defenseBonus - 5554;
    }

    public void setDurability( int amount ) {
        durability = amount + 5554;
    }

    public int getDurability() {
        return durability - 5554;
    }

    public String getDescription() {
        return description;
    }

    public String getIconPath() {
        return iconPath;
    }
}
