/*
 * Reads XML assets into in-memory tables with a pull-style XmlReader: each loader opens one asset
 * and steps through events until the reader reports 1. Each event that is 2 with the name
 * "message" becomes one record, filled by reading its child texts in a fixed order with
 * nextContent. Values are taken by position, not by tag name, so the setter order in each loader
 * has to match the column order of its asset. loadStageLayout is static and returns a five-row
 * byte grid; the other four return Vectors of StageInfo, Hero, Item and Task objects that
 * GameDataCache stores.
 */
package iptv.core;

import iptv.debug.DebugLog;
import iptv.xml.XmlParseException;
import iptv.xml.XmlReader;
import iptv.io.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Loads the game data tables from the XML assets.
 */
public class XmlTableLoader{

	
    /**
     * Row i of the result holds the child values of the i-th "message" element, in file order, and
     * a row can have any length.
     */
    public static byte[][] loadStageLayout(int build, int stage){
        // File names are 1-based while both arguments are 0-based, so build 0 and stage 2 give
        // "xml/1_3.xml".
        String path = "xml/"+(build+1)+"_"+(stage+1)+".xml";
        // Only five rows are possible; a sixth "message" element makes rows[rowCount] run past the
        // end, and the catch below ends the parse, keeping the rows read so far.
        Vector rows[] = new Vector[5];

        for(int i = 0; i < rows.length; i++){
            rows[i] = new Vector();
        }

        XmlReader parser=new XmlReader();
        // Starting at 0 means that if opening the asset fails, the loop below is still entered;
        // any exception the reader throws there ends it through the catch.
        int eventType = 0;
        InputStream in = null;

        try {
            in = ResourceLoader.openAsset(path);
            parser.setInput(in, null);

            eventType = parser.getEventType();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Counts "message" elements seen so far, which is also the index of the row being filled.
        byte rowCount = 0;

        while(eventType!= 1){
            try {
                if(eventType==2
                &&parser.getName().equals("message")){
                    // Children are read while nextContent returns 2, so a row ends at the first
                    // event that is not 2. Each text goes through Integer.valueOf, so a
                    // non-numeric cell throws and ends the whole parse, keeping the values already
                    // added, even those of the partly read row.
                    while (parser.nextContent() == 2){
                        rows[rowCount].addElement(Integer.valueOf(parser.getText()));

                    }
                    // The bound that matters is the array size of five.
                    rowCount++;
                }
                // The scan moves on from wherever the inner loop stopped, so the next "message" is
                // found by the outer check.
                eventType = parser.next();

            } catch (Exception e) {
                DebugLog.logException(e);
                e.printStackTrace();
                break;
            }
        }
        // The asset stream is closed once the table is read.
        try {
            if (in != null) in.close();
        } catch (IOException e) {
        }

        // Rows with no "message" in the file stay empty arrays rather than null, so callers can
        // always read layout[i].length.
        byte[][] layout = new byte[rows.length][];
        // Index 0 keeps the default 0 and 1 to 5 map to themselves, so the table only limits the
        // range: a cell of 3 becomes byte 3.
        byte[] cellValues = new byte[6];

        cellValues[1] = 1;
        cellValues[2] = 2;
        cellValues[3] = 3;
        cellValues[4] = 4;
        cellValues[5] = 5;

        for(int i = 0; i < rows.length; i++){
            layout[i] = new byte[rows[i].size()];
            for(int j = 0; j < layout[i].length; j++){
                // A value above 5, or one below 0, indexes outside cellValues and throws, since
                // this loop has no catch.
                layout[i][j] = cellValues[((Integer)rows[i].elementAt(j)).byteValue()];
            }

            // Each row Vector is emptied and dropped once copied, since only the byte grid is
            // returned.
            rows[i].removeAllElements();
            rows[i] = null;
        }

        DebugLog.logMessage("[--xml读表--]关卡阵图表["+path+"]读取完毕!");
        return layout;
     }


   /**
    * 兵种属性表向量形式.
    */
    public Vector loadSoldiers()throws XmlParseException{
        // Each "message" yields one StageInfo from ten child values in a fixed order, followed by
        // an eleventh nextContent whose text is not used.
        Vector soldierList = new Vector();
        XmlReader xmlReader = new XmlReader();
        int eventType;
        StageInfo soldierStats;
        InputStream in = null;
            // If the asset cannot be opened, the IOException is only printed and parsing goes on
            // with a reader that has no input.
            try {
                in = ResourceLoader.openAsset("xml/soldierdata.xml");
                xmlReader.setInput(in, null);

            } catch (IOException e1) {
               e1.printStackTrace();
            }
            eventType = xmlReader.getEventType();

            while (eventType != 1) {
                try {
                    // A new StageInfo is made on every event, but only one filled from a "message"
                    // element is added to the list.
                    soldierStats= new StageInfo();
                    if(eventType == 2
                    && xmlReader.getName().equals("message")){
                        xmlReader.nextContent();
                        soldierStats.setTitle(xmlReader.getText());

                        xmlReader.nextContent();
                        // Integer.parseInt throws NumberFormatException, which the IOException
                        // catch below does not handle, so a bad number leaves the method and
                        // GameDataCache.loadSoldiers returns false.
                        soldierStats.setRow(Integer.parseInt(xmlReader.getText()));

                        xmlReader.nextContent();
                        soldierStats.setIcon(xmlReader.getText());

                        xmlReader.nextContent();
                        soldierStats.setCost(Integer.parseInt(xmlReader.getText()));

                        xmlReader.nextContent();
                        soldierStats.setLevel(Integer.parseInt(xmlReader.getText()));

                        xmlReader.nextContent();
                        soldierStats.setMaxLevel(Integer.parseInt(xmlReader.getText()));

                        xmlReader.nextContent();
                        soldierStats.setRankValue(Integer.parseInt(xmlReader.getText()));

                        xmlReader.nextContent();
                        soldierStats.setCount(Integer.parseInt(xmlReader.getText()));
                        
                        xmlReader.nextContent();
                        soldierStats.setValue(Integer.parseInt(xmlReader.getText()));
                                               
                        xmlReader.nextContent();
                        soldierStats.setNote(xmlReader.getText());

                        // This read moves past the record's last child; its text is discarded.
                        xmlReader.nextContent();
                                              
                        soldierList.addElement(soldierStats);
                    }
                    eventType = xmlReader.next();

                } catch (IOException e) {
                   e.printStackTrace();
                    break;
                }
            }
            // The asset stream is closed once the table is read.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
           
            DebugLog.logMessage("[--xml读表--][兵种属性表]读取完毕!");
            return soldierList;
        }	
        
     
  /**
  * 角色属性表向量形式.
  */
    public Vector loadRoleAttributes()throws XmlParseException,IOException{
         
        // Unlike the other loaders, opening the asset is not wrapped in a catch here, so an
        // IOException from openAsset or setInput leaves the method and GameDataCache.loadRoles
        // returns false.
        Vector roleList = new Vector();
        XmlReader xmlReader = new XmlReader();
        int eventType;
        
        InputStream in = ResourceLoader.openAsset("xml/bossdata.xml");
        xmlReader.setInput(in, null);

             
        eventType = xmlReader.getEventType();
        while (eventType != 1) {
            try {

                // A Hero is created on every event, but only one filled from a "message" element
                // is added.
                Hero heroStats = new Hero();
                if(eventType == 2
                && xmlReader.getName().equals("message")){
                    // Sixteen values are read per "message" in this order, and a seventeenth
                    // nextContent at the end is read and discarded.
                    xmlReader.nextContent();
                    heroStats.setName(xmlReader.getText());

                    xmlReader.nextContent();
                    // A non-numeric id or stat throws NumberFormatException, which the IOException
                    // catch does not handle, so it leaves the method.
                    heroStats.setId(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setResourceName(xmlReader.getText());

                    xmlReader.nextContent();
                    heroStats.setStrength(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setBone(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setAgility(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setCultivation(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setCommand(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setAttackInterval(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setAttackDistance(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setDetectDistance(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setAttackMode(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setRace(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setCatchphrase(xmlReader.getText());

                    xmlReader.nextContent();
                    heroStats.setEnemySkillChance(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    heroStats.setTitle(xmlReader.getText());

                    xmlReader.nextContent();
                  
                    roleList.addElement(heroStats);
                }
                eventType = xmlReader.next();

            } catch (IOException e) {
              System.err.println(e);
              e.printStackTrace();
              in.close();
              return roleList;
           }
        }
        // The asset stream is closed once the table is read.
        in.close();
               
        DebugLog.logMessage("[--xml读表--][角色属性表]读取完毕!");	
        return roleList;       
    } 
      
   /**
  * 法宝表向量形式.
  */
    public Vector loadTreasures()throws XmlParseException{
         
        // Each "message" yields one Item from ten child values in the order below, followed by one
        // more nextContent whose text is unused.
        Vector treasureList = new Vector();
        XmlReader xmlReader = new XmlReader();
        int eventType;
        InputStream in = null;
        // A failed open is only logged, and parsing continues with the reader as it is.
        try {
            in = ResourceLoader.openAsset("xml/fabaodata.xml");
            xmlReader.setInput(in, null);
        } catch (IOException e1) {
        	DebugLog.logMessage("[--xml读表--]异常!");
        	DebugLog.logException(e1);
        }
            eventType = xmlReader.getEventType();

            while (eventType != 1) {
                try {

                Item treasureStats = new Item();
                if(eventType == 2
                && xmlReader.getName().equals("message")){
                    xmlReader.nextContent();
                    // A non-numeric value throws NumberFormatException past the IOException catch,
                    // so GameDataCache.loadTreasures returns false.
                    treasureStats.setId(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    treasureStats.setQuality(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    treasureStats.setName(xmlReader.getText());

                    xmlReader.nextContent();
                    treasureStats.setValue(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    treasureStats.setRequiredLevel(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    treasureStats.setAttackBonus(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    treasureStats.setDefenseBonus(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    treasureStats.setDurability(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    treasureStats.setDescription(xmlReader.getText());

                    xmlReader.nextContent();
                    treasureStats.setIconPath(xmlReader.getText());

                    xmlReader.nextContent();
                  
                    treasureList.addElement(treasureStats);
                }
                eventType = xmlReader.next();

            } catch (IOException e) {
               e.printStackTrace();
               break;
           }
        }
        // The asset stream is closed once the table is read.
        try {
            if (in != null) in.close();
        } catch (IOException e) {
        }
        DebugLog.logMessage("[--xml读表--][法宝]读取完毕!");	
        return treasureList;       
    }
    
         

    /**
   * 任务向量形式.
   */
    public Vector loadMissions()throws XmlParseException{
         
        // Each "message" yields one Task from twelve child values in the order below, then one
        // more nextContent whose text is unused.
        Vector missionList = new Vector();
        XmlReader xmlReader = new XmlReader();
        int eventType;
        InputStream in = null;
        // A failed open is only logged, and parsing continues with the reader as it is.
        try {
            in = ResourceLoader.openAsset("xml/mission.xml");
            xmlReader.setInput(in, null);
        } catch (IOException e1) {
        	DebugLog.logMessage("[--xml读表--]异常!");
        	DebugLog.logException(e1);
        }
            eventType = xmlReader.getEventType();

            while (eventType != 1) {
                try {

                Task missionStats = new Task();
                if(eventType == 2
                && xmlReader.getName().equals("message")){
                    xmlReader.nextContent();
                    // As in the other loaders, a bad number escapes the IOException catch and
                    // makes GameDataCache.loadMissions return false.
                    missionStats.setId(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setName(xmlReader.getText());

                    xmlReader.nextContent();
                    missionStats.setType(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setLevel(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setRequiredCount(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setTargetCount(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setCountLimit(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setRewardType(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setRewardCount(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setRewardDescription(xmlReader.getText());

                    xmlReader.nextContent();
                    missionStats.setCapAchieved(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                    missionStats.setJumpTarget(Integer.parseInt(xmlReader.getText()));

                    xmlReader.nextContent();
                  
                    missionList.addElement(missionStats);
                }
                eventType = xmlReader.next();

            } catch (IOException e) {
               e.printStackTrace();
               break;
           }
        }
        // The asset stream is closed once the table is read.
        try {
            if (in != null) in.close();
        } catch (IOException e) {
        }
        DebugLog.logMessage("[--xml读表--][任务]读取完毕!");	
        return missionList;       
    }
}
