/*
 * Task tracks a repeatable goal whose target climbs in steps of requiredCount until progress
 * reaches countLimit, when it is marked finished. Only id, target, progress and the finished flag
 * are saved. parse rebuilds the remaining fields from the template in GameDataCache.missionList.
 * Progress is added with addProgress, addOneProgress or addProgressCapped, and updateState then
 * decides whether to raise the target or finish.
 */
package iptv.core;

import iptv.debug.DebugLog;

public class Task {
    private int id;
    private String name;
    private int type;
    private int level;
    private int requiredCount;
    private int targetCount;
    private int countLimit;
    private int rewardType;
    private int rewardCount;
    private String rewardDescription;
    private int capAchieved;
    private int progress;
    private int jumpTarget;
    /**
     * Zero means open; any other byte means finished. Only updateState and parse set it after
     * construction.
     */
    private byte finished;

    public Task() {
        super();
        setProgress( 0 );
        finished = (byte) 0;
    }

    public int getId() {
        return id;
    }

    /**
     * Four fields in the order parse reads them: id, target count, progress, finished flag.
     */
    public String serialize( char separator ) {
        String sep = String.valueOf( separator );
        StringBuilder builder = new StringBuilder( String.valueOf( getId() ) );
        builder.append( sep ).append( getTargetCount() );
        builder.append( sep ).append( getProgress() );
        builder.append( sep ).append( finished );
        return builder.toString();
    }

    public void setId( int id ) {
        this.id = id;
    }

    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Returns false unless the delimiter regex splits the data into exactly four fields. The
     * mission list is loaded first if it is still null.
     */
    public boolean parse( String data, String delimiter ) {
        boolean parsed = false;
        String[] parts = data.split( delimiter );
        if ( parts.length == 4 ) {
            if ( GameDataCache.missionList == null ) {
                GameDataCache.loadMissions();
            }
            setId( Integer.parseInt( parts[0] ) );
            // At this point countLimit still holds its default, so getCountLimit is negative and
            // the saved target is not clamped. The limit is copied from the template afterwards.
            setTargetCount( Integer.parseInt( parts[1] ) );
            setProgress( Integer.parseInt( parts[2] ) );
            finished = Byte.parseByte( parts[3] );
            // The template is read at position equal to the id, with no minus one.
            Task template = (Task) GameDataCache.missionList.elementAt( getId() );
            setName( template.getName() );
            setType( template.getType() );
            setLevel( template.getLevel() );
            setRequiredCount( template.getRequiredCount() );
            setCountLimit( template.getCountLimit() );
            setRewardType( template.getRewardType() );
            setRewardCount( template.getRewardCount() );
            setRewardDescription( template.getRewardDescription() );
            setCapAchieved( template.getCapAchieved() );
            setJumpTarget( template.getJumpTarget() );
            parsed = true;
        }
        return parsed;
    }

    public String getName() {
        return name;
    }

    public void setType( int type ) {
        this.type = type;
    }

    public void setRewardDescription( String rewardDescription ) {
        this.rewardDescription = rewardDescription;
    }

    public int getType() {
        return type;
    }

    public void setLevel( int level ) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    // 数值以 +5554 的偏移量保存
    public void setRequiredCount( int value ) {
        requiredCount = value + 5554;
    }

    public int getRequiredCount() {
        return requiredCount - 5554;
    }

    /**
     * A positive limit caps the target: with limit 30, setting 35 stores 30 through a second call
     * that does not clamp again. A limit of zero or less means no cap.
     */
    public void setTargetCount( int value ) {
        targetCount = value + 5554;
        if ( getCountLimit() > 0 && getTargetCount() > getCountLimit() ) {
            setTargetCount( getCountLimit() );
        }
    }

    public int getTargetCount() {
        return targetCount - 5554;
    }

    public void setCountLimit( int value ) {
        countLimit = value + 5554;
    }

    public int getCountLimit() {
        return countLimit - 5554;
    }

    public void setRewardType( int rewardType ) {
        this.rewardType = rewardType;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardCount( int value ) {
        rewardCount = value + 5554;
    }

    public int getRewardCount() {
        return rewardCount - 5554;
    }

    public String getRewardDescription() {
        return rewardDescription;
    }

    public void setCapAchieved( int capAchieved ) {
        this.capAchieved = capAchieved;
    }

    public int getCapAchieved() {
        return capAchieved;
    }

    public void addProgress( int amount ) {
        progress += amount;
    }

    public int getProgress() {
        return progress - 5554;
    }

    public void setProgress( int value ) {
        progress = value + 5554;
    }

    public void setJumpTarget( int value ) {
        jumpTarget = value + 5554;
    }

    public int getJumpTarget() {
        return jumpTarget - 5554;
    }

    /**
     * Clamps only when the limit is positive; otherwise progress can grow without bound.
     */
    public void addProgressCapped( int amount ) {
        addProgress( amount );
        if ( getProgress() > getCountLimit() && getCountLimit() > 0 ) {
            setProgress( getCountLimit() );
        }
    }

    public void printInfo() {
        DebugLog.logMessage( "ID = " + getId() );
        DebugLog.logMessage( "任务名称 = " + getName() );
        DebugLog.logMessage( "任务类型 = " + getType() );
        DebugLog.logMessage( "任务级别 = " + getLevel() );
        DebugLog.logMessage( "所需数量 = " + getRequiredCount() );
        DebugLog.logMessage( "目标数量 = " + getTargetCount() );
        DebugLog.logMessage( "数量上限 = " + getCountLimit() );
        DebugLog.logMessage( "奖励类型 = " + getRewardType() );
        DebugLog.logMessage( "奖励数量 = " + getRewardCount() );
        DebugLog.logMessage( "奖励描述 = " + getRewardDescription() );
        DebugLog.logMessage( "上限成就 = " + getCapAchieved() );
        DebugLog.logMessage( "跳转 = " + getJumpTarget() );
    }

    /**
     * Does nothing once finished. With limit 30, step 10, target 10: progress 12 raises the target
     * to 20. Progress 30 marks the task finished instead. The target rises by at most one step per
     * call, even if progress is several steps ahead.
     */
    public void updateState() {
        if ( !isFinished() ) {
            if ( getCountLimit() > 0 && getProgress() >= getCountLimit() ) {
                finished = (byte) 1;
            } else {
                if ( getProgress() >= getTargetCount() ) {
                    setTargetCount( getTargetCount() + getRequiredCount() );
                }
            }
        }
    }

    public boolean isTargetReached() {
        return getProgress() >= getTargetCount();
    }

    public boolean isFinished() {
        return finished != (byte) 0;
    }

    /**
     * Same clamping as addProgressCapped with an amount of one.
     */
    public void addOneProgress() {
        addProgress( 1 );
        if ( getProgress() > getCountLimit() && getCountLimit() > 0 ) {
            setProgress( getCountLimit() );
        }
    }

    /**
     * True only for an open task still below its target whose jump target is not -10001.
     */
    public boolean canJump() {
        return !isFinished() && !isTargetReached() && getJumpTarget() != -10001;
    }
}
