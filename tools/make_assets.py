#!/usr/bin/env python3
"""Writes the placeholder assets under src/main/assets (python3 standard library only).

Run from anywhere:  python3 tools/make_assets.py
It rewrites every file it owns (XML tables and stage layouts, .role sprites, PNG
placeholders with nine-patch chunks, silent sounds) and removes src/main/assets/.keep.
The art is plain: one filled shape per image, a word drawn with the tiny 5x7 font below.
Numbers in the XML follow the game code's own formulas; the sources are named in
each file's leading comment.
"""
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "assets")
files = {}  # asset path -> bytes


def put(path, data):
    files[path] = data if isinstance(data, bytes) else data.encode("utf-8")


# ---------------------------------------------------------------- tiny 5x7 font
FONT = {
    "A": "01110 10001 10001 11111 10001 10001 10001", "B": "11110 10001 10001 11110 10001 10001 11110",
    "C": "01110 10001 10000 10000 10000 10001 01110", "D": "11110 10001 10001 10001 10001 10001 11110",
    "E": "11111 10000 10000 11110 10000 10000 11111", "F": "11111 10000 10000 11110 10000 10000 10000",
    "G": "01110 10001 10000 10111 10001 10001 01111", "H": "10001 10001 10001 11111 10001 10001 10001",
    "I": "01110 00100 00100 00100 00100 00100 01110", "J": "00111 00010 00010 00010 00010 10010 01100",
    "K": "10001 10010 10100 11000 10100 10010 10001", "L": "10000 10000 10000 10000 10000 10000 11111",
    "M": "10001 11011 10101 10101 10001 10001 10001", "N": "10001 11001 10101 10011 10001 10001 10001",
    "O": "01110 10001 10001 10001 10001 10001 01110", "P": "11110 10001 10001 11110 10000 10000 10000",
    "Q": "01110 10001 10001 10001 10101 10010 01101", "R": "11110 10001 10001 11110 10100 10010 10001",
    "S": "01111 10000 10000 01110 00001 00001 11110", "T": "11111 00100 00100 00100 00100 00100 00100",
    "U": "10001 10001 10001 10001 10001 10001 01110", "V": "10001 10001 10001 10001 10001 01010 00100",
    "W": "10001 10001 10001 10101 10101 10101 01010", "X": "10001 10001 01010 00100 01010 10001 10001",
    "Y": "10001 10001 01010 00100 00100 00100 00100", "Z": "11111 00001 00010 00100 01000 10000 11111",
    "0": "01110 10001 10011 10101 11001 10001 01110", "1": "00100 01100 00100 00100 00100 00100 01110",
    "2": "01110 10001 00001 00010 00100 01000 11111", "3": "11111 00010 00100 00010 00001 10001 01110",
    "4": "00010 00110 01010 10010 11111 00010 00010", "5": "11111 10000 11110 00001 00001 10001 01110",
    "6": "00110 01000 10000 11110 10001 10001 01110", "7": "11111 00001 00010 00100 01000 01000 01000",
    "8": "01110 10001 10001 01110 10001 10001 01110", "9": "01110 10001 10001 01111 00001 00010 01100",
    " ": "00000 00000 00000 00000 00000 00000 00000", "%": "11001 11010 00010 00100 01000 01011 10011",
    "+": "00000 00100 00100 11111 00100 00100 00000", "-": "00000 00000 00000 11111 00000 00000 00000",
    "!": "00100 00100 00100 00100 00100 00000 00100", "/": "00001 00010 00010 00100 01000 01000 10000", "?": "01110 10001 00001 00010 00100 00000 00100",
}


# ---------------------------------------------------------------- PNG canvas
class Canvas:
    def __init__(self, w, h, fill=(0, 0, 0, 0)):
        self.w, self.h = w, h
        row = bytes(fill) * w
        self.rows = [bytearray(row) for _ in range(h)]

    def rect(self, x0, y0, x1, y1, c):
        x0, y0, x1, y1 = max(0, x0), max(0, y0), min(self.w, x1), min(self.h, y1)
        if x1 <= x0:
            return
        span = bytes(c) * (x1 - x0)
        for y in range(y0, y1):
            self.rows[y][x0 * 4:x1 * 4] = span

    def box(self, c, border):
        """A filled rectangle with a 2 px darker frame."""
        self.rect(0, 0, self.w, self.h, border)
        self.rect(2, 2, self.w - 2, self.h - 2, c)

    def ellipse(self, c, border):
        cx, cy, rx, ry = self.w / 2, self.h / 2, self.w / 2, self.h / 2
        for y in range(self.h):
            dy = (y + 0.5 - cy) / ry
            if abs(dy) >= 1:
                continue
            half = rx * (1 - dy * dy) ** 0.5
            self.rect(int(cx - half), y, int(cx + half + 0.5), y + 1, border)
            inner = half - 2
            if inner > 0 and abs((y + 0.5 - cy) / (ry - 2 if ry > 2 else 1)) < 1:
                self.rect(int(cx - inner), y, int(cx + inner + 0.5), y + 1, c)

    def triangle(self, c, pointing):
        """An arrow head pointing left or right, filling the image."""
        for y in range(self.h):
            t = 1 - abs(y + 0.5 - self.h / 2) / (self.h / 2)
            n = int(self.w * t)
            if pointing == "left":
                self.rect(self.w - n, y, self.w, y + 1, c)
            else:
                self.rect(0, y, n, y + 1, c)

    def text(self, s, color=(255, 255, 255, 255), outline=(0, 0, 0, 255), scale=None, box=None):
        """Centred capitals in the tiny font with a 1-cell outline; box = (x, y, w, h)."""
        s = "".join(ch for ch in s.upper() if ch in FONT)
        if not s:
            return
        bx, by, bw, bh = box or (0, 0, self.w, self.h)
        if scale is None:
            scale = max(1, min((bw - 4) // (6 * len(s) + 1), (bh - 4) // 9))
        while len(s) > 1 and (6 * len(s) - 1) * scale > bw:
            s = s[:-1]
        tw, th = (6 * len(s) - 1) * scale, 7 * scale
        ox, oy = bx + (bw - tw) // 2, by + (bh - th) // 2
        for layer, col in ((0, outline), (1, color)):
            for i, ch in enumerate(s):
                for r, bits in enumerate(FONT[ch].split()):
                    for k, b in enumerate(bits):
                        if b != "1":
                            continue
                        x = ox + (i * 6 + k) * scale
                        y = oy + r * scale
                        if layer == 0 and outline is not None:
                            o = max(1, scale // 2)
                            self.rect(x - o, y - o, x + scale + o, y + scale + o, col)
                        elif layer == 1:
                            self.rect(x, y, x + scale, y + scale, col)

    def png(self, extra_chunks=()):
        raw = b"".join(b"\0" + bytes(r) for r in self.rows)

        def chunk(tag, data):
            return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF)
        out = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 6, 0, 0, 0))
        for tag, data in extra_chunks:
            out += chunk(tag, data)
        return out + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")


def rgb(hexs, a=255):
    return (int(hexs[0:2], 16), int(hexs[2:4], 16), int(hexs[4:6], 16), a)


def darker(c):
    return (c[0] * 3 // 5, c[1] * 3 // 5, c[2] * 3 // 5, 255)


def image(path, w, h, color, word=None, shape="box", textcolor=(255, 255, 255, 255), scale=None):
    c = rgb(color) if isinstance(color, str) else color
    cv = Canvas(w, h)
    if shape == "box":
        cv.box(c, darker(c))
    elif shape == "ellipse":
        cv.ellipse(c, darker(c))
    elif shape == "frame":  # hollow frame: selection marks
        cv.rect(0, 0, w, h, c)
        cv.rect(5, 5, w - 5, h - 5, (0, 0, 0, 0))
    elif shape in ("left", "right"):
        cv.triangle(c, shape)
    elif shape == "text":  # caption: the word only, on a clear ground
        pass
    if word:
        cv.text(word, color=textcolor, scale=scale)
    put(path, cv.png())
    return cv


def digits(path, cw, ch, color):
    """A strip of ten cells holding 0..9; width is a multiple of ten as the painters require."""
    cv = Canvas(cw * 10, ch)
    c = rgb(color)
    for d in range(10):
        cv.text(str(d), color=c, box=(d * cw, 0, cw, ch))
    put(path, cv.png())


def ninepatch(path, w, h, color, border, kind="box"):
    """A PNG with a compiled npTc chunk (Res_png_9patch, big-endian), as aapt would write it."""
    c = rgb(color)
    cv = Canvas(w, h)
    if kind == "frame":
        cv.rect(0, 0, w, h, darker(c))
        cv.rect(3, 3, w - 3, h - 3, c)
    else:
        cv.box(c, darker(c))
    nx, ny, nc = 2, 2, 9
    head = struct.pack(">bBBBIIiiiiI", 0, nx, ny, nc, 32, 32 + 4 * nx, border, border, border, border,
                       32 + 4 * (nx + ny))
    body = struct.pack(">iiii", border, w - border, border, h - border) + struct.pack(">9I", *([1] * nc))
    put(path, cv.png([(b"npTc", head + body)]))


# ---------------------------------------------------------------- images by group
BUTTON, PRESSED, PANEL, SLATE = "3A6EA5", "E08A2C", "6B4F2A", "2B3A4A"

# logos and loading (LogoScreen, LogoView, LoadingScreen; loading2/3 share a width <= 956)
image("logo/luckybird.png", 400, 200, "F2C14E", "LOGO")
image("logo/jgcs.png", 120, 60, "888888", "JGCS")
put("logo/logo1.jpg", Canvas(400, 200, rgb("F2C14E")).png())  # PNG bytes: BitmapFactory reads the content
image("welcome/f1.png", 300, 200, "1F4E79", "LOADING")
image("load/loading1.png", 40, 40, "FFD700", None, "ellipse")
image("load/loading2.png", 956, 24, "3CB371")
image("load/loading3.png", 956, 24, "333333")
image("load/loading4.png", 30, 30, "000000", "%", "text")
image("load/load0.png", 64, 64, "1F4E79", "L0")  # LoadingAnimation: loadFrames has no caller
image("load/load1.png", 110, 11, "FFD700")
image("load/load2.png", 64, 64, "1F4E79", "L2")
image("teach/shou1.png", 80, 80, "FFE4C4", "TAP", "ellipse", (0, 0, 0, 255))
image("dialog/b_p0.png", 1280, 120, SLATE)

TITLES = {0: "HELP", 1: "BARRACKS", 2: "BATTLE", 3: "HEROES", 4: "UPGRADE", 5: "WASH", 6: "HUNT", 7: "ARMY", 8: "TASKS", 9: "SHOP",
          10: "TAVERN", 12: "PAUSE", 13: "MENU", 14: "RECRUIT", 15: "RANK", 16: "EQUIP", 17: "SWALLOW",
          18: "FORGE", 19: "RESULT", 20: "EXP", 21: "LOOT", 22: "RECRUIT", 24: "ABOUT"}
for n, word in TITLES.items():
    image("title/biaoti_%d.png" % n, 320, 64, (0, 0, 0, 0), word, "text", rgb("FFE08A"))

# captions (font/zi_N): each word from what the screen that draws it does with it
ZI = [0, 1, 3, 5, 6] + list(range(17, 36)) + list(range(37, 42)) + list(range(44, 57)) + list(range(58, 65)) \
    + list(range(75, 82)) + list(range(84, 103)) + list(range(104, 136)) + [137]
WORDS = {0: "BACK", 1: "OK", 5: "LV", 6: "BUY EXP", 27: "+", 28: "?", 29: "%", 64: "REVIVE", 76: "NEXT",
         84: "RECRUIT", 95: "CLAIM", 96: "DISCARD", 102: "TODO", 134: "RESET",
         # attribute rows as HeroUpgradeScreen, WashScreen and RecruitView fill them: bone, strength,
         # cultivation, agility, command; then what the battle makes of them (EnemySprite: hp, attack,
         # mp; Battle: dodge percent; the troop count of Battle.initHud)
         17: "BONE", 18: "STR", 19: "CULT", 20: "AGI", 21: "CMD",
         22: "HP", 23: "ATK", 24: "MP", 25: "DODGE", 26: "TROOPS",
         30: "CURRENT", 31: "NEW", 35: "KEEP",  # WashScreen panels and the keep-the-roll button
         32: "WASH", 33: "FORGE", 34: "EAT PEACH", 40: "EQUIP", 41: "SKILL",  # hero camp buttons, skill row
         37: "TAP A HERO", 38: "MAIN", 39: "FODDER",  # ForgeScreen
         44: "SWALLOW", 45: "SWALLOW", 46: "HUNT", 47: "DETAILS", 48: "RULES",  # equip, swallow, hunt
         49: "MAIN", 50: "FODDER", 51: "FODDER IS USED UP", 135: "DRAG TREASURES",
         52: "TRY", 53: "1ST", 54: "2ND", 55: "3RD",  # TreasurePage cost row: 1ST TRY <coin> <cost>
         56: "X",  # between an icon and its count
         58: "START", 59: "STAGE", 60: "TYPE", 61: "GOAL", 62: "BOSS", 63: "BEST RACE", 81: "ENEMIES",  # briefing
         75: "TAP TO CONTINUE", 77: "RETRY", 78: "CITY", 79: "UPLOAD SCORE", 80: "REVIVE HERO",  # battle end
         85: "SPEND POINTS", 86: "WINE FEAST", 87: "NECTAR FEAST", 88: "COST", 89: "PTS", 90: "HAVE",
         91: "YOUR POINTS", 92: "NECTAR FEAST", 93: "WINE FEAST", 97: "DISMISS",  # tavern and recruit
         125: "INFANTRY", 126: "CAVALRY", 127: "ARCHER", 128: "MAGE", 129: "APE",  # soldier types 1..5
         130: "STARS", 131: "USED", 132: "LEFT", 133: "EFFECT", 137: "FEEDBACK"}
MISSION_TITLES = [116, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 117, 118, 119, 120, 121, 122,
                  123, 124, 99, 100, 98, 101]  # MissionPanel.titleImagePaths, by mission id
for i, n in enumerate(MISSION_TITLES):
    WORDS[n] = "TASK %d" % i
# room for a label drawn before a number or name: from its x to where that starts (the narrowest use)
ROOM = {17: 78, 18: 78, 19: 78, 20: 78, 21: 78,  # x 98 -> 176 (HeroUpgradeScreen), x + 38 -> x + 116
        22: 80, 23: 80, 24: 80, 25: 162, 26: 162,  # x 272 -> 352 and 434 (HeroUpgradeScreen)
        27: 25,  # TavernView x 435 -> 460
        41: 74,  # x 98 -> skill name at 172 (HeroUpgradeScreen, HeroSelectScreen)
        52: 44, 53: 44, 54: 44, 55: 44,  # centred at 234 and 193 (TreasurePage): the words must not meet
        56: 20,  # centred at 910, count at 920 (EquipScreen, SwallowScreen)
        88: 72, 90: 76,  # RecruitView px + 232 -> 304, 821 -> 897
        131: 75, 132: 75}  # ArmyUpgradeScreen x 923 -> 998
for n in ZI:  # as wide as the word (or its room), so a value drawn after a label does not run into it
    word = WORDS.get(n)
    if word is None:  # zi_3 (WashScreen) and zi_94 (MissionPanel) are loaded but never drawn
        image("font/zi_%d.png" % n, 10, 34, (0, 0, 0, 0), None, "text")
        continue
    width = (6 * len(word) - 1) * 3 + 10
    room = ROOM.get(n, width)
    scale = 3 if (6 * len(word) - 1) * 3 + 2 <= room else 2  # the letters and their outline fit the room
    image("font/zi_%d.png" % n, min(width, room), 34, (0, 0, 0, 0), word, "text", scale=scale)

# digit strips: ten cells each (NumberPainter, CountdownNumber, NumberLabel, DamageNumbers, LoadingScreen)
digits("font/zi_4.png", 20, 28, "FFFFFF")
for i, col in enumerate(["FFFFFF", "FFD700", "7CFC00", "00BFFF", "FF6347", "DA70D6"]):
    digits("font/n_%d.png" % i, 20, 28, col)
digits("game/num1.png", 20, 28, "FFD700")
digits("game/num2.png", 20, 28, "FF4040")
digits("game/num3.png", 24, 32, "FF4040")
digits("game/num4.png", 24, 32, "40FF40")
digits("game/m1.png", 20, 28, "FFFFFF")

# battle HUD (BattleHud: bars at x 124/824, slots 133 px at y 585, sound button 93x85)
image("game/blood1.png", 300, 40, "333333")
image("game/blood2.png", 300, 40, "D03030")
image("game/blood3.png", 300, 40, "333333")
image("game/blood4.png", 300, 40, "3060D0")
# i1 the hero's skill (Battle.retreat), i2..i6 soldier types 1..5 (BattleStage.playStageSound), i7 and i8 the
# shop items 0 and 1 (ShopScene.itemNames: refills the soldiers' hp, lightning); _2 is the dim state
ITEMS = ["SKILL", "INFANTRY", "CAVALRY", "ARCHER", "MAGE", "APE", "HEAL", "LIGHTNING"]
for i, word in enumerate(ITEMS, 1):
    image("game/i%d.png" % i, 133, 133, BUTTON, word)
    image("game/i%d_2.png" % i, 133, 133, "777777", word)
image("game/i10.png", 48, 48, "FFD700", None, "ellipse")
image("game/shengyin_0.png", 93, 85, "3CB371", "SOUND")
image("game/shengyin_1.png", 93, 85, "777777", "MUTE")
image("game/g1.png", 20, 28, (0, 0, 0, 0), "/", "text")  # NumberLabel's separator between value and maximum
image("game/jia.png", 28, 28, (0, 0, 0, 0), "+", "text", rgb("40FF40"))
image("game/jian.png", 28, 28, (0, 0, 0, 0), "-", "text", rgb("FF4040"))
image("game/shanbi.png", 80, 32, (0, 0, 0, 0), "MISS", "text")

# gui (sizes from the draw positions noted in notes/assets.md 1.1)
image("gui/an_0.png", 212, 80, BUTTON)
image("gui/ui_0.png", 632, 456, SLATE)
image("gui/ui_2.png", 360, 72, PANEL)
image("gui/ui_12.png", 60, 30, (0, 0, 0, 0), "EXP", "text")
for n, col in zip(range(13, 19), ["CD853F", "C0C0C0", "FFD700", "8FBC8F", "B0C4DE", "DDA0DD"]):
    image("gui/ui_%d.png" % n, 120, 120, col, "L%d" % n, "ellipse")
image("gui/ui_19.png", 200, 200, "FFD700", "VICTORY", "box", (0, 0, 0, 255))  # VictoryLogoAnimator, TowerClearLogoAnimator, CampaignClearLogoAnimator after a win
image("gui/ui_20.png", 200, 100, "7B241C", "DEFEAT")  # ResultDialog, the lose panel
for n, col in zip((21, 22, 23), ("C0392B", "27AE60", "2E86C1")):
    image("gui/ui_%d.png" % n, 100, 90, col, "R%d" % (n - 20), "ellipse")
image("gui/ui_24.png", 200, 100, "8E44AD", "UI24")
image("gui/ui_25.png", 200, 100, "16A085", "UI25")
image("gui/ui_27.png", 200, 100, "D35400", "UI27")
image("gui/ui_28.png", 120, 120, "95A5A6", "?")
image("gui/ui_29.png", 120, 120, "F1C40F", "!", "box", (0, 0, 0, 255))
image("gui/ui_32.png", 200, 200, "FFF176", None, "ellipse")
image("gui/ui_50.png", 44, 44, "FFD700", None, "ellipse")
image("gui/ui_51.png", 44, 44, "666666", None, "ellipse")
image("gui/ui_52.png", 64, 96, "FFFFFF", None, "left")
image("gui/ui_53.png", 64, 96, "FFFFFF", None, "right")
image("gui/ui_54.png", 40, 40, "FFD700", None, "ellipse")
image("gui/ui_55.png", 100, 100, "A0522D", "UI55")
image("gui/ui_56.png", 1280, 720, "1B2631", "INTRO")
image("gui/ui_57.png", 1048, 58, "5D4037")
image("gui/ui_58.png", 19, 19, "2ECC71", None, "ellipse")
image("gui/ui_59.png", 19, 19, "555555", None, "ellipse")
image("gui/ui_60.png", 110, 110, "5D6D7E", None, "frame")
image("gui/ui_61.png", 40, 40, "E74C3C", "!", "ellipse")
image("gui/ui_62.png", 320, 180, (0, 0, 0, 128))
image("gui/ui_63.png", 94, 54, "27AE60", "GO")
image("gui/fengmianbeijingtu.png", 1280, 720, "22313F")  # SplashScene cover and logo
image("gui/logos.png", 500, 200, "F2C14E", "TITLE", "box", (0, 0, 0, 255))

# nine-patches (TextPanel, NinePatchPanel keys 3..9, ProgressBar, buttons, speech bubbles)
ninepatch("gui/ui_1.9.png", 48, 48, "34495E", 16)
ninepatch("gui/ui_3.9.png", 48, 48, "4A4A4A", 12, "frame")
ninepatch("gui/ui_4.9.png", 48, 48, "5D4E37", 16)
for n, col in zip(range(5, 10), ("BDC3C7", "2ECC71", "3498DB", "9B59B6", "F1C40F")):  # five quality frames
    ninepatch("gui/ui_%d.9.png" % n, 48, 48, col, 12, "frame")
ninepatch("gui/ui_10.9.png", 24, 24, "2ECC71", 8)
ninepatch("gui/ui_11.9.png", 24, 24, "333333", 8)
ninepatch("gui/an_0.9.png", 48, 48, BUTTON, 12)
ninepatch("gui/an_1.9.png", 48, 48, PRESSED, 12)
ninepatch("gui/bubble.9.png", 48, 48, "FFFFFF", 16)
ninepatch("gui/say.9.png", 48, 48, "FFFDE7", 16)

# city hub (CityScreen: far layer wider than the screen, drawn over the near layer)
near = Canvas(1600, 720, rgb("87CEEB"))
near.rect(0, 420, 1600, 720, rgb("6B8E23"))
put("city/zhucheng_0.png", near.png())
far = Canvas(2560, 720)
far.rect(0, 560, 2560, 720, rgb("8B7355"))
put("city/zhucheng_1.png", far.png())
CITY_LABELS = ["MAP", "BARRACKS", "FROG", "SHOP", "ISLAND", "TAVERN", "RANK", "HEROES", "TREASURE", "ABOUT",
               "BONUS", "GIFT"]
for i, word in enumerate(CITY_LABELS, 1):
    image("city/zhu%d.png" % i, 160, 48, "4E342E", word)
for name, word in (("anniu_1", "EXIT"), ("anniu_2", "HELP"), ("anniu_3", "MORE"), ("ui_64", "WEB")):
    image("city/%s.png" % name, 120, 120, BUTTON, word, "ellipse")

# world and tower map (TowerMapScreen: full-screen base, stage cells 300x98)
image("world/map_x_1.png", 1280, 720, "556B2F", None)
for n in range(2, 5):
    image("world/map_x_%d.png" % n, 300, 98, "6B8E23", "X%d" % n)
for n, word in zip((5, 6, 7), ("FIGHT", "GENERAL", "SIEGE")):  # GameTables.battleNames
    image("world/map_x_%d.png" % n, 300, 98, (0, 0, 0, 0), word, "text")
for n in range(1, 14):
    image("world/map_g_%d.png" % n, 200, 90, "8D6E63", "AREA %d" % n if n < 13 else "TOWER")
    image("world/map_z_%d.png" % n, 320, 64, (0, 0, 0, 0), "AREA %d" % n if n < 13 else "TOWER", "text",
          rgb("FFE08A"))
image("world/map_z_14.png", 300, 98, "555555", "LOCKED")
for n in (15, 16, 17):
    image("world/map_z_%d.png" % n, 300, 60, (0, 0, 0, 0), "STAGE %d" % (n - 14), "text")

# battle maps (ScrollingBackground: map_<GameTables.cycleIndexes[build]>, one screen wide, tiled)
for n, (sky, ground) in enumerate((("9BC4E2", "6B8E23"), ("D5C4A1", "8B7D6B"), ("C9B79C", "A0522D"),
                                   ("5DADE2", "1F618D"), ("4A235A", "512E5F"), ("F5CBA7", "A93226")), 1):
    m = Canvas(1280, 720, rgb(sky))
    m.rect(0, 230, 1280, 720, rgb(ground))
    put("map/map_%d.png" % n, m.png())

# army icons, treasure icons, boss portraits, skill banners, castles
for kind in ("bubing1", "bubing2", "bubing3", "qibing2", "qibing3", "gongbing2", "gongbing3", "shushi2",
             "shushi3", "juyuan2", "juyuan3"):
    image("icon/%s_0.png" % kind, 103, 103, "777777", kind[:2].upper() + kind[-1])
    image("icon/%s_1.png" % kind, 103, 103, "2E86C1", kind[:2].upper() + kind[-1])
for n in range(1, 31):
    image("buff/fa%d.png" % n, 120, 120, "B7950B" if n <= 12 else "884EA0", "F%d" % n, "ellipse")
image("skill/shiguang.png", 1280, 300, (255, 255, 200, 96))
for n in range(1, 28):
    image("skill/playerj%d.png" % n, 600, 200, "7D3C98", "SKILL %d" % n)
for name, col in (("mu", "8B5A2B"), ("di", "7F8C8D"), ("hai", "2874A6"), ("shi", "A6ACAF")):
    for part, (w, h) in ((1, (160, 300)), (2, (160, 260)), (3, (200, 240))):
        image("castle/%s_%d.png" % (name, part), w, h, col, "%s%d" % (name.upper(), part))


# ---------------------------------------------------------------- .role sprites
def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def role(path, folder, w, h, anchor, color, word=None, shape="box", groups=10, ticks=6):
    """One image, one cell, `groups` animation groups of `ticks` ticks on one keyframe.

    The keyframe's draw box and hit box are the image's box around the origin: anchor "c" centres
    it, "b" stands it on the origin (bottom centre). Units strike at frame index 3 of their attack
    group (Battle.java), so every group runs six ticks."""
    name = path.rsplit("/", 1)[1][:-5]
    l, t = -w // 2, (-h // 2 if anchor == "c" else -h)
    r, b = l + w, t + h
    data = utf("image") + struct.pack(">h", 1) + utf(name)
    data += utf("cell") + struct.pack(">hhhhhhh", 1, 5, 0, 0, 0, w, h)
    data += utf("action") + struct.pack(">h", groups) + struct.pack(">hhhh", 0, 1, 0, ticks) * groups
    data += utf("frame") + struct.pack(">h", 1) + struct.pack(">h", 4)
    data += b"".join(struct.pack(">hh", v, v) for v in (l, t, r, b))
    data += struct.pack(">h", 1) + struct.pack(">hhhh", 0, 0, l, t) + utf("end")
    put(path, data)
    img = folder + "/" + name + ".png"
    if img not in files:
        image(img, w, h, color, word, shape)


# city buildings and extras (type 9 -> city/), coin and peach (10 -> gui/), selection frame (1 -> role/)
for n, col in (("chuansong", "5DADE2"), ("bingying", "A04000"), ("qingwa", "58D68D"), ("shangren", "F4D03F"),
               ("fukongdao", "AF7AC5"), ("jiuguan", "DC7633"), ("paihang", "5D6D7E"), ("wujiangying", "C0392B"),
               ("duobaoge", "B7950B")):
    role("city/%s.role" % n, "city", 200, 180, "b", col)
role("city/anniu_4.role", "city", 100, 100, "c", "E74C3C", "GIFT", "ellipse")
role("city/anniu_5.role", "city", 100, 100, "c", "F39C12", "GIFT", "ellipse")
role("city/yingwu.role", "city", 80, 60, "c", "2ECC71", None, "ellipse")
role("city/jingling.role", "city", 80, 80, "c", "F5B7B1", None, "ellipse")
role("gui/tongqian.role", "gui", 40, 40, "c", "FFD700", None, "ellipse")
role("gui/pantao.role", "gui", 40, 40, "c", "FF8FA3", None, "ellipse")
role("role/xuankuang.role", "role", 124, 124, "c", "FFD700", None, "frame")
# soldiers: own side enemy_1_<type>, foes enemy_<race+1>_<type> (Enemy, EnemyUnit; race 1..3, 4 on stage 3)
SIDE = ["2E86C1", "C0392B", "27AE60", "8E44AD", "D35400"]
for side in range(1, 6):
    for kind in range(1, 6):
        role("role/enemy_%d_%d.role" % (side, kind), "role", 60, 80, "b", SIDE[side - 1], "%d" % kind)
for n in range(1, 28):
    role("role/player_%d.role" % n, "role", 80, 110, "b", "1ABC9C", "H%d" % n)  # ExperienceScreen
    role("face/pt%d.role" % n, "face", 110, 110, "c", "F0B27A", "%d" % n, "ellipse")
    role("iconic/pj%d.role" % n, "iconic", 200, 240, "b", "A569BD", "HERO %d" % n)
# skills (type 4 -> skill/): cast, fly, burst and ring effects of SkillEffect.loadSkill
SKILLS = ["j%d_1" % n for n in range(1, 28)] + ["j%d_2" % n for n in range(1, 28) if n != 20] \
    + ["j7_3", "j20_3", "j21_3", "j27_3", "fufei1_1", "fufei2_1"]
for n in SKILLS:
    role("skill/%s.role" % n, "skill", 120, 120, "c", (255, 200, 60, 200), None, "ellipse")
role("skill/level_up.role", "skill", 160, 80, "c", "F1C40F", "LEVEL UP")
# bullets and hit effects (type 7 -> bullet/): BulletSprite takes bullet/enemy_<race+1>_<type>
for side in range(1, 6):
    for kind in range(1, 6):
        role("bullet/enemy_%d_%d.role" % (side, kind), "bullet", 24, 24, "c", SIDE[side - 1], None, "ellipse")
# unit states (type 8 -> effect/): StatusEffect loops effect/state_<0..4> over a unit's head
for n, col in enumerate(("8D6E63", "5DADE2", "F4D03F", "7F8C8D", "F9E79F")):
    role("effect/state_%d.role" % n, "effect", 48, 48, "c", col, "S%d" % n, "ellipse")
role("bullet/bomb1.role", "bullet", 40, 40, "c", "424949", None, "ellipse")
role("bullet/sword1.role", "bullet", 60, 16, "c", "D5D8DC")


# ---------------------------------------------------------------- sounds
def mp3_silence(frames=10):
    """MPEG-2 layer III, 16 kHz, 8 kbit/s, mono: 36-byte frames whose side info is all zero."""
    return (b"\xff\xf3\x18\xc0" + b"\0" * 32) * frames


def ogg_crc(data):
    crc = 0
    for byte in data:
        crc ^= byte << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) if crc & 0x80000000 else crc << 1
            crc &= 0xFFFFFFFF
    return crc


def ogg_page(packets, flags, granule, seq):
    lacing = b""
    for p in packets:
        lacing += b"\xff" * (len(p) // 255) + bytes([len(p) % 255])
    head = b"OggS" + struct.pack("<BBqIIIB", 0, flags, granule, 0x51A7, seq, 0, len(lacing)) + lacing
    page = head + b"".join(packets)
    crc = ogg_crc(page)
    return page[:22] + struct.pack("<I", crc) + page[26:]


class Bits:
    """Vorbis packs bits least significant first."""
    def __init__(self):
        self.buf, self.n = bytearray(), 0

    def put(self, value, nbits):
        for i in range(nbits):
            if self.n % 8 == 0:
                self.buf.append(0)
            if (value >> i) & 1:
                self.buf[-1] |= 1 << (self.n % 8)
            self.n += 1


def ogg_silence(packets=10):
    """Ogg Vorbis, mono 8 kHz: one two-entry codebook, a floor 1 with no partitions, a residue 0,
    one mapping and one short-block mode; each audio packet marks its floor unused (silence)."""
    ident = b"\x01vorbis" + struct.pack("<IBIiiiBB", 0, 1, 8000, 0, 0, 0, 0x88, 1)
    comment = b"\x03vorbis" + struct.pack("<I", 7) + b"silence" + struct.pack("<I", 0) + b"\x01"
    b = Bits()
    for ch in b"\x05vorbis":
        b.put(ch, 8)
    b.put(0, 8)                                   # one codebook
    b.put(0x564342, 24); b.put(1, 16); b.put(2, 24)  # sync, dimensions 1, entries 2
    b.put(0, 1); b.put(0, 1); b.put(0, 5); b.put(0, 5)  # not ordered, not sparse, lengths 1 and 1
    b.put(0, 4)                                   # no lookup
    b.put(0, 6); b.put(0, 16)                     # one time-domain placeholder
    b.put(0, 6); b.put(1, 16)                     # one floor, type 1
    b.put(0, 5); b.put(0, 2); b.put(7, 4)         # no partitions, multiplier 1, range bits 7
    b.put(0, 6); b.put(0, 16)                     # one residue, type 0
    b.put(0, 24); b.put(128, 24); b.put(15, 24); b.put(0, 6); b.put(0, 8)  # 0..128, groups of 16
    b.put(0, 3); b.put(0, 1)                      # no cascade
    b.put(0, 6); b.put(0, 16)                     # one mapping, type 0
    b.put(0, 1); b.put(0, 1); b.put(0, 2)         # one submap, no coupling, reserved
    b.put(0, 8); b.put(0, 8); b.put(0, 8)         # submap: time, floor 0, residue 0
    b.put(0, 6); b.put(0, 1); b.put(0, 16); b.put(0, 16); b.put(0, 8)  # one mode: short block
    b.put(1, 1)                                   # framing
    setup = bytes(b.buf)
    audio = [b"\x00"] * packets
    return (ogg_page([ident], 0x02, 0, 0) + ogg_page([comment, setup], 0, 0, 1)
            + ogg_page(audio, 0x04, (packets - 1) * 128, 2))


SOUNDS = ["bubingheyingxiongjizhong.ogg", "shejian.ogg", "shejianjizhong.ogg", "shushigongji.ogg", "siwang.ogg",
          "toushijizhong.ogg", "jiaxie.ogg", "shanghaijineng.ogg", "anniu.ogg", "frog.ogg", "bird.ogg",
          "shushijizhong.ogg", "toushirengchu.ogg", "shengli.ogg", "shibai.mp3", "chubingchenggong.ogg",
          "chubingbuchenggong.ogg"] + ["%d_Skill%02d.ogg" % (156 + i, i) for i in range(1, 25)] \
    + ["0%d.mp3" % i for i in range(1, 6)] + ["skill31.mp3", "skill32.mp3", "bossdie.ogg",
                                              "fengmian.ogg", "xuanguan.ogg", "zhandou.mp3"]
OGG, MP3 = ogg_silence(), mp3_silence()
for s in SOUNDS:
    put("sound/" + s, OGG if s.endswith(".ogg") else MP3)

# ---------------------------------------------------------------- XML tables
def xml_table(path, comment, root, rows):
    lines = ['<?xml version="1.0" encoding="UTF-8"?>', "<!-- %s -->" % comment, "<%s>" % root]
    for fields in rows:
        lines.append("<message>" + "".join("<%s>%s</%s>" % (k, v, k) for k, v in fields) + "</message>")
    lines.append("</%s>" % root)
    put(path, "\n".join(lines) + "\n")


# soldiers (XmlTableLoader.loadSoldiers -> StageInfo; row = type - 1; types 1..5 from the layouts,
# 6..8 the siege parts of Battle.spawnTeam)
SOLDIERS = [  # name, icon, attack(cost), hp(level), speed(maxLevel), interval(rankValue), range(count), sight(value)
    ("步兵", "bubing", 20, 10, 30, 20, 5, 6), ("骑兵", "qibing", 24, 12, 45, 20, 5, 6),
    ("弓兵", "gongbing", 18, 8, 30, 25, 40, 6), ("术士", "shushi", 28, 7, 24, 30, 35, 6),
    ("巨猿", "juyuan", 34, 20, 18, 30, 5, 6), ("城墙", "chengqiang", 1, 40, 3, 30, 1, 1),
    ("箭塔", "jianta", 20, 30, 3, 25, 40, 6), ("城门", "chengmen", 1, 60, 3, 30, 1, 1)]
xml_table("xml/soldierdata.xml",
          "Fields by position: name, row, icon, attack, hp, speed, interval, range, sight, note. "
          "Attack 20 and hp 10 are the figures of Enemy.java's comments (cost 20, level 10); range 5 is "
          "EnemyUnit's example (44 px); sight 6 x 88 = 528 px is EnemyUnit's fixed sight range; speed/3 is "
          "the dodge percent (BattleUnit caps it at 60); the interval counts timer ticks (CountdownTimer "
          "doubles it). Types 1..5 as ArmyUpgradeScreen and RoleUnlockPopup name them.",
          "soldiers",
          [[("name", s[0]), ("row", i + 1), ("icon", s[1]), ("attack", s[2]), ("hp", s[3]), ("speed", s[4]),
            ("interval", s[5]), ("range", s[6]), ("sight", s[7]), ("note", s[0])] for i, s in enumerate(SOLDIERS)])

# heroes and bosses (loadRoleAttributes -> Hero; row i holds id i + 1; names from EquipScreen.getRoleName)
HEROES = ["孙悟空", "猪八戒", "沙悟净", "哪吒", "杨戬", "黑熊怪", "白骨精", "虎力大仙", "巡海夜叉", "东海龙王",
          "黑无常", "白无常", "阎王", "巨灵神", "李靖", "蜘蛛精", "百眼魔君", "银角", "金角", "红孩儿", "铁扇公主",
          "牛魔王", "狮王", "象王", "大鹏金翅雕", "六耳猕猴", "镇元子"]
rows = []
for i, name in enumerate(HEROES):
    hid = i + 1
    ranged = hid % 4 == 0
    rows.append([("name", name), ("id", hid), ("res", "player_%d" % hid),
                 ("str", 40 + hid * 7 % 30), ("bone", 40 + hid * 11 % 30), ("agi", 40 + hid * 13 % 30),
                 ("cult", 40 + hid * 17 % 30), ("cmd", 40 + hid * 19 % 30),
                 ("interval", 20), ("distance", 40 if ranged else 5), ("detect", 6), ("mode", 1 if ranged else 0),
                 ("race", (hid - 1) % 3 + 1), ("phrase", "看招!"), ("skill", 50), ("taunt", "哪里走!")])
xml_table("xml/bossdata.xml",
          "Fields by position: name, id, resource, strength, bone, agility, cultivation, command, attack "
          "interval, attack distance, detect distance, attack mode, race, catchphrase, skill chance, taunt. "
          "Id = row + 1 (Hero.parse, Battle, Tavern, Recruit index by id - 1). Attributes near 50, the "
          "figure of Hero.java's comments; interval, distance and detect follow soldierdata's infantry and "
          "archer (timer ticks, x 8.8 px, x 88 px); race must be 1..3 (RecruitView levels[race - 1]); the "
          "skill chance is the percent rolled at each 160-tick check of Battle.tickBossCharge.",
          "roles", rows)

# treasures (loadTreasures -> Item; id = row + 1 for buff/fa<id>.png; rows 0..11 common, 12..29 rare as
# TreasurePage.pickTreasureIndex draws them)
EFFECTS = {0: "攻击时10%几率波及后排。", 12: "攻击时10%几率波及后排。", 23: "攻击时5%几率连击后排。",
           29: "5%几率造成4倍伤害。", 25: "5%几率造成3倍伤害。", 4: "对3族武将伤害+30%。", 22: "伤害+20%。",
           28: "伤害+100。", 9: "击杀目标身后的小兵。"}  # the hasTreasure(index) effects in Battle.java
rows = []
for i in range(30):
    base = 10 if i < 12 else 25
    stats = [base + (i * k) % 15 if (i + k) % 3 == 0 else 0 for k in range(5)]
    stats[i % 5] = base + 10
    owner = i - 11 if 12 <= i <= 16 else 0  # rare 12..16 belong to heroes 1..5; 0 = anyone
    rows.append([("id", i + 1), ("owner", owner), ("name", "法宝%d" % (i + 1))]
                + list(zip(("str", "bone", "agi", "cult", "cmd"), stats))
                + [("desc", EFFECTS.get(i, "增加武将属性。")), ("prefix", "效果：")])
xml_table("xml/fabaodata.xml",
          "Fields by position: id, owner (0 = any hero, else the hero id allowed: EquipScreen.canEquip), name, "
          "strength, bone, agility, cultivation, command bonus, description, text shown before the "
          "description. Bonuses follow WashScreen's 25-point tiers: common 10..35, rare 25..50.",
          "treasures", rows)

# missions (loadMissions -> Task; id = row; type = id as describeReward/completeMission take it;
# ids 0..12 main line, 13..20 side missions, 21..24 daily (level 2 is allowed only for 21..24))
NAMES = ["通天塔", "黑风山", "白骨岭", "车迟国", "东海龙宫", "阎罗殿", "南天门", "盘丝洞", "平顶山", "火焰山", "狮驼岭",
         "花果山", "五庄观",  # GameTables.mountainNames for the stage missions
         "兵种经验", "武将经验", "迷之宝箱", "寻宝", "雷电技能", "宴请武将", "食用蟠桃", "洗属性",
         "关卡评星", "武将等级", "小兵数量", "击败武将"]
JUMP = [13] * 13 + [9, 10, 3, 8, 13, 12, 10, 15, 13, 10, 9, 13]  # MainCanvas states of the screens that do it
REWARD = [(10, 1)] + [(6, 6000)] * 12 + [(7, 10), (9, 1), (2, 1), (6, 500), (1, 1), (7, 10), (3, 1), (4, 1)] \
    + [(7, 10), (9, 1), (8, 1), (11, 1)]
DESC = {2: "宝箱", 6: "%d铜钱", 7: "%d积分", 8: "孙悟空等级+%d", 9: "兵种等级+%d", 10: "随机法宝",
        11: "道具X%d"}
rows = []
for i, name in enumerate(NAMES):
    level = 0 if i <= 12 else (1 if i <= 20 else 2)
    rtype, count = REWARD[i]
    text = DESC.get(rtype, "道具X%d")
    text = text % count if "%d" in text else text
    text = "步兵等级+1、骑兵等级+1" if i == 14 else text  # as HeroUpgradeScreen's popup of mission 14 says it
    target, step, limit = (1, 1, 0) if level < 2 else [(10, 10, 60), (5, 5, 50), (100, 100, 1000), (10, 10, 100)][i - 21]
    cap = {21: 3, 22: 1, 23: 2}.get(i, 0)
    rows.append([("id", i), ("name", name), ("type", i), ("level", level), ("step", step), ("target", target),
                 ("limit", limit), ("reward", rtype), ("count", count), ("text", "奖励：" + text),
                 ("title", cap), ("jump", JUMP[i])])
xml_table("xml/mission.xml",
          "Fields by position: id, name, type (= id), level (0 main, 1 side, 2 daily), target step, target, "
          "limit (0 = none), reward type, reward count, reward text (TaskPanel splits it at the full-width "
          "colon), title 1..3, jump state (-10001 = none). Coins 6000 are the price HeroUpgradeScreen asks "
          "for experience; points 10 are TavernView's feast points.",
          "missions", rows)


# stage layouts xml/<area>_<stage>.xml: five lanes of equal length, cells 0 (empty) or a soldier type
# 1..5; areas 1..12 with GameTables.cycleSequences' stage counts, the tower reuses 12_1
def layout(area, stage):
    kinds = [1, 2] if area == 1 else [1, 2, 3] if area <= 3 else [1, 2, 3, 4] if area <= 6 else [1, 2, 3, 4, 5]
    cols = 8 + (area - 1) // 3 * 2 + stage
    lines = ['<?xml version="1.0" encoding="UTF-8"?>',
             "<!-- five lanes of %d columns: 0 empty, 1..5 soldier types of soldierdata.xml -->" % cols,
             "<layout>"]
    for lane in range(5):
        cells = [0 if (lane + col + area) % 3 == 1 else kinds[(lane * 7 + col * 3 + area + stage) % len(kinds)]
                 for col in range(cols)]
        lines.append("<message>" + "".join("<i>%d</i>" % c for c in cells) + "</message>")
    lines.append("</layout>")
    put("xml/%d_%d.xml" % (area, stage), "\n".join(lines) + "\n")


for area, count in enumerate([1, 1, 1, 2, 3, 2, 2, 2, 3, 3, 1, 1], 1):
    for stage in range(1, count + 1):
        layout(area, stage)

# ---------------------------------------------------------------- write
if __name__ == "__main__":
    keep = os.path.join(OUT, ".keep")
    if os.path.exists(keep):
        os.remove(keep)
    kinds = {}
    for path, data in sorted(files.items()):
        full = os.path.join(OUT, path)
        os.makedirs(os.path.dirname(full), exist_ok=True)
        with open(full, "wb") as f:
            f.write(data)
        ext = ".9.png" if path.endswith(".9.png") else os.path.splitext(path)[1]
        kinds[ext] = kinds.get(ext, 0) + 1
    print("wrote %d files under %s: %s" % (len(files), os.path.relpath(OUT, ROOT),
                                           ", ".join("%s %d" % kv for kv in sorted(kinds.items()))))
