package iptv.core;

/**
 * 游戏配置静态类
 */
public class GameConfig {

    /** 屏幕宽度 */
    public static int screenWidth = 1280;
    /** 屏幕高度 */
    public static int screenHeight = 720;
    /** 调试模式开关 */
    public static boolean debugMode = false;
    /** 音效总开关 */
    public static boolean soundEnabled = true;
    /** 目标帧率 */
    public static int frameRate = 30;
    /** 启动阶段 */
    public static int startupStage = 0;
    /** 加载动画显示中(此时不接受输入) */
    public static boolean spinnerActive = false;
    /** 网络请求失败标志 */
    public static boolean networkError = false;
    /** 音乐与音效开关 */
    public static boolean soundOn = true;
}
