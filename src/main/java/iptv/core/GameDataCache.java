/*
 * Keeps four static tables, each replaced whole by a load method that builds a new XmlTableLoader
 * and emptied by a matching clear method; clearAll runs all four clears. A load that throws prints
 * the stack trace and returns false without assigning, so the table loaded before stays in place.
 */
package iptv.core;

import iptv.debug.DebugLog;

import java.util.Vector;

/**
 * Holds the game data tables loaded from XML.
 */
public class GameDataCache {

	/**
	 * Each list is null until its load succeeds and null again after its clear, so readers have to
	 * check for null.
	 */
	public static Vector treasureList;
	public static Vector soldierList;
	public static Vector roleList;
	public static Vector missionList;
	
	
	public static boolean loadTreasures() {
		try{

			// Any Exception from the loader, including a NumberFormatException from a bad number
			// in the asset, lands in the catch below and turns into a false return.
			treasureList = new XmlTableLoader().loadTreasures();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	 }

	/**
	 * The Vector is emptied before the reference is dropped, so any caller still holding the old
	 * Vector also sees it empty.
	 */
	public static void clearTreasures() {
		if(treasureList != null) {
			treasureList.removeAllElements();
			treasureList = null;
		}
	 }
	
    public static boolean loadSoldiers() {
        try {
            soldierList = new XmlTableLoader().loadSoldiers();

             return true;
        } catch (Exception e) {
        	DebugLog.logMessage("FUCK---------------------------------------------------------------------------");
            e.printStackTrace();
            DebugLog.logMessage("FUCK---------------------------------------------------------------------------");
        }
        return false;
    }
    
	public static void clearSoldiers() {
		if(soldierList!=null){
			soldierList.removeAllElements();
			soldierList = null;
		 }
	}

    public static boolean loadRoles() {
        try {
            roleList = new XmlTableLoader().loadRoleAttributes();

             return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
	public static void clearRoles() {
		if(roleList!=null){
			roleList.removeAllElements();
			roleList = null;
		 }
	}


	public static boolean loadMissions() {
		try {
			missionList = new XmlTableLoader().loadMissions();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void clearMissions() {
		if(missionList!=null){
			missionList.removeAllElements();
			missionList = null;
		}
	}
	/**
	 * Each clear checks for null first, so clearAll works whether or not the tables were ever
	 * loaded.
	 */
	public static void clearAll(){
		clearRoles();
		clearTreasures();
		clearMissions();
		clearSoldiers();
	}
}
