/*
 * Runs the game loop on its own thread: each tick it turns the keys gathered by the key callbacks
 * into pressed and held bitmasks, updates RaceGame unless paused, sleeps so a tick lasts at least
 * 50 ms, then repaints and waits for the paint to finish. Static fields share the screen size, the
 * current state, input and the current Graphics with the rest of the game, and changeState is the
 * one path that switches states. It also has record store helpers, a 10-byte save buffer read and
 * written through packed keys, random number helpers, and transformed image drawing through one
 * reused Sprite. paint creates that Sprite and sets currentGraphics, so drawTransformed only works
 * after the first paint.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import st.STA;

public final class GameCanvas extends Canvas
  implements Runnable
{
  public static STA midlet;
  private static RaceGame game;
  /**
   * Set at the start of every paint, so static drawing helpers such as drawTransformed always draw
   * on the Graphics of the current paint.
   */
  public static Graphics currentGraphics;
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public static final int fontHeight = font.getHeight();

  /**
   * Width of one wide (CJK) glyph.
   */
  public static int wideCharWidth;

  static {
    wideCharWidth = font.stringWidth("\u5bbd");
  }

  public static int screenWidth;
  public static int screenHeight;
  public static int halfWidth;
  public static int halfHeight;
  public static int offsetX;
  public static int offsetY;
  private boolean firstShow = true;

  /**
   * Both stay -1 until the first changeState call.
   */
  public static int currentState = -1; public static int previousState = -1;

  public static int stateTime = 0; public static int stateFrame = 0;

  private static final String[] pauseLabels = { "游戏暂停", "继续游戏" };

  /**
   * Clearing running ends the loop and destroys the MIDlet; while paused is set, the loop skips
   * RaceGame.update and paint shows the pause screen.
   */
  public static boolean running = true; public static boolean paused = false;

  public static int tickCount = 0;
  private int elapsedAfterUpdate = 0;
  private long timeBase = 0L;
  private long pausedAt = 0L;

  /**
   * The key callbacks only OR bits into pendingPressed and pendingReleased, and run copies them
   * into keysPressed and keysHeld once per tick, so a tick never sees input change in the middle.
   */
  public static int keysPressed = 0;
  public static int keysHeld = 0;
  private static int pendingPressed = 0;
  private static int pendingReleased = 0;

  public static final Random random = new Random();

  private static Image[] logoImages;

  private static int rowSpacing = 70;

  private static final int[] offsetsX = { 16, 14, 5, 1, -3, -2, 2 };

  private static final int[] offsetsY = { 18, 15, -2, 0 };

  static {
    // Layout and animation tables that are built but not used.
    int[] ladderH = { 69, 121, 173 };
    int[] plateH = { 16, 12, 2, -8, -12 };
    int[][] anim = {
      { 2, offsetsX[6], 0, offsetsX[6], 1, offsetsX[6], 500 }, 
      { 2, offsetsX[2], 0, offsetsX[2], 1, offsetsX[2], rowSpacing }, 
      { 2, offsetsX[1], 0, offsetsX[1], 1, offsetsX[1], rowSpacing }, 
      { 2, offsetsX[0], 0, offsetsX[0], 1, offsetsX[0], rowSpacing, 2 }, 
      { -1, offsetsY[0], -1, offsetsY[0], -1, offsetsY[0], rowSpacing }, 
      { -1, offsetsY[0], 5, offsetsY[0], -1, offsetsY[0], rowSpacing }, 
      { -1, offsetsY[0], 5, offsetsY[1], -1, offsetsY[0], rowSpacing }, 
      { -1, offsetsY[0], 5, offsetsY[2], -1, offsetsY[0], rowSpacing }, 
      { -1, offsetsY[0], 5, offsetsY[3], -1, offsetsY[0], rowSpacing }, 
      { -1, offsetsY[0], 5, offsetsY[0], -1, offsetsY[0], rowSpacing }, 
      { -1, offsetsY[0], 5, offsetsY[1], 5, offsetsY[0], rowSpacing, 1 }, 
      { -1, offsetsY[0], 5, offsetsY[2], 5, offsetsY[1], rowSpacing }, 
      { 5, offsetsY[0], 5, offsetsY[3], 5, offsetsY[2], rowSpacing }, 
      { 5, offsetsY[1], 5, offsetsY[0], 5, offsetsY[3], rowSpacing }, 
      { 5, offsetsY[2], 5, offsetsY[1], 5, offsetsY[0], rowSpacing }, 
      { 5, offsetsY[3], 5, offsetsY[2], 5, offsetsY[1], rowSpacing }, 
      { 5, offsetsY[0], 5, offsetsY[3], 5, offsetsY[2], rowSpacing }, 
      { 5, offsetsY[1], 5, offsetsY[0], 5, offsetsY[3], rowSpacing }, 
      { 5, offsetsY[2], 2, offsetsX[0], 5, offsetsY[0], rowSpacing }, 
      { 5, offsetsY[3], 2, offsetsX[1], 5, offsetsY[1], rowSpacing }, 
      { 5, offsetsY[0], 2, offsetsX[2], 5, offsetsY[2], rowSpacing }, 
      { 5, offsetsY[1], 2, offsetsX[3], 5, offsetsY[3], rowSpacing }, 
      { 5, offsetsY[2], 2, offsetsX[4], 5, offsetsY[0], rowSpacing }, 
      { 5, offsetsY[3], 2, offsetsX[5], 5, offsetsY[1], rowSpacing }, 
      { 3, offsetsX[0], 2, offsetsX[6], 5, offsetsY[2], rowSpacing }, 
      { 3, offsetsX[1], 2, offsetsX[6], 5, offsetsY[3], rowSpacing }, 
      { 3, offsetsX[2], 2, offsetsX[6], 5, offsetsY[0], rowSpacing }, 
      { 3, offsetsX[3], 2, offsetsX[6], 5, offsetsY[1], rowSpacing }, 
      { 3, offsetsX[4], 2, offsetsX[6], 5, offsetsY[2], rowSpacing }, 
      { 3, offsetsX[5], 2, offsetsX[6], 5, offsetsY[3], rowSpacing }, 
      { 4, offsetsX[0], 2, offsetsX[6], 3, offsetsX[6], rowSpacing }, 
      { 4, offsetsX[1], 2, offsetsX[6], 3, offsetsX[6], rowSpacing }, 
      { 4, offsetsX[2], 2, offsetsX[6], 3, offsetsX[6], rowSpacing }, 
      { 4, offsetsX[6], 2, offsetsX[6], 3, offsetsX[6], 1000 } };
  }

  /**
   * Pausing happens only while this is true; setSoundPrompt sets it and also clears paused.
   */
  private static boolean pauseAllowed = true;
  /**
   * Ten bytes once loadRecord has created the record; every slot accessor keeps its offsets below
   * 10.
   */
  private static byte[] saveData;
  /**
   * Built lazily in paint around a blank 10x10 image; drawTransformed borrows it and restores the
   * blank image afterwards.
   */
  private static Sprite sprite;
  private static Image spriteImage;

  public GameCanvas(STA app)
  {
    midlet = app;
    setFullScreenMode(true);
    screenWidth = 240;
    screenHeight = 320;
    halfWidth = screenWidth >> 1;
    halfHeight = screenHeight >> 1;
    // With the fixed 240x320 size, both offsets come out as 0.
    offsetX = screenWidth - 240 >> 1;
    offsetY = screenHeight - 320 >> 1;
    // RaceGame is built and initialised before the thread starts, so the first update already sees
    // initialised data.
    game = new RaceGame();
    RaceGame.loadCommonSprites();
    new Thread(this).start();
  }

  public static void changeState(int id) {
    // The old state is unloaded and input is cleared first, so a key that caused the switch cannot
    // also act in the new state.
    RaceGame.onStateExit();
    clearInput();

    // Entering or leaving state 14 keeps the previous state, unless leaving state 3.
    if (((id != 14) && (currentState != 14)) || (currentState == 3))
    {
      // For example, a move from 3 to 14 records 3, but 5 to 14 and then 14 to 2 leaves
      // previousState as it was before 14.
      previousState = currentState;
    }

    currentState = id;
    stateTime = 0;
    stateFrame = 0;
    // onStateEnter runs after currentState, stateTime and stateFrame are reset, so it sees the new
    // id with both counters at 0.
    game.onStateEnter();
    MusicPlayer.reset();
  }

  protected final void paint(Graphics g) {
    if (sprite == null) {
      spriteImage = Image.createImage(10, 10);
      sprite = new Sprite(spriteImage);
    }

    currentGraphics = g;

    // The pause screen shows white text (0xFFFFFF): the title centred at the top middle anchor
    // (HCENTER|TOP) and the resume label anchored bottom-left (BOTTOM|LEFT).
    if (paused && pauseAllowed) {
      Draw.fillScreen(g, 0);
      g.setFont(font);
      g.setColor(16777215);
      g.drawString(pauseLabels[0], halfWidth, halfHeight, Graphics.HCENTER | Graphics.TOP);
      g.drawString(pauseLabels[1], 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
    else
      RaceGame.paint(g);
  }

  public final void run()
  {
    while (running) {
      // elapsedBeforeUpdate and elapsedAfterUpdate both subtract the same timeBase, so their
      // difference is only the time this tick spent on input and update; for example, 12 ms of
      // work leads to a 38 ms sleep.
      int elapsedBeforeUpdate = (int)(System.currentTimeMillis() - timeBase);
      // The counter restarts at 0 before it reaches Integer.MAX_VALUE, so it never goes negative.
      if (++tickCount >= 2147483647) {
        tickCount = 0;
      }

      // keysPressed holds only this tick's new presses. Presses are added to keysHeld before
      // releases are removed, so a key pressed and released within one tick shows as pressed but
      // not held.
      synchronized (this) {
        keysPressed = pendingPressed;
        keysHeld |= pendingPressed;
        keysHeld &= (pendingReleased ^ 0xFFFFFFFF);
        pendingPressed = 0;
        pendingReleased = 0;
      }

      if (paused) {
        // Only mask 32768 (key code -21) resumes the game. Input is then cleared so that the
        // resume press does not reach the game.
        if (isKeyTapped(32768)) {
          paused = false;
          MusicPlayer.reset();
          clearInput();
        }
      }
      else {
        RaceGame.update();
      }

      elapsedAfterUpdate = (int)(System.currentTimeMillis() - timeBase);
      int workTime;
      // Keep each frame at least 50 ms long.
      if ((workTime = elapsedAfterUpdate - elapsedBeforeUpdate) < 50) {
        try {
          Thread.sleep(50 - workTime);
        }
        catch (InterruptedException e)
        {
        }
      }

      repaint();
      // serviceRepaints blocks until paint returns, so painting never overlaps the next update on
      // the shared static state.
      serviceRepaints();
      System.currentTimeMillis();
    }

    midlet.notifyDestroyed();
  }

  /**
   * Moves the time base forward by the hidden interval; this is skipped until hideNotify has
   * cleared firstShow and recorded pausedAt.
   */
  public final void showNotify()
  {
    if (!firstShow) {
      timeBase += System.currentTimeMillis() - pausedAt;
    }
  }

  /**
   * If the game is already paused, this only stops the music. Otherwise it pauses only while
   * pauseAllowed, records pausedAt for showNotify and stops the music; when pausing is not
   * allowed, hiding has no effect.
   */
  public final void hideNotify()
  {
    if (paused) {
      MusicPlayer.stopMusic();
    } else {
      if (pauseAllowed)
      {
        paused = true;
      }
      if (paused)
        if (pauseAllowed) {
          if (firstShow) {
            firstShow = false;
          }
          paused = true;
          pausedAt = System.currentTimeMillis();
          MusicPlayer.stopMusic();
        }
    }
  }

  protected final synchronized void keyPressed(int keyCode) {
    pendingPressed |= keyToMask(keyCode);
  }

  protected final synchronized void keyReleased(int keyCode) {
    pendingReleased |= keyToMask(keyCode);
  }

  protected final void keyRepeated(int keyCode)
  {
  }

  public static void clearInput() {
    keysPressed = 0;
    keysHeld = 0;
    pendingPressed = 0;
    pendingReleased = 0;
  }

  public static boolean isKeyTapped(int mask) {
    return (keysPressed & mask) != 0;
  }

  public static boolean isKeyHeld(int mask) {
    return (keysHeld & mask) != 0;
  }

  // Maps a key code to its bit in the key masks; unknown keys give 0.
  private static int keyToMask(int keyCode) {
    switch (keyCode) {
    // Digit keys '0' to '9' (48 to 57) map to bits 0 to 9, '*' (42) to bit 18 and '#' (35) to bit
    // 19.
    case 48:
      return 1;
    case 49:
      return 2;
    case 50:
      return 4;
    case 51:
      return 8;
    case 52:
      return 16;
    case 53:
      return 32;
    case 54:
      return 64;
    case 55:
      return 128;
    case 56:
      return 256;
    case 57:
      return 512;
    case 42:
      return 262144;
    case 35:
      return 524288;
    case -22:
      return 65536;
    case -21:
      return 32768;
    case -5:
      return 16384;
    case -2:
      return 2048;
    case -1:
      return 1024;
    case -4:
      return 8192;
    case -3:
      return 4096;
    case 10:
      return 1048576;
    case 11:
      return 2097152;
    }
    return 0;
  }

  public final void pointerPressed(int x, int y)
  {
  }

  public final void pointerReleased(int x, int y)
  {
  }

  public final void pointerDragged(int x, int y)
  {
  }

  protected final void sizeChanged(int width, int height)
  {
  }

  /**
   * Sums the sizes of records 1..n, then copies them in ID order into one array. A store that does
   * not exist, a gap in the IDs or any other error gives null, and an empty store gives a
   * zero-length array.
   */
  public static byte[] readRecordStore(String name) {
    RecordStore store = null;
    byte[] data;
    try {
      store = RecordStore.openRecordStore(name, false);
      int recordCount = store.getNumRecords();
      int totalSize = 0;
      for (int j = 1; j <= recordCount; j++) {
        totalSize += store.getRecordSize(j);
      }
      data = new byte[totalSize];
      int offset = 0;
      for (int j = 1; j <= recordCount; j++)
        offset += store.getRecord(j, data, offset);
    }
    catch (Throwable ignored) {
      data = null;
    }

    // The store is closed on both success and failure.
    if (store != null)
      try {
        store.closeRecordStore(); } catch (Throwable ignored) {
      }
    return data;
  }

  // Replaces the named record store, writing the data in chunks of at most 786432 bytes.
  public static boolean writeRecordStore(String name, byte[] data)
  {
    int chunkSize = 786432;
    RecordStore store = null;
    boolean ok = true;
    try {
      String[] names;
      // Deleting the old store first means new records start again at ID 1, which readRecordStore
      // relies on.
      if ((names = RecordStore.listRecordStores()) != null) {
        for (int k = 0; k < names.length; k++) {
          if (name.equals(names[k])) {
            RecordStore.deleteRecordStore(name);
            break;
          }
        }

      }

      // With null data the store is only deleted and the result is true.
      if (data != null) {
        store = RecordStore.openRecordStore(name, true);
        // This is the number of chunks, rounded up: 1,000,000 bytes gives 2 records of 786432 and
        // 213568 bytes, and an empty array gives a store with no records.
        int chunkCount = (data.length + chunkSize - 1) / chunkSize;
        int offset = 0;
        for (int n = 1; n <= chunkCount; n++) {
          int length = data.length - offset;
          if (length > chunkSize) {
            length = chunkSize;
          }
          store.addRecord(data, offset, length);
          offset += length;
        }
      } } catch (Throwable ignored) { ok = false; }

    if (store != null) {
      try {
        store.closeRecordStore(); } catch (Throwable ignored) {
      }
    }
    return ok;
  }

  /**
   * Writes big-endian, most significant byte first, and returns offset + 4 so calls can be
   * chained.
   */
  public static int writeInt(int value, byte[] buffer, int offset)
  {
    buffer[(offset++)] = ((byte)(value >>> 24));
    buffer[(offset++)] = ((byte)(value >> 16));
    buffer[(offset++)] = ((byte)(value >> 8));
    buffer[(offset++)] = ((byte)value);
    return offset;
  }

  public static int readInt(byte[] buffer, int offset)
  {
    // Reverses writeInt: the bytes at offset..offset+3 are read big-endian, with each masked to
    // 0..255 before shifting.
    return ((buffer[(offset + 0)] & 0xFF) << 24) + ((buffer[(offset + 1)] & 0xFF) << 16) + ((buffer[(offset + 2)] & 0xFF) << 8) + (buffer[(offset + 3)] & 0xFF);
  }

  /**
   * Both bounds are inclusive and swapped if given in reverse, so (5, 2) returns 2..5. The
   * sign-bit mask keeps the remainder non-negative.
   */
  public static final int randomRange(int min, int max)
  {
    if (max == min)
      return min;
    if (max < min) {
      int i = min;
      min = max;
      max = i;
    }
    return min + ((random.nextInt() & 0x7FFFFFFF) % (max - min + 1));
  }

  public static final int randomInt(int bound)
  {
    // A bound of zero or less gives 0 and does not touch the generator.
    if (bound <= 0)
      return 0;
    return Math.abs(random.nextInt()) % bound;
  }

  /**
   * Only logoImages keeps its images; the others are created and dropped. Wide screens load logo0
   * to logo5, and narrower ones load logo2 to logo4. An exception silently stops loading and
   * leaves the later entries null.
   */
  public static void loadLogos()
  {
    try
    {
      Image.createImage("/logo/gameLogo.png");
      Image.createImage("/logo/soundAsk.png");
      if (screenWidth > 128) {
        Image.createImage("/logo/bg.png");
        logoImages = new Image[6];
        for (int i = 0; i < 6; i++) {
          logoImages[i] = Image.createImage(new StringBuffer().append("/logo/logo").append(i).append(".png").toString());
        }

        Image.createImage("/logo/logo51.png");
        Image.createImage("/logo/logo52.png");
      } else {
        logoImages = new Image[3];
        for (int i = 0; i < 3; i++) {
          logoImages[i] = Image.createImage(new StringBuffer().append("/logo/logo").append(i + 2).append(".png").toString());
        }
      }
    }
    catch (Exception ignored) {
    }
  }

  public static void drawLeftText(Graphics g, String text, int color) {
    g.setColor(color);
    g.setFont(font);
    // Anchored bottom-left (BOTTOM|LEFT), 4 pixels in from the corner.
    g.drawString(text, 4, screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
  }

  public static void drawRightText(Graphics g, String text, int color) {
    g.setColor(color);
    g.setFont(font);
    // Anchored bottom-right (BOTTOM|RIGHT), 4 pixels in from the corner.
    g.drawString(text, screenWidth - 4, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
  }

  public static void drawBottomLeftText(Graphics g, String text) {
    drawLeftText(g, text, 16777215);
  }

  public static void drawBottomRightText(Graphics g, String text) {
    drawRightText(g, text, 16777215);
  }

  /**
   * Returns mask when the touch zone x, y, w, h is empty or lies off the screen, otherwise 0.
   */
  public static int getInvalidIndex(int mask, int x, int y, int w, int h) {
    if (w <= 0 || h <= 0 || x >= screenWidth || y >= screenHeight || x + w <= 0 || y + h <= 0)
      return mask;
    return 0;
  }

  /**
   * The app exits whether or not platformRequest succeeds, because finally always calls exitGame.
   */
  public static void openUrl(String url)
  {
    try {
      midlet.platformRequest(url);
      midlet.exitGame();
    } catch (Exception e) {
      midlet.exitGame();
    }
    finally {
      midlet.exitGame();
    }
  }

  public static void setSoundPrompt(boolean value) {
    pauseAllowed = value;
    paused = false;
  }

  /**
   * Overwrites record 1 with saveData. It needs loadRecord to have run first so that both exist;
   * otherwise the exception is swallowed and nothing is saved.
   */
  public static void saveRecord() {
    RecordStore store = null;
    try {
      if ((store = RecordStore.openRecordStore("kardingQQ_v1", true)) == null)
        return;
      store.setRecord(1, saveData, 0, saveData.length);
      if (store != null)
        store.closeRecordStore();
    }
    catch (Exception ignored)
    {
      try {
        store.closeRecordStore(); } catch (Throwable e) {
      }
    }
  }

  public static void loadRecord() {
    RecordStore store = null;
    try {
      if ((store = RecordStore.openRecordStore("kardingQQ_v1", true)) == null)
        return;
      // On the first run, a 10-byte zeroed record becomes record 1. Later runs load record 1 as it
      // is.
      if (store.getNumRecords() == 0) {
        saveData = null;
        saveData = new byte[10];
        store.addRecord(saveData, 0, 10);
      } else {
        saveData = null;
        saveData = store.getRecord(1);
      }

      if (store != null)
        store.closeRecordStore();
    }
    catch (Exception ignored)
    {
      try {
        store.closeRecordStore(); } catch (Throwable e) {
      }
    }
  }

  // The key holds the byte offset in its high bits and the byte count in its low 4 bits;
  // the bytes are read little-endian.
  public static int readPackedValue(int key, int reserved) {
    int value = 0;
    int byteCount = key & 0xF;
    int offset;
    if ((offset = key >> 4) >= 10)
      return 0;
    // For example, key 0x62 reads bytes 6 and 7 as saveData[6] | saveData[7] << 8. Reading stops
    // at byte 9, so key 0x84 combines only bytes 8 and 9.
    for (int i = offset, n = 0; (i < 10) && (n < byteCount); i++, n++) {
      value |= (0xFF & saveData[i]) << (n << 3);
    }

    return value;
  }

  /**
   * Stores the byte at offset key >> 4 only when that offset is below 10; the low 4 bits of the
   * key are not used.
   */
  public static void writePackedValue(byte value, int key) {
    int offset;
    if ((offset = key >> 4) < 10)
      saveData[offset] = value;
  }

  public static void writeSaveInt(int value, int key, int flags)
  {
    // Always writes value little-endian into bytes 6..9 whatever the key, matching
    // readPackedValue with key 0x64.
    for (int i = 6; i < 10; i++) {
      saveData[i] = ((byte)(0xFF & value));
      value >>= 8;
    }
  }

  /**
   * Steps forward by one; past the end it goes back to 0 when wrap is set and otherwise stays at
   * the last index: (2, 3, true) gives 0, and (2, 3, false) gives 2.
   */
  public static int wrapNext(int value, int count, boolean wrap) {
    if (++value >= count) {
      value = wrap ? 0 : count - 1;
    }
    return value;
  }

  /**
   * Steps back by one; below 0 it goes to count - 1 when wrap is set and otherwise stays at 0.
   */
  public static int wrapPrev(int value, int count, boolean wrap) {
    if (--value < 0) {
      value = wrap ? count - 1 : 0;
    }
    return value;
  }

  public static void drawTransformed(Image image, int x, int y, int transform) {
    if (transform == 0) {
      // An untransformed image is drawn straight away, anchored at its top-left (TOP|LEFT),
      // without using the sprite.
      currentGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      return;
    }
    int width = image.getWidth();
    int height = image.getHeight();
    // The shared sprite takes the whole image as one frame, is transformed and painted at x, y,
    // and then gets its blank image and identity transform back for the next call.
    sprite.setImage(image, width, height);
    sprite.setTransform(transform);
    sprite.setPosition(x, y);
    sprite.paint(currentGraphics);
    sprite.setImage(spriteImage, 10, 10);
    sprite.setTransform(0);
  }
}
