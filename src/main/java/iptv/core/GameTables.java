package iptv.core;

public final class GameTables {

    /**
     * The three per-build arrays are parallel. Entry i of mapIndexes (the battle map image),
     * castleNames (the castle image prefix) and stageBossIds (each stage's boss role id) describe
     * the same build, so all three must keep twelve entries in the same order.
     */
    public static final byte[] mapIndexes = { 1, 2, 3, 4, 5, 6, 5, 1, 2, 3, 1, 3 };
    public static final String[] castleNames = { "mu", "mu", "di", "hai", "di", "shi", "di", "mu", "mu", "di", "mu", "di" };
    public static final byte[][] stageBossIds = {
        { 6 }, { 7 }, { 8 }, { 9, 10 }, { 11, 12, 13 },
        { 14, 15 }, { 16, 17 }, { 18, 19 }, { 20, 21, 22 },
        { 23, 24, 25 }, { 26 }, { 27 }
    };
    public static final String[] mountainNames = {
        "黑风山", "白骨岭", "车迟国", "东海龙宫", "阎罗殿", "南天门", "盘丝洞",
        "平顶山", "火焰山", "狮驼岭", "花果山", "五庄观", "通天塔"
    };

    public static final String[] battleNames = {
        "遭遇战", "武将战", "攻城战"
    };

}
