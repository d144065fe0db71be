/*
 * Static holder for global UI state and fixed data: screen-derived layout metrics, soft-key and
 * hero-area rectangles, fonts, tip and tutorial text, and per-map tables. screenWidth and
 * screenHeight start at 0, so every metric and bound built at class load is computed from zero.
 * layoutComponents must run after both are assigned, and again if they change, to recompute the
 * derived fields in place. It also replaces tutorialTips with an alternate array when showTutorial
 * is true.
 */
package game;

import javax.microedition.lcdui.Font;

public final class UiLayout {
    public static boolean debugLogOn = true;
    public static boolean paused = false;
    public static int lineHeight = 24;
    public static boolean splashPending = true;

    /**
     * Both default to 0 and are never assigned in this class; every metric below and the three
     * bounds arrays read them, so they must be set before layoutComponents is called.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int listWidth;
    public static int dialogWidth;
    public static int dialogInnerWidth;
    public static int dialogX;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelX;
    public static int panelY;
    public static int textWidth;
    public static int buttonY;
    public static String appName = "\u4fa0\u5ba2";
    public static String bgm = "w_field";
    /**
     * Built at class load while screenWidth and screenHeight are still 0, so it starts as {0, 40,
     * 0, -85}; layoutComponents later overwrites indexes 2 and 3 with the same formulas using the
     * real size.
     */
    public static int[] heroAreaBounds = {0, 40, screenWidth, screenHeight - 30 - 55};
    /**
     * Only index 1 depends on the screen and is refreshed by layoutComponents; indexes 0, 2 and 3
     * never change.
     */
    public static int[] leftSoftKeyBounds = {6, screenHeight - 30 - 7, 21, 30};
    /**
     * Indexes 0 and 1 depend on the screen and are recomputed in layoutComponents; indexes 2 and 3
     * stay 21 and 30, and the 21 subtracted in index 0 equals index 2.
     */
    public static int[] rightSoftKeyBounds = {screenWidth - 21 - 9, screenHeight - 30 - 7, 21, 30};
    public static int rightMargin;
    public static final int[] qualityColors = {0, 44621, 44783, 7606898, 15426107};
    public static String saveVersion = "";
    /**
     * Segments are separated by '|' and each starts with a 'ds:' tag, the same markup style the
     * tutorial strings use.
     */
    public static String companyInfo = "ds:<\u516c\u53f8\u7b80\u4ecb>|ds:br" + "\u661f\u6cb3\u4e50\u56ed,"
            + "\u662f\u56fd\u5185\u6700\u5927\u7684\u624b\u673a\u6e38\u620f"
            + "\u5bf9\u6218\u4ea4\u53cb\u5e73\u53f0,"
            + "\u96c6\u6e38\u620f\u5a31\u4e50\u3001\u7ade\u6280\u6bd4\u8d5b"
            + "\u548c\u793e\u533a\u4ea4\u53cb\u4e09\u5927\u529f\u80fd\u4e8e"
            + "\u4e00\u8eab,\u662f\u5f53\u4ee3\u6f6e\u4eba\u7684\u5fc5\u73a9"
            + "\u4e4b\u5904|ds:br<\u7248\u6743\u6240\u6709>|ds:br" + "\u661f\u6cb3\u5de5\u4f5c\u5ba4|ds:"
            + "br<\u516c\u53f8\u7f51\u5740>|ds:brwap.example|ds:"
            + "br<\u5ba2\u670d\u7535\u8bdd>|ds:br4000000000,010-00000000|ds:br<"
            + "\u5ba2\u670d\u90ae\u7bb1>|ds:brsupport@mail.example|";
    /**
     * Eleven fixed strings that no layout code reads or changes.
     */
    public static final String[] itemDescriptions = {
        "\u5728\u9053\u5177\u5546\u5e97\u53ef\u4ee5\u8d2d\u4e70"
                + "\u6280\u80fd\u4e66\u7b49\u7269\u54c1",
        "\u5728\u968f\u8eab\u5546\u5e97\u53ef\u4ee5\u8d2d\u4e70\u836f\u6c34\u7b49\u7269\u54c1",
        "\u8d2d\u4e70\u77ac\u95f4\u79fb\u52a8\u540e\u65e2\u53ef\u968f\u610f"
                + "\u5207\u6362\u5730\u56fe",
        "\u63091/3/7/9\u952e\u53ef\u4ee5\u8fdb\u884c\u6280\u80fd\u91ca\u653e",
        "\u8fde\u6309\u4e24\u6b21\u76f8\u540c\u65b9\u5411\u952e\u540e\u6309" + "\u653b\u51fb\u952e\u53ef\u53d1\u52a8\u51b2\u51fb",
        "\u6280\u80fd\u91ca\u653e\u7684\u65f6\u5019\u662f\u4e0d\u53ef\u4ee5\u79fb\u52a8\u7684",
        "\u6309\u7167\u4e00\u5b9a\u7684\u8282\u594f\u6309\u653b\u51fb\u952e,"
                + "\u53ef\u4ee5\u6253\u51fa\u4e09\u8fde\u51fb",
        "\u53ca\u65f6\u66f4\u6362\u88c5\u5907\u4f1a\u4f7f\u4f60\u7684" + "\u6218\u6597\u66f4\u8f7b\u677e",
        "\u6218\u6597\u4e2d\u51fa\u73b0\u6b7b\u4ea1\u662f\u5728\u6240" + "\u96be\u514d\u7684\u4e00\u5b9a\u8981\u53ca\u65f6\u4fdd\u5b58",
        "\u5f53\u4f60\u8ff7\u8def\u7684\u65f6\u5019,\u591a\u6ce8\u610f" + "\u4e00\u4e0b\u5c4f\u5e55\u5185\u7684\u7ea2\u8272\u7bad\u5934",
        "\u6280\u80fd\u67095\u79d2\u7684\u51b7\u5374\u65f6\u95f4"
    };

    /**
     * Every member is static, and the private constructor keeps other classes from creating
     * instances.
     */
    private UiLayout() {
    }

    /**
     * Recomputes each screen-derived field with integer division, so results truncate. For a
     * 240x320 screen this gives listWidth 200, dialogWidth 192, dialogInnerWidth 206, dialogX 17,
     * panelWidth 213, panelHeight 284, panelX 14, panelY 18, textWidth 173, buttonY 277 and
     * rightMargin 190.
     */
    public static final void layoutComponents() {
        listWidth = screenWidth * 5 / 6;
        dialogWidth = screenWidth * 8 / 10;
        listWidth = screenWidth * 5 / 6;
        dialogWidth = screenWidth * 8 / 10;
        // dialogInnerWidth is 14 pixels wider than dialogWidth, and dialogX centres that wider
        // box: with width 240, 120 - 206 / 2 = 17.
        dialogInnerWidth = dialogWidth + 14;
        dialogX = screenWidth / 2 - dialogInnerWidth / 2;
        // The panel takes 8/9 of each dimension and is centred: with 240x320, 213x284 at (14, 18).
        panelWidth = screenWidth * 8 / 9;
        panelHeight = screenHeight * 8 / 9;
        panelX = screenWidth / 2 - panelWidth / 2;
        panelY = screenHeight / 2 - panelHeight / 2;
        // With panelWidth 213 this leaves textWidth 173, and buttonY sits 25 pixels above the
        // panel's bottom edge, 18 + 284 - 25 = 277.
        textWidth = panelWidth - 14 - 26;
        buttonY = panelY + panelHeight - 25;
        rightMargin = screenWidth - 50;
        // Only the screen-dependent slots are written, into the existing arrays, so holders of
        // these references see the new values. For 240x320 the bounds become {0, 40, 240, 235},
        // {6, 283, 21, 30} and {210, 283, 21, 30}.
        heroAreaBounds[2] = screenWidth;
        heroAreaBounds[3] = screenHeight - 30 - 55;
        leftSoftKeyBounds[1] = screenHeight - 30 - 7;
        rightSoftKeyBounds[0] = screenWidth - 21 - 9;
        rightSoftKeyBounds[1] = screenHeight - 30 - 7;
        // When showTutorial is true a new 19-entry array replaces tutorialTips on every call;
        // otherwise the field keeps its initializer array. Both arrays hold 19 entries with empty
        // strings at indexes 4, 8, 11, 14 and 16, so tip indexes line up whichever is in use.
        if (showTutorial) {
            tutorialTips = new String[]{"\u4e16\u4e8b\u65e0\u5e38\u554a\uff01", "\u3010\u5929\u3011\u7684"
                    + "\u5ba0\u513f,\u4f60\u65e2\u7136\u88ab\u9009" + "\u4e2d\uff0c\u90a3\u4e48\u6211\u5c31\u6559" + "\u4f60\u4e00\u4e9b\u57fa\u672c\u7684\u4e1c\u897f" + "\u5427", "\u4f60\u70b9\u51fb\u4eba\u7269\u5468"
                    + "\u56f4\u8fdb\u884c\u79fb\u52a8\uff0c\u8fde\u7eed" + "\u70b9\u51fb\u540c\u4e00\u4e2a\u5730\u65b9\u53ef" + "\u4ee5\u8fdb\u884c\u5954\u8dd1", "\u70b9\u51fb\u4eba\u7269\u5468\u56f4\u8fdb" + "\u884c\u79fb\u52a8", "", "\u4f60\u5df2\u7ecf\u638c\u63e1\u4e86\u79fb\u52a8" + "\u7684\u8981\u9886,\u73b0\u5728\u6559\u4f60\u653b" + "\u51fb\u79d8\u8bc0", "\u70b9\u51fb\u602a\u7269\u53ef\u4ee5\u8fdb\u884c" + "\u666e\u901a\u653b\u51fb,\u638c\u63e1\u65f6\u673a\u8fde" + "\u7eed\u70b9\u51fb\u4e09\u4e0b\u53ef\u4ee5\u4f7f\u7528\u4e09" + "\u8fde\u51fb", "\u70b9\u51fb\u602a\u7269\u653b\u51fb,\u6740\u6b7b" + "\u52a8\u7269", "", "\u4e0d\u9519,\u4f46\u662f\u8fd8\u4e0d\u591f,\u4f60\u9700" + "\u8981\u7a7f\u4e0a\u88c5\u5907\u624d\u53ef\u4ee5\u66f4" + "\u5b8c\u7f8e\u7684\u8fdb\u884c\u6218\u6597", "\u70b9\u51fb|c:0xff0000|ds:\u5de6\u529f\u80fd" + "\u952e|ds:,\u8fdb\u5165|c:0xff0000|ds:[\u80cc\u5305]" + "|ds:,\u9009\u4e2d\u4f60\u7684\u88c5\u5907\u70b9\u51fb" + "|c:0xff0000|ds:\u786e\u5b9a|ds:\u7a7f\u4e0a", "", "\u55ef,\u8fd9\u6837\u4f60\u5c31\u62e5\u6709\u4e86\u6700" + "\u5f3a\u7684\u9632\u5fa1\u4e0e\u653b\u51fb\u4e86,\u4f46"
                    + "\u662f\u800d\u5e05\u8fd8\u662f\u5f88\u91cd\u8981\u7684!", "\u70b9\u51fb|c:0xff0000|ds:\u5de6\u529f\u80fd" + "\u952e|ds:,\u8fdb\u5165|c:0xff0000|ds:[\u6280\u80fd]|ds:" + ",\u8bbe\u7f6e\u56db\u4e2a\u5feb\u6377\u952e", "", "\u597d\u4e86\uff0c\u4f53\u9a8c\u4e00\u4e0b\u7eda\u4e3d" + "\u7684\u6280\u80fd\u6548\u679c\u5427\u3002\u70b9\u51fb\u4e0b\u65b9" + "\u5feb\u6377\u533a\u57df\u53ef\u4ee5\u4f7f\u7528\u4f60\u7ed1" + "\u5b9a\u7684\u6280\u80fd\u4e86", "", "\u4f60\u4e5f\u662f\u65f6\u5019\u9192\u6765\u4e86", "\u4f60\u547d\u4e2d\u6709\u4e00\u52ab," + "\u5e0c\u671b\u4f60\u80fd\u5b89\u7136\u5ea6\u8fc7"};
        }
    }

    /**
     * spawnPoints, mapRegions and mapNames each have 15 rows, so any index from 0 to 14 is valid
     * in all three tables; spawnPoints rows hold two ints and mapRegions rows hold four.
     */
    public static final int[][] spawnPoints = {
        {40, 0},
        {62, 18},
        {60, 39},
        {82, 49},
        {92, 71},
        {45, 125},
        {67, 139},
        {71, 194},
        {125, 102},
        {163, 124},
        {127, 156},
        {157, 180},
        {173, 205},
        {125, 210},
        {120, 236}
    };
    public static final int[][] mapRegions = {
        {16, 1, 715, 165},
        {13, 0, 129, 529},
        {10, 0, 273, 858},
        {7, 3, 70, 86},
        {44, 3, 64, 97},
        {30, 0, 103, 870},
        {27, 1, 136, 84},
        {19, 1, 217, 74},
        {43, 1, 192, 72},
        {2, 2, 680, 137},
        {33, 0, 132, 870},
        {40, 0, 234, 552},
        {37, 1, 242, 98},
        {22, 0, 592, 567},
        {24, 1, 232, 88}
    };
    public static final String[] mapNames = {
        "\u4e91\u9e64\u6d3e-\u7334\u5c71",
        "\u4e91\u9e64\u6d3e-\u540e\u5c71",
        "\u4e91\u9e64\u6d3e-\u5bc6\u5ba4",
        "\u4e91\u9e64\u6d3e-\u767e\u82b1\u8c37",
        "\u7a7a\u4e2d\u5c9b\u5c7f-\u4fee\u5fc3\u5c9b",
        "\u70bc\u72f1\u7262\u623f-\u8d70\u5eca",
        "\u70bc\u72f1\u7262\u623f-\u7262\u623f",
        "\u70bc\u72f1\u7262\u623f-\u6697\u9053",
        "\u6843\u6e90\u6751-\u4e1c",
        "\u6843\u6e90\u6751-\u897f",
        "\u62dc\u6708\u6559-\u524d\u95e8",
        "\u62dc\u6708\u6559-\u5bc6\u5ba4",
        "\u62dc\u6708\u6559-\u4e94\u6bd2\u6d1e",
        "\u9ec4\u6c99\u6751-\u5317\u9762",
        "\u9ec4\u6c99\u6751-\u65e0\u540d\u6d1e"
    };
    public static final int[] menuHitSizes = {140, 90, 29, 18, 8};
    /**
     * Both fonts come from the MIDP Font.getFont factory with the system face and plain style,
     * differing only in size.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Read once from smallFont at class load; it is a non-final static, so later assignments
     * elsewhere replace it.
     */
    public static int fontHeight = smallFont.getHeight();
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    static {
        largeFont.getHeight();
    }

    /**
     * All three flags default to true. layoutComponents reads showTutorial, and because static
     * fields are initialized in textual order, it sees true only when called after class
     * initialization has finished.
     */
    public static boolean showHints = true;
    public static boolean showTutorial = true;
    public static boolean showCombatTips = true;
    /**
     * Default tutorial text, used unchanged unless layoutComponents swaps in its alternate array.
     * Several entries embed '|c:0xff0000|ds:' segments within the ds: markup, and the empty-string
     * entries are kept as real elements so indexes match the alternate array.
     */
    public static String[] tutorialTips = new String[]{"\u4e16\u4e8b\u65e0\u5e38\u554a\uff01",
        "\u3010\u5929\u3011\u7684" + "\u5ba0\u513f,\u4f60\u65e2\u7136\u88ab\u9009" + "\u4e2d\uff0c\u90a3\u4e48\u6211\u5c31\u6559"
                + "\u4f60\u4e00\u4e9b\u57fa\u672c\u7684\u4e1c\u897f" + "\u5427",
        "\u4f60\u53ef\u4ee5\u6309|c:0xff0000|ds:2/4/6/8|ds:\u8fdb\u884c" + "\u79fb\u52a8\uff0c\u8fde\u7eed\u6309\u4e24\u6b21\u76f8\u540c"
                + "\u7684\u65b9\u5411\u952e\u53ef\u4ee5\u8fdb\u884c\u5954" + "\u8dd1",
        "\u6309|c:0xff0000|ds:2/4/6/8|ds:\u79fb\u52a8", "", "\u4f60\u5df2\u7ecf\u638c\u63e1\u4e86\u79fb" + "\u52a8\u7684\u8981\u9886,\u73b0\u5728\u6559\u4f60\u653b"
                + "\u51fb\u79d8\u8bc0", "\u6309|c:0xff0000|ds:5|ds:\u952e" + "\u53ef\u4ee5\u8fdb\u884c\u666e\u901a\u653b\u51fb,\u638c" + "\u63e1\u65f6\u673a\u8fde\u7eed\u6309\u4e09\u4e0b5\u952e" + "\u53ef\u4ee5\u4f7f\u7528\u4e09\u8fde\u51fb", "\u6309|c:0xff0000|ds:5|ds:\u952e\u653b" + "\u51fb,\u6740\u6b7b\u52a8\u7269", "", "\u4e0d\u9519,\u4f46\u662f\u8fd8\u4e0d\u591f,\u4f60\u9700"
                + "\u8981\u7a7f\u4e0a\u88c5\u5907\u624d\u53ef\u4ee5\u66f4\u5b8c" +
                "\u7f8e\u7684\u8fdb\u884c\u6218\u6597", "\u70b9\u51fb|c:0xff0000|ds:\u5de6\u8f6f" +
                "\u952e|ds:,\u8fdb\u5165|c:0xff0000|ds:[\u80cc\u5305]" + "|ds:,\u9009\u4e2d\u4f60\u7684\u88c5\u5907\u6309" +
                "|c:0xff0000|ds:\u786e\u5b9a|ds:\u7a7f\u4e0a", "", "\u55ef,\u8fd9\u6837\u4f60\u5c31\u62e5\u6709\u4e86\u6700" + "\u5f3a\u7684\u9632\u5fa1\u4e0e\u653b\u51fb\u4e86,\u4f46" +
                "\u662f\u800d\u5e05\u8fd8\u662f\u5f88\u91cd\u8981\u7684!", "\u70b9\u51fb|c:0xff0000|ds:\u5de6\u8f6f" + "\u952e|ds:,\u8fdb\u5165|c:0xff0000|ds:[\u6280\u80fd]" + "|ds:,\u8bbe\u7f6e\u56db\u4e2a\u5feb\u6377\u952e", "", "\u597d\u4e86\uff0c\u4f53\u9a8c\u4e00\u4e0b\u7eda" + "\u4e3d\u7684\u6280\u80fd\u6548\u679c\u5427\u3002\u6309|c:0xff0000|ds:1/3/7/9|ds:\u53ef\u4ee5\u4f7f" + "\u7528\u4f60\u7ed1\u5b9a\u7684\u6280\u80fd\u4e86", "", "\u4f60\u4e5f\u662f\u65f6\u5019\u9192\u6765\u4e86", "\u4f60\u547d\u4e2d\u6709\u4e00\u52ab," + "\u5e0c\u671b\u4f60\u80fd\u5b89\u7136\u5ea6\u8fc7"};
}
