/*
 * Hero models a playable or enemy character: per-hero progress (level, star, peach, exp, bonus
 * points, two treasure slots) plus fixed base traits copied from a role template. Numeric progress
 * and base attributes are kept in fields offset by +5554, so each setter adds the offset and each
 * getter removes it. Combat figures are derived in layers: base attribute × star multiplier, then
 * level and peach growth, then bonus points, then treasure-table bonuses. serialize and parse form
 * a twelve-field round trip; parse also fills base traits from GameDataCache.roleList, so that
 * list must be loadable before a saved hero is restored.
 */
package iptv.core;

import app.battle2.MissionPanel;
import iptv.debug.DebugLog;

import java.text.SimpleDateFormat;

public class Hero {

    /**
     * Read by getRemainingTime as the end instant; shown as minutes and seconds until that moment.
     */
    private long startTime;
    private String name;
    private int id;
    private String resourceName;
    private int strength;
    private int bone;
    private int agility;
    private int cultivation;
    private int command;
    private int attackInterval;
    private int attackDistance;
    private int detectDistance;
    private int attackMode;
    private int race;
    private String catchphrase;
    private String title;
    private int enemySkillChance;
    private int level;
    private int star;
    private int peach;
    private int exp;
    private int bonusStrength;
    private int bonusBone;
    private int bonusAgility;
    private int bonusCultivation;
    private int bonusCommand;
    /**
     * Integer.MIN_VALUE marks an empty treasure slot; every treasure-summing method skips a slot
     * holding it.
     */
    private int treasure1;
    private int treasure2;

    /**
     * Progress and bonus fields are set through their setters so they hold the offset form of zero
     * (level 1). Base attributes are not set here, so until parse or the setters run, getStrength
     * and the like return -5554.
     */
    public Hero() {
        super();
        setLevel( 1 );
        setStar( 0 );
        setPeach( 0 );
        setExp( 0 );
        setBonusStrength( 0 );
        setBonusBone( 0 );
        setBonusAgility( 0 );
        setBonusCultivation( 0 );
        setBonusCommand( 0 );
        treasure1 = Integer.MIN_VALUE;
        treasure2 = Integer.MIN_VALUE;
    }

    // 数值属性以 +5554 的偏移量保存
    private int getStrength() {
        return strength - 5554;
    }

    private int getBone() {
        return bone - 5554;
    }

    private int getAgility() {
        return agility - 5554;
    }

    private int getCultivation() {
        return cultivation - 5554;
    }

    private int getCommand() {
        return command - 5554;
    }

    /**
     * Star 0 or any value outside 1 to 4 gives 10, so dividing by 10 afterwards leaves the base
     * unchanged. Star 4 gives 20, doubling it.
     */
    private int getStarMultiplier() {
        int multiplier = 10;
        switch ( getStar() ) {
            case 1:
                multiplier = 12;
                break;
            case 2:
                multiplier = 14;
                break;
            case 3:
                multiplier = 16;
                break;
            case 4:
                multiplier = 20;
                break;
            default:
                break;
        }
        return multiplier;
    }

    public int getAgilityTotal() {
        return getAgilityValue() + getPeach() + getAgilityValue() * getLevel() / 10;
    }

    /**
     * Compares raw slot values, so the empty-slot marker is matched like any other id.
     */
    public boolean hasTreasure( int treasure ) {
        return getTreasure1() == treasure || getTreasure2() == treasure;
    }

    public int getCultivationTotal() {
        return getCultivationValue() + getPeach() + getCultivationValue() * getLevel() / 10;
    }

    /**
     * The amount is made non-negative, then levels are taken while the stored exp covers the next
     * cost. For example, at level 1 with 0 exp, gaining 500: cost 200 leaves 300 at level 2, whose
     * cost 600 stops the loop. MissionPanel is told each new level in turn, so a multi-level gain
     * reports every step.
     */
    public void gainExperience( int amount ) {
        addExp( Math.abs( amount ) );
        while ( getExp() >= getExpNeeded() ) {
            addExp( -getExpNeeded() );
            addLevel( 1 );
            MissionPanel.updateUpgradeMission( getLevel() );
        }
    }

    /**
     * Level adds a tenth of the star-scaled value per level, and each peach adds one point. For
     * example, value 70, level 3, peach 5 gives 70 + 5 + 70*3/10 = 96.
     */
    public int getStrengthTotal() {
        return getStrengthValue() + getPeach() + getStrengthValue() * getLevel() / 10;
    }

    /**
     * Accepts any sign; a negative amount lowers the peach count.
     */
    public void gainPeach( int amount ) {
        addPeach( amount );
    }

    public int getCommandTotal() {
        return getCommandValue() + getPeach() + getCommandValue() * getLevel() / 10;
    }

    /**
     * Integer division truncates. Strength 50 at star 2 gives 50*14/10 = 70; strength 7 at star 1
     * gives 84/10 = 8.
     */
    public int getStrengthValue() {
        return getStrength() * getStarMultiplier() / 10;
    }

    public int getBoneValue() {
        return getBone() * getStarMultiplier() / 10;
    }

    public int getAgilityValue() {
        return getAgility() * getStarMultiplier() / 10;
    }

    public int getCultivationValue() {
        return getCultivation() * getStarMultiplier() / 10;
    }

    public int getCommandValue() {
        return getCommand() * getStarMultiplier() / 10;
    }

    public int getBoneFinal() {
        return getBoneTotal() + getBonusBone();
    }

    public int getAgilityFinal() {
        return getAgilityTotal() + getBonusAgility();
    }

    public int getCultivationFinal() {
        return getCultivationTotal() + getBonusCultivation();
    }

    /**
     * Adds the bonus points on top of the level-scaled total; treasures are not included at this
     * layer.
     */
    public int getStrengthFinal() {
        return getStrengthTotal() + getBonusStrength();
    }

    public int getCommandFinal() {
        return getCommandTotal() + getBonusCommand();
    }

    /**
     * Column 1 of the treasure table holds a treasure's strength bonus. Columns 2 to 5 are used
     * the same way for bone, agility, cultivation and command.
     */
    public int getStrengthWithTreasure() {
        // Each filled slot contributes its table value, and the bonus-inclusive total is added
        // last. With no treasures this equals getStrengthFinal.
        int total = 0;
        if ( getTreasure1() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure1(), 1 );
        }
        if ( getTreasure2() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure2(), 1 );
        }
        total += getStrengthFinal();
        return total;
    }

    public int getBoneWithTreasure() {
        int total = 0;
        if ( getTreasure1() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure1(), 2 );
        }
        if ( getTreasure2() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure2(), 2 );
        }
        total += getBoneFinal();
        return total;
    }

    public int getAgilityWithTreasure() {
        int total = 0;
        if ( getTreasure1() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure1(), 3 );
        }
        if ( getTreasure2() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure2(), 3 );
        }
        total += getAgilityFinal();
        return total;
    }

    public int getCultivationWithTreasure() {
        int total = 0;
        if ( getTreasure1() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure1(), 4 );
        }
        if ( getTreasure2() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure2(), 4 );
        }
        total += getCultivationFinal();
        return total;
    }

    public int getCommandWithTreasure() {
        int total = 0;
        if ( getTreasure1() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure1(), 5 );
        }
        if ( getTreasure2() != Integer.MIN_VALUE ) {
            total += GameProgress.getTreasureValue( getTreasure2(), 5 );
        }
        total += getCommandFinal();
        return total;
    }

    /**
     * Built from the bonus-inclusive total without treasures. A final strength of 100 gives 400.
     */
    public int getMaxHealth() {
        return getStrengthFinal() * 3 + 100;
    }

    public int getMaxMana() {
        return getBoneFinal() * 30 + 500;
    }

    public int getMoveSpeed() {
        return getCultivationFinal() * 3 + 200;
    }

    /**
     * Integer division by 3, capped at 60, so any final agility of 180 or more gives 60.
     */
    public int getAttackRange() {
        int range = getAgilityFinal() / 3;
        if ( range > 60 ) {
            range = 60;
        }
        return range;
    }

    // 防守强度=整体统率/4/5*5
    public int getDefense() {
        // The second division and multiplication round the quarter down to a multiple of 5.
        // Command 87 gives 87/4 = 21, then 21/5*5 = 20.
        return getCommandWithTreasure() / 4 / 5 * 5;
    }

    // 最小伤害=整体力量*3+100
    public int getMinDamage() {
        return getStrengthWithTreasure() * 3 + 100;
    }

    // 最大伤害=整体根骨*30+500
    public int getMaxDamage() {
        return getBoneWithTreasure() * 30 + 500;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes id, level, star, peach, exp, the five bonus values and both treasure slots, in the
     * order parse reads them back. Twelve fields, with base traits left out because parse restores
     * them from the template.
     */
    public String serialize( char separator ) {
        String sep = String.valueOf( separator );
        StringBuilder builder = new StringBuilder( String.valueOf( getId() ) );
        builder.append( sep ).append( getLevel() )
               .append( sep ).append( getStar() )
               .append( sep )
               .append( getPeach() );
        builder.append( sep ).append( getExp() )
               .append( sep ).append( getBonusStrength() )
               .append( sep )
               .append( getBonusBone() );
        builder.append( sep ).append( getBonusAgility() )
               .append( sep ).append( getBonusCultivation() )
               .append( sep ).append( getBonusCommand() )
               .append( sep ).append( getTreasure1() )
               .append( sep ).append( getTreasure2() );
        return builder.toString();
    }

    public void setId( int id ) {
        this.id = id;
    }

    public void setStartTime( long startTime ) {
        this.startTime = startTime;
    }

    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Returns false and changes nothing unless exactly twelve fields result. A non-numeric field
     * makes Integer.parseInt throw partway through, leaving earlier setters already applied.
     */
    public boolean parse( String data, String delimiter ) {
        boolean parsed = false;
        // String.split treats the delimiter as a regular expression and drops trailing empty
        // fields.
        String[] parts = data.split( delimiter );
        if ( parts.length == 12 ) {
            setId( Integer.parseInt( parts[0] ) );
            setLevel( Integer.parseInt( parts[1] ) );
            setStar( Integer.parseInt( parts[2] ) );
            setPeach( Integer.parseInt( parts[3] ) );
            setExp( Integer.parseInt( parts[4] ) );
            setBonusStrength( Integer.parseInt( parts[5] ) );
            setBonusBone( Integer.parseInt( parts[6] ) );
            setBonusAgility( Integer.parseInt( parts[7] ) );
            setBonusCultivation( Integer.parseInt( parts[8] ) );
            setBonusCommand( Integer.parseInt( parts[9] ) );
            setTreasure1( Integer.parseInt( parts[10] ) );
            setTreasure2( Integer.parseInt( parts[11] ) );
            // The role list is loaded on first need, so parse can run before any other code has
            // touched GameDataCache.
            if ( GameDataCache.roleList == null ) {
                GameDataCache.loadRoles();
            }
            // The template is looked up at position id - 1, so ids count from 1 here. The getters
            // used below return the template's values with the offset already removed, and the
            // setters re-add it.
            Hero template = (Hero) GameDataCache.roleList.elementAt( id - 1 );
            setName( template.getName() );
            setResourceName( template.getResourceName() );
            setCatchphrase( template.getCatchphrase() );
            setTitle( template.getTitle() );
            setEnemySkillChance( template.getEnemySkillChance() );
            setStrength( template.getStrength() );
            setBone( template.getBone() );
            setAgility( template.getAgility() );
            setCultivation( template.getCultivation() );
            setCommand( template.getCommand() );
            setAttackInterval( template.getAttackInterval() );
            setAttackDistance( template.getAttackDistance() );
            setDetectDistance( template.getDetectDistance() );
            setAttackMode( template.getAttackMode() );
            setRace( template.getRace() );
            parsed = true;
        }
        return parsed;
    }

    // 暴击率=整体道行*2+50
    public int getCritRate() {
        return getCultivationWithTreasure() * 2 + 50;
    }

    // 闪避率=整体机敏/3（上限60）
    public int getDodgeRate() {
        int rate = getAgilityWithTreasure() / 3;
        if ( rate > 60 ) {
            rate = 60;
        }
        return rate;
    }

    // 护甲强度=整体统率/4/5*5
    public int getArmor() {
        return getCommandWithTreasure() / 4 / 5 * 5;
    }

    // 当前升级需要的经验值=（本级*本级）*100+（本级*100）
    public int getExpNeeded() {
        // Level 1 needs 200, level 2 needs 600, level 3 needs 1200.
        return getLevel() * getLevel() * 100 + getLevel() * 100;
    }

    public void gainOnePeach() {
        addPeach( 1 );
    }

    /**
     * Each star level from 0 to 4 maps to its own colour constant; other values fall to the last
     * case.
     */
    public int getTitleColor() {
        int color;
        switch ( getStar() ) {
            case 0:
                color = 0xFFFFFFFF;
                break;
            case 1:
                color = 0xFF00FF00;
                break;
            case 2:
                color = 0xFF0000FF;
                break;
            case 3:
                color = 0x9932CD;
                break;
            case 4:
                color = 0xFFFFFF00;
                break;
            default:
                color = 0xFF000000;
                break;
        }
        return color;
    }

    public int getId() {
        return id;
    }

    public void setStrength( int value ) {
        strength = value + 5554;
    }

    public void setResourceName( String resourceName ) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setBone( int value ) {
        bone = value + 5554;
    }

    public void setCatchphrase( String catchphrase ) {
        this.catchphrase = catchphrase;
    }

    public int getBonusStrength() {
        return bonusStrength - 5554;
    }

    public void setAgility( int value ) {
        agility = value + 5554;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public int getBonusBone() {
        return bonusBone - 5554;
    }

    public void setCultivation( int value ) {
        cultivation = value + 5554;
    }

    public int getBonusAgility() {
        return bonusAgility - 5554;
    }

    public void setCommand( int value ) {
        command = value + 5554;
    }

    public int getBonusCultivation() {
        return bonusCultivation - 5554;
    }

    public void setBonusStrength( int value ) {
        bonusStrength = value + 5554;
    }

    public int getBonusCommand() {
        return bonusCommand - 5554;
    }

    public void setBonusBone( int value ) {
        bonusBone = value + 5554;
    }

    public int getAttackInterval() {
        return attackInterval;
    }

    public void setBonusAgility( int value ) {
        bonusAgility = value + 5554;
    }

    public int getAttackDistance() {
        return attackDistance;
    }

    public void setBonusCultivation( int value ) {
        bonusCultivation = value + 5554;
    }

    public int getDetectDistance() {
        return detectDistance;
    }

    public void setBonusCommand( int value ) {
        bonusCommand = value + 5554;
    }

    public int getAttackMode() {
        return attackMode;
    }

    public void setAttackInterval( int attackInterval ) {
        this.attackInterval = attackInterval;
    }

    public int getRace() {
        return race;
    }

    public void setAttackDistance( int attackDistance ) {
        this.attackDistance = attackDistance;
    }

    public int getLevel() {
        return level - 5554;
    }

    public void setDetectDistance( int detectDistance ) {
        this.detectDistance = detectDistance;
    }

    public int getStar() {
        return star - 5554;
    }

    public void setAttackMode( int attackMode ) {
        this.attackMode = attackMode;
    }

    public String getCatchphrase() {
        return catchphrase;
    }

    public void setRace( int race ) {
        this.race = race;
    }

    public String getTitle() {
        return title;
    }

    public void setLevel( int value ) {
        level = value + 5554;
    }

    public int getEnemySkillChance() {
        return enemySkillChance;
    }

    /**
     * Adding the raw amount to the offset field is correct because the offset cancels out in
     * getLevel. The same holds for addPeach and addExp.
     */
    public void addLevel( int amount ) {
        level += amount;
    }

    public int getPeach() {
        return peach - 5554;
    }

    public void setStar( int value ) {
        star = value + 5554;
    }

    public int getExp() {
        return exp - 5554;
    }

    public void setEnemySkillChance( int enemySkillChance ) {
        this.enemySkillChance = enemySkillChance;
    }

    public int getTreasure1() {
        return treasure1;
    }

    public void setPeach( int value ) {
        peach = value + 5554;
    }

    public int getTreasure2() {
        return treasure2;
    }

    public void addPeach( int amount ) {
        peach += amount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setExp( int value ) {
        exp = value + 5554;
    }

    /**
     * Uses the difference between startTime and now as a millisecond span, formatted by
     * SimpleDateFormat in minutes and seconds.
     */
    public String getRemainingTime() {
        long now = System.currentTimeMillis();
        // now / 500 changes every half second, so the separator alternates between a colon and a
        // space to make it blink.
        if ( ( now / 500L ) % 2L != 0L ) {
            return new SimpleDateFormat( "mm:ss" ).format( Long.valueOf( startTime - now ) );
        }
        return new SimpleDateFormat( "mm ss" ).format( Long.valueOf( startTime - now ) );
    }

    public void addExp( int amount ) {
        exp += amount;
    }

    /**
     * Logs the raw base attributes before star, level and bonus scaling, followed by progress and
     * treasure slots.
     */
    public void printInfo() {
        DebugLog.logMessage( "角色名 = " + getName() );
        DebugLog.logMessage( "ID = " + getId() );
        DebugLog.logMessage( "资源名称 = " + getResourceName() );
        DebugLog.logMessage( "力量 = " + getStrength() );
        DebugLog.logMessage( "根骨 = " + getBone() );
        DebugLog.logMessage( "机敏 = " + getAgility() );
        DebugLog.logMessage( "道行 = " + getCultivation() );
        DebugLog.logMessage( "统帅 = " + getCommand() );
        DebugLog.logMessage( "攻击间隔_秒_ = " + getAttackInterval() );
        DebugLog.logMessage( "攻击距离 = " + getAttackDistance() );
        DebugLog.logMessage( "侦测距离 = " + getDetectDistance() );
        DebugLog.logMessage( "攻击方式 = " + getAttackMode() );
        DebugLog.logMessage( "种族 = " + getRace() );
        DebugLog.logMessage( "口头禅 = " + getCatchphrase() );
        DebugLog.logMessage( "叫嚣 = " + getTitle() );
        DebugLog.logMessage( "敌人武将释放技能几率 = " + getEnemySkillChance() );
        DebugLog.logMessage( "等级= " + getLevel() );
        DebugLog.logMessage( "星阶= " + getStar() );
        DebugLog.logMessage( "蟠桃= " + getPeach() );
        DebugLog.logMessage( "当前经验= " + getExp() );
        DebugLog.logMessage( "加成力量= " + getBonusStrength() );
        DebugLog.logMessage( "加成根骨= " + getBonusBone() );
        DebugLog.logMessage( "加成机敏= " + getBonusAgility() );
        DebugLog.logMessage( "加成道行= " + getBonusCultivation() );
        DebugLog.logMessage( "加成统帅= " + getBonusCommand() );
        DebugLog.logMessage( "法宝1= " + getTreasure1() );
        DebugLog.logMessage( "法宝2= " + getTreasure2() );
    }

    public void setTreasure1( int value ) {
        treasure1 = value;
    }

    public int getBoneTotal() {
        return getBoneValue() + getPeach() + getBoneValue() * getLevel() / 10;
    }

    public void setTreasure2( int value ) {
        treasure2 = value;
    }
}
