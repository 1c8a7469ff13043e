/*
 * Drives the game's screens from one set of static fields. paint and update switch on
 * GameCanvas.currentState to reach one screen's paint and update pair. Around each state change,
 * onStateExit and onStateEnter load or free that screen's sprites and reset shared cursors such as
 * GameCanvas.stateFrame, menuScroll and subState. Startup runs logo (0), loading (1) and
 * press-any-key (16) into the main menu (3); a race goes from track select (11) to state 8, which
 * builds a RaceScene, then to state 12, which updates and renders it, then to results (13).
 * Purchases run from showPurchase through sendPurchaseSms to the gateway and come back through the
 * ResultListener method onResult, with pendingCode and pendingResult carrying the step and item
 * between them. Best times and purchase flags persist through saveRecords, loadRecords,
 * saveSettings and loadSettings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public class RaceGame implements ResultListener {

    public static byte[] stateBuffer = new byte[5000];
    public static byte[] slotBuffer = new byte[7];
    public static byte[] recordBuffer = new byte[5000];
    /**
     * Only read in updateRace: during a gameMode 3 race it makes car 1's nitro be set on every
     * update to the player car's nitroMax.
     */
    public static boolean isLoaded = false;
    public static String titleText = "";
    public static String messageText = "";
    public static boolean showMessage = false;
    public static boolean recordingValid = false;
    /**
     * Shared modal flag. While it is true, most update methods here pass input to
     * DialogBox.handleInput and return before their own key handling, and the paint methods draw
     * the dialog last, on top. showPurchase sets it for every purchase step.
     */
    public static boolean hasDialog = false;
    public static Image bgImage = null;
    /**
     * Six car sprite sets named c0 to c5, loaded with the common sprites. drawRacer and
     * drawRacerBody index them by carIdx, and carIdx 4 has its own bob and offset rules there.
     */
    public static SpriteLoader[] carSprites;
    /**
     * Main interface sprite set, created on the first loading step. The title bars, arrows, soft
     * keys and signs drawn below all read frames from it, so those paints come after the loading
     * screen.
     */
    public static SpriteLoader uiSprite;
    /**
     * Created in loadCommonSprites and never set to null here. Leaving the main menu or state 8
     * only clears its cache, and later screens keep drawing from the same object.
     */
    public static SpriteLoader dotSprite;
    public static SpriteLoader fightSprite;
    public static SpriteLoader effectSprite;
    public static SpriteLoader hitSprite;
    public static SpriteLoader dustSprite;
    public static SpriteLoader sparkSprite;
    public static SpriteLoader tireSprite;
    public static SpriteLoader skidSprite;
    public static SpriteLoader flameSprite;
    public static SpriteLoader nitroSprite;
    public static SpriteLoader boostSprite;
    public static SpriteLoader wreckSprite;
    public static SpriteLoader saveSprite;
    public static SpriteLoader bonusSprite;
    /**
     * Character head sprites, created when the garage or character select screen is entered and
     * released when either screen is left.
     */
    public static SpriteLoader headSprite;
    public static byte slideTotal = 0;
    public static byte itemTotal = 0;
    public static int frameCount = 0;
    /**
     * Story step. The main menu sets it to 0 the first time mode 0 starts, and paintStory switches
     * to a fixed scene layout when it is 7.
     */
    public static byte stage = 0;
    public static byte earnedBand = 0;
    /**
     * Nonzero index into DialogBox.characterNames of a newly unlocked character. Entering the
     * results screen announces it before any medal, and updateResult sets it back to 0 once that
     * dialog is dismissed.
     */
    public static byte newRoleIndex = 0;
    /**
     * Number of entries of medalIds still to announce. The results and garage screens show
     * medalIds[medalCount - 1] and then count down, so medals come out from the last id to the
     * first. Entering the garage or character select discards any that are left.
     */
    public static byte medalCount = 0;
    /**
     * Parts of the race reward. updateResult counts up to scoreParts[0] * 10 + scoreParts[1] +
     * scoreParts[2] + scoreParts[3]; for example {5, 100, 50, 0} gives 200.
     */
    public static int[] scoreParts = new int[4];
    public static byte[] medalIds = null;
    public static int[][] trackData = null;
    public static int playerLevel = 0;
    public static int maxLevel = 0;
    public static short knockOutCount = 0;
    public static SpriteLoader startSprite = null;
    public static SpriteLoader tempSprite = null;
    public static int savedMenuCursor = 0;
    /**
     * The running race. startRace creates and resets it, updateRace and paintRace use it in state
     * 12, and releaseRace drops it. drawShadow reads its raceStarted flag only when it is not
     * null.
     */
    public static RaceScene raceScene;
    public static int selectedTrack = -1;
    /**
     * Step of the logo sequence, advanced inside paintLogo: 0, then 10, 1, 20 and 2, and finally
     * -1, which matches no case once the loading state has been requested.
     */
    private static int logoState = 0;
    private static int logoTimer;
    /**
     * Counts the last logo step up to 10. paintMoreGames later reuses it as the frame counter of
     * its tile reveal and resets it to 0 for each new advert.
     */
    private static int logoFrame = 0;
    private static Image logoImage;
    private static Image logoImage2;
    public static byte[][] pixelRows = null;
    public static short[][] shortTable = null;
    /**
     * Item codes of the in-race pause menu, which are indices into DialogBox.menuItems. Entry 2 is
     * rewritten between 23 and 24 whenever unlimited nitrogen is switched, and the switch in
     * updateRace on the selected code depends on that value.
     */
    public static byte[] menuCodes = {10, 11, 7, 12};
    public static final byte[] cellTypes = {0, 15, 2, 4};
    public static final byte[] rowTable = {19, 20, 21, 22};
    /**
     * Item codes listed on the main menu, in display order. updateMainMenu dispatches on the code,
     * not the position, so with these five codes its cases 0, 2, 6 and 13 cannot be reached from
     * this list.
     */
    public static final byte[] menuOrder = {15, 18, 7, 8, 9};
    /**
     * First visible index of the current scrolling list. paintMenuItems starts drawing here and
     * updateMenuCursor moves it.
     */
    public static int menuScroll = 0;
    /**
     * One past the last list item drawn by the latest paintMenuItems call, so it lags one frame
     * behind the cursor. State 10 instead sets it to the number of pages that fit across the
     * screen.
     */
    public static int menuEnd = 0;
    public static int menuRows = 0;
    public static int menuPages = 0;
    /**
     * Race mode. The main menu sets 0, 1 or 2 by the chosen item. Mode 0 starts the character
     * cursor at 1 and shows the fixed-character hint, mode 2 shows the coin-mode hint on track
     * select, and mode 3 blocks nitrogen toggling during a race.
     */
    public static int gameMode = 0;
    /**
     * Main menu mode. While it is 0 the more-games badge is drawn and the back key opens the
     * more-games screen; a positive value makes the back key restore the cursor to pendingAction -
     * 1 instead. Returning from state 60003 sets it to 2, which also enables the purchase key on
     * locked characters in character select.
     */
    public static byte pendingAction = 0;
    /**
     * General per-screen counter, reset on most state changes. In the garage it is the selected
     * stat row 0-4. In the dialog branches, a true result from DialogBox.handleInput with subState
     * 0 is treated as the confirming choice and other values as the refusal.
     */
    public static int subState;
    public static final byte[] medalFrames = {0, 0, 0, 0, 1, 2, 2, 2, 3, 4, 5, 6, 7, 7, 8, 9, 9, 10, 11, 11, 12, 13,
            13, 13, 0, 0, 14, 15, 16, 17, 17, 17, 18, 18, 18, 19, 2, 20, 21, 22, 23, 24, 25, 26, 26, 26, 26, 26, 26,
            27};
    public static final byte[] medalColumns = {5, 2, 1, 0, 3, 5, 2, 0, 3, 4, 4, 4, 5, 1, 4, 5, 0, 3, 5, 0, 3, 5, 2, 1, 4,
            3, 4, 0, 4, 5, 1, 4, 5, 1, 4, 5, 1, 4, 4, 1, 4, 4, 3, 4, 0, 5, 1, 2, 3, 3};
    /**
     * While true, the main menu ignores input and counts stateTime up to 12 before clearing it.
     * onStateEnter sets it when the menu is entered from state 16, and resetMainMenu sets it after
     * a back key.
     */
    public static boolean isTransition = true;
    /**
     * Bob pattern indexed by tickCount / 3 % 4, so each value lasts 3 ticks and the cycle repeats
     * every 12. Callers double it, which moves arrows by 0, 2, 4 and 2 px.
     */
    public static int[] bobOffsets = {0, 1, 2, 1};
    /**
     * Story row. updateRace sets it to 13 when the tutorial is ended from the pause dialog.
     */
    public static byte selectedRow = 0;
    public static final int[] gearSizes = {4, 6, 1, 4, 4, 4};
    private static byte[][] saveTable = null;
    private static String[] menuLabels = null;
    private static String[] menuHints = null;
    private static int hintIndex = 0;
    public static final int[] rankX = {34, 78, 143, 176, 210, 0, 10, 200, 220, 240};
    public static final int[] rankY = {158, 155, 152, 150, 146};
    public static final int[] statBars = {10, 32, 28, 32, 76, 16, 90, 16, 119, 16};
    /**
     * Counts 0-14 in paintStory. Values below 8 show the blinking elements, so they are visible
     * for 8 of every 15 frames.
     */
    private static int blinkTimer = 0;
    public static int lastPos = 0;
    public static int activeCar = 1;
    /**
     * Shadow widths by size row 0-6. Heights are half the width.
     */
    public static final int[] shadowWidths = {50, 48, 44, 40, 30, 20, 10};
    /**
     * One row of 50 entries per car, so only cars 0-3 have rows. For size row r (0-4), entries
     * r*10 + s*3 + 0, +1 and +2 hold two x insets and a y rise for view sectors s 0-2. Entry
     * r*10 + 9 holds the y rise used for view sectors 3 and 4. Example: row 2, sector 1 reads
     * indices 23, 24 and 25.
     */
    public static final int[][] effectOffsets = {{23, 28, 10, 18, 23, 10, 13, 21, 10, 16, 20, 25, 9, 16, 21, 9, 13, 19, 9,
            15, 18, 22, 8, 13, 18, 8, 11, 17, 8, 13, 15, 19, 8, 11, 16, 8, 9, 13, 8, 12, 14, 17, 7, 11, 14, 7, 9, 13,
            7, 10},
            {25, 30, 11, 17, 24, 10, 16, 24, 9, 15, 23, 28, 11, 17, 23, 10, 18, 26, 10, 13, 21, 26, 9, 16, 21, 9, 14,
            20, 9, 12, 19, 23, 8, 14, 18, 7, 12, 19, 7, 10, 15, 18, 6, 10, 13, 6, 9, 15, 5, 8},
            {16, 40, 14, 14, 30, 14, 12, 30, 14, 18, 14, 35, 13, 12, 26, 13, 10, 27, 13, 17, 13, 33, 12, 12, 25, 12, 10,
            26, 11, 15, 11, 27, 10, 10, 21, 10, 8, 22, 10, 14, 10, 24, 8, 9, 18, 9, 7, 19, 8, 12},
            {24, 28, 8, 19, 23, 8, 14, 21, 9, 15, 22, 25, 7, 16, 20, 7, 12, 19, 8, 14, 20, 23, 6, 16, 20, 5, 12, 18, 6,
            13, 17, 20, 6, 13, 16, 6, 10, 17, 7, 11, 16, 19, 5, 13, 16, 5, 9, 15, 6, 10}};
    public static final int[] pathPoints = {98, 15, 132, 23, 159, 43, 176, 71, 181, 102, 173, 134, 155, 159, 129, 175,
            98, 181, 68, 176, 42, 159, 24, 134, 15, 103, 20, 70, 37, 43, 64, 23};
    /**
     * Scenery theme (0-3) that RaceScene picks its background colours by. Indexed by track id (3,
     * 4, 8 or 11), not by list position.
     */
    public static final byte[] trackThemes = {1, 2, 3, 0, 3, 0, 2, 1, 3, 1, 0, 3, 2, 0, 1, 2};
    /**
     * Shop cursor row. Only rows 3-5 can be selected; updateShop skips rows 0-2 when it wraps.
     */
    public static int cursorRow = 3;
    /**
     * Six shop row strings, drawn by paintShop. Row 4 is rewritten with the coin count while a
     * shop dialog is open, and row 5 with the nitrogen state whenever it changes. Writers outside
     * the shop check it for null.
     */
    public static String[] dialogOptions = null;
    /**
     * Character list order, mapping list position to a DialogBox.characterNames index. Its length
     * is the wrap count of the character cursor.
     */
    public static final byte[] playerOrder = {0, 1, 2, 3};
    /**
     * List position to track id. bestTimes uses the position, while names and trackThemes use the
     * id.
     */
    public static final byte[] trackIds = {3, 4, 8, 11};
    /**
     * Set to 8 after an upgrade is bought, and cleared on entering the garage or character select.
     */
    public static int pauseTimer = 0;
    /**
     * Set when an upgrade is bought. updateGarage shows the new level on its next call and clears
     * it.
     */
    public static boolean levelUpPending = false;
    /**
     * Track id of the chosen track, taken from trackIds; selectedTheme holds trackThemes at that
     * id.
     */
    public static int selectedTrackId = 0;
    public static int selectedTheme = 0;
    /**
     * The character used for the race: 1 in mode 0, startRank when modes 1 and 2 start, or the
     * confirmed character select row.
     */
    public static int playerCar = 0;
    /**
     * Index in raceScene.cars of the player's car. Nitro refills and the two item keys act on that
     * car.
     */
    public static int raceIndex = 0;
    /**
     * Set while the tutorial race runs. The pause key then asks whether to end the tutorial
     * instead of showing the menu.
     */
    public static boolean isTutorial = false;
    /**
     * Race phase. At 5 the race screen's back key saves and goes to character select, while the
     * scene keeps updating.
     */
    public static int phase = 0;
    private static boolean isRaceStarted = false;
    private static boolean isRaceEnded = false;
    public static final int[] distanceTable = {0, 23, 39, 61, 83, 108, 130, 152, 175, 197, 219, 234};
    public static final int[] speedTable = {0, 15, 25, 40, 55, 72, 87, 102, 118, 133, 148};
    /**
     * True while the in-race pause menu is open. updateRace only calls raceScene.update when
     * this is false, so setting it stops the race and clearing it resumes it. Help and settings
     * check it to decide whether their back key returns to state 12 or to the main menu.
     */
    public static boolean isPauseMenuOpen = false;
    /**
     * Set by the pause menu's return and restart items while their confirm dialog is up. The pause
     * branch of updateRace then only waits for that dialog.
     */
    public static boolean askReturnToMenu = false;
    public static boolean askRestart = false;
    /**
     * When set, the pause key does nothing in updateRace. Entering state 12 clears it.
     */
    public static boolean isLocked = false;
    public static int tutorialStep = 0;
    public static boolean hasBonus = false;
    public static boolean timedOut = false;
    public static boolean isSaving = false;
    public static int rewardShown = 0;
    public static int scoreBar = 0;
    private static boolean returnToTitle = false;
    private static boolean pauseRequested = false;
    public static boolean medalEarned = false;
    public static boolean noHits = true;
    public static byte[][] bestBands = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    public static int modeOneWins = 0;
    public static int upgradeCount = 0;
    /**
     * Bit 0 lets music ids below 10 play, bit 1 ids of 10 and up.
     */
    public static int soundMode = 3;
    /**
     * Music volume level; MusicPlayer plays at 20 times this.
     */
    public static int musicLevel = 5;
    /**
     * Top speed the player's car reached in the race.
     */
    public static int bestSpeed = 0;
    /**
     * The player's 1-based place when the race ends.
     */
    public static int finishPlace = 0;
    public static int coinBonus = 0;
    public static int modeTwoWins = 0;
    /**
     * Coins, spent in the garage at upgradeCost per level. A purchase of item 1 adds 1000000.
     */
    public static int coins = 0;
    /**
     * Best time per track list position, one row of 16 slots, in units that track select
     * multiplies by 50 to get milliseconds. 119980 is the no-record value, shown as --:--:--, and
     * saveRecords writes all 16 slots as 4-byte ints.
     */
    public static int[][] bestTimes = {{119980, 119980, 119980, 119980, 119980, 119980, 119980, 119980, 119980, 119980,
            119980, 119980, 119980, 119980, 119980, 119980}};
    /**
     * While this is 0, entering track select in mode 2 shows the coin-mode explanation.
     */
    public static byte coinHintStep = 0;
    /**
     * Bit n set means character n is unlocked. It starts with only bit 0, and buying item 3 sets
     * 63, which is bits 0-5.
     */
    public static byte unlockedCars = 1;
    public static byte unlockedTracks = 1;
    public static byte carCount = 1;
    public static byte racesFinished = 0;
    public static byte winCount = 0;
    public static int slideSuccessCount = 0;
    public static int itemUseCount = 0;
    public static int racedCarsMask = 0;
    public static int wonCarsMask = 0;
    /**
     * Counts the upgrades bought in the garage.
     */
    public static byte purchases = 0;
    public static int unlockedLevel = 0;
    /**
     * Current stat level per [stat row 0-4][character 0-5]. Each garage purchase raises it by one,
     * up to the matching upgradeMaxLevels entry.
     */
    public static byte[][] upgradeLevels = {{3, 4, 5, 3, 2, 4}, {3, 5, 4, 4, 3, 2}, {5, 3, 4, 3, 4, 2},
            {2, 4, 3, 3, 5, 4}, {4, 4, 2, 4, 3, 5}};
    public static final byte[][] upgradeMaxLevels = {{7, 8, 10, 8, 6, 9}, {8, 10, 9, 8, 7, 6}, {10, 8, 9, 7, 8, 6},
            {6, 9, 8, 7, 10, 8}, {8, 8, 6, 9, 7, 10}};
    public static byte[][] upgradeBase = {{3, 4, 5, 3, 2, 4}, {3, 5, 4, 4, 3, 2}, {5, 3, 4, 3, 4, 2},
            {2, 4, 3, 3, 5, 4}, {4, 4, 2, 4, 3, 5}};
    public static final byte[][] costTable = {{1, 2, 1, 4, 1}, {1, 5, 1, 1, 3}, {1, 2, 5, 4, 3}, {6, 3, 5, 2, 2},
            {3, 2, 6, 5, 4}, {7, 2, 6, 5, 4}, {6, 5, 7, 3, 7}, {3, 8, 7, 6, 8}, {6, 7, 4, 8, 9}, {9, 7, 5, 8, 9},
            {9, 10, 8, 5, 7}, {6, 10, 8, 9, 9}, {10, 6, 8, 10, 9}, {10, 11, 9, 8, 6}, {8, 6, 11, 9, 7},
            {9, 10, 6, 11, 7}};
    /**
     * Bit flags for one-time hints: bit 0 for the first mode 0 start, bit 1 for the
     * fixed-character hint, and bit 2 for the coin hint on the results screen.
     */
    public static byte tutorialFlags = 0;
    /**
     * Character assigned to playerCar when modes 1 and 2 start.
     */
    public static byte startRank = 0;
    /**
     * Character remembered when leaving the garage or character select: the cursor row if the mode
     * is not 0 and that character is unlocked, otherwise 0. Entering those screens outside mode 0
     * starts the cursor here.
     */
    public static byte lastPlayer = 0;
    public static int nitroTotal = 0;
    public static final byte[] cardTypes = {0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0};
    /**
     * Whether the full game is enabled; loadSettings replaces the initial true with the stored
     * value. When false, track select allows a race only while smsSentTotal is below 1, and the
     * item keys, switching on unlimited nitrogen and the garage coin offers are held back.
     */
    public static boolean isActivated = true;
    /**
     * Set when unlimited nitrogen has been bought; isUnlimitedNitrogen says whether it is
     * currently switched on. Both persist through saveSettings.
     */
    public static boolean isMaxNitrogen = false;
    public static boolean isUnlimitedNitrogen = false;
    /**
     * Item of the purchase in progress: 0 activation, 1 coins, 2 unlimited nitrogen, 3 all
     * characters, or -1 when there is none.
     */
    public static byte pendingResult = -1;
    /**
     * Step of the purchase in progress, as passed to showPurchase: 0 offer, 1 sending, 2
     * second-message prompt, 3 failure retry, 4 result, or -1 when there is none.
     */
    public static byte pendingCode = -1;
    /**
     * Messages counted for activation through gateway mode 0, which needs two; a successful
     * activation resets it. The results screen and the pause menu also treat the values 3 and 4
     * specially, and the results screen moves 4 on to 5.
     */
    public static byte smsCount = 0;
    /**
     * Persisted count checked by track select. While the game is not activated and this is at
     * least 1, confirming a track offers activation instead of starting a race.
     */
    public static byte smsSentTotal = 0;
    /**
     * Purchase gateway, created on the first main menu entry with this RaceGame as its result
     * listener. showPurchase and sendPurchaseSms call it, so they need that entry to have
     * happened.
     */
    private static SmsService smsGateway;
    /**
     * When set, the more-games screen and the badge pass key masks with screen rectangles to
     * GameCanvas.getInvalidIndex, and drawArrows leaves out its hint images.
     */
    public static boolean isSkipping = false;
    /**
     * Swaps the two soft keys on the more-games screen between the download prompt and leaving,
     * and moves the menu badge to the left corner.
     */
    public static boolean isFreeVersion = false;
    /**
     * Tile size of the more-games reveal: 16 px on screens taller than 160, otherwise 10.
     */
    public static final int tileW = GameCanvas.screenHeight > 160 ? 16 : 10;
    public static final int tileH = GameCanvas.screenHeight > 160 ? 16 : 10;
    /**
     * Tile columns over a 120 px icon area (170 px on screens 320 and taller), plus one whenever
     * the quotient is not 0. Example: height 240 gives 120 / 16 = 7, plus 1, so 8.
     */
    public static final int tilesAcross = (GameCanvas.screenHeight < 320 ? 120 : 170) / RaceGame.tileW
            + ((GameCanvas.screenHeight < 320 ? 120 : 170) / RaceGame.tileW == 0 ? 0 : 1);
    /**
     * Tile rows. Example: height 240 gives 50 / 16 = 3, plus 1, so 4.
     */
    public static final int tilesDown = (GameCanvas.screenHeight < 320 ? 50 : 110) / RaceGame.tileH
            + ((GameCanvas.screenHeight < 320 ? 110 : 50) / RaceGame.tileH == 0 ? 0 : 1);
    /**
     * Marquee x. drawMarquee moves it 2 px left per call and wraps it to screenWidth once the
     * image has fully left the strip. openMoreGames puts it back 34 px inside the right edge.
     */
    public static int scrollX = GameCanvas.screenWidth - 34;
    private static SpriteLoader moreGameSprite;
    /**
     * Arrow just pressed on the more-games screen: 1 left, 2 right, 0 none. paintMoreGames clears
     * it after drawing and before reading keys, so a tap's 5 px push shows for one paint.
     */
    private static int pressedArrow = 0;
    /**
     * Set when the main menu's exit item opens the more-games screen. Leaving that screen then
     * stops GameCanvas.running instead of returning to the menu, frame 19 shows its right half,
     * and openLink gets false as its second argument.
     */
    static boolean exitPending = false;
    /**
     * Advert shown on the more-games screen, 1-3. It picks the title, icon frame 14 + adIndex - 1
     * and the row of adDescriptions.
     */
    private static int adIndex = 1;
    /**
     * Counts 0-49. The badge and the more-games screen both advance it, one step per paint.
     */
    private static int adTimer;
    /**
     * Counts up to 20 from openMoreGames and times the three-position slide-in of frame 17.
     */
    private static int adFrame;
    /**
     * Three description lines per advert, in row adIndex - 1.
     */
    private static String[][] adDescriptions = {{"哆啦A梦古巴比", "伦探险！神奇道", "具对抗终极邪恶"},
            {"官方独家授权", "无敌变身系统", "超长游戏时间"},
            {"塔防顶尖国际大", "作，最热门即时", "战略游戏"}};
    boolean introDone = true;
    /**
     * Rectangle the trail runs round. Left and top sit 3 px outside the icon, and right and bottom
     * at its far edges.
     */
    static int trailLeft = 0;
    static int trailTop = 0;
    static int trailRight = 0;
    static int trailBottom = 0;
    /**
     * Sixteen trail points, head first. They are created on the first tall-screen paint of the
     * more-games screen and kept afterwards.
     */
    static int[][] trailPoints;
    /**
     * Per-step motion of the trail head, 2 px along one axis.
     */
    static int trailDx = 0;
    static int trailDy = 0;
    public static int scoreTotal = 0;
    public static int whiteColor = 16777215;
    public static boolean isReady = false;
    private final String[] rankNames = {"默认", "好友", "仇家", "相近", "本周", "玩家"};
    public static int baseSpacing = 45;

    /**
     * Loads the sprites the logo and menus need first, then starts the logo state. If a
     * constructor throws, the remaining sprites stay unset and the state change still happens.
     */
    public static void loadCommonSprites() {
        try {
            dotSprite = new SpriteLoader("b0", 11, 11);
            carSprites = new SpriteLoader[6];
            for (int i = 0; i < 6; i++) {
                carSprites[i] = new SpriteLoader("c" + i, 44, 44);
            }
            startSprite = new SpriteLoader("sak", 3, 3);
        } catch (Exception e) {
        }
        GameCanvas.changeState(0);
    }

    /**
     * States 1 and 8 share the loading picture, which is what shows while state 8 waits for
     * startRace. State 119 has no update case, so paintMoreGames also reads that screen's keys.
     * State 127 is wrapped so that an exception is printed instead of leaving paint.
     */
    public static void paint(Graphics g) {
        switch (GameCanvas.currentState) {
            case 0:
                paintLogo(g);
                break;
            case 1:
            case 8:
                paintLoading(g);
                break;
            case 2:
                paintSoundPrompt(g);
                break;
            case 3:
                paintMainMenu(g);
                if (pendingAction == 0) {
                    paintMoreGamesBadge(g);
                }
                break;
            case 4:
                paintHelp(g);
                break;
            case 5:
                paintAbout(g);
                break;
            case 6:
                paintSettings(g);
                break;
            case 7:
                paintExitConfirm(g);
                break;
            case 9:
                paintStory(g);
                break;
            case 10:
                paintRanking(g);
                break;
            case 11:
                paintTrackSelect(g);
                break;
            case 12:
                paintRace(g);
                break;
            case 13:
                paintResult(g);
                break;
            case 14:
                paintGarage(g);
                break;
            case 15:
                paintCharacterSelect(g);
                break;
            case 16:
                paintPressAnyKey(g);
                break;
            case 17:
                paintIntro(g);
                break;
            case 18:
                paintShop(g);
                break;
            case 119:
                paintMoreGames(g, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            case 127:
                try {
                    paintExtra(g);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Runs one screen step. The logo advances inside paintLogo, so updateLogo is empty. State 8
     * builds a new race on its first update and moves straight to state 12.
     */
    public static void update() {
        switch (GameCanvas.currentState) {
            case 0:
                updateLogo();
                break;
            case 1:
                updateLoading();
                break;
            case 2:
                updateSoundPrompt();
                break;
            case 3:
                updateMainMenu();
                break;
            case 4:
                updateHelp();
                break;
            case 5:
                updateAbout();
                break;
            case 6:
                updateSettings();
                break;
            case 7:
                updateExitConfirm();
                break;
            case 8:
                startRace();
                break;
            case 9:
                updateStory();
                break;
            case 10:
                updateRanking();
                break;
            case 11:
                updateTrackSelect();
                break;
            case 12:
                updateRace();
                break;
            case 13:
                updateResult();
                break;
            case 14:
                updateGarage();
                break;
            case 15:
                updateCharacterSelect();
                break;
            case 16:
                updatePressAnyKey();
                break;
            case 17:
                updateIntro();
                break;
            case 18:
                updateShop();
                break;
            case 127:
                try {
                    updateExtra();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Switches on GameCanvas.currentState, so it has to run while that field still holds the state
     * being left. Each case frees that screen's sprites and resets the counters the next screen
     * would otherwise inherit.
     */
    public static void onStateExit() {
        switch (GameCanvas.currentState) {
            case 1:
                subState = 0;
                break;
            case 2:
                if (startSprite != null) {
                    startSprite.clearCache();
                    startSprite = null;
                }
                break;
            case 3:
                // The main menu cursor lives in stateFrame, which the next screen overwrites, so
                // it is copied here.
                savedMenuCursor = GameCanvas.stateFrame;
                // Not null-checked, so this needs onStateEnter to have created moreGameSprite when
                // the menu was entered. Leaving for the more-games screen drops it here, and
                // openMoreGames creates it again.
                moreGameSprite.clearCache();
                moreGameSprite = null;
                dotSprite.clearCache();
                isTransition = false;
                break;
            case 8:
                dotSprite.clearCache();
                menuScroll = 0;
                menuEnd = 0;
                menuRows = 0;
                menuPages = 0;
                break;
            case 9:
                if (saveSprite != null) {
                    saveSprite.clearCache();
                    saveSprite = null;
                }
                bgImage = null;
                subState = 0;
                saveTable = null;
                menuLabels = null;
                break;
            case 10:
                menuScroll = 0;
                menuEnd = 0;
                menuRows = 0;
                menuPages = 0;
                subState = 0;
                isTransition = false;
                isRaceStarted = false;
                isRaceEnded = false;
                break;
            case 11:
                bgImage = null;
                isTransition = false;
                isRaceStarted = false;
                isRaceEnded = false;
                subState = 0;
                break;
            case 12:
                // keep the race while the pause menu is still animating in
                if (isPauseMenuOpen && GameCanvas.stateTime < raceScene.carCount * 4 + 28) {
                    break;
                }
                // Once that window has passed, the race is released. That clears isPauseMenuOpen,
                // so help or settings opened from the pause menu then return to the main menu
                // (state 3) instead of the race. With 4 cars the window is 4 * 4 + 28 = 44 frames.
                releaseRace();
                break;
            case 13:
                if (bonusSprite != null) {
                    bonusSprite.clearCache();
                    bonusSprite = null;
                }
                subState = 0;
                DialogBox.close(true);
                break;
            case 14:
            case 15:
                DialogBox.close(true);
                bgImage = null;
                if (headSprite != null) {
                    headSprite.clearCache();
                    headSprite = null;
                }
                isTransition = false;
                isRaceStarted = false;
                isRaceEnded = false;
                // Example: mode 1, cursor 2 and unlockedCars 5 give 1 << 2 = 4 and 5 & 4 = 4, so
                // lastPlayer is 2. With unlockedCars 1 it falls back to 0.
                lastPlayer = (byte) (gameMode != 0 && (unlockedCars & 1 << GameCanvas.stateFrame) != 0
                        ? GameCanvas.stateFrame : 0);
                break;
            case 18:
                bgImage = null;
                break;
            default:
                break;
        }
    }

    /**
     * Instance method because the gateway created for state 3 takes this object as its result
     * listener. Each case prepares the screen named by GameCanvas.currentState.
     */
    public void onStateEnter() {
        switch (GameCanvas.currentState) {
            case 0:
                GameCanvas.loadLogos();
                MusicPlayer.playMusic(0);
                break;
            case 1:
                subState = 0;
                break;
            case 3:
                // Created only when absent, because leaving the main menu sets it to null.
                if (moreGameSprite == null) {
                    try {
                        moreGameSprite = new SpriteLoader("moregame", 22, 22);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // From the press-any-key screen the menu plays its 12-frame entry pause. From
                // 60003 the cursor goes to item 0 with pendingAction 2. Any other entry puts the
                // cursor on item 0 and clears scrolling.
                if (GameCanvas.previousState == 16) {
                    isTransition = true;
                    menuScroll = 0;
                    menuEnd = 0;
                    menuRows = 0;
                    menuPages = 0;
                } else if (GameCanvas.previousState == 60003) {
                    GameCanvas.stateFrame = 0;
                    pendingAction = 2;
                } else if (!isActivated) {
                    menuScroll = 0;
                    menuEnd = 0;
                    menuRows = 0;
                    menuPages = 0;
                    GameCanvas.stateFrame = 0;
                } else {
                    menuScroll = 0;
                    menuEnd = 0;
                    menuRows = 0;
                    menuPages = 0;
                    GameCanvas.stateFrame = 0;
                }
                // A race that was kept when state 12 was left with the pause menu open is released
                // once the main menu is reached.
                if (isPauseMenuOpen) {
                    releaseRace();
                }
                // The gateway is built once per run, on the first main menu entry, and queried
                // with the MIDlet right away.
                if (smsGateway == null) {
                    smsGateway = new SmsSender(this);
                    smsGateway.getStatus(GameCanvas.midlet);
                }
                break;
            case 4:
                // The text box is 30 px narrower than the screen and 89 px (30 + 17 + 35 + 2 + 5)
                // shorter, so on a 240 x 320 screen it is 210 x 231.
                DialogBox.setup("4/方向左：向左转\n6/方向右：向右转\n8/方向下：刹车\n左软键：确定/菜单\n右软键：返回\n \n中键/5键：确认",
                        GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 30 - 17 - 35 - 2 - 5, 15, 57, 0);
                DialogBox.setAlign(0);
                break;
            case 5:
                DialogBox.setup("哆啦A梦-3D卡丁车\n版本：V2.0.1\n \n该游戏名称及所有相关的人物、道具、图标等设计的著作权均为示例版权方所有 \n \n发行商：示例出版方\n开发商：示例工作室\n \n客服电话：\n000-00000000\n客服邮箱：\nsupport@mail.example",
                        GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 30 - 17 - 35 - 2 - 5, 15, 57, 0);
                DialogBox.setAlign(0);
                break;
            case 8:
                // Entering state 8 drops any previous race and its effect sprites, so a restart
                // from the pause menu begins with a fresh RaceScene.
                releaseRace();
                break;
            case 9:
                GameCanvas.stateTime = 0;
                subState = 0;
                selectedRow = 0;
                hintIndex = 0;
                DialogBox.close(true);
                break;
            case 10:
                subState = 0;
                menuScroll = 0;
                // Rows per page: how many rows of (fontHeight + 8) * 2 fit below 79 px plus one
                // text row, capped at 5. Example: height 320 and fontHeight 16 give 217 / 48 = 4,
                // so 50 entries need 13 pages, and menuEnd is 13 or screenWidth / 19 if that is
                // smaller, which is 12 on a 240 px screen.
                menuRows = (GameCanvas.screenHeight - 79 - GameCanvas.fontHeight - 8)
                        / ((GameCanvas.fontHeight + 8) * 2) >= 5 ? 5
                        : (GameCanvas.screenHeight - 79 - GameCanvas.fontHeight - 8)
                        / ((GameCanvas.fontHeight + 8) * 2);
                menuPages = 50 % menuRows == 0 ? 50 / menuRows : 50 / menuRows + 1;
                menuEnd = GameCanvas.screenWidth / 19 >= menuPages ? menuPages : GameCanvas.screenWidth / 19;
                break;
            case 11:
                isTransition = false;
                isRaceStarted = false;
                isRaceEnded = false;
                subState = 0;
                if (gameMode == 0) {
                    // In mode 0 the track cursor starts at carCount - 1, which is track 0 for the
                    // initial carCount of 1.
                    GameCanvas.stateFrame = carCount - 1;
                }
                if (coinHintStep == 0 && gameMode == 2) {
                    DialogBox.showBox("此模式为【金币模式】，是以获取金币数量来判定比赛名次的模式",
                            GameCanvas.screenWidth - 8, (GameCanvas.fontHeight + 2) * 3 + 8, (byte) 0);
                    hasDialog = true;
                }
                break;
            case 12:
                // Entering the race clears leftover dialogs and list scrolling so the pause menu
                // opens at the top, and lets the pause key work again.
                DialogBox.close(true);
                subState = 0;
                isLocked = false;
                menuScroll = 0;
                menuEnd = 0;
                menuRows = 0;
                menuPages = 0;
                break;
            case 13:
                subState = medalCount;
                // A character unlock is announced before any medal. The medal dialog reads the
                // title and description pair at indices id * 2 and id * 2 + 1 of medalTexts.
                if (newRoleIndex != 0) {
                    DialogBox.showPanel("解锁新的角色：#" + DialogBox.characterNames[newRoleIndex] + "#",
                            GameCanvas.screenWidth - 8, (byte) 0);
                    hasDialog = true;
                } else if (medalCount > 0) {
                    DialogBox.showWithVariant("获得称号:" + DialogBox.medalTexts[medalIds[medalCount - 1] * 2]
                            + "\n \n.        " + DialogBox.medalTexts[medalIds[medalCount - 1] * 2 + 1],
                            GameCanvas.screenWidth - 40, (GameCanvas.fontHeight + 2) * 5 + 34, (byte) 4,
                            medalIds[medalCount - 1]);
                    hasDialog = true;
                }
                // The reward count-up in updateResult starts from 0.
                rewardShown = 0;
                break;
            case 14:
            case 15:
                try {
                    if (headSprite == null) {
                        headSprite = new SpriteLoader("head", 6, 6);
                    }
                } catch (Exception e) {
                }
                DialogBox.close(true);
                subState = 0;
                // Medals not yet shown are dropped on entering these screens, so the medal branch
                // of updateGarage only sees medals added afterwards.
                medalCount = 0;
                medalIds = null;
                // Mode 0 starts the cursor on character 1, and other modes on the character
                // remembered by onStateExit.
                GameCanvas.stateFrame = gameMode == 0 ? 1 : lastPlayer;
                isTransition = false;
                isRaceStarted = false;
                isRaceEnded = false;
                levelUpPending = false;
                pauseTimer = 0;
                // Bit 1 makes the fixed-character hint appear only on the first entry in mode 0.
                if ((tutorialFlags & 2) == 0 && gameMode == 0) {
                    tutorialFlags |= 2;
                    DialogBox.showBox("故事模式中只能使用大雄作为主角，可在其它模式中更换使用角色",
                            GameCanvas.screenWidth - 8, (GameCanvas.fontHeight + 2) * 3 + 8, (byte) 0);
                    hasDialog = true;
                }
                break;
            case 119:
                // The more-games screen stops music and reloads its sprite before its first paint.
                MusicPlayer.stopMusic();
                openMoreGames();
                break;
            default:
                break;
        }
    }

    public static void beforeUpdate() {
    }

    public static void afterUpdate() {
    }

    /**
     * Empty, though showPurchase still calls it after each granted purchase.
     */
    public static void refreshState() {
    }

    public static void paintExitConfirm(Graphics g) {
        Draw.fillScreen(g, 0);
        g.setColor(16777215);
        g.setFont(GameCanvas.font);
        g.drawString("是否退出游戏？", GameCanvas.halfWidth, GameCanvas.halfHeight, 17);
        GameCanvas.drawLeftText(g, "是", 16777215);
        GameCanvas.drawRightText(g, "否", 16777215);
    }

    /**
     * Key mask 1081344 quits through the MIDlet and mask 65536 returns to the main menu. Both are
     * tested in the same call, exit first.
     */
    public static void updateExitConfirm() {
        if (GameCanvas.isKeyTapped(1081344)) {
            GameCanvas.midlet.exitGame();
        }
        if (GameCanvas.isKeyTapped(65536)) {
            GameCanvas.changeState(3);
        }
    }

    /**
     * Paints the logo sequence and also advances it, since updateLogo is empty. logoImage shows
     * for 26 frames while logoTimer runs from 25 to -1 in step 10. logoImage2 then shows on white
     * for 6 frames in step 1, 1 frame in step 20 and 10 frames in step 2, after which both images
     * are dropped and the loading state starts.
     */
    private static void paintLogo(Graphics g) {
        // Loaded on the first paint only; frame 1 of the pack becomes logoImage and frame 0
        // becomes logoImage2.
        if (logoImage == null) {
            try {
                SpriteLoader logoSprite = new SpriteLoader("logo", 2, 0);
                logoImage2 = logoSprite.getImage(0);
                logoImage = logoSprite.getImage(1);
                // The constructor has already read the pack and closed its stream.
                logoSprite.close();
                logoSprite = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Draw.fillScreen(g, 16748800);
        g.drawImage(logoImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        switch (logoState) {
            case 0:
                logoState = 10;
                logoTimer = 25;
                break;
            case 1:
                Draw.fillScreen(g, 16777215);
                g.drawImage(logoImage2, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                logoTimer--;
                if (logoTimer < 0) {
                    logoState = 20;
                }
                break;
            case 2:
                Draw.fillScreen(g, 16777215);
                g.drawImage(logoImage2, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                logoFrame++;
                if (logoFrame == 10) {
                    logoImage = null;
                    logoImage2 = null;
                    // Both images are unreferenced here, so the collector can reclaim them before
                    // the loading state allocates its sprites.
                    System.gc();
                    GameCanvas.changeState(1);
                    logoState = -1;
                }
                break;
            case 10:
                logoTimer--;
                if (logoTimer < 0) {
                    logoTimer = 5;
                    logoState = 1;
                }
                break;
            case 20:
                Draw.fillScreen(g, 16777215);
                g.drawImage(logoImage2, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                logoState = 2;
                break;
            default:
                break;
        }
    }

    public static void updateLogo() {
    }

    public static void paintSoundPrompt(Graphics g) {
        Draw.fillScreen(g, 0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        paintBackground(g);
        g.setFont(GameCanvas.font);
        DialogBox.drawShadowedText(g, "是否开启声音？", GameCanvas.halfWidth, GameCanvas.halfHeight, 17, 16776960,
                5705786);
        GameCanvas.drawBottomLeftText(g, "是");
        GameCanvas.drawBottomRightText(g, "否");
    }

    public static void updateSoundPrompt() {
        // 15 sets both bits that MusicPlayer reads, 12 clears them.
        if (GameCanvas.isKeyTapped(32800)) {
            soundMode = 15;
            GameCanvas.changeState(1);
        }
        if (GameCanvas.isKeyTapped(65536)) {
            soundMode = 12;
            GameCanvas.changeState(1);
        }
    }

    public static void paintLoading(Graphics g) {
        Draw.fillScreen(g, 0);
        paintBackground(g);
        g.drawImage(dotSprite.getImage(0), GameCanvas.halfWidth, 10, 17);
        DialogBox.drawShadowedText(g, "载入中...", GameCanvas.halfWidth, GameCanvas.halfHeight, 17, 16776960,
                5705786);
    }

    public static void paintExtra(Graphics g) {
    }

    public static void updateExtra() {
    }

    /**
     * Does one loading step per call, keyed by stateTime: 0 loads the ui and fightonline sprites,
     * 1 the default music, 2 the saved records, and 4 saves at once. After the fifth call it moves
     * to the press-any-key screen.
     */
    public static void updateLoading() {
        switch (GameCanvas.stateTime) {
            case 0:
                try {
                    uiSprite = new SpriteLoader("ui", 87, 87);
                    fightSprite = new SpriteLoader("fightonline", 0, 0);
                    break;
                } catch (Exception e) {
                    // A failed load leaves only these sprites unset; the later steps still run.
                    break;
                }
            case 1:
                MusicPlayer.loadDefault();
                break;
            case 2:
                loadRecords();
                break;
            case 4:
                // Saving right after loading writes back what was read, or the defaults when
                // nothing was stored.
                saveRecords();
                break;
            default:
                break;
        }
        GameCanvas.stateTime++;
        if (GameCanvas.stateTime >= 5) {
            GameCanvas.changeState(16);
        }
    }

    public static void paintPressAnyKey(Graphics g) {
        paintBackground(g);
        g.drawImage(dotSprite.getImage(2), GameCanvas.halfWidth, 4, 17);
        g.drawImage(dotSprite.getImage(0), GameCanvas.halfWidth, 4 + dotSprite.getFrameHeight(2), 17);
        g.drawImage(dotSprite.getImage(6), GameCanvas.halfWidth, GameCanvas.screenHeight, 33);
        // blink the prompt
        if (GameCanvas.tickCount % 30 / 10 > 0) {
            // tickCount % 30 / 10 is 0 for the first 10 ticks of every 30, so the prompt is hidden
            // a third of the time.
            DialogBox.drawShadowedText(g, "按任意键继续", GameCanvas.halfWidth,
                    GameCanvas.screenHeight - dotSprite.getFrameHeight(6) - 4, 33, 16777215, 0);
        }
    }

    /**
     * Any held key, not just a newly tapped one, opens the main menu.
     */
    public static void updatePressAnyKey() {
        GameCanvas.stateTime++;
        if (GameCanvas.keysHeld != 0) {
            GameCanvas.changeState(3);
        }
    }

    /**
     * Draws items from menuScroll until the used height reaches height. The item that crosses the
     * limit is still drawn in full. menuEnd is left one past the last item drawn, and
     * updateMenuCursor uses it on the next key press to decide when to scroll.
     */
    public static void paintMenuItems(Graphics g, byte[] codes, int startY, int height) {
        int count = codes.length;
        int offset = 0;
        int idx = menuScroll;
        while (idx < count) {
            // Each item adds its returned height plus a 4 px gap. With fontHeight 16 that is 27 +
            // 4 = 31, so the main menu's 93 px limit is reached after three items.
            offset += paintMenuItem(g, codes, idx, idx == GameCanvas.stateFrame, startY + offset) + 4;
            idx++;
            if (offset >= height) {
                break;
            }
        }
        menuEnd = idx;
    }

    /**
     * Uses menuEnd from the previous paint. Wrapping down to item 0 resets scrolling. Stepping
     * onto menuEnd scrolls by one. Wrapping up to the last item scrolls to count - menuEnd.
     * Example: 5 items with 3 visible (menuEnd 3) scroll to 2 on the wrap.
     */
    public static void updateMenuCursor(byte[] codes) {
        GameCanvas.stateTime++;
        int count = codes.length;
        // Mask 2304 moves down and mask 1028 moves up. Both wrap round the list, and each move
        // restarts stateTime.
        if (GameCanvas.isKeyTapped(2304)) {
            GameCanvas.stateFrame = GameCanvas.wrapNext(GameCanvas.stateFrame, count, true);
            if (GameCanvas.stateFrame == 0) {
                menuScroll = 0;
            }
            if (GameCanvas.stateFrame >= menuEnd) {
                menuScroll++;
            }
            GameCanvas.stateTime = 0;
        }
        if (GameCanvas.isKeyTapped(1028)) {
            GameCanvas.stateFrame = GameCanvas.wrapPrev(GameCanvas.stateFrame, count, true);
            if (GameCanvas.stateFrame < menuScroll) {
                menuScroll--;
            }
            if (GameCanvas.stateFrame == count - 1) {
                menuScroll = count - menuEnd;
            }
            GameCanvas.stateTime = 0;
        }
    }

    /**
     * Tiles uiSprite frame 4 every 16 px from x 0, width / 16 times, so a 250 px width gets 15
     * tiles and leaves the last 10 px bare.
     */
    public static void drawStripe(Graphics g, int y, int width) {
        int count = width / 16;
        for (int i = 0; i < count; i++) {
            g.drawImage(uiSprite.getImage(4), 16 * i, y, 20);
        }
    }

    /**
     * Lays the menu out upwards from the bottom. The height of dotSprite frame 6 sets the base
     * line, an animated uiSprite frame 5 sits on it, the item block sits above that, and a second
     * copy of frame 5 tops the block. The two copies bob in opposite directions, since one
     * subtracts the bob offset and the other adds it.
     */
    public static void paintMainMenu(Graphics g) {
        Draw.fillScreen(g, 0);
        paintBackground(g);
        g.drawImage(dotSprite.getImage(2), GameCanvas.halfWidth, 4, 17);
        g.drawImage(dotSprite.getImage(0), GameCanvas.halfWidth, 4 + dotSprite.getFrameHeight(2), 17);
        Draw.drawRegion(g, uiSprite.getImage(5), 0, 0, uiSprite.getFrameWidth(5), uiSprite.getFrameHeight(5), 3,
                GameCanvas.halfWidth, GameCanvas.screenHeight - dotSprite.getFrameHeight(6) + 2
                - bobOffsets[GameCanvas.tickCount / 3 % 4] * 2, 33);
        // The item block is three item heights of fontHeight / 2 + 15 + 8 tall, 93 px for
        // fontHeight 16, and starts that far above the top of the lower image, less 4 px.
        paintMenuItems(g, menuOrder, GameCanvas.screenHeight - dotSprite.getFrameHeight(6) + 2 - uiSprite.getFrameHeight(5) - 4
                - (GameCanvas.fontHeight / 2 + 15 + 8) * 3, (GameCanvas.fontHeight / 2 + 15 + 8) * 3);
        g.drawImage(uiSprite.getImage(5), GameCanvas.halfWidth,
                GameCanvas.screenHeight - dotSprite.getFrameHeight(6) + 2 - uiSprite.getFrameHeight(5) - 8
                - (GameCanvas.fontHeight / 2 + 15 + 8) * 3 + bobOffsets[GameCanvas.tickCount / 3 % 4] * 2, 33);
        drawSoftKeys(g, 0, -1);
        if (hasDialog) {
            DialogBox.drawDialog(g, GameCanvas.halfHeight);
        }
    }

    /**
     * Draws one centred item on a label bar sized to its text plus 20 px, with the bar's top half
     * a text line below y. Code 18 gets its own colour pair, and the focused item changes colour.
     * The returned height, fontHeight / 2 + 19, does not depend on the text.
     */
    public static int paintMenuItem(Graphics g, byte[] codes, int index, boolean focused, int y) {
        int len = DialogBox.measureWidth(DialogBox.menuItems[codes[index]]);
        drawLabelBar(g, GameCanvas.halfWidth - len / 2 - 10, y + GameCanvas.fontHeight / 2, len + 20);
        if (codes[index] == 18) {
            DialogBox.drawShadowedText(g, DialogBox.menuItems[codes[index]], GameCanvas.halfWidth, y, 17,
                    focused ? 16722229 : 16479091, 3541275);
        } else {
            DialogBox.drawShadowedText(g, DialogBox.menuItems[codes[index]], GameCanvas.halfWidth, y, 17,
                    focused ? 16445440 : 16777215, 3541275);
        }
        return GameCanvas.fontHeight / 2 + 15 + 4;
    }

    /**
     * Restores the main menu after a back key. When activated with pendingAction above 0 the
     * cursor goes to pendingAction - 1, so 2 selects item 1; a negative pendingAction keeps the
     * cursor; otherwise it returns to item 0. Scrolling restarts and the 12-frame entry pause
     * plays again.
     */
    public static void resetMainMenu() {
        if (isActivated && pendingAction != 0) {
            if (pendingAction > 0) {
                GameCanvas.stateFrame = pendingAction - 1;
            }
        } else {
            GameCanvas.stateFrame = 0;
        }
        menuScroll = 0;
        menuEnd = 0;
        menuRows = 0;
        menuPages = 0;
        isTransition = true;
    }

    public static void updateMainMenu() {
        if (isTransition) {
            GameCanvas.stateTime++;
            if (GameCanvas.stateTime >= 12) {
                isTransition = false;
                GameCanvas.stateTime = 0;
            }
            return;
        }
        // A dialog blocks the menu. Its confirmation exits the game when the cursor is on code 9,
        // and opens the link in the GameCenterUrl application property when it is on code 18.
        if (hasDialog) {
            if (DialogBox.handleInput()) {
                if (menuOrder[GameCanvas.stateFrame] == 9) {
                    if (subState == 0) {
                        GameCanvas.midlet.exitGame();
                    }
                } else if (menuOrder[GameCanvas.stateFrame] == 18 && subState == 0) {
                    STA.openLink(GameCanvas.midlet.getAppProperty("GameCenterUrl"), true);
                }
            }
            return;
        }
        updateMenuCursor(menuOrder);
        // Mask 49184 confirms the item under the cursor. The switch is on the item code, not on
        // the cursor position.
        if (GameCanvas.isKeyTapped(49184)) {
            switch (menuOrder[GameCanvas.stateFrame]) {
                case 0:
                    gameMode = 0;
                    playerCar = 1;
                    // The first mode 0 start goes through the story screen from stage 0; later
                    // starts go straight to track select.
                    if ((tutorialFlags & 1) == 0) {
                        stage = 0;
                        tutorialFlags |= 1;
                        GameCanvas.changeState(9);
                        break;
                    }
                    GameCanvas.changeState(11);
                    break;
                case 2:
                    // Menu code 2 stays locked until bit 0x800 of modeOneWins is set.
                    if ((modeOneWins & 0x800) == 0) {
                        DialogBox.showPanel(isActivated ? "完成故事模式中全部比赛内容后，当前模式开放" : "请先进入故事模式热身",
                                GameCanvas.screenWidth - 8, (byte) 0);
                        hasDialog = true;
                        break;
                    }
                    gameMode = 2;
                    playerCar = startRank;
                    GameCanvas.changeState(11);
                    break;
                case 6:
                    GameCanvas.changeState(6);
                    break;
                case 7:
                    GameCanvas.changeState(4);
                    break;
                case 8:
                    GameCanvas.changeState(5);
                    break;
                case 9:
                    // Opening the more-games screen with exitPending set means that leaving it
                    // ends the game rather than returning here.
                    GameCanvas.changeState(119);
                    exitPending = true;
                    break;
                case 13:
                    GameCanvas.openUrl("http://games.example/gamecms/go/jpgd");
                    break;
                case 15:
                    gameMode = 1;
                    playerCar = startRank;
                    GameCanvas.changeState(15);
                    break;
                case 18:
                    DialogBox.showPanel("进入QQ游戏中心，可能需要退出游戏，请确定", GameCanvas.screenWidth - 8, (byte) 2);
                    hasDialog = true;
                    break;
                default:
                    break;
            }
        } else if (GameCanvas.isKeyTapped(65536)) {
            // Back with pendingAction above 0 restores the normal menu. With pendingAction 0 it
            // opens the more-games screen without setting exitPending, so leaving that screen
            // returns here. A negative pendingAction makes back do nothing.
            if (pendingAction > 0) {
                resetMainMenu();
                pendingAction = 0;
            } else if (pendingAction == 0) {
                GameCanvas.changeState(119);
            }
        }
    }

    /**
     * Draws a sign frame chosen by type (1 frame 13, 2 frame 12, 3 frame 14, anything else frame
     * 0), centred on x with its top at y. When animated, one of frames 76, 75 and 74 is laid over
     * its left part by the bob value; bobOffsets holds 1 twice, so frame 75 shows for half of each
     * 12-tick cycle.
     */
    public static void drawSign(Graphics g, int type, int x, int y, boolean animated, boolean withPosts) {
        int spriteIndex = 0;
        switch (type) {
            case 1:
                spriteIndex = 13;
                break;
            case 2:
                spriteIndex = 12;
                break;
            case 3:
                spriteIndex = 14;
                break;
            default:
                break;
        }
        g.drawImage(uiSprite.getImage(spriteIndex), x, y, 17);
        if (animated) {
            switch (bobOffsets[GameCanvas.tickCount / 3 % 4]) {
                case 0:
                    g.drawImage(uiSprite.getImage(76), x - uiSprite.getFrameWidth(spriteIndex) / 2 + 15, y + 7, 3);
                    break;
                case 1:
                    g.drawImage(uiSprite.getImage(75), x - uiSprite.getFrameWidth(spriteIndex) / 2 + 22, y + 7, 3);
                    break;
                case 2:
                    g.drawImage(uiSprite.getImage(74), x - uiSprite.getFrameWidth(spriteIndex) / 2 + 28, y + 5, 3);
                    break;
                default:
                    break;
            }
        }
        // The posts stand 12 px apart and start 8 px above the sign's bottom edge.
        if (withPosts) {
            drawPosts(g, x, y + uiSprite.getFrameHeight(spriteIndex) - 8, 12);
        }
    }

    /**
     * Builds a bar from three regions of uiSprite frame 16: 12 px middle tiles taken from row 15,
     * a 9 px left cap at x, and a 10 px right cap ending at x + width. The tiles are centred by
     * half the leftover width. Example: width 100 gives 8 tiles and 100 % 12 / 2 = 2, so the tiles
     * span x + 2 to x + 98 and the caps are drawn over the ends.
     */
    public static void drawLabelBar(Graphics g, int x, int y, int width) {
        int count = width / 12;
        int rem = width % 12 / 2;
        for (int i = 0; i < count; i++) {
            Draw.drawRegion(g, uiSprite.getImage(16), 0, 15, 12, 15, 0, x + rem + i * 12, y, 20);
        }
        Draw.drawRegion(g, uiSprite.getImage(16), 0, 0, 9, 15, 0, x, y, 20);
        Draw.drawRegion(g, uiSprite.getImage(16), 9, 0, 10, 15, 0, x + width, y, 24);
    }

    /**
     * Draws two posts width px apart under (x, y). Frame 83 is anchored bottom-right on the left
     * side, and its 22 x 33 region goes through Draw.drawRegion with transform 2, anchored
     * bottom-left on the right side.
     */
    public static void drawPosts(Graphics g, int x, int y, int width) {
        g.drawImage(uiSprite.getImage(83), x - width / 2, y, 40);
        Draw.drawRegion(g, uiSprite.getImage(83), 0, 0, 22, 33, 2, x + width / 2, y, 36);
    }

    /**
     * Resets the clip to the whole screen, fills it, and tiles dotSprite frames 4 and 5
     * alternately along the top every 18 px. screenWidth / 18 + 1 tiles cover a partial last tile,
     * so a 240 px screen gets 14.
     */
    public static void paintBackground(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Draw.fillScreen(g, 7268351);
        for (int i = 0; i < GameCanvas.screenWidth / 18 + 1; i++) {
            if ((i & 1) == 0) {
                g.drawImage(dotSprite.getImage(4), i * 18, 0, 20);
            } else {
                g.drawImage(dotSprite.getImage(5), i * 18, 0, 20);
            }
        }
    }

    /**
     * Draws soft key badges in the bottom corners. -1 skips a side. 0, 1 and 2 pick the icon
     * region at x 31, 46 or 66 of uiSprite frame 77 over its 31 x 17 background, with the left
     * background drawn through transform 2. Other values draw the background only.
     */
    public static void drawSoftKeys(Graphics g, int left, int right) {
        if (left != -1) {
            Draw.drawRegion(g, uiSprite.getImage(77), 0, 0, 31, 17, 2, 0, GameCanvas.screenHeight, 36);
            switch (left) {
                case 0:
                    Draw.drawRegion(g, uiSprite.getImage(77), 31, 0, 15, 10, 0, 8, GameCanvas.screenHeight - 3, 36);
                    break;
                case 1:
                    Draw.drawRegion(g, uiSprite.getImage(77), 46, 0, 20, 11, 0, 5, GameCanvas.screenHeight - 3, 36);
                    break;
                case 2:
                    Draw.drawRegion(g, uiSprite.getImage(77), 66, 0, 18, 13, 0, 6, GameCanvas.screenHeight - 2, 36);
                    break;
                default:
                    break;
            }
        }
        if (right != -1) {
            Draw.drawRegion(g, uiSprite.getImage(77), 0, 0, 31, 17, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight, 40);
            switch (right) {
                case 0:
                    Draw.drawRegion(g, uiSprite.getImage(77), 31, 0, 15, 10, 0, GameCanvas.screenWidth - 8,
                            GameCanvas.screenHeight - 3, 40);
                    break;
                case 1:
                    Draw.drawRegion(g, uiSprite.getImage(77), 46, 0, 20, 11, 0, GameCanvas.screenWidth - 5,
                            GameCanvas.screenHeight - 3, 40);
                    break;
                case 2:
                    Draw.drawRegion(g, uiSprite.getImage(77), 66, 0, 18, 13, 0, GameCanvas.screenWidth - 6,
                            GameCanvas.screenHeight - 2, 40);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * idx is a medal id and indexes the 50-entry medalColumns and medalFrames tables: medalColumns
     * picks a 30 px column of the base frame, and medalFrames offsets the overlay frame. faded
     * requests the variant with parameter 100.
     */
    public static void drawIcon(Graphics g, int idx, int x, int y, boolean faded) {
        if (faded) {
            Draw.drawRegion(g, bonusSprite.getImage(-1, (byte) 100), 30 * medalColumns[idx], 0, 30, 30, 0, x, y, 6);
            g.drawImage(bonusSprite.getImage(-1 + medalFrames[idx], (byte) 100), x + 15, y, 3);
        } else {
            Draw.drawRegion(g, bonusSprite.getImage(-1), 30 * medalColumns[idx], 0, 30, 30, 0, x, y, 6);
            g.drawImage(bonusSprite.getImage(-1 + medalFrames[idx]), x + 15, y, 3);
        }
    }

    public static void paintRanking(Graphics g) {
    }

    public static void updateRanking() {
    }

    /**
     * Builds and resets a new RaceScene, then switches to the race state in the same update. The
     * previous scene was already dropped when state 8 was entered.
     */
    public static void startRace() {
        raceScene = new RaceScene();
        raceScene.reset();
        GameCanvas.changeState(12);
    }

    public static void paintHelp(Graphics g) {
        paintBackground(g);
        int len = DialogBox.measureWidth(DialogBox.menuItems[7]);
        drawLabelBar(g, GameCanvas.halfWidth - len / 2 - 10, 4 + GameCanvas.fontHeight / 2, len + 20);
        DialogBox.drawShadowedText(g, DialogBox.menuItems[7], GameCanvas.halfWidth, 4, 17, 16557834, 3541275);
        DialogBox.paint(g);
        // The scroll arrows below and above the text box move 0-2 px with tickCount % 9 / 3. Each
        // appears only while DialogBox reports more text in that direction.
        if (DialogBox.canScrollDown()) {
            Draw.drawRegion(g, uiSprite.getImage(27), 0, 0, uiSprite.getFrameWidth(27), uiSprite.getFrameHeight(27), 3,
                    GameCanvas.halfWidth, DialogBox.top + 4 + GameCanvas.tickCount % 9 / 3 + DialogBox.viewHeight, 17);
        }
        if (DialogBox.canScrollUp()) {
            g.drawImage(uiSprite.getImage(27), GameCanvas.halfWidth,
                    DialogBox.top - 4 - GameCanvas.tickCount % 9 / 3, 33);
        }
        drawSoftKeys(g, -1, 2);
    }

    /**
     * While the pause menu is still open, the back key returns to the race. That works only if
     * onStateExit kept the race when state 12 was left.
     */
    public static void updateHelp() {
        if (GameCanvas.isKeyTapped(65536)) {
            if (isPauseMenuOpen) {
                GameCanvas.changeState(12);
            } else {
                GameCanvas.changeState(3);
            }
        }
        if (GameCanvas.isKeyTapped(1028)) {
            // Each tap scrolls by one text line.
            DialogBox.scrollBy(-GameCanvas.fontHeight);
        }
        if (GameCanvas.isKeyTapped(2304)) {
            DialogBox.scrollBy(GameCanvas.fontHeight);
        }
    }

    /**
     * Shows the single setting, sound, read from bit 0 of soundMode, with bobbing arrows on each
     * side of the value. The right arrow is pinned to the screen edge.
     */
    public static void paintSettings(Graphics g) {
        paintBackground(g);
        int len = DialogBox.measureWidth(DialogBox.menuItems[6]);
        drawLabelBar(g, GameCanvas.halfWidth - len / 2 - 10, 4 + GameCanvas.fontHeight / 2, len + 20);
        DialogBox.drawShadowedText(g, DialogBox.menuItems[6], GameCanvas.halfWidth, 4, 17, 16557834, 3541275);
        int rightEdge = GameCanvas.screenWidth;
        DialogBox.drawShadowedText(g, "声音：", 10, GameCanvas.halfHeight - GameCanvas.fontHeight / 2, 20, 14013653,
                217722);
        Draw.drawRegion(g, uiSprite.getImage(5), 0, 0, uiSprite.getFrameWidth(5), uiSprite.getFrameHeight(5), 5,
                rightEdge - bobOffsets[GameCanvas.tickCount / 3 % 4] * 2, GameCanvas.halfHeight, 10);
        int x = rightEdge - (6 + uiSprite.getFrameWidth(5));
        DialogBox.drawShadowedText(g, (soundMode & 1) != 0 ? "开" : "关", x,
                GameCanvas.halfHeight - GameCanvas.fontHeight / 2, 24, 14013653, 217722);
        int leftArrowX = x - (GameCanvas.wideCharWidth + 6);
        Draw.drawRegion(g, uiSprite.getImage(5), 0, 0, uiSprite.getFrameWidth(5), uiSprite.getFrameHeight(5), 6,
                leftArrowX + bobOffsets[GameCanvas.tickCount / 3 % 4] * 2, GameCanvas.halfHeight, 10);
        drawSoftKeys(g, -1, 2);
    }

    public static void updateSettings() {
        int delta = 0;
        if (GameCanvas.isKeyTapped(65536)) {
            if (isPauseMenuOpen) {
                GameCanvas.changeState(12);
            } else {
                GameCanvas.changeState(3);
            }
        }
        // Masks 4112 and 8256 both flip bit 0 and leave the other bits alone, so 15 becomes 14 and
        // back.
        if (GameCanvas.isKeyTapped(4112) || GameCanvas.isKeyTapped(8256)) {
            if ((soundMode & 1) != 0) {
                soundMode ^= 1;
            } else {
                soundMode |= 1;
            }
            // Music only reacts at once when stateFrame, left unchanged by the screen that opened
            // settings, is 0 or 1.
            if (GameCanvas.stateFrame == 0 || GameCanvas.stateFrame == 1) {
                if ((soundMode & 1) == 0) {
                    MusicPlayer.stopMusic();
                } else {
                    MusicPlayer.startSound();
                }
            }
        }
    }

    public static void paintAbout(Graphics g) {
        paintBackground(g);
        int len = DialogBox.measureWidth(DialogBox.menuItems[8]);
        drawLabelBar(g, GameCanvas.halfWidth - len / 2 - 10, 4 + GameCanvas.fontHeight / 2, len + 20);
        DialogBox.drawShadowedText(g, DialogBox.menuItems[8], GameCanvas.halfWidth, 4, 17, 16557834, 3541275);
        DialogBox.paint(g);
        if (DialogBox.canScrollUp()) {
            g.drawImage(uiSprite.getImage(27), GameCanvas.halfWidth,
                    DialogBox.top - 4 - GameCanvas.tickCount % 9 / 3, 33);
        }
        if (DialogBox.canScrollDown()) {
            Draw.drawRegion(g, uiSprite.getImage(27), 0, 0, uiSprite.getFrameWidth(27), uiSprite.getFrameHeight(27), 3,
                    GameCanvas.halfWidth, DialogBox.top + 4 + GameCanvas.tickCount % 9 / 3 + DialogBox.viewHeight, 17);
        }
        drawSoftKeys(g, -1, 2);
    }

    /**
     * Unlike help, back here always returns to the main menu.
     */
    public static void updateAbout() {
        if (GameCanvas.isKeyTapped(65536)) {
            GameCanvas.changeState(3);
        }
        if (GameCanvas.isKeyTapped(1028)) {
            DialogBox.scrollBy(-GameCanvas.fontHeight);
        }
        if (GameCanvas.isKeyTapped(2304)) {
            DialogBox.scrollBy(GameCanvas.fontHeight);
        }
    }

    /**
     * At stage 7 with a dialog up, or with an activation offer pending, draws a fixed scene over
     * black instead. It shows uiSprite frames -18, -20 and -19, with the middle one 2 px lower and
     * the last one only while blinkTimer is below 8, and centres the dialog in the space below y
     * 147. Example: height 320 centres it at 147 + 86 = 233.
     */
    public static void paintStory(Graphics g) {
        if (stage == 7 && (hasDialog || pendingResult == 0)) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(uiSprite.getImage(-18), GameCanvas.halfWidth, 0, 17);
            g.drawImage(uiSprite.getImage(-20), 8, 2 + (blinkTimer < 8 ? 2 : 0), 20);
            if (blinkTimer < 8) {
                g.drawImage(uiSprite.getImage(-19), 112, 50, 20);
            }
            DialogBox.drawDialog(g, 147 + (GameCanvas.screenHeight - 147) / 2);
            blinkTimer++;
            blinkTimer %= 15;
            return;
        }
        blinkTimer++;
        blinkTimer %= 15;
        // Outside that scene only a blinking frame 84 is drawn, 25 px above the bottom, and only
        // when no dialog is up. It depends on getImage leaving the frame in currentImage.
        if (blinkTimer < 8 && !hasDialog) {
            uiSprite.getImage(84);
            g.drawImage(uiSprite.currentImage, GameCanvas.halfWidth, GameCanvas.screenHeight - 25, 17);
        }
    }

    public static void updateStory() {
    }

    /**
     * Back returns to the main menu, and confirm stores the cursor row as playerCar before going
     * to track select. Masks 1028 and 2304 wrap through the four rows. Mask 1 offers the
     * all-characters purchase when pendingAction is 2 and the row's character is locked.
     */
    public static void updateCharacterSelect() {
        if (GameCanvas.isKeyTapped(65536)) {
            GameCanvas.changeState(3);
        }
        if (GameCanvas.isKeyTapped(49184)) {
            playerCar = GameCanvas.stateFrame;
            GameCanvas.changeState(11);
        }
        if (GameCanvas.isKeyTapped(1028)) {
            GameCanvas.stateFrame = GameCanvas.wrapPrev(GameCanvas.stateFrame, playerOrder.length, true);
        }
        if (GameCanvas.isKeyTapped(2304)) {
            GameCanvas.stateFrame = GameCanvas.wrapNext(GameCanvas.stateFrame, playerOrder.length, true);
        }
        if (GameCanvas.isKeyTapped(1) && pendingAction == 2 && (unlockedCars & 1 << GameCanvas.stateFrame) == 0) {
            showPurchase((byte) 0, (byte) 3);
        }
    }

    public static void paintCharacterSelect(Graphics g) {
        paintBackground(g);
        // Rows start 10 px under the title box and are fontHeight + 4 apart. The selected row adds
        // a bobbing arrow to the left of its text.
        int startY = drawTitleBox(g, "选择角色", 12) + 10;
        for (int i = 0; i < playerOrder.length; i++) {
            if (GameCanvas.stateFrame == i) {
                int len = DialogBox.measureWidth(DialogBox.characterNames[playerOrder[i]]) + 20;
                Draw.drawRegion(g, uiSprite.getImage(5), 0, 0, uiSprite.getFrameWidth(5), uiSprite.getFrameHeight(5), 5,
                        GameCanvas.halfWidth - len / 2 - bobOffsets[GameCanvas.tickCount / 3 % 4] * 2,
                        startY + 2 + (GameCanvas.fontHeight + 4) * i + (GameCanvas.fontHeight + 4) / 2, 10);
                DialogBox.drawShadowedText(g, DialogBox.characterNames[playerOrder[i]], GameCanvas.halfWidth,
                        startY + 2 + (GameCanvas.fontHeight + 4) * i, 17, 16242690, 1060960);
            } else {
                DialogBox.drawShadowedText(g, DialogBox.characterNames[playerOrder[i]], GameCanvas.halfWidth,
                        startY + 2 + (GameCanvas.fontHeight + 4) * i, 17, 14013653, 217722);
            }
        }
        drawSoftKeys(g, -1, 2);
    }

    /**
     * Draws a filled, outlined box 16 px wider than the text with a shadowed title in it, and
     * returns the y just below: y + fontHeight + 8, which is 36 for y 12 and fontHeight 16.
     */
    public static int drawTitleBox(Graphics g, String text, int y) {
        int w = DialogBox.measureWidth(text) + 10;
        g.setColor(0);
        g.drawRect(GameCanvas.halfWidth - w / 2 - 3, y, w + 6, GameCanvas.fontHeight + 6);
        g.setColor(16646008);
        g.fillRect(GameCanvas.halfWidth - w / 2 - 2, y + 1, w + 4, GameCanvas.fontHeight + 4);
        DialogBox.drawShadowedText(g, text, GameCanvas.halfWidth, y + 2, 17, 14013653, 217722);
        return y + GameCanvas.fontHeight + 8;
    }

    public static void drawShadow(Graphics g, int x, int y, int size, int[] unusedData, boolean highlighted) {
        // The shadow's bounding box is w = shadowWidths[size] wide and w/2 tall, with its top-left
        // at w/2 above and left of (x, y). Example: size 0 gives a 50 x 25 ellipse centered 12 px
        // above y. size must be 0-6.
        int rx = x - shadowWidths[size] / 2;
        int ry = y - shadowWidths[size] / 2;
        g.setColor(10000536);
        g.fillArc(rx, ry, shadowWidths[size], shadowWidths[size] / 2, 0, 360);
        // The red double outline marks the highlighted racer only before the race starts, and only
        // while a race scene exists.
        if (raceScene != null && !raceScene.raceStarted && highlighted) {
            g.setColor(16711680);
            g.drawArc(rx, ry, shadowWidths[size], shadowWidths[size] / 2, 0, 360);
            g.drawArc(rx - 1, ry - 1, shadowWidths[size] + 2, shadowWidths[size] / 2 + 2, 0, 360);
        }
    }

    /**
     * Draws a racer, adding its animated effects only for a moving racer in size row 0-4. Any
     * other combination just draws the body. The effect path indexes effectOffsets by carIdx, so it
     * needs carIdx 0-3.
     */
    public static void drawRacer(Graphics g, int carIdx, int frame, int cx, int cy, int sector, boolean isMoving,
            boolean mirrored, int row) {
        if (row <= 4 && isMoving) {
            // w is the body frame width. Every effect is placed from the body's left edge, cx - w
            // / 2, or from its right edge when mirrored.
            int w = carSprites[carIdx].getFrameWidth(frame);
            if (carIdx != 4 && frame < 23) {
                int h = carSprites[carIdx].getFrameHeight(frame) - Car.OFFSETS[carIdx][frame];
            } else {
                carSprites[carIdx].getFrameHeight(frame);
            }
            // Folds the 0-12 view sector into 0-6, so sectors 7-12 reuse the effects of 5-0.
            // Example: sector 9 gives viewSector 3.
            int viewSector = sector <= 6 ? sector : 12 - sector;
            int frameOffset = 0;
            // frameOffset picks a separate effect frame set per row: row 0 uses frames 66, 67, 71
            // and 72; rows 1-2 add 10; rows 3-4 add 20.
            switch (row) {
                case 0:
                    frameOffset = 0;
                    break;
                case 1:
                case 2:
                    frameOffset = 10;
                    break;
                case 3:
                case 4:
                    frameOffset = 20;
                    break;
                default:
                    break;
            }
            // View sectors 3 and 4 are drawn before the body, so those effects sit behind the car.
            // View sectors 0-2 are drawn after it, so they appear in front.
            if (viewSector == 3 || viewSector == 4) {
                // When mirrored, the offsets are measured in from the right edge (cx + w/2 - inset)
                // instead of the left, which mirrors the effect to the other side.
                if (mirrored) {
                    // tickCount % 8 / 4 switches between frames 71 and 72 every 4 ticks. The two
                    // copies sit viewSector * 2 and viewSector px in from the edge, and the first
                    // is also viewSector px higher, so for viewSector 3 unmirrored they go at cx -
                    // w / 2 + 6 and cx - w / 2 + 3.
                    if (GameCanvas.tickCount % 8 / 4 == 0) {
                        g.drawImage(effectSprite.getImage(71 + frameOffset), cx + w / 2 - viewSector * 2,
                                cy - effectOffsets[carIdx][row * 10 + 9] - viewSector, 20);
                        g.drawImage(effectSprite.getImage(71 + frameOffset), cx + w / 2 - viewSector,
                                cy - effectOffsets[carIdx][row * 10 + 9], 20);
                    } else {
                        g.drawImage(effectSprite.getImage(72 + frameOffset), cx + w / 2 - viewSector * 2,
                                cy - effectOffsets[carIdx][row * 10 + 9] - viewSector, 20);
                        g.drawImage(effectSprite.getImage(72 + frameOffset), cx + w / 2 - viewSector,
                                cy - effectOffsets[carIdx][row * 10 + 9], 20);
                    }
                } else if (GameCanvas.tickCount % 8 / 4 == 0) {
                    g.drawImage(effectSprite.getImage(71 + frameOffset), cx - w / 2 + viewSector * 2,
                            cy - effectOffsets[carIdx][row * 10 + 9] - viewSector, 24);
                    g.drawImage(effectSprite.getImage(71 + frameOffset), cx - w / 2 + viewSector,
                            cy - effectOffsets[carIdx][row * 10 + 9], 24);
                } else {
                    g.drawImage(effectSprite.getImage(72 + frameOffset), cx - w / 2 + viewSector * 2,
                            cy - effectOffsets[carIdx][row * 10 + 9] - viewSector, 24);
                    g.drawImage(effectSprite.getImage(72 + frameOffset), cx - w / 2 + viewSector,
                            cy - effectOffsets[carIdx][row * 10 + 9], 24);
                }
            }
            drawRacerBody(g, carIdx, cx, cy, frame, isMoving, mirrored);
            // Sectors 0 and 1 read their two insets and their rise from row * 10 + viewSector * 3.
            // Example: car 0, row 1, sector 1 uses indices 13-15, which are insets 16 and 21 and
            // rise 9. Car 3 draws both copies through Draw.drawRegion with transforms 5 and 7; the
            // other cars draw one copy plain and one with transform 2.
            if (viewSector == 0 || viewSector == 1) {
                if (carIdx == 3) {
                    if (mirrored) {
                        if (GameCanvas.tickCount % 8 / 4 == 0) {
                            Draw.drawRegion(g, effectSprite.getImage(66 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                    effectSprite.currentImage.getHeight(), 5,
                                    cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                    cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                            Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                    effectSprite.currentImage.getHeight(), 7,
                                    cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                    cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 36);
                        } else {
                            Draw.drawRegion(g, effectSprite.getImage(67 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                    effectSprite.currentImage.getHeight(), 5,
                                    cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                    cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                            Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                    effectSprite.currentImage.getHeight(), 7,
                                    cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                    cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 36);
                        }
                    } else if (GameCanvas.tickCount % 8 / 4 == 0) {
                        Draw.drawRegion(g, effectSprite.getImage(66 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 5,
                                cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                        Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 7,
                                cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 36);
                    } else {
                        Draw.drawRegion(g, effectSprite.getImage(67 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 5,
                                cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                        Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 7,
                                cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 36);
                    }
                } else if (mirrored) {
                    if (GameCanvas.tickCount % 8 / 4 == 0) {
                        g.drawImage(effectSprite.getImage(66 + frameOffset),
                                cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 24);
                        Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 2,
                                cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 20);
                    } else {
                        g.drawImage(effectSprite.getImage(67 + frameOffset),
                                cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 24);
                        Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 2,
                                cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 20);
                    }
                } else if (GameCanvas.tickCount % 8 / 4 == 0) {
                    g.drawImage(effectSprite.getImage(66 + frameOffset),
                            cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                            cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 24);
                    Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                            effectSprite.currentImage.getHeight(), 2,
                            cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                            cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 20);
                } else {
                    g.drawImage(effectSprite.getImage(67 + frameOffset),
                            cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                            cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 24);
                    Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                            effectSprite.currentImage.getHeight(), 2,
                            cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                            cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 20);
                }
            }
            // Sector 2 uses indices row * 10 + 6 to 8. Car 3 uses transform 5 for both copies,
            // other mirrored cars transform 2, and other unmirrored cars the plain frame. View
            // sectors 5 and 6, and so sectors 5-7, match no branch and draw only the body.
            if (viewSector == 2) {
                if (carIdx == 3) {
                    if (mirrored) {
                        if (GameCanvas.tickCount % 8 / 4 == 0) {
                            Draw.drawRegion(g, effectSprite.getImage(66 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                    effectSprite.currentImage.getHeight(), 5,
                                    cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                    cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                            Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                    effectSprite.currentImage.getHeight(), 5,
                                    cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                    cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                        } else {
                            Draw.drawRegion(g, effectSprite.getImage(67 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                    effectSprite.currentImage.getHeight(), 5,
                                    cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                    cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                            Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                    effectSprite.currentImage.getHeight(), 5,
                                    cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                    cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                        }
                    } else if (GameCanvas.tickCount % 8 / 4 == 0) {
                        Draw.drawRegion(g, effectSprite.getImage(66 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 5,
                                cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                        Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 5,
                                cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                    } else {
                        Draw.drawRegion(g, effectSprite.getImage(67 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 5,
                                cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                        Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 5,
                                cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 40);
                    }
                } else if (mirrored) {
                    if (GameCanvas.tickCount % 8 / 4 == 0) {
                        Draw.drawRegion(g, effectSprite.getImage(66 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 2,
                                cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 20);
                        Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 2,
                                cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 20);
                    } else {
                        Draw.drawRegion(g, effectSprite.getImage(67 + frameOffset), 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 2,
                                cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 20);
                        Draw.drawRegion(g, effectSprite.currentImage, 0, 0, effectSprite.currentImage.getWidth(),
                                effectSprite.currentImage.getHeight(), 2,
                                cx + w / 2 - effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                                cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 20);
                    }
                } else if (GameCanvas.tickCount % 8 / 4 == 0) {
                    g.drawImage(effectSprite.getImage(66 + frameOffset),
                            cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                            cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 24);
                    g.drawImage(effectSprite.getImage(66 + frameOffset),
                            cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                            cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 24);
                } else {
                    g.drawImage(effectSprite.getImage(67 + frameOffset),
                            cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 0],
                            cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 24);
                    g.drawImage(effectSprite.getImage(67 + frameOffset),
                            cx - w / 2 + effectOffsets[carIdx][row * 10 + viewSector * 3 + 1],
                            cy - effectOffsets[carIdx][row * 10 + viewSector * 3 + 2], 24);
                }
            }
            return;
        }
        drawRacerBody(g, carIdx, cx, cy, frame, isMoving, mirrored);
    }

    /**
     * mirrored selects transform 2 (mirror) in every draw. For cars other than 4, frames below 23
     * are cropped by Car.OFFSETS rows at the bottom. While moving, ticks 2-3 of every 4 redraw
     * the crop and the remaining strip. Car 4 instead bobs 1 px while moving, sitting 4 px higher
     * on frames below 23 and 2 px higher otherwise.
     */
    public static void drawRacerBody(Graphics g, int carIdx, int cx, int cy, int frame, boolean isMoving,
            boolean mirrored) {
        if (!mirrored) {
            if (frame < 23) {
                if (carIdx == 4) {
                    g.drawImage(carSprites[carIdx].getImage(frame), cx,
                            cy - 4 + (!isMoving ? 0 : GameCanvas.tickCount % 4 > 1 ? 1 : 0), 33);
                } else {
                    Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0, 0, carSprites[carIdx].currentImage.getWidth(),
                            carSprites[carIdx].currentImage.getHeight() - Car.OFFSETS[carIdx][frame], 0, cx, cy, 33);
                }
            } else if (carIdx == 4) {
                g.drawImage(carSprites[carIdx].getImage(frame), cx,
                        cy - 2 + (!isMoving ? 0 : GameCanvas.tickCount % 4 > 1 ? 1 : 0), 33);
            } else {
                g.drawImage(carSprites[carIdx].getImage(frame), cx, cy, 33);
            }
            // Example: a 44 px frame with an offset of 6 is redrawn as its top 38 rows and then as
            // the 6-row strip starting at row 38, both at the same point and anchor.
            if (isMoving && GameCanvas.tickCount % 4 > 1 && carIdx != 4 && frame < 23) {
                Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0, 0, carSprites[carIdx].currentImage.getWidth(),
                        carSprites[carIdx].currentImage.getHeight() - Car.OFFSETS[carIdx][frame], 0, cx, cy, 33);
                Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0,
                        carSprites[carIdx].currentImage.getHeight() - Car.OFFSETS[carIdx][frame],
                        carSprites[carIdx].currentImage.getWidth(), Car.OFFSETS[carIdx][frame], 0, cx, cy, 33);
            }
        } else {
            if (frame < 23) {
                if (carIdx == 4) {
                    Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0, 0, carSprites[carIdx].currentImage.getWidth(),
                            carSprites[carIdx].currentImage.getHeight(), 2, cx,
                            cy - 4 + (!isMoving ? 0 : GameCanvas.tickCount % 4 > 1 ? 1 : 0), 33);
                } else {
                    Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0, 0, carSprites[carIdx].currentImage.getWidth(),
                            carSprites[carIdx].currentImage.getHeight() - Car.OFFSETS[carIdx][frame], 2, cx, cy, 33);
                }
            } else if (carIdx == 4) {
                Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0, 0, carSprites[carIdx].currentImage.getWidth(),
                        carSprites[carIdx].currentImage.getHeight(), 2, cx,
                        cy - 2 + (!isMoving ? 0 : GameCanvas.tickCount % 4 > 1 ? 1 : 0), 33);
            } else {
                Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0, 0, carSprites[carIdx].currentImage.getWidth(),
                        carSprites[carIdx].currentImage.getHeight(), 2, cx, cy, 33);
            }
            if (isMoving && GameCanvas.tickCount % 4 > 1 && carIdx != 4 && frame < 23) {
                Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0, 0, carSprites[carIdx].currentImage.getWidth(),
                        carSprites[carIdx].currentImage.getHeight() - Car.OFFSETS[carIdx][frame], 2, cx, cy, 33);
                Draw.drawRegion(g, carSprites[carIdx].getImage(frame), 0,
                        carSprites[carIdx].currentImage.getHeight() - Car.OFFSETS[carIdx][frame],
                        carSprites[carIdx].currentImage.getWidth(), Car.OFFSETS[carIdx][frame], 2, cx, cy, 33);
            }
        }
    }

    /**
     * Lays out a sign over posts with fightSprite frame -1 on them, then six rows 35 px apart from
     * y 70 inside a frame. The frame width passed is 180, the 160 px frameWidth plus 20.
     */
    public static void paintShop(Graphics g) {
        g.setFont(GameCanvas.font);
        paintBackground(g);
        drawLabelBar(g, GameCanvas.halfWidth - 50, 27, 100);
        drawSign(g, 2, GameCanvas.halfWidth, 0, true, false);
        drawPosts(g, GameCanvas.halfWidth, 42, 92);
        g.drawImage(fightSprite.getImage(-1), GameCanvas.halfWidth, 42, 33);
        int frameWidth = 160;
        int rowHeight = 25;
        int y = 70;
        DialogBox.drawFrame(g, 60, frameWidth + 20, 100);
        // Row i sits at y 70 + 35 * i. Rows 0-2 are text only, lifted 10 px and yellow. Rows 3-5
        // are selectable buttons. dialogOptions must hold 6 strings.
        for (int i = 0; i < 6; i++) {
            if (i > 2) {
                // The selected button row gets a stripe across the whole screen, starting 2 px
                // above it.
                if (i == cursorRow) {
                    drawStripe(g, y + (rowHeight + 10) * i - 2, GameCanvas.screenWidth);
                }
                if (i == cursorRow) {
                    // The selected button flashes the variant with parameter 100 for 3 of every 7
                    // ticks.
                    if (GameCanvas.tickCount % 7 < 3) {
                        fightSprite.getImage(-1, (byte) 100);
                    } else {
                        fightSprite.getImage(-1);
                    }
                } else {
                    fightSprite.getImage(-1);
                }
                g.drawImage(fightSprite.currentImage, GameCanvas.halfWidth, y + (rowHeight + 10) * i, 17);
            }
            drawOutlinedText(g, dialogOptions[i], GameCanvas.screenWidth >> 1, y + (rowHeight + 10) * i + 6 - (i < 3 ? 10 : 0),
                    17, i > 2 ? 16777215 : 16776960, 6684723);
            // Row 5 also gets fightSprite frame -1, right-anchored 70 px left of centre and drawn
            // through GameCanvas.currentGraphics rather than g.
            if (i == 5) {
                if (isMaxNitrogen) {
                    fightSprite.getImage(-1);
                } else {
                    fightSprite.getImage(-1);
                }
                GameCanvas.currentGraphics.drawImage(fightSprite.currentImage, GameCanvas.halfWidth - 70, y + (rowHeight + 10) * i, 24);
            }
        }
        drawSoftKeys(g, 0, 2);
        if (hasDialog) {
            DialogBox.drawDialog(g, GameCanvas.halfHeight);
        }
    }

    /**
     * Purchase dialogs (kind 6) branch much the same way here, in track select, in the garage and
     * in the pause menu. A confirmation while an offer (code 0) or a second-message prompt (code
     * 2) is up sends the message through showPurchase type 1. After a failure (code 3) the offer
     * for the same item comes back, and after other codes the shop offers item 2 again. A refusal
     * clears the pending purchase.
     */
    public static void updateShop() {
        if (hasDialog) {
            if (DialogBox.handleInput() && DialogBox.kind == 6) {
                if (subState == 0) {
                    if (pendingCode != 0 && pendingCode != 2) {
                        if (pendingCode == 3) {
                            showPurchase((byte) 0, pendingResult);
                        } else {
                            showPurchase((byte) 0, (byte) 2);
                        }
                    } else {
                        DialogBox.close(true);
                        showPurchase((byte) 1, pendingResult);
                    }
                } else if (subState == 1) {
                    clearPending();
                }
            }
            // Refreshed on every call while a dialog is open, so a coin purchase shows at once.
            dialogOptions[4] = "金币：" + coins;
            return;
        }
        // Up from row 3 wraps to row 2 and is moved to 5; down from row 5 wraps to 0 and is moved
        // to 3. Only rows 3-5 are reached.
        if (GameCanvas.isKeyTapped(1028)) {
            cursorRow = GameCanvas.wrapPrev(cursorRow, 6, true);
            cursorRow = cursorRow == 2 ? 5 : cursorRow;
        }
        if (GameCanvas.isKeyTapped(2304)) {
            cursorRow = GameCanvas.wrapNext(cursorRow, 6, true);
            cursorRow = cursorRow == 0 ? 3 : cursorRow;
        }
        if (GameCanvas.isKeyTapped(49184)) {
            // Row 3 opens character select and row 4 offers coins. Row 5 toggles unlimited
            // nitrogen when it has been bought, or offers it when it has not.
            if (cursorRow == 3) {
                GameCanvas.changeState(15);
            } else if (cursorRow == 4) {
                showPurchase((byte) 0, (byte) 1);
            } else if (cursorRow == 5) {
                if (isMaxNitrogen) {
                    isUnlimitedNitrogen = !isUnlimitedNitrogen;
                    menuCodes[2] = isUnlimitedNitrogen ? (byte) 24 : (byte) 23;
                    dialogOptions[5] = "氮气无限：" + (isUnlimitedNitrogen ? "开" : "关");
                } else {
                    showPurchase((byte) 0, (byte) 2);
                }
            }
        }
        if (GameCanvas.isKeyTapped(65536)) {
            GameCanvas.changeState(3);
        }
    }

    public static void paintTrackSelect(Graphics g) {
        paintBackground(g);
        drawTitleBox(g, "选择赛道", 12);
        // The label is the 1-based list position followed by the name at trackIds, so position 2
        // shows 3 and the name of track id 8.
        int len = DialogBox.measureWidth((GameCanvas.stateFrame + 1) + " "
                + DialogBox.trackNames[trackIds[GameCanvas.stateFrame]]);
        drawLabelBar(g, GameCanvas.halfWidth - len / 2 - 10, GameCanvas.halfHeight + GameCanvas.fontHeight / 2,
                len + 20);
        DialogBox.drawShadowedText(g,
                (GameCanvas.stateFrame + 1) + " " + DialogBox.trackNames[trackIds[GameCanvas.stateFrame]],
                GameCanvas.halfWidth, GameCanvas.halfHeight, 17, 16557834, 3541275);
        Draw.drawRegion(g, uiSprite.getImage(5), 0, 0, uiSprite.getFrameWidth(5), uiSprite.getFrameHeight(5), 6,
                GameCanvas.halfWidth - len / 2 - 18 - bobOffsets[GameCanvas.tickCount / 3 % 4] * 2,
                GameCanvas.halfHeight + GameCanvas.fontHeight / 2, 10);
        // Times are stored in 50 ms units. Example: 2000 gives 100000 ms, drawn as 01:40:00. The
        // no-record value 119980 is shown as --:--:-- instead.
        int[] timeDigits = splitTime(bestTimes[0][GameCanvas.stateFrame] * 50);
        DialogBox.drawShadowedText(g,
                bestTimes[0][GameCanvas.stateFrame] == 119980 ? "--:--:--"
                : timeDigits[0] + "" + timeDigits[1] + ":" + timeDigits[2] + timeDigits[3] + ":" + timeDigits[4] + timeDigits[5],
                GameCanvas.halfWidth, GameCanvas.halfHeight + 3 * GameCanvas.fontHeight / 2, 17, 16253191, 16777215);
        Draw.drawRegion(g, uiSprite.getImage(5), 0, 0, uiSprite.getFrameWidth(5), uiSprite.getFrameHeight(5), 5,
                GameCanvas.halfWidth + len / 2 + 18 + bobOffsets[GameCanvas.tickCount / 3 % 4] * 2,
                GameCanvas.halfHeight + GameCanvas.fontHeight / 2, 6);
        // Soft keys are hidden while a purchase dialog is up, and the dialog is also drawn when an
        // activation offer is pending.
        if (!hasDialog || DialogBox.kind != 6) {
            drawSoftKeys(g, 0, 2);
        }
        if (hasDialog || pendingResult == 0) {
            DialogBox.drawDialog(g, GameCanvas.halfHeight);
        }
    }

    /**
     * Mostly the shop's dialog handling, with two differences: a failure retry offers the same
     * item again and other codes do nothing. Confirming a kind 0 dialog clears any pending
     * purchase.
     */
    public static void updateTrackSelect() {
        if (hasDialog) {
            if (DialogBox.handleInput()) {
                if (DialogBox.kind == 6) {
                    if (subState == 0) {
                        if (pendingCode != 0 && pendingCode != 2) {
                            if (pendingCode == 3) {
                                showPurchase((byte) 0, pendingResult);
                            }
                        } else {
                            DialogBox.close(true);
                            showPurchase((byte) 1, pendingResult);
                        }
                    } else if (subState == 1) {
                    }
                } else if (DialogBox.kind == 0) {
                    clearPending();
                }
            }
            return;
        }
        // Masks 4112 and 8256 step through the four tracks with wrapping; back returns to
        // character select.
        if (GameCanvas.isKeyTapped(4112)) {
            GameCanvas.stateFrame = GameCanvas.wrapPrev(GameCanvas.stateFrame, trackIds.length, true);
        }
        if (GameCanvas.isKeyTapped(8256)) {
            GameCanvas.stateFrame = GameCanvas.wrapNext(GameCanvas.stateFrame, trackIds.length, true);
        }
        if (GameCanvas.isKeyTapped(65536)) {
            GameCanvas.changeState(15);
        }
        if (GameCanvas.isKeyTapped(49184)) {
            // trial version allows a single race before activation
            if (!isActivated && smsSentTotal >= 1) {
                showPurchase((byte) 0, (byte) 0);
                return;
            }
            // The track id chooses the scene data. Example: stateFrame 2 gives id 8 and
            // selectedTheme trackThemes[8] = 3.
            selectedTrackId = trackIds[GameCanvas.stateFrame];
            selectedTheme = trackThemes[selectedTrackId];
            GameCanvas.changeState(8);
        }
    }

    /**
     * Price of reaching a level: 1000 coins per level, so going from level 3 to 4 costs 4000.
     */
    public static int upgradeCost(int level) {
        return 1000 * level;
    }

    public static void paintGarage(Graphics g) {
    }

    /**
     * Handles, in order, an open dialog, then one waiting medal, then a level-up notice, then
     * keys. stateFrame is the character column, which can only change outside mode 0, and subState
     * is the stat row 0-4.
     */
    public static void updateGarage() {
        if (hasDialog) {
            if (DialogBox.handleInput()) {
                if (DialogBox.kind == 6) {
                    if (subState == 0) {
                        if (pendingCode != 0 && pendingCode != 2) {
                            if (pendingCode == 3) {
                                showPurchase((byte) 0, pendingResult);
                            } else {
                                showPurchase((byte) 0, (byte) 1);
                            }
                        } else {
                            DialogBox.close(true);
                            showPurchase((byte) 1, pendingResult);
                        }
                    } else if (subState == 1) {
                        clearPending();
                    }
                } else if (DialogBox.kind == 8 && isActivated) {
                    // A kind 8 dialog, the shortage notice shown when activated, offers coins when
                    // confirmed.
                    showPurchase((byte) 0, (byte) 1);
                }
            }
            return;
        }
        // Unlike updateResult, the count drops as soon as a medal is shown, so the next one
        // appears after this dialog closes.
        if (medalCount > 0 && !levelUpPending) {
            DialogBox.showWithVariant("获得称号:" + DialogBox.medalTexts[medalIds[medalCount - 1] * 2]
                    + "\n \n.        " + DialogBox.medalTexts[medalIds[medalCount - 1] * 2 + 1],
                    GameCanvas.screenWidth - 40, (GameCanvas.fontHeight + 2) * 5 + 34, (byte) 4,
                    medalIds[medalCount - 1]);
            hasDialog = true;
            if (medalCount > 0) {
                medalCount--;
                if (medalCount <= 0) {
                    medalCount = 0;
                }
            }
            return;
        }
        // Shows the stat's new level once, on the call after the purchase.
        if (levelUpPending) {
            levelUpPending = false;
            DialogBox.showPanel(DialogBox.statNames[subState] + "升至" + upgradeLevels[subState][GameCanvas.stateFrame]
                    + "级", GameCanvas.screenWidth - 8, (byte) 0);
            hasDialog = true;
            return;
        }
        if (GameCanvas.isKeyTapped(4112) && gameMode != 0) {
            GameCanvas.stateFrame = GameCanvas.wrapPrev(GameCanvas.stateFrame, 6, true);
        }
        if (GameCanvas.isKeyTapped(8256) && gameMode != 0) {
            GameCanvas.stateFrame = GameCanvas.wrapNext(GameCanvas.stateFrame, 6, true);
        }
        if (GameCanvas.isKeyTapped(1028)) {
            subState = GameCanvas.wrapPrev(subState, 5, true);
        }
        if (GameCanvas.isKeyTapped(2304)) {
            subState = GameCanvas.wrapNext(subState, 5, true);
        }
        if (GameCanvas.isKeyTapped(49184)) {
            // Checks in order: level already at its maximum, character locked, then price.
            // Example: level 3 with maximum 7 and 3500 coins fails on the cost of 4000; with 5000
            // coins the level becomes 4 and 1000 coins remain.
            if (upgradeLevels[subState][GameCanvas.stateFrame] >= upgradeMaxLevels[subState][GameCanvas.stateFrame]
                    && !hasDialog) {
                DialogBox.showPanel("当前属性@已升至最高级@，无法再次升级", GameCanvas.screenWidth - 8, (byte) 0);
                hasDialog = true;
                return;
            }
            if ((unlockedCars & 1 << GameCanvas.stateFrame) == 0 && !hasDialog) {
                DialogBox.showPanel("角色尚未开放，无法升级", GameCanvas.screenWidth - 8, (byte) 0);
                hasDialog = true;
                return;
            }
            if (upgradeLevels[subState][GameCanvas.stateFrame] < upgradeMaxLevels[subState][GameCanvas.stateFrame]) {
                if (coins < upgradeCost(upgradeLevels[subState][GameCanvas.stateFrame] + 1)) {
                    if (isActivated) {
                        DialogBox.showPanel("金币数量不足，无法进行升级", GameCanvas.screenWidth - 8, (byte) 8);
                    } else {
                        DialogBox.showPanel("金币数量不足，无法进行升级", GameCanvas.screenWidth - 8, (byte) 0);
                    }
                    hasDialog = true;
                    return;
                }
                coins -= upgradeCost(upgradeLevels[subState][GameCanvas.stateFrame] + 1);
                upgradeLevels[subState][GameCanvas.stateFrame]++;
                purchases++;
                pauseTimer = 8;
                levelUpPending = true;
            }
        }
        // Back saves, then returns to the main menu if the garage was opened from there, or to
        // character select otherwise.
        if (GameCanvas.isKeyTapped(65536)) {
            saveRecords();
            if (GameCanvas.previousState != 3) {
                GameCanvas.changeState(15);
            } else {
                GameCanvas.changeState(GameCanvas.previousState);
            }
        }
        // When activated, mask 1 offers the coin purchase.
        if (isActivated && GameCanvas.isKeyTapped(1)) {
            showPurchase((byte) 0, (byte) 1);
            hasDialog = true;
            System.out.println("按0键获取更多金币");
        }
    }

    /**
     * Draws three digits. Up to 999 they are hundreds, tens and units, so 56 gives 056. Above 999
     * they are thousands, hundreds and tens, so 1234 gives 123, and 12345 gives 1234 because the
     * first part is value / 1000.
     */
    public static void drawNumber(Graphics g, int value, int x, int y) {
        int hasThousands = value > 999 ? 1 : 0;
        int pos1;
        int pos2;
        int pos3;
        if (hasThousands != 0) {
            pos1 = value / 1000;
            pos2 = value % 1000 / 100;
            pos3 = value % 100 / 10;
        } else {
            pos1 = value / 100;
            pos2 = value / 10 % 10;
            pos3 = value % 100 % 10;
        }
        DialogBox.drawShadowedText(g, "" + pos1 + pos2 + pos3, x, y, 36, 16775936, 352157);
    }

    /**
     * Splits milliseconds into six digits, mm ss cc. Negative input becomes 0 and minutes stop at
     * 99. Example: 83450 gives 1 minute, 23 seconds and 45 hundredths, so {0, 1, 2, 3, 4, 5}.
     */
    public static int[] splitTime(int millis) {
        if (millis < 0) {
            millis = 0;
        }
        int[] t = new int[6];
        int minutes = millis / 1000 / 60;
        if (minutes >= 99) {
            minutes = 99;
        }
        int seconds = millis / 1000 % 60;
        int cents = millis % 1000 / 10;
        t[0] = minutes / 10;
        t[1] = minutes % 10;
        t[2] = seconds / 10;
        t[3] = seconds % 10;
        t[4] = cents / 10;
        t[5] = cents % 10;
        return t;
    }

    /**
     * Renders the scene first so the pause overlay covers it. In the tutorial only the pause
     * dialog is drawn; otherwise the background replaces the scene, with the menu on it, or with a
     * confirm dialog once return or restart has been chosen.
     */
    public static void paintRace(Graphics g) {
        raceScene.render(g);
        if (isPauseMenuOpen) {
            if (isTutorial) {
                DialogBox.drawDialog(g, GameCanvas.halfHeight);
                return;
            }
            paintBackground(g);
            if (!askReturnToMenu && !askRestart) {
                g.drawImage(dotSprite.getImage(0), GameCanvas.halfWidth, dotSprite.getFrameHeight(2) + 5 + 8, 17);
                g.drawImage(dotSprite.getImage(2), GameCanvas.halfWidth, dotSprite.getFrameHeight(2) + 5, 33);
                Draw.drawRegion(g, uiSprite.getImage(5), 0, 0, uiSprite.getFrameWidth(5), uiSprite.getFrameHeight(5), 3,
                        GameCanvas.halfWidth, GameCanvas.screenHeight - dotSprite.getFrameHeight(6) + 2
                        - bobOffsets[GameCanvas.tickCount / 3 % 4] * 2 + 5, 33);
                g.drawImage(uiSprite.getImage(5), GameCanvas.halfWidth,
                        GameCanvas.screenHeight - dotSprite.getFrameHeight(6) + 2 - uiSprite.getFrameHeight(5) - 8
                        - (GameCanvas.fontHeight / 2 + 15 + 8) * 3 + bobOffsets[GameCanvas.tickCount / 3 % 4] * 2 + 5,
                        33);
                // Same layout as the main menu, shifted 5 px down, so with fontHeight 16 three of
                // the four pause items are visible at once.
                paintMenuItems(g, menuCodes, GameCanvas.screenHeight - dotSprite.getFrameHeight(6) + 2
                        - uiSprite.getFrameHeight(5) - 8 - (GameCanvas.fontHeight / 2 + 15 + 8) * 3 + 5,
                        (GameCanvas.fontHeight / 2 + 15 + 8) * 3);
                drawSoftKeys(g, 0, 2);
            } else {
                DialogBox.drawDialog(g, GameCanvas.halfHeight);
            }
            if (hasDialog) {
                DialogBox.drawDialog(g, GameCanvas.halfHeight);
            }
        } else if (hasDialog) {
            DialogBox.drawDialog(g, GameCanvas.halfHeight);
        }
    }

    /**
     * Returns before raceScene.update whenever the pause menu is open or a dialog is up, which is
     * what freezes the race.
     */
    public static void updateRace() {
        // unlimited nitrogen keeps the player's tank full
        if (isUnlimitedNitrogen) {
            raceScene.cars[raceIndex].nitro = raceScene.cars[raceIndex].nitroMax;
        }
        // In mode 3 with isLoaded set, car 1 is refilled to the player car's maximum.
        if (gameMode == 3 && isLoaded) {
            raceScene.cars[1].nitro = raceScene.cars[raceIndex].nitroMax;
        }
        if (isPauseMenuOpen) {
            // In the tutorial the pause dialog asks whether to end it. Confirming returns to the
            // story screen at row 13, and refusing resumes the race.
            if (isTutorial) {
                if (DialogBox.handleInput()) {
                    if (subState == 0) {
                        GameCanvas.changeState(9);
                        selectedRow = 13;
                        isTutorial = false;
                        return;
                    }
                    isPauseMenuOpen = false;
                }
                return;
            }
            if (!askReturnToMenu && !askRestart) {
                if (hasDialog) {
                    if (DialogBox.handleInput() && DialogBox.kind == 6) {
                        if (subState == 0) {
                            if (pendingCode != 0 && pendingCode != 2) {
                                if (pendingCode == 3) {
                                    showPurchase((byte) 0, pendingResult);
                                } else {
                                    showPurchase((byte) 0, (byte) 2);
                                }
                            } else {
                                DialogBox.close(true);
                                showPurchase((byte) 1, pendingResult);
                            }
                        } else if (subState == 1) {
                            clearPending();
                        }
                    }
                    return;
                }
                updateMenuCursor(menuCodes);
                // Back resumes the race and puts the cursor back to 0.
                if (GameCanvas.isKeyTapped(65536)) {
                    isPauseMenuOpen = false;
                    GameCanvas.stateFrame = 0;
                    return;
                }
                if (GameCanvas.isKeyTapped(49184)) {
                    // Dispatches on the selected code: 10 resumes, 11 and 12 raise a confirm
                    // dialog, 6 and 7 open settings or help with the pause flag still set, and 23
                    // and 24 switch unlimited nitrogen on or off.
                    switch (menuCodes[GameCanvas.stateFrame]) {
                        case 6:
                            GameCanvas.changeState(6);
                            break;
                        case 7:
                            GameCanvas.changeState(4);
                            break;
                        case 10:
                            isPauseMenuOpen = false;
                            return;
                        case 11:
                            askRestart = true;
                            DialogBox.showPanel("是否重新开始比赛？", GameCanvas.screenWidth - 40, (byte) 2);
                            break;
                        case 12:
                            askReturnToMenu = true;
                            DialogBox.showPanel("是否返回主菜单？", GameCanvas.screenWidth - 40, (byte) 2);
                            break;
                        case 23:
                            // Switching on needs activation and a purchase, and is refused in mode
                            // 3. Without the purchase it offers item 2.
                            if (isActivated) {
                                if (isMaxNitrogen) {
                                    if (gameMode == 3) {
                                        DialogBox.showPanel("在1v1挑战的比赛过程中，无法更改无限氮气的使用状态",
                                                GameCanvas.screenWidth - 8, (byte) 0);
                                        hasDialog = true;
                                        break;
                                    }
                                    isUnlimitedNitrogen = true;
                                    menuCodes[2] = 24;
                                    if (dialogOptions != null) {
                                        dialogOptions[5] = "氮气无限：" + (isUnlimitedNitrogen ? "开" : "关");
                                    }
                                    break;
                                }
                                showPurchase((byte) 0, (byte) 2);
                                break;
                            }
                            DialogBox.showPanel("氮气无限功能尚未开放", GameCanvas.screenWidth - 8, (byte) 0);
                            hasDialog = true;
                            break;
                        case 24:
                            // Switching off is refused at smsCount 4 and in mode 3.
                            if (smsCount == 4) {
                                DialogBox.showPanel("试用阶段无法关闭", GameCanvas.screenWidth - 8, (byte) 0);
                                hasDialog = true;
                                break;
                            }
                            if (gameMode == 3) {
                                DialogBox.showPanel("在1v1挑战的比赛过程中，无法更改无限氮气的使用状态",
                                        GameCanvas.screenWidth - 8, (byte) 0);
                                hasDialog = true;
                                break;
                            }
                            isUnlimitedNitrogen = false;
                            menuCodes[2] = 23;
                            if (dialogOptions != null) {
                                dialogOptions[5] = "氮气无限：" + (isUnlimitedNitrogen ? "开" : "关");
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Confirming return goes to the main menu, where the kept race is released.
                // Confirming restart goes to state 8, which releases the race and builds a new
                // one. Refusing clears the question and shows the menu again.
                if (askReturnToMenu) {
                    if (DialogBox.handleInput()) {
                        if (subState == 0) {
                            GameCanvas.changeState(3);
                            return;
                        }
                        askReturnToMenu = false;
                        subState = 0;
                    }
                    return;
                }
                if (askRestart) {
                    if (DialogBox.handleInput()) {
                        if (subState == 0) {
                            GameCanvas.changeState(8);
                            return;
                        }
                        askRestart = false;
                        subState = 0;
                    }
                    return;
                }
            }
        } else {
            // A dialog outside the pause menu freezes the race until DialogBox closes it.
            if (hasDialog) {
                DialogBox.handleInput();
                return;
            }
            // At phase 5 back saves and leaves, and the scene still updates below.
            if (phase == 5) {
                if (GameCanvas.isKeyTapped(65536)) {
                    saveRecords();
                    GameCanvas.changeState(15);
                    return;
                }
                if (GameCanvas.isKeyTapped(49184)) {
                }
            } else {
                // Mask 32768 opens the pause menu at its first item unless isLocked is set.
                if (GameCanvas.isKeyTapped(32768) && !isLocked) {
                    isPauseMenuOpen = true;
                    menuScroll = 0;
                    GameCanvas.stateFrame = 0;
                    if (isTutorial) {
                        DialogBox.showPanel("是否结束教程学习？", GameCanvas.screenWidth - 8, (byte) 2);
                    }
                    askReturnToMenu = false;
                    return;
                }
                // Masks 262144 and 524288 pass codes 7 and 4 to canHandle on the player's car when
                // unlimited nitrogen was bought. Without it they raise an offer hint.
                if (isActivated && InputState.enabled) {
                    if (isMaxNitrogen) {
                        if (GameCanvas.isKeyTapped(262144)) {
                            raceScene.cars[raceIndex].canHandle((byte) 7);
                        } else if (GameCanvas.isKeyTapped(524288)) {
                            raceScene.cars[raceIndex].canHandle((byte) 4);
                        }
                    } else if (!hasDialog && (GameCanvas.isKeyTapped(262144) || GameCanvas.isKeyTapped(524288))) {
                        DialogBox.showPanel("想要无限使用@绝对安全伞@和@空气炮@吗？在游戏菜单中开放@无限氮气@后即可使用当前功能。",
                                GameCanvas.screenWidth - 8, (byte) 0);
                        hasDialog = true;
                    }
                }
            }
            raceScene.update();
        }
    }

    /**
     * Drops the scene and the ten effect sprites below and clears the pause flags; car, UI and
     * menu sprites are kept. Called on entering state 8, on entering the main menu with the pause
     * flag set, and when state 12 is left outside the pause window.
     */
    public static void releaseRace() {
        isPauseMenuOpen = false;
        askReturnToMenu = false;
        askRestart = false;
        if (raceScene != null) {
            raceScene = null;
        }
        if (effectSprite != null) {
            effectSprite.clearCache();
            effectSprite = null;
        }
        if (wreckSprite != null) {
            wreckSprite.clearCache();
            wreckSprite = null;
        }
        if (hitSprite != null) {
            hitSprite.clearCache();
            hitSprite = null;
        }
        if (dustSprite != null) {
            dustSprite.clearCache();
            dustSprite = null;
        }
        if (sparkSprite != null) {
            sparkSprite.clearCache();
            sparkSprite = null;
        }
        if (tireSprite != null) {
            tireSprite.clearCache();
            tireSprite = null;
        }
        if (skidSprite != null) {
            skidSprite.clearCache();
            skidSprite = null;
        }
        if (flameSprite != null) {
            flameSprite.clearCache();
            flameSprite = null;
        }
        if (nitroSprite != null) {
            nitroSprite.clearCache();
            nitroSprite = null;
        }
        if (boostSprite != null) {
            boostSprite.clearCache();
            boostSprite = null;
        }
        subState = 0;
        tutorialStep = 0;
    }

    public static void paintResult(Graphics g) {
        paintBackground(g);
    }

    /**
     * Saves and, outside mode 0, goes to character select; in mode 0 the state is not changed
     * here.
     */
    public static void finishResult() {
        saveRecords();
        if (gameMode != 0) {
            GameCanvas.changeState(15);
        }
    }

    /**
     * Orders the end-of-race dialogs: a character unlock first, then each medal, then any other
     * dialog, whose dismissal finishes the screen. With no dialog up, the reward count-up runs
     * once 10 frames have passed.
     */
    public static void updateResult() {
        if (hasDialog) {
            if (newRoleIndex != 0) {
                if (DialogBox.handleInput()) {
                    newRoleIndex = 0;
                }
                return;
            }
            // Each dismissal counts one medal off, and the next call shows the next one.
            if (medalCount > 0) {
                if (DialogBox.handleInput()) {
                    medalCount--;
                    if (medalCount <= 0) {
                        medalCount = 0;
                    }
                }
                return;
            }
            if (DialogBox.handleInput()) {
                finishResult();
            }
            return;
        }
        if (medalCount > 0) {
            DialogBox.showWithVariant("获得称号:" + DialogBox.medalTexts[medalIds[medalCount - 1] * 2]
                    + "\n \n.        " + DialogBox.medalTexts[medalIds[medalCount - 1] * 2 + 1],
                    GameCanvas.screenWidth - 40, (GameCanvas.fontHeight + 2) * 5 + 34, (byte) 4,
                    medalIds[medalCount - 1]);
            hasDialog = true;
            return;
        }
        GameCanvas.stateTime++;
        if (GameCanvas.stateTime >= 10) {
            // count the reward bar up to the earned total
            if (rewardShown <= scoreParts[0] * 10 + scoreParts[1] + scoreParts[2] + scoreParts[3]) {
                rewardShown += 20;
                if (rewardShown >= scoreParts[0] * 10 + scoreParts[1] + scoreParts[2] + scoreParts[3]) {
                    rewardShown = scoreParts[0] * 10 + scoreParts[1] + scoreParts[2] + scoreParts[3];
                }
            }
            // Mask 16416 skips straight to the total.
            if (GameCanvas.isKeyTapped(16416)
                    && rewardShown <= scoreParts[0] * 10 + scoreParts[1] + scoreParts[2] + scoreParts[3]) {
                rewardShown = scoreParts[0] * 10 + scoreParts[1] + scoreParts[2] + scoreParts[3];
                return;
            }
            // Back works only after the count-up. The first time it shows the coin hint, and at
            // smsCount 3 or 4 it shows a message instead; once these are dismissed, the dialog
            // branch above calls finishResult.
            if (GameCanvas.isKeyTapped(65536)
                    && rewardShown >= scoreParts[0] * 10 + scoreParts[1] + scoreParts[2] + scoreParts[3]) {
                if ((tutorialFlags & 4) == 0) {
                    tutorialFlags |= 4;
                    DialogBox.showPanel("提示\n \n获得的金币可在车库界面中用于赛车升级", GameCanvas.screenWidth - 8, (byte) 5);
                    hasDialog = true;
                    return;
                }
                if (smsCount == 3) {
                    DialogBox.showBox("大雄，你的状态可不太好哟！这样子可是没法赢得比赛的。我这有一个特殊装置送给你吧，它可以让你的赛车暂时打开无限氮气的功能，但由于是临时装置，因此只能使用一次哟！",
                            GameCanvas.screenWidth - 8, (GameCanvas.fontHeight + 4) * 2 + 8, (byte) 7);
                    hasDialog = true;
                    return;
                }
                // At smsCount 4 unlimited nitrogen is switched off and smsCount moves to 5, so
                // this message shows only once.
                if (smsCount == 4) {
                    DialogBox.showBox("特殊装置已经损毁，无限氮气功能已经自动关闭了。如果下次需要使用此功能，可以在左键菜单中选择开启氮气无限功能",
                            GameCanvas.screenWidth - 8, (GameCanvas.fontHeight + 4) * 2 + 8, (byte) 7);
                    hasDialog = true;
                    isUnlimitedNitrogen = false;
                    menuCodes[2] = 23;
                    smsCount++;
                    saveSettings();
                    return;
                }
                finishResult();
            }
        }
    }

    /**
     * Returns the first i with value < thresholds[i], or the array length if there is none.
     * Examples: thresholds {10,20,30} give 1 for value 15 and 3 for value 30. An empty array gives
     * 0.
     */
    public static byte findRank(int value, int[] thresholds) {
        byte result = (byte) thresholds.length;
        for (byte i = 0; i < thresholds.length; i++) {
            if (value < thresholds[i]) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static byte computeRank() {
        return 0;
    }

    public static boolean checkMedals() {
        return false;
    }

    /**
     * Writes the 16 best times as 4-byte ints into a 64-byte record through
     * GameCanvas.writeRecordStore, then saves the settings.
     */
    public static void saveRecords() {
        byte[] data = new byte[64];
        int offset = 0;
        for (int i = 0; i < 16; i++) {
            offset = GameCanvas.writeInt(bestTimes[0][i], data, offset);
        }
        GameCanvas.writeRecordStore("Dola_Car", data);
        saveSettings();
    }

    /**
     * Reads the 16 times back, 4 bytes apart, when the record exists, and keeps the defaults
     * otherwise. Settings load either way.
     */
    public static void loadRecords() {
        byte[] data = GameCanvas.readRecordStore("Dola_Car");
        int offset = 0;
        if (data != null) {
            for (int i = 0; i < 16; i++) {
                bestTimes[0][i] = GameCanvas.readInt(data, offset);
                offset += 4;
            }
        }
        loadSettings();
    }

    /**
     * Stores five values 16 positions apart (1, 17, 33, 49, 65), then calls GameCanvas.saveRecord.
     * loadSettings reads the same positions, so the two methods must change together.
     */
    public static void saveSettings() {
        System.out.println("保存 isActived===" + isActivated + "  isMaxNitrogen == " + isMaxNitrogen);
        GameCanvas.writePackedValue((byte) (isActivated ? 1 : 0), 1);
        GameCanvas.writePackedValue(smsCount, 17);
        GameCanvas.writePackedValue((byte) (isMaxNitrogen ? 1 : 0), 33);
        GameCanvas.writePackedValue((byte) (isUnlimitedNitrogen ? 1 : 0), 49);
        GameCanvas.writePackedValue(smsSentTotal, 65);
        GameCanvas.saveRecord();
    }

    public static void loadSettings() {
        GameCanvas.loadRecord();
        isActivated = GameCanvas.readPackedValue(1, 0) == 1;
        smsCount = (byte) GameCanvas.readPackedValue(17, 0);
        smsSentTotal = (byte) GameCanvas.readPackedValue(65, 0);
        isMaxNitrogen = GameCanvas.readPackedValue(33, 0) == 1;
        isUnlimitedNitrogen = GameCanvas.readPackedValue(49, 0) == 1;
        System.out.println("读取 isActived===" + isActivated + "  isMaxNitrogen == " + isMaxNitrogen);
    }

    public static void paintIntro(Graphics g) {
    }

    /**
     * Leaves after at least 30 frames, once any key is held.
     */
    public static void updateIntro() {
        GameCanvas.stateTime++;
        if (GameCanvas.stateTime >= 30 && GameCanvas.keysHeld != 0) {
            if (returnToTitle) {
                GameCanvas.changeState(16);
            } else {
                GameCanvas.changeState(15);
            }
        }
    }

    public static void clearPending() {
        pendingCode = -1;
        pendingResult = -1;
    }

    /**
     * Shows the dialog for purchase step type of item requestCode and remembers both. Type 0 stops
     * music and shows the offer, with activation text that depends on the gateway mode; 1 shows a
     * sending dialog and sends; 2 asks for the second activation message and saves; 3 offers a
     * retry; 4 grants the item, saves and shows the result. The dialog handlers and onResult move
     * between these steps.
     */
    public static void showPurchase(byte type, byte requestCode) {
        pendingCode = type;
        pendingResult = requestCode;
        switch (pendingCode) {
            case 0:
                MusicPlayer.stopMusic();
                // Activation in gateway mode 0 takes two messages, so its text includes the count
                // already sent.
                if (pendingResult == 0) {
                    DialogBox.showConfirm("立即正版激活游戏，即可享受激烈的卡丁车比赛，体验不同角色赛车带来的特殊感受，只需支付信息费4元，需发送"
                            + (smsGateway.getMode() == 0 ? "两" : "一") + "条短信，"
                            + (smsGateway.getMode() == 0 ? 2 : 4) + "元/条（不含通信费）"
                            + (smsGateway.getMode() == 0 ? "，已发送" + smsCount + "条。" : ""), "确定", "取消", (byte) 6);
                    break;
                }
                DialogBox.showConfirm(DialogBox.shopTexts[pendingResult], "确定", "取消", (byte) 6);
                break;
            case 1:
                DialogBox.showConfirm("发送中", "", "", (byte) 6);
                DialogBox.frame = 5;
                sendPurchaseSms();
                break;
            case 2:
                DialogBox.showConfirm("已成功发送1条，还需发送1条，2元/条（不含通信费）", "确定", "取消", (byte) 6);
                saveRecords();
                break;
            case 3:
                DialogBox.showConfirm("短信发送失败，是否重试？", "确定", "取消", (byte) 6);
                break;
            case 4: {
                String str = "";
                switch (pendingResult) {
                    case 0:
                        str = "游戏激活成功，已自动存档，请勿担心丢失。";
                        isActivated = true;
                        smsCount = 0;
                        break;
                    case 1:
                        str = "发送成功，已获得100万金币，已自动存档，请勿担心丢失。";
                        coins += 1000000;
                        break;
                    case 2:
                        isMaxNitrogen = true;
                        // In mode 3 the purchase is recorded but not switched on, matching the
                        // pause menu's refusal to toggle nitrogen during that race.
                        if (gameMode != 3) {
                            isUnlimitedNitrogen = true;
                            menuCodes[2] = isUnlimitedNitrogen ? (byte) 24 : (byte) 23;
                            if (dialogOptions != null) {
                                dialogOptions[5] = "氮气无限：" + (isUnlimitedNitrogen ? "开" : "关");
                            }
                        }
                        str = "无限氮气功能开启成功，已自动存档，请勿担心丢失。";
                        break;
                    case 3:
                        str = "全部角色开启成功，已自动存档，请勿担心丢失。";
                        // 63 sets bits 0-5, unlocking all six characters.
                        unlockedCars = 63;
                        break;
                    default:
                        break;
                }
                saveRecords();
                DialogBox.showPanel(str, GameCanvas.screenWidth - 8, (byte) 0);
                refreshState();
                break;
            }
            default:
                break;
        }
        hasDialog = true;
    }

    /**
     * Sends the message for pendingResult through the gateway. Mode 0 builds it with
     * SmsSender.splitRequest and sendSms, or, when neither Config.sendingEnabled nor Config.paused
     * is set, passes the same arguments to onMessage directly. Mode 1 calls sendSms in both cases.
     * Item 3 passes 1 as the first argument where the others pass 2.
     */
    public static void sendPurchaseSms() {
        // Turned back on in onResult.
        GameCanvas.setSoundPrompt(false);
        switch (pendingResult) {
            case 0:
                if (smsGateway.getMode() == 0) {
                    if (!Config.sendingEnabled && !Config.paused) {
                        smsGateway.onMessage(2, "01", "01");
                        break;
                    }
                    SmsSender dh = (SmsSender) smsGateway;
                    String[] res = SmsSender.splitRequest(2, "01", "01");
                    dh.sendSms(res[0], res[1]);
                    break;
                }
                if (smsGateway.getMode() == 1) {
                    if (!Config.sendingEnabled && !Config.paused) {
                        smsGateway.sendSms("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER_1");
                        break;
                    }
                    smsGateway.sendSms("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER_1");
                }
                break;
            case 1:
                if (smsGateway.getMode() == 0) {
                    if (!Config.sendingEnabled && !Config.paused) {
                        smsGateway.onMessage(2, "06", "02");
                        break;
                    }
                    SmsSender dh = (SmsSender) smsGateway;
                    String[] res = SmsSender.splitRequest(2, "06", "02");
                    dh.sendSms(res[0], res[1]);
                    break;
                }
                if (smsGateway.getMode() == 1) {
                    if (!Config.sendingEnabled && !Config.paused) {
                        smsGateway.sendSms("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER_2");
                        break;
                    }
                    smsGateway.sendSms("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER_2");
                }
                break;
            case 2:
                if (smsGateway.getMode() == 0) {
                    if (!Config.sendingEnabled && !Config.paused) {
                        smsGateway.onMessage(2, "03", "03");
                        break;
                    }
                    SmsSender dh = (SmsSender) smsGateway;
                    String[] res = SmsSender.splitRequest(2, "03", "03");
                    dh.sendSms(res[0], res[1]);
                    break;
                }
                if (smsGateway.getMode() == 1) {
                    if (!Config.sendingEnabled && !Config.paused) {
                        smsGateway.sendSms("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER_3");
                        break;
                    }
                    smsGateway.sendSms("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER_3");
                }
                break;
            case 3:
                if (smsGateway.getMode() == 0) {
                    if (!Config.sendingEnabled && !Config.paused) {
                        smsGateway.onMessage(1, "08", "04");
                        break;
                    }
                    SmsSender dh = (SmsSender) smsGateway;
                    String[] res = SmsSender.splitRequest(1, "08", "04");
                    dh.sendSms(res[0], res[1]);
                    break;
                }
                if (smsGateway.getMode() == 1) {
                    if (!Config.sendingEnabled && !Config.paused) {
                        smsGateway.sendSms("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER_4");
                        break;
                    }
                    smsGateway.sendSms("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER_4");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gateway callback: -1 shows the retry dialog for the same item, 1 grants it, and other values
     * leave the sending dialog as it is. Activation in mode 0 needs two successes: smsCount goes
     * from 0 to 1 and asks for the second message, then from 1 to 2 and grants, and granting
     * resets it to 0.
     */
    public void onResult(int i) {
        GameCanvas.setSoundPrompt(true);
        switch (i) {
            case -1:
                showPurchase((byte) 3, pendingResult);
                break;
            case 1:
                // activation via the first gateway needs two messages
                if (pendingResult == 0 && smsGateway.getMode() == 0) {
                    smsCount++;
                    if (smsCount < 2) {
                        showPurchase((byte) 2, pendingResult);
                        break;
                    }
                    showPurchase((byte) 4, pendingResult);
                    break;
                }
                showPurchase((byte) 4, pendingResult);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one frame of a scrolling image clipped to a strip, then restores the full-screen clip.
     * Example: a 100 px image on a 240 px screen starts at 206 and jumps back to 240 once it
     * passes -100, which happens at -102.
     */
    public static void drawMarquee(Graphics g, Image image, int x, int y, int width) {
        g.setClip(x, y, width, image.getHeight());
        g.setColor(16777215);
        g.drawImage(image, scrollX, y, 20);
        scrollX -= 2;
        if (scrollX < -image.getWidth()) {
            scrollX = GameCanvas.screenWidth;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Prepares the more-games screen: loads its sprite if it is absent and restarts the advert,
     * the slide-in and the marquee.
     */
    protected static void openMoreGames() {
        try {
            if (moreGameSprite == null) {
                moreGameSprite = new SpriteLoader("moregame", 22, 22);
                moreGameSprite.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adIndex = 1;
        adFrame = 0;
        scrollX = GameCanvas.screenWidth - 34;
    }

    /**
     * leftX and rightX are the x positions of the left and right arrows, arrowY is their shared y,
     * and leftAnchor and rightAnchor are their anchors. The right arrow is the left image rotated
     * 180 degrees (TRANS_ROT180). The arrow on the side just pressed is pushed 5 px outward.
     */
    protected static void drawArrows(Graphics g, int leftX, int rightX, int arrowY, int leftAnchor, int rightAnchor) {
        g.drawImage(moreGameSprite.getImage(1), leftX - (pressedArrow == 1 ? 5 : 0), arrowY, leftAnchor);
        g.drawRegion(moreGameSprite.getImage(1), 0, 0, moreGameSprite.getImage(1).getWidth(),
                moreGameSprite.getImage(1).getHeight(), 3, rightX + (pressedArrow == 2 ? 5 : 0), arrowY, rightAnchor);
        // The left and right halves of frame 0 are drawn 5 px outside the arrows unless isSkipping
        // is set.
        if (!isSkipping) {
            g.drawRegion(moreGameSprite.getImage(0), 0, 0, moreGameSprite.getImage(0).getWidth() / 2,
                    moreGameSprite.getImage(0).getHeight(), 0, leftX - (pressedArrow == 1 ? 5 : 0) - 5, arrowY,
                    leftAnchor);
            g.drawRegion(moreGameSprite.getImage(0), moreGameSprite.getImage(0).getWidth() / 2, 0,
                    moreGameSprite.getImage(0).getWidth() / 2, moreGameSprite.getImage(0).getHeight(), 0,
                    rightX + (pressedArrow == 2 ? 5 : 0) + 5, arrowY, rightAnchor);
        }
    }

    /**
     * When the colours differ, draws four copies 1 px left, right, above and below in the outline
     * colour, then the text itself. Equal colours draw the text once.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor,
            int outlineColor) {
        g.setFont(GameCanvas.font);
        if (outlineColor != textColor) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Shows a width x height window of the image, starting at (srcX, srcY) inside it. The anchor
     * is turned into a top-left point using the MIDP bits RIGHT 8, BOTTOM 32, HCENTER 1 and
     * VCENTER 2, the clip is set to that window, and the image is offset so the source point lands
     * on the window's corner. The clip is reset to the full screen afterwards.
     */
    public static void drawClipped(Graphics g, Image image, int sX, int sY, int srcX, int srcY, int width, int height,
            int anchor) {
        int clipX = sX;
        int clipY = sY;
        if ((anchor & 8) == 8) {
            clipX -= width;
        }
        if ((anchor & 0x20) == 32) {
            clipY -= height;
        }
        if ((anchor & 1) == 1) {
            clipX -= width >> 1;
        }
        if ((anchor & 2) == 2) {
            clipY -= height >> 1;
        }
        g.setClip(clipX, clipY, width, height);
        g.drawImage(image, clipX - srcX, clipY - srcY, 20);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Paints the more-games screen and also reads its keys, since update has no case for state
     * 119. The advert icon, reveal, trail and page boxes appear only on screens taller than 160.
     */
    protected static void paintMoreGames(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.drawImage(moreGameSprite.getImage(3), 0, 0, 20);
        g.drawImage(moreGameSprite.getImage(2), 0, h, 36);
        // Side decorations appear only on screens at least 320 tall.
        if (h >= 320) {
            g.drawImage(moreGameSprite.getImage(5), w - 1, h - moreGameSprite.getImage(2).getHeight(), 40);
            g.drawRegion(moreGameSprite.getImage(5), 0, 0, moreGameSprite.getImage(5).getWidth(),
                    moreGameSprite.getImage(5).getHeight(), 2, 1, h - moreGameSprite.getImage(2).getHeight(), 36);
            g.drawImage(moreGameSprite.getImage(13), 1, 22, 17);
            g.drawImage(moreGameSprite.getImage(13), w - 1, 22, 24);
        }
        drawMarquee(g, moreGameSprite.getImage(21), 0, 5, w);
        // adFrame stops at 20. Frame 17 slides in through three positions (below 5, below 10, then
        // its resting place), and frame 18 is drawn from 10 on except at 12 and 15, which makes it
        // blink twice.
        if (adFrame < 20) {
            adFrame++;
        }
        if (adFrame < 5) {
            g.drawImage(moreGameSprite.getImage(17), 19, -49, 20);
        } else if (adFrame < 10) {
            g.drawImage(moreGameSprite.getImage(17), 4, -34, 20);
        } else {
            g.drawImage(moreGameSprite.getImage(17), -16, -14, 20);
            if (adFrame != 12 && adFrame != 15) {
                g.drawImage(moreGameSprite.getImage(18), 3, 3, 20);
                g.drawImage(moreGameSprite.getImage(18), 3, 3, 20);
            }
        }
        // For the first 24 of every 50 ticks, frame 11 moves right 2 px per tick along the bottom.
        // For ticks 24-29 frame 10 is drawn instead, with parameter 100 at ticks 26 and 27.
        adTimer++;
        adTimer %= 50;
        g.drawImage(moreGameSprite.getImage(8), 0, h, 36);
        g.drawImage(moreGameSprite.getImage(9), 8, h - 3, 36);
        if (adTimer < 24) {
            moreGameSprite.getImage(11, (byte) -1, 80);
            g.drawImage(moreGameSprite.currentImage, 8 + adTimer * 2, GameCanvas.screenHeight - 2, 36);
        } else if (adTimer < 30) {
            g.drawImage(moreGameSprite.getImage(10, (byte) -1, adTimer > 25 && adTimer < 28 ? 100 : 50), 8, h - 3, 36);
        }
        if (isSkipping) {
            GameCanvas.getInvalidIndex(32768, 0, h - 20, 40, 20);
            GameCanvas.getInvalidIndex(65536, w - 80, h - 20, 80, 20);
        }
        g.drawRegion(moreGameSprite.getImage(19), exitPending ? moreGameSprite.getImage(19).getWidth() / 2 : 0, 0,
                moreGameSprite.getImage(19).getWidth() / 2, moreGameSprite.getImage(19).getHeight(), 0, w - 4, h - 4,
                40);
        // Gap by screen height: 150 above 360, 30 above 320, 15 above 220, else 5. Example: height
        // 240 puts the title at 22 + 15 - 3 = 34, and height 160 also gets 34, from 22 + 5 - 3 +
        // 10.
        int titleY = 22 + (GameCanvas.screenHeight > 360 ? 150 : GameCanvas.screenHeight > 320 ? 30
                : GameCanvas.screenHeight > 220 ? 15 : 5) - 3 + (GameCanvas.screenHeight == 160 ? 10 : 0);
        drawOutlinedText(g,
                adIndex == 1 ? GameCanvas.screenWidth > 128 ? "哆啦A梦-道具大作战" : "哆啦大作战"
                : adIndex == 2 ? GameCanvas.screenWidth > 128 ? "蜡笔小新-动感超人篇" : "蜡笔小新"
                : adIndex == 3 ? GameCanvas.screenWidth > 128 ? "穿越火线-赤色警戒" : "穿越火线"
                : "", w / 2, titleY, 17, 10066329, 10066329);
        int y = titleY + GameCanvas.fontHeight + (GameCanvas.screenHeight > 360 ? 150 : GameCanvas.screenHeight > 320
                ? 30 : GameCanvas.screenHeight > 220 ? 15 : 5);
        Image icon = null;
        if (h > 160) {
            icon = moreGameSprite.getImage(14 + adIndex - 1);
            g.drawImage(icon, w / 2, y, 17);
            g.setColor(0);
            // tile reveal over the game icon
            for (int i = 0; i < tilesAcross; i++) {
                for (int j = 0; j < tilesDown; j++) {
                    // Each black tile shrinks toward its centre as logoFrame passes i + j + tileW
                    // + 3, so the icon is uncovered diagonally from the top-left. Example with
                    // tileW 16: tile (0, 0) is full up to logoFrame 3, 15 px wide at 4, and gone
                    // from 20, while tile (2, 3) runs 5 frames later.
                    int tw = i + j + tileW - logoFrame + 3;
                    int th = i + j + tileH - logoFrame + 3;
                    if (tw >= 0 && th >= 0) {
                        if (tw > tileW) {
                            tw = tileW;
                        }
                        if (th > tileH) {
                            th = tileH;
                        }
                        g.fillRect((w - icon.getWidth()) / 2 + i * tileW + (tileW - tw >> 1),
                                y + j * tileH + (tileH - th >> 1), tw, th);
                    }
                }
            }
            // Narrow screens run the reveal twice as fast.
            if (w > 208) {
                logoFrame++;
            } else {
                logoFrame += 2;
            }
            // Set up once, with every point at the top-left corner and the head moving down.
            if (trailPoints == null) {
                trailPoints = new int[16][2];
                trailDx = 0;
                trailDy = 2;
                trailLeft = (w - icon.getWidth()) / 2 - 3;
                trailTop = y - 3;
                trailRight = (w + icon.getWidth()) / 2;
                trailBottom = y + icon.getHeight();
                for (int i = 0; i < trailPoints.length; i++) {
                    trailPoints[i][0] = (w - icon.getWidth()) / 2 - 3;
                    trailPoints[i][1] = y - 3;
                }
            }
            // a short trail runs around the icon frame
            for (int i = 0; i < 2; i++) {
                if (trailPoints[0][0] < trailLeft + 2 && trailPoints[0][1] < trailTop + 10) {
                    trailDx = 0;
                    trailDy = 2;
                } else if (trailPoints[0][1] <= trailTop && trailPoints[0][0] < trailRight + 10) {
                    trailDx = -2;
                    trailDy = 0;
                }
                if (trailPoints[0][0] >= trailRight && trailPoints[0][1] > trailBottom - 10) {
                    trailDx = 0;
                    trailDy = -2;
                } else if (trailPoints[0][1] >= trailBottom && trailPoints[0][0] > trailLeft - 10) {
                    trailDx = 2;
                    trailDy = 0;
                }
                trailPoints[0][0] += trailDx;
                trailPoints[0][1] += trailDy;
                for (int j = trailPoints.length - 1; j >= 1; j--) {
                    trailPoints[j][0] = trailPoints[j - 1][0];
                    trailPoints[j][1] = trailPoints[j - 1][1];
                }
                // The last point's position decides how much frame is drawn solid: down the left
                // side to it; then the whole left side plus the bottom to it; then also the right
                // side from it down; then also the top from it. A solid border therefore builds up
                // behind the trail during a lap.
                if (trailPoints[trailPoints.length - 1][0] == trailLeft) {
                    g.setColor(16737843);
                    g.fillRect(trailLeft, trailTop, 2, trailPoints[trailPoints.length - 1][1] - trailTop);
                } else if (trailPoints[trailPoints.length - 1][1] == trailBottom + 1) {
                    g.setColor(16737843);
                    g.fillRect(trailLeft, trailTop, 2, trailBottom + 1 - trailTop);
                    g.fillRect(trailLeft, trailBottom + 1, trailPoints[trailPoints.length - 1][0] - trailLeft, 2);
                } else if (trailPoints[trailPoints.length - 1][0] == trailRight + 1) {
                    g.setColor(16737843);
                    g.fillRect(trailLeft, trailTop, 2, trailBottom + 1 - trailTop);
                    g.fillRect(trailLeft, trailBottom + 1, trailRight + 3 - trailLeft, 2);
                    g.fillRect(trailRight + 1, trailPoints[trailPoints.length - 1][1], 2,
                            trailBottom + 1 - trailPoints[trailPoints.length - 1][1]);
                } else if (trailPoints[trailPoints.length - 1][1] == trailTop) {
                    g.setColor(16737843);
                    g.fillRect(trailLeft, trailTop, 2, trailBottom + 1 - trailTop);
                    g.fillRect(trailLeft, trailBottom + 1, trailRight + 3 - trailLeft, 2);
                    g.fillRect(trailRight + 1, trailTop, 2, trailBottom + 1 - trailTop);
                    g.fillRect(trailPoints[trailPoints.length - 1][0], trailTop,
                            trailRight + 3 - trailPoints[trailPoints.length - 1][0], 2);
                }
                for (int j = 0; j < trailPoints.length; j++) {
                    // Each two points nearer the head add 4864 more to the colour value, so the
                    // colour changes in steps along the trail.
                    g.setColor(16737843 + (trailPoints.length - j) / 2 * 4864);
                    g.fillRect(trailPoints[j][0], trailPoints[j][1], 2, 2);
                }
                // A white double frame flashes while the head is 2-20 px past the left edge along
                // the top.
                if (trailPoints[0][0] >= trailLeft + 2 && trailPoints[0][0] <= trailLeft + 20
                        && trailPoints[0][1] < trailTop + 10) {
                    g.setColor(16777215);
                    g.drawRect((w - icon.getWidth()) / 2 - 2, y - 2, icon.getWidth() + 1 + 2,
                            icon.getHeight() + 1 + 2);
                    g.drawRect((w - icon.getWidth()) / 2 - 3, y - 3, icon.getWidth() + 5, icon.getHeight() + 5);
                }
                // The head reaching left + 2 near the top ends a lap: the next advert is shown and
                // the reveal restarts.
                if (trailPoints[0][0] == trailLeft + 2 && trailPoints[0][1] < trailTop + 10) {
                    adIndex = adIndex == 3 ? 1 : adIndex + 1;
                    logoFrame = 0;
                }
            }
            // Page boxes: three 17 x 8 boxes 18 px apart on a white strip. The current advert's
            // box has its own colour with frame 20 over it, and each box gets digit glyph i, cut
            // from frame 12 by drawClipped.
            g.setColor(16777215);
            g.fillRect(trailLeft + 2, trailBottom - 10, 56, 10);
            Image digitStrip = moreGameSprite.getImage(12);
            for (int i = 0; i < 3; i++) {
                if (adIndex - 1 == i) {
                    g.setColor(16711680);
                } else {
                    g.setColor(3355443);
                }
                g.fillRect(trailLeft + i * 18 + 4, trailBottom - 9, 17, 8);
                if (adIndex - 1 == i) {
                    g.drawImage(moreGameSprite.getImage(20), trailLeft + i * 18 + 10, trailBottom - 9, 36);
                }
                drawClipped(g, digitStrip, trailLeft + i * 18 + 10, trailBottom - 7, i * 4, 0, 4, 5, 20);
            }
            g.setColor(16777215);
            g.drawRect((w - icon.getWidth()) / 2 - 1, y - 1, icon.getWidth() + 1, icon.getHeight() + 1);
            g.drawRect((w - icon.getWidth()) / 2 - 4, y - 4, icon.getWidth() + 7, icon.getHeight() + 7);
            drawArrows(g, (w - icon.getWidth()) / 2 - 5, (w + icon.getWidth()) / 2 + 5, y + icon.getHeight() / 2, 10,
                    6);
            if (isSkipping) {
                GameCanvas.getInvalidIndex(4096, 0, y + icon.getHeight() / 2 - 20, (w - icon.getWidth()) / 2, 40);
                GameCanvas.getInvalidIndex(8192, (w + icon.getWidth()) / 2, y + icon.getHeight() / 2 - 20,
                        (w - icon.getWidth()) / 2, 40);
            }
            // Descriptions start below the icon, with a 15 px gap on screens at least 220 tall and
            // 5 px otherwise.
            y = y + moreGameSprite.getImage(14).getHeight() + (h >= 220 ? 15 : 5);
        } else if (GameCanvas.screenHeight > 128) {
            // Without the icon, screens taller than 128 show three 4 x 5 glyphs near the bottom,
            // with the left one chosen by adIndex. Smaller screens show only the arrows.
            g.drawRegion(moreGameSprite.getImage(12), 20, 0, 4, 5, 0, w >> 1, h - 30 - 2, 33);
            g.drawRegion(moreGameSprite.getImage(12), 8, 0, 4, 5, 0, (w >> 1) + 8, h - 30 - 2, 33);
            g.drawRegion(moreGameSprite.getImage(12), 4 * (adIndex - 1), 0, 4, 5, 0, (w >> 1) - 8, h - 30 - 2, 33);
            drawArrows(g, (w - 15) / 2 - 20, (w + 15) / 2 + 20, h - 35, 10, 6);
        } else {
            drawArrows(g, 16, GameCanvas.screenWidth - 16, GameCanvas.screenHeight / 2, 10, 6);
        }
        for (int i = 0; i < 3; i++) {
            drawOutlinedText(g, adDescriptions[adIndex - 1][i], w / 2, y, 17, 16777215, 16777215);
            y = y + GameCanvas.fontHeight + (h > 220 ? 5 : 2);
        }
        pressedArrow = 0;
        // A confirmation opens the link from the application property made of Tj, adIndex and Url.
        if (hasDialog) {
            DialogBox.drawDialog(g, GameCanvas.halfHeight);
            if (DialogBox.handleInput() && subState == 0) {
                STA.openLink(GameCanvas.midlet.getAppProperty("Tj" + adIndex + "Url"), !exitPending);
            }
        } else {
            // Left and right cycle adIndex through 1-3. On tall screens the trail head goes back
            // to the top-left corner, the other points catch up through the shifting, and the
            // reveal restarts.
            if (GameCanvas.isKeyTapped(4112)) {
                adIndex = adIndex == 1 ? 3 : adIndex - 1;
                pressedArrow = 1;
                // trailPoints and icon exist only on screens taller than 160 px, so the trail and
                // wipe are reset only there.
                if (h > 160) {
                    trailPoints[0][0] = (w - icon.getWidth()) / 2 - 3;
                    trailPoints[0][1] = trailTop;
                    trailDx = 0;
                    trailDy = 2;
                    logoFrame = 0;
                }
            }
            if (GameCanvas.isKeyTapped(8256)) {
                adIndex = adIndex == 3 ? 1 : adIndex + 1;
                pressedArrow = 2;
                if (h > 160) {
                    trailPoints[0][0] = (w - icon.getWidth()) / 2 - 3;
                    trailPoints[0][1] = trailTop;
                    trailDx = 0;
                    trailDy = 2;
                    logoFrame = 0;
                }
            }
            // Masks 32768 and 65536 swap roles with isFreeVersion. One shows the download prompt;
            // the other leaves, ending the game when exitPending is set or returning to the menu
            // otherwise.
            if (GameCanvas.isKeyTapped(32768)) {
                if (!isFreeVersion) {
                    DialogBox.showPanel("免费下载游戏，可能需要退出游戏，请确定", GameCanvas.screenWidth - 8, (byte) 2);
                    hasDialog = true;
                } else if (exitPending) {
                    GameCanvas.running = false;
                } else {
                    GameCanvas.changeState(3);
                    moreGameSprite.clearCache();
                }
            }
            if (GameCanvas.isKeyTapped(65536)) {
                if (!isFreeVersion) {
                    if (exitPending) {
                        GameCanvas.running = false;
                    } else {
                        GameCanvas.changeState(3);
                        moreGameSprite.clearCache();
                    }
                } else {
                    DialogBox.showPanel("免费下载游戏，可能需要退出游戏，请确定", GameCanvas.screenWidth - 8, (byte) 2);
                    hasDialog = true;
                }
            }
            // Mask 16416 always shows the download prompt.
            if (GameCanvas.isKeyTapped(16416)) {
                DialogBox.showPanel("免费下载游戏，可能需要退出游戏，请确定", GameCanvas.screenWidth - 8, (byte) 2);
                hasDialog = true;
            }
        }
    }

    /**
     * Drawn on the main menu while pendingAction is 0, advancing the same adTimer as the
     * more-games screen. The badge sits bottom-left in the free version and bottom-right
     * otherwise. Frame 7 flashes at ticks 24-29, and frame 11 slides 3 px per tick from 70 px left
     * of the right edge.
     */
    private static void paintMoreGamesBadge(Graphics g) {
        adTimer++;
        adTimer %= 50;
        Image badge = moreGameSprite.getImage(4);
        g.drawImage(badge, isFreeVersion ? 0 : GameCanvas.screenWidth, GameCanvas.screenHeight, isFreeVersion ? 36 : 40);
        g.drawImage(moreGameSprite.getImage(6), isFreeVersion ? badge.getWidth() - 8 : GameCanvas.screenWidth - 3,
                GameCanvas.screenHeight - 3, 40);
        if (adTimer >= 24 && adTimer < 30) {
            g.drawImage(moreGameSprite.getImage(7, (byte) -1, adTimer > 25 && adTimer <= 27 ? 80 : 50),
                    GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3, 40);
        }
        moreGameSprite.getImage(11, (byte) -1, 80);
        g.drawImage(moreGameSprite.currentImage, GameCanvas.screenWidth - 70 + adTimer * 3, GameCanvas.screenHeight - 4, 36);
        if (isSkipping) {
            GameCanvas.getInvalidIndex(65536, GameCanvas.screenWidth - 80, GameCanvas.screenHeight - 50, 80, 50);
        }
    }
}
