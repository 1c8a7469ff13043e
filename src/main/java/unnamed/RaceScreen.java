/*
 * Runs a single race. loadRace loads sprites and a numbered .track resource into a closed loop of
 * road segments with obstacles, and draws a minimap from the segment centres. It then creates the
 * cars, places them on a six-slot starting grid and sets the camera behind the player. Each tick,
 * update advances a phase machine (1, 2, the phase-4 countdown, the live race, then phase 5
 * results), steps the cars, reorders race positions and moves the chase camera. When the player
 * finishes, update settles final ranks, scores, medals and records into GameState, and renderScene
 * fills the camera's draw list for paint. paint draws the scrolling background, the 3D scene, the
 * HUD, the countdown, banners and the results table, so loadRace must run before update or paint.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public final class RaceScreen {
	/**
	 * One frame per tile, filled by loadRace for the current world. paint scrolls index 0 as the
	 * near layer and index 1 as the far layer.
	 */
	public Image[] backgroundTiles = null;
	/**
	 * Road colours read from the track header, as many as its leading count byte says. Outside
	 * world 0 the segments take roadColors[0] and roadColors[1] alternately as their road colour,
	 * so such tracks need at least two entries.
	 */
	private int[] roadColors;
	/**
	 * The segments form a loop: every lookup of "next segment" wraps the last index back to 0.
	 */
	public int segmentCount;
	public Segment[] segments;
	/**
	 * Becomes true when the phase-4 countdown timer reaches 49. From then on update runs the
	 * live-race branch: the clock in progress advances and updateCamera uses its chase logic.
	 */
	public boolean raceStarted;
	/**
	 * Shared frame counter: it counts the countdown in phase 4, then the result animation in phase
	 * 5, where it starts at -1 and jumps to 100 when the player presses a key to skip.
	 */
	private int timer;
	/**
	 * Counts down once per live tick and never goes below 0. paint slides the lap banner in during
	 * values 16 to 21, holds it during 7 to 15 and slides it out during 1 to 6.
	 */
	public int lapBannerTimer;
	/**
	 * Race clock in ticks. It counts up from 0, or in mode 2 counts down from trackBaseTimes and
	 * stops at -1, which ends the race as failed. paint shows progress*50 as the time.
	 */
	public int progress;

	public Camera camera;
	/**
	 * The camera position projected onto the ground plane, taken at the start of each
	 * updateCamera step.
	 */
	private Vec3 lastCameraPos = new Vec3();

	private Vec3 carGroundPos = new Vec3();

	/**
	 * Point armLength behind the car along its heading, at ground level, that the camera eases
	 * toward.
	 */
	private Vec3 cameraGoal = new Vec3();
	/**
	 * Eye point handed to camera.lookAt after every camera update.
	 */
	public Vec3 viewPoint = new Vec3();
	/**
	 * Distance from the car to the camera. It is 750 during the race, and after the player
	 * finishes it swings between 700 and 2400.
	 */
	private int armLength;
	/**
	 * Change applied to armLength each tick once the player has finished; its sign flips at the
	 * bounds.
	 */
	private int armSpeed;

	// --- cars ---
	public Car[] cars;
	/**
	 * Scratch arrays for sortActiveCars, each carCount long. They are allocated in loadRace before
	 * the first sort.
	 */
	private int[] sortKeys;
	private long[] sortDistances;
	private int[] sortIndices;
	/**
	 * Minimap pixel coordinates of each segment centre inside the 70x70 minimap image.
	 */
	private int[] mapX;
	private int[] mapY;
	private static Image minimap;

	/**
	 * Step between repeats of the near background tile. In world 3 it is twice the image width,
	 * because each repeat is the image plus a mirrored copy of it.
	 */
	private static int tileWidth;
	private static int farTileWidth;
	/**
	 * Copied from Screen.messageY once, when the class is initialised, so later changes to
	 * messageY do not move the background.
	 */
	private static int horizonOffset = Screen.messageY;
	/**
	 * Scroll period of the near layer, a whole number of tiles just above 720 pixels, so one full
	 * turn of the camera scrolls an exact number of tiles.
	 */
	private static int layerSpan;
	private static int farLayerSpan;
	private Image headImage;
	public byte[] segmentType;
	public int carCount = 0;

	/**
	 * Skill values for computer cars in mode 0. The row is the track index (16 rows) and the
	 * column is (carId + skillIdx) % 5, so each race starts reading the row at a random column.
	 */
	private static byte[][] mode0RivalSkills = new byte[][] { new byte[] { 1, 2, 1, 1, 1 },
			new byte[] { 1, 2, 1, 2, 1 }, new byte[] { 1, 2, 1, 2, 2 }, new byte[] { 1, 2, 3, 2, 3 },
			new byte[] { 2, 3, 1, 3, 4 }, new byte[] { 2, 4, 3, 4, 3 }, new byte[] { 2, 4, 3, 4, 4 },
			new byte[] { 3, 4, 4, 4, 3 }, new byte[] { 3, 4, 5, 4, 3 }, new byte[] { 3, 4, 3, 4, 5 },
			new byte[] { 3, 4, 5, 4, 3 }, new byte[] { 3, 4, 5, 4, 4 }, new byte[] { 4, 4, 5, 4, 4 },
			new byte[] { 5, 4, 4, 5, 4 }, new byte[] { 5, 5, 4, 5, 4 }, new byte[] { 5, 4, 3, 5, 5 } };
	/**
	 * Same layout as mode0RivalSkills. It supplies skills in every mode and garage combination
	 * that does not read skills from garage records.
	 */
	private static byte[][] rivalSkills = new byte[][] { new byte[] { 1, 2, 3, 2, 3 },
			new byte[] { 3, 2, 3, 2, 3 }, new byte[] { 2, 3, 4, 3, 2 }, new byte[] { 3, 4, 2, 4, 3 },
			new byte[] { 2, 3, 4, 4, 4 }, new byte[] { 3, 4, 4, 4, 3 }, new byte[] { 3, 4, 4, 4, 3 },
			new byte[] { 3, 4, 5, 4, 3 }, new byte[] { 3, 4, 5, 4, 3 }, new byte[] { 3, 4, 5, 4, 4 },
			new byte[] { 3, 4, 5, 4, 4 }, new byte[] { 3, 4, 4, 5, 5 }, new byte[] { 4, 5, 4, 5, 4 },
			new byte[] { 4, 5, 4, 5, 4 }, new byte[] { 5, 4, 5, 4, 5 }, new byte[] { 5, 4, 5, 4, 5 } };
	private boolean resultShown = false;
	private byte playerSlot = 0;
	private static int unusedCounter = 0;

	/**
	 * Indexed by track. Gives N in the mode-0 failure dialog that asks for a top-N finish to
	 * unlock the next track.
	 */
	private static int[] rankUnlockCounts = new int[] { 5, 5, 5, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 2, 2, 2 };
	/**
	 * Five (min, max) pairs for Screen.randomRange. They are used in order, one pair per
	 * non-player car, taken in score-rank order when the race ends.
	 */
	private static int[] randomRanges = new int[] { 160, 189, 120, 140, 140, 160, 80, 100, 100, 120 };

	/**
	 * Set while another car close behind the player is faster and ranked lower; the pair is
	 * tracked in updateCamera.
	 */
	private boolean overtaking = false;
	private int overtakingCar = 0;

	/**
	 * Two slots for on-screen messages, each with its own frame timer. showMessage fills them and
	 * paint counts the timers down, clearing each message when its timer reaches 0.
	 */
	private String pendingMessage = null;
	private int pendingMessageTimer = 0;
	private String queuedMessage = null;
	private int queuedMessageTimer = 0;

	/**
	 * Car ids in the order they appear in the results table: by scoreRank in mode 2, by rank in
	 * all other modes.
	 */
	private int[] rankOrder;

	public static final int[] stepOffsetsA = new int[] { 5, 10, 28, 46, 64, 82, 100, };

	public static final int[] stepOffsetsB = new int[] { 10, 28, 46, 64, 82, 100 };

	public static final int[] stepOffsetsC = new int[] { 10, 32, 54, 76, 100 };

	/**
	 * One row per track. Even indices 0, 2 and 4 are finish-time limits that go down (a lower time
	 * earns a better medal). Odd indices 1, 3 and 5 are score limits for mode 2 that go up.
	 * medalTier compares against them.
	 */
	public static final int[][] rankThresholds = new int[][] {
			{ 2560, 234, 2280, 264, 2000, 294 },
			{ 2720, 296, 2440, 326, 2040, 356 },
			{ 2840, 298, 2560, 328, 2100, 358 },
			{ 2760, 340, 2480, 370, 2040, 400 },
			{ 2920, 256, 2560, 286, 2040, 316 },
			{ 3520, 342, 3240, 372, 2800, 402 },
			{ 2900, 232, 2600, 262, 2120, 292 },
			{ 3480, 288, 3160, 318, 2680, 348 },
			{ 3040, 334, 2800, 364, 2480, 394 },
			{ 2440, 190, 2160, 220, 1720, 250 },
			{ 3000, 298, 2760, 328, 2320, 358 },
			{ 2960, 322, 2680, 352, 2400, 382 },
			{ 2920, 364, 2640, 394, 2320, 424 },
			{ 2720, 282, 2500, 312, 2300, 342 },
			{ 2960, 380, 2720, 410, 2520, 440 },
			{ 3040, 310, 2800, 340, 2480, 370 } };

	/**
	 * Per-track starting value of the mode-2 countdown clock held in progress.
	 */
	public static final int[] trackBaseTimes = new int[] { 2000, 2200, 2320, 2680, 2360, 3200, 2360,
			2920, 2680, 2120, 2560, 2520, 2520, 2360, 2880, 3040 };

	/**
	 * Loads everything for GameState.track in GameState.world. Between stages it bumps
	 * Screen.frameCounter and requests a repaint, so the display can redraw while loading
	 * continues. Any failure while loading the track data prints a stack trace and leaves the race
	 * partly built.
	 */
	public final void loadRace() {
		try {
			GameState.raceSprite = new Sprite("race", 108, 108);
			GameState.obSprite = new Sprite("ob", 40, 40);
			GameState.ob1Sprite = new Sprite("ob1", 3, 3);
			GameState.ob2Sprite = new Sprite("ob2", 15, 15);
			GameState.ob3Sprite = new Sprite("ob3", 36, 36);
			GameState.ob4Sprite = new Sprite("ob4", 18, 18);
			GameState.ob5Sprite = new Sprite("ob5", 11, 11);
			GameState.resultSprite = new Sprite("result", 13, 13);

			Sprite backgroundSprite = null;
			// Each world has its own background sprite with a fixed number of tiles. The tiles are
			// copied out one by one before the sprite is released.
			switch (GameState.world) {
			case 0:
				backgroundSprite = new Sprite("world_0", 11, 11);
				backgroundTiles = new Image[11];
				for (int i = 0; i < 11; i++) {
					backgroundTiles[i] = backgroundSprite.frame(i);
				}
				break;
			case 1:
				backgroundSprite = new Sprite("world_1", 14, 14);
				backgroundTiles = new Image[14];
				for (int i = 0; i < 14; i++) {
					backgroundTiles[i] = backgroundSprite.frame(i);
				}
				break;
			case 2:
				backgroundSprite = new Sprite("world_2", 11, 11);
				backgroundTiles = new Image[11];
				for (int i = 0; i < 11; i++) {
					backgroundTiles[i] = backgroundSprite.frame(i);
				}
				break;
			case 3:
				backgroundSprite = new Sprite("world_3", 9, 9);
				backgroundTiles = new Image[9];
				for (int i = 0; i < 9; i++) {
					backgroundTiles[i] = backgroundSprite.frame(i);
				}
			}
			backgroundSprite.release();

			Sprite headSprite = new Sprite("head", 6, 6);
			headImage = headSprite.frame(GameState.playerHead);
			headSprite.release();

			// In world 3, paint draws the tile and then a mirrored copy of it offset by
			// tileWidth/2, so doubling the step makes that pair repeat without gaps.
			tileWidth = GameState.world == 3 ? backgroundTiles[0].getWidth()
					<< 1 : backgroundTiles[0].getWidth();
			backgroundTiles[0].getHeight();
			// This is the smallest multiple of the tile width above 720. For example, a tile 100
			// wide gives (7 + 1) * 100 = 800.
			layerSpan = (720 / tileWidth + 1) * tileWidth;
			farTileWidth = backgroundTiles[1].getWidth();
			backgroundTiles[1].getHeight();
			farLayerSpan = (720 / farTileWidth + 1) * farTileWidth;
			System.gc();
		} catch (Exception exception) {
		}

		Screen.frameCounter++;
		STA.display.repaint();

		DataInputStream trackStream;
		Graphics mg;
		Image minimapImage;
		try {
			// The zero-based track index becomes a two-digit file name: track 0 loads /01.track
			// and track 11 loads /12.track.
			trackStream = new DataInputStream(
					Screen.resourceOwner
							.getClass()
							.getResourceAsStream(
									"/" + (GameState.track + 1 <= 9 ? "0" + (GameState.track + 1)
											: "" + (GameState.track + 1)) + ".track"));

			Vec3 obPos = new Vec3();
			// The header is a count byte followed by that many ints, then a short segment count.
			this.roadColors = new int[trackStream.readByte()];
			for (int i = 0; i < this.roadColors.length; i++) {
				this.roadColors[i] = trackStream.readInt();
			}
			this.segmentCount = trackStream.readShort();
			this.segments = new Segment[this.segmentCount];
			this.segmentType = new byte[this.segmentCount];
			byte[] segFlags = new byte[this.segmentCount];
			// Every coordinate and obstacle size in the file is scaled by 150/100; for example, a
			// file x of 1000 becomes 1500.
			final short scale = 150; // 缩放比例为150%
			for (int sIdx = 0; sIdx < this.segmentCount; sIdx++) {
				// Each segment record stores the end point before the start point, and the Segment
				// is built start first. Reading into long keeps the *150 multiplication from
				// overflowing int.
				long xEnd = trackStream.readInt();
				long zEnd = trackStream.readInt();
				long xStart = trackStream.readInt();
				long zStart = trackStream.readInt();
				this.segments[sIdx] = new Segment(
						new Vec3(xStart * scale / 100, 0, zStart * scale / 100),
						new Vec3(xEnd * scale / 100, 0, zEnd * scale / 100));

				this.segmentType[sIdx] = trackStream.readByte();
				segFlags[sIdx] = 0;
				// Each obstacle record is a type byte, an x int and a z int, then three size bytes
				// and a short. All of them must be read, in this order, to stay aligned with the
				// next record.
				Obstacle[] obstacles = new Obstacle[trackStream.readByte()];
				for (int obIdx = 0; obIdx < obstacles.length; obIdx++) {
					byte type = trackStream.readByte();
					int relX = trackStream.readInt() * scale / 100;
					int relZ = trackStream.readInt() * scale / 100;
					int wRel = trackStream.readByte() * scale / 100;
					byte fRel = trackStream.readByte();
					int hRel = trackStream.readByte() * scale / 100;
					short resp = trackStream.readShort();
					obPos.set(relX, 0, relZ);

					byte actualType = type;
					// In world 1, type 2 obstacles are swapped for type 20 before they are built.
					if (type == 2 && GameState.world == 1) {
						actualType = 20;
					}
					obstacles[obIdx] = new Obstacle(actualType);
					if (obstacles[obIdx] != null) {
						// Types 1, 20, 3 and 10 take fixed sizes 100, 100, 800, and type 5 takes
						// 50, 50, 400. Types 6 to 9 are not placed at all. Every other type uses
						// the sizes from the file.
						if (actualType == 1 || actualType == 20
								|| actualType == 3 || actualType == 10
								|| actualType == 5) {
							if (actualType == 1 || actualType == 20
									|| actualType == 3) {
								obstacles[obIdx].place(obPos, 100, 100, 800, resp);
							} else if (actualType == 5) {
								obstacles[obIdx].place(obPos, 50, 50, 400, resp);
							} else if (actualType == 10) {
								obstacles[obIdx].place(obPos, 100, 100, 800, resp);
							}
						} else if (actualType != 9 && actualType != 6
								&& actualType != 7 && actualType != 8) {
							obstacles[obIdx].place(obPos, wRel, fRel, hRel, resp);
						}
					}
					// Some types then get fixed dimensions from Constants. Types 6 to 9 instead
					// set the segment's flag to 1 to 4.
					switch (actualType) {
					case 4:
						obstacles[obIdx].setDimensions(Constants.boxX, Constants.boxY, Constants.boxZ);
						break;
					case 5:
						obstacles[obIdx]
								.setDimensions(Constants.coneX, Constants.coneY, Constants.coneZs[0]);
						break;
					case 6:
						segFlags[sIdx] = 1;
						break;
					case 7:
						segFlags[sIdx] = 2;
						break;
					case 8:
						segFlags[sIdx] = 3;
						break;
					case 9:
						segFlags[sIdx] = 4;
						break;
					case 10:
						obstacles[obIdx]
								.setDimensions(Constants.coneX, Constants.coneY, Constants.coneZs[1]);
						break;
					case 11:
						obstacles[obIdx].setDimensions(Constants.barX, Constants.barY, Constants.barZ);
					}
					if (actualType == 10 || actualType == 5
							|| actualType == 3 || actualType == 1
							|| actualType == 20) {
						// For the fixed-size types, the first part gets a reference back to the
						// obstacle that owns it.
						obstacles[obIdx].parts[0].owner = obstacles[obIdx];
					}
				}
				this.segments[sIdx].setObstacles(obstacles);
				// When a null slot is removed, the index is stepped back so the same position is
				// checked again after the removal.
				for (int obIdx = 0; obIdx < this.segments[sIdx].obstacles.length; obIdx++) {
					if (this.segments[sIdx].obstacles[obIdx] == null) {
						this.segments[sIdx].removeObstacle(obIdx);
						obIdx--;
					}
				}
			}
			Screen.frameCounter++;
			STA.display.repaint();

			// Each segment's road is set from the next segment's start and end, with the last
			// segment wrapping to segment 0. World 0 alternates two fixed colours by even and odd
			// index; the other worlds alternate roadColors[0] and roadColors[1].
			for (int i = 0; i < this.segmentCount; i++) {
				if (GameState.world == 0) {
					this.segments[i].setRoad(this.segments[i == this.segmentCount - 1 ? 0 : i + 1].start,
							this.segments[i == this.segmentCount - 1 ? 0 : i + 1].end, i % 2 == 0 ? 15872830
									: 16762335);
				} else {
					this.segments[i].setRoad(this.segments[i == this.segmentCount - 1 ? 0 : i + 1].start,
							this.segments[i == this.segmentCount - 1 ? 0 : i + 1].end,
							this.roadColors[i % 2]);
				}
			}
			Screen.frameCounter++;
			STA.display.repaint();
			// 绘制小地图
			this.mapX = new int[this.segmentCount];
			this.mapY = new int[this.segmentCount];
			// The minimap bounds start at segment 0's centre and grow to cover every centre; world
			// z is plotted as map y.
			int mapMinX = (int) this.segments[0].center.x;
			int mapMaxX = (int) this.segments[0].center.x;
			int mapMinY = (int) this.segments[0].center.z;
			int mapMaxY = (int) this.segments[0].center.z;
			for (int i = 0; i < this.segmentCount; i++) {
				this.mapX[i] = (int) this.segments[i].center.x;
				this.mapY[i] = (int) this.segments[i].center.z;
				if (this.mapX[i] < mapMinX) {
					mapMinX = this.mapX[i];
				}
				if (this.mapX[i] > mapMaxX) {
					mapMaxX = this.mapX[i];
				}

				if (this.mapY[i] < mapMinY) {
					mapMinY = this.mapY[i];
				}
				if (this.mapY[i] > mapMaxY) {
					mapMaxY = this.mapY[i];
				}
			}
			// The divisor fits the larger extent into about 60 pixels, and the offsets centre the
			// track in 70. For example, a 6000 by 3000 spread gives a scale of 100: x spans 60
			// pixels with offset (70-60)/2 = 5, and y spans 30 with offset 20.
			int mapScale = Math.max((mapMaxX - mapMinX) / 60, (mapMaxY - mapMinY) / 60);
			for (int i = 0; i < this.segmentCount; i++) {
				this.mapX[i] = (this.mapX[i] - mapMinX) / mapScale
						+ (70 - (mapMaxX - mapMinX) / mapScale) / 2;
				this.mapY[i] = (this.mapY[i] - mapMinY) / mapScale
						+ (70 - (mapMaxY - mapMinY) / mapScale) / 2;
			}
			// 70 * 70 = 4900 pixels, one int each, matching the minimap image.
			int[] pixel = new int[4900];
			minimapImage = Image.createImage(70, 70);
			(mg = minimapImage.getGraphics()).setColor(14540253);
			// Each centre-line segment is drawn nine times, shifted by -2 to +2 pixels
			// horizontally and vertically, so the track shows about five pixels thick.
			for (int i = 0; i < this.segmentCount; i++) {
				// Center line
				mg.drawLine(this.mapX[i], this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				// Overlapping extra lines to make both horizontal and vertical lines thicker
				mg.drawLine(this.mapX[i] - 1, this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1] - 1,
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				mg.drawLine(this.mapX[i] -2, this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1] - 2,
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				mg.drawLine(this.mapX[i] + 1, this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1] + 1,
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				mg.drawLine(this.mapX[i] + 2, this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1] + 2,
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				mg.drawLine(this.mapX[i], this.mapY[i] - 1,
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1] - 1);
				mg.drawLine(this.mapX[i], this.mapY[i] - 2,
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1] - 2);
				mg.drawLine(this.mapX[i], this.mapY[i] + 1,
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1] + 1);
				mg.drawLine(this.mapX[i], this.mapY[i] + 2,
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1] + 2);

			}
			// A new mutable MIDP image starts all white. Masking off alpha and zeroing every
			// pure-white pixel turns the background fully transparent, while the drawn line, whose
			// colour is not pure white, stays.
			minimapImage.getRGB(pixel, 0, 70, 0, 0, 70, 70);
			for (int i = 0; i < 4900; i++) {
				if ((pixel[i] & 16777215) == 16777215) {
					pixel[i] = 0;
				}
			}
			minimap = Image.createRGBImage(pixel, 70, 70, true);
			Screen.frameCounter++;
			STA.display.repaint();

			// Mode 3 races two cars; every other mode races six.
			this.carCount = GameState.mode == 3 ? 2 : 6;
			this.cars = new Car[this.carCount];

			// Six grid slots between segments 1 and 2, in three rows at 75, 50 and 25 along.
			// Across each row, slots 0 and 1 sit at 20 and 60, slots 2 and 3 at 40 and 80, and
			// slots 4 and 5 at 20 and 60. For example, slot 3 uses 20 * (((3-2) << 1) + 2) = 80.
			Vec3[] gridPositions = new Vec3[6];

			for (int i = 0; i < 6; i++) {

				if (i < 2) {
					gridPositions[i] = new Segment(
							(new Segment(this.segments[1].start, this.segments[2].start)).pointAt(75),
							(new Segment(this.segments[1].end, this.segments[2].end)).pointAt(75))
							.pointAt(20 * ((i << 1) + 1));
				} else if (i >= 2 && i < 4) {
					gridPositions[i] = new Segment(
							(new Segment(this.segments[1].start, this.segments[2].start)).pointAt(50),
							(new Segment(this.segments[1].end, this.segments[2].end)).pointAt(50))
							.pointAt(20 * ((i - 2 << 1) + 2));
				} else {
					gridPositions[i] = new Segment(
							(new Segment(this.segments[1].start, this.segments[2].start)).pointAt(25),
							(new Segment(this.segments[1].end, this.segments[2].end)).pointAt(25))
							.pointAt(20 * ((i - 4 << 1) + 1));
				}
			}

			// In modes 3 and 4 the player is always car 0. Opponents come from the session roster
			// or from garage records, depending on Garage.garageMode. In other modes the player's
			// car index equals the chosen head.
			if (GameState.mode == 3 || GameState.mode == 4) {
				GameState.playerCar = 0;
				Car.names = new String[this.carCount];

				for (int i = 0; i < this.carCount; i++) {
					if (i == GameState.playerCar) {
						this.cars[i] = new Car(GameState.playerCar, GameState.playerHead);
						Car.names[i] = GameState.session.roster.first.nickName;
					} else if (GameState.mode == 3) {
						if (Garage.garageMode == 0) {
							this.cars[i] = new Car(i,
									Integer.parseInt(Garage.records[Garage.recordIndex][3]));
							Car.names[i] = Garage.records[Garage.recordIndex][0];
						} else {
							this.cars[i] = new Car(i,
									Garage.readRecord(GameState.session.roster.second.dataKey, 1));
							Car.names[i] = GameState.session.roster.second.nickName;
						}
					} else if (GameState.mode == 4) {
						if (Garage.garageMode == 0) {
							this.cars[i] = new Car(i, Integer.parseInt(Garage.records[i - 1][3]));
							Car.names[i] = Garage.savedNames[i - 1][0];
						} else {
							this.cars[i] = new Car(i, Garage.readRecord(Garage.savedPlayers[i - 1].dataKey, 1));
							Car.names[i] = Garage.savedPlayers[i - 1].nickName;
						}
					}
					// Names longer than five characters are cut to five and marked with "~".
					Car.names[i] = Car.names[i].length() > 5
							? Car.names[i].substring(0, 5) + "~"
							: Car.names[i];
				}
			} else {
				GameState.playerCar = GameState.playerHead;

				for (int i = 0; i < this.carCount; i++) {
					this.cars[i] = new Car(i, i);
				}
			}
			byte carId;
			// Picks a random car index other than the player's. It only seeds where the skill
			// tables start reading, so it needs carCount of at least 2 to end.
			while ((carId = (byte) Screen.random(this.carCount)) == GameState.playerCar) {
			}
			int skillIdx = 0;
			// The player's skill is always 0. Computer cars take either a table value, where
			// skillIdx moves to the next column for each car, or column 7 of their garage record.
			for (int i = 0; i < this.carCount; i++) {
				if (i == GameState.playerCar) {
					this.cars[i].setSkill((byte) 0);
				} else {
					if (GameState.mode == 0) {
						this.cars[i].setSkill(
								mode0RivalSkills[GameState.track][(carId + skillIdx) % 5]);
						skillIdx++;
					} else if (GameState.mode == 3 && Garage.garageMode == 0) {
						this.cars[i].setSkill((byte) Integer
								.parseInt(Garage.records[Garage.recordIndex][7]));
					} else if (GameState.mode == 4 && Garage.garageMode == 0) {
						this.cars[i].setSkill((byte) Integer
								.parseInt(Garage.savedNames[i - 1][7]));
					} else {
						this.cars[i].setSkill(
								rivalSkills[GameState.track][(carId + skillIdx) % 5]);
						skillIdx++;
					}
				}
			}
			// In mode 3, garage mode 0 puts the opponent in slot 0 and the player in slot 1, and
			// stores 1 in saveKeys[2]. Otherwise the opponent takes its saved slot and the player
			// takes the other one (saved 0 gives 1, any other value gives 0), and that slot is
			// stored. Each car's placement is committed before the next is set.
			if (GameState.mode == 3) {
				if (Garage.garageMode == 0) {
					this.cars[1].setTarget(gridPositions[0], 120, 120, 250,
							MathUtil.vectorLength(this.segments[this.cars[GameState.playerCar]
									.nextSegment(this.cars[GameState.playerCar].segment)].center
									.minus(GameState.race.segments[this.cars[GameState.playerCar].segment].center)));
					this.cars[1].commit();
					this.cars[GameState.playerCar].setTarget(gridPositions[1], 120, 120, 250,
							MathUtil.vectorLength(this.segments[this.cars[GameState.playerCar]
									.nextSegment(this.cars[GameState.playerCar].segment)].center
									.minus(GameState.race.segments[this.cars[GameState.playerCar].segment].center)));
					GameState.saveKeys[2] = 1;
				} else {
					this.cars[1].setTarget(
							gridPositions[Garage.readRecord(GameState.session.roster.second.dataKey, 2)],
							120, 120, 250,
							MathUtil.vectorLength(this.segments[this.cars[GameState.playerCar]
									.nextSegment(this.cars[GameState.playerCar].segment)].center
									.minus(GameState.race.segments[this.cars[GameState.playerCar].segment].center)));
					this.cars[1].commit();
					int gridSlot;
					this.cars[GameState.playerCar].setTarget(
							gridPositions[(gridSlot = (Garage.readRecord(
									GameState.session.roster.second.dataKey, 2) == 0
											? 1 : 0))],
							120, 120, 250,
							MathUtil.vectorLength(this.segments[this.cars[GameState.playerCar]
									.nextSegment(this.cars[GameState.playerCar].segment)].center
									.minus(GameState.race.segments[this.cars[GameState.playerCar].segment].center)));
					GameState.saveKeys[2] = (byte) gridSlot;
				}
				this.cars[GameState.playerCar].commit();
			} else {
				// Computer cars fill slots 0 to 4 in index order, skipping the player, who always
				// starts in slot carCount-1 at the back. The last argument is the distance between
				// the centres of the player's current and next segments.
				int gridSlot = 0;
				for (int i = 0; i < this.carCount; i++) {
					if (i != GameState.playerCar) {
						this.cars[i].setTarget(gridPositions[gridSlot], 120, 120, 250,
								MathUtil.vectorLength(GameState.race.segments[this.cars[GameState.playerCar]
										.nextSegment(this.cars[GameState.playerCar].segment)].center
										.minus(GameState.race.segments[this.cars[GameState.playerCar].segment].center)));
						this.cars[i].commit();
						gridSlot++;
					}
				}
				this.cars[GameState.playerCar].setTarget(gridPositions[this.carCount - 1], 120, 120, 250,
						MathUtil.vectorLength(this.segments[this.cars[GameState.playerCar]
								.nextSegment(this.cars[GameState.playerCar].segment)].center
								.minus(GameState.race.segments[this.cars[GameState.playerCar].segment].center)));
				this.cars[GameState.playerCar].commit();
			}

			// These must exist before the first sortActiveCars call just below.
			this.sortKeys = new int[this.carCount];
			this.sortDistances = new long[this.carCount];
			this.sortIndices = new int[this.carCount];
			this.rankOrder = new int[this.carCount];
			this.sortActiveCars();
			this.camera = new Camera(800);
			Camera.setRange(MathUtil.minOf(Screen.width, Screen.height) / 2);
			this.armLength = 750;
			this.camera.setYaw(this.cars[GameState.playerCar].heading);
			// Places the eye armLength behind the car, opposite its yaw and 0.75 * armLength above
			// it; the >>16 drops the fixed-point scale of MathUtil.cos and sin. With armLength 750
			// the eye sits 562 units up.
			this.viewPoint.set(
					this.cars[GameState.playerCar].position.x
							- (this.armLength * MathUtil.cos(this.camera.yaw + 180)
									>> 16),
					this.cars[GameState.playerCar].position.y
							+ this.armLength * 750 / 1000,
					this.cars[GameState.playerCar].position.z
							- (this.armLength * MathUtil.sin(this.camera.yaw + 180)
									>> 16));
			this.camera.lookAt(this.viewPoint);
			this.raceStarted = false;
			this.timer = 0;
			// In mode 2 the clock starts at the track's time limit and counts down; in every other
			// mode it starts at 0.
			this.progress = GameState.mode == 2 ? trackBaseTimes[GameState.track] : 0;
			this.armSpeed = -10;
			this.resultShown = false;
			this.overtaking = false;
			this.overtakingCar = 0;
			this.playerSlot = 0;
			GameState.phase = 1;
			Screen.frameCounter++;
			STA.display.repaint();

			// Clears every per-race result field so the phase-5 scoring starts from zero.
			GameState.secretUnlocked = false;
			GameState.medal = 0;
			GameState.medalBonus = 0;
			GameState.bonusMultiplier = 0;
			GameState.lastText = null;
			GameState.statS = 0;
			GameState.statT = 0;
			GameState.statU = 0;
			GameState.statD = 0;
			GameState.placeNumber = 0;
			GameState.statE = 0;
			GameState.statF = 0;
			GameState.scoreParts = new int[] { 0, 0, 0, 0 };
			GameState.failed = false;
			GameState.bonusEligible = false;
			GameState.newRecord = false;
			trackStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the segment geometry and the minimap for trackIndex using the same file format,
	 * without loading sprites or creating cars. Obstacle records are read only to move the stream
	 * past them, so each segment's obstacle slots stay null and the cleanup loop removes them.
	 */
	public final void loadTrackData(int trackIndex) {
		DataInputStream stream;
		Image minimapImage;
		Graphics mg;
		try {
			stream = new DataInputStream(Screen.resourceOwner.getClass()
					.getResourceAsStream("/" + (trackIndex + 1 <= 9
							? "0" + (trackIndex + 1)
							: "" + (trackIndex + 1))
							+ ".track"));
			Vec3 obPos = new Vec3();

			this.roadColors = new int[stream.readByte()];
			for (int i = 0; i < this.roadColors.length; i++) {
				this.roadColors[i] = stream.readInt();
			}

			this.segmentCount = stream.readShort();
			this.segments = new Segment[this.segmentCount];
			this.segmentType = new byte[this.segmentCount];
			byte[] segFlags = new byte[this.segmentCount];

			final short scale = 150; // 缩放比例为150%
			for (int sIdx = 0; sIdx < this.segmentCount; sIdx++) {
				long xEnd = stream.readInt();
				long zEnd = stream.readInt();
				long xStart = stream.readInt();
				long zStart = stream.readInt();
				this.segments[sIdx] = new Segment(
						new Vec3(xStart * scale / 100, 0, zStart * scale / 100),
						new Vec3(xEnd * scale / 100, 0, zEnd * scale / 100));

				this.segmentType[sIdx] = stream.readByte();
				segFlags[sIdx] = 0;
				Obstacle[] obstacles = new Obstacle[stream.readByte()];
				for (int obIdx = 0; obIdx < obstacles.length; obIdx++) {

					// The skipped reads must match the record layout (byte, int, int, byte, byte,
					// byte, short), or every later segment would be misread.
					stream.readByte(); // 接下来读取的数据暂时不用管
					int relX = stream.readInt() * scale / 100;
					int relZ = stream.readInt() * scale / 100;
					stream.readByte(); // 接下来读取的数据暂时不用管
					stream.readByte(); // 接下来读取的数据暂时不用管
					stream.readByte(); // 接下来读取的数据暂时不用管
					stream.readShort(); // 接下来读取的数据暂时不用管
					obPos.set(relX, 0, relZ);
				}
				this.segments[sIdx].setObstacles(obstacles);
				for (int obIdx = 0; obIdx < this.segments[sIdx].obstacles.length; obIdx++) {
					if (this.segments[sIdx].obstacles[obIdx] == null) {
						this.segments[sIdx].removeObstacle(obIdx);
						obIdx--;
					}
				}
			}

			Screen.frameCounter++;
			STA.display.repaint();

			// 绘制小地图
			this.mapX = new int[this.segmentCount];
			this.mapY = new int[this.segmentCount];
			int mapMinX = (int) this.segments[0].center.x;
			int mapMaxX = (int) this.segments[0].center.x;
			int mapMinY = (int) this.segments[0].center.z;
			int mapMaxY = (int) this.segments[0].center.z;
			for (int i = 0; i < this.segmentCount; i++) {
				this.mapX[i] = (int) this.segments[i].center.x;
				this.mapY[i] = (int) this.segments[i].center.z;
				if (this.mapX[i] < mapMinX) {
					mapMinX = this.mapX[i];
				}
				if (this.mapX[i] > mapMaxX) {
					mapMaxX = this.mapX[i];
				}

				if (this.mapY[i] < mapMinY) {
					mapMinY = this.mapY[i];
				}
				if (this.mapY[i] > mapMaxY) {
					mapMaxY = this.mapY[i];
				}
			}
			int mapScale = Math.max((mapMaxX - mapMinX) / 60, (mapMaxY - mapMinY) / 60);
			for (int i = 0; i < this.segmentCount; i++) {
				this.mapX[i] = (this.mapX[i] - mapMinX) / mapScale
						+ (70 - (mapMaxX - mapMinX) / mapScale) / 2;
				this.mapY[i] = (this.mapY[i] - mapMinY) / mapScale
						+ (70 - (mapMaxY - mapMinY) / mapScale) / 2;
			}
			int[] pixel = new int[4900];
			minimapImage = Image.createImage(70, 70);
			(mg = minimapImage.getGraphics()).setColor(16711422);
			for (int i = 0; i < this.segmentCount; i++) {
				// Center line
				mg.drawLine(this.mapX[i], this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				// Overlapping extra lines to make both horizontal and vertical lines thicker
				mg.drawLine(this.mapX[i] - 1, this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1] - 1,
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				mg.drawLine(this.mapX[i] - 2, this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1] - 2,
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				mg.drawLine(this.mapX[i] + 1, this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1] + 1,
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				mg.drawLine(this.mapX[i] + 2, this.mapY[i],
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1] + 2,
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1]);
				mg.drawLine(this.mapX[i], this.mapY[i] - 1,
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1] - 1);
				mg.drawLine(this.mapX[i], this.mapY[i] - 2,
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1] - 2);
				mg.drawLine(this.mapX[i], this.mapY[i] + 1,
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1] + 1);
				mg.drawLine(this.mapX[i], this.mapY[i] + 2,
						this.mapX[i == this.segmentCount - 1 ? 0 : i + 1],
						this.mapY[i == this.segmentCount - 1 ? 0 : i + 1] + 2);

			}
			minimapImage.getRGB(pixel, 0, 70, 0, 0, 70, 70);
			for (int i = 0; i < 4900; i++) {
				if ((pixel[i] & 16777215) == 16777215) {
					pixel[i] = 0;
				}
			}
			minimap = Image.createRGBImage(pixel, 70, 70, true);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One game tick. While a dialog is open it only advances the text, and counts a hint step when
	 * the dialog ends. Otherwise it runs the phase logic, the obstacle cooldowns, the car steps
	 * and the position sort, then moves the camera. When the player finishes it settles the
	 * results, and it ends by rebuilding the draw list.
	 */
	public final void update() {
		if (GameState.dialogOpen) {
			if (TextRenderer.advance()) {
				GameState.hintStep++;
			}
			return;
		}
		// After the countdown the clock ticks every update until phase 5. In mode 2 it counts down
		// and stops at -1, which the phase-4 check below turns into a failure.
		if (this.raceStarted) {
			if (GameState.phase != 5) {
				if (GameState.mode == 2) {
					this.progress--;
					if (this.progress < 0) {
						this.progress = -1;
					}
				} else {
					this.progress++;
				}
			}
			if (this.lapBannerTimer > 0) {
				this.lapBannerTimer--;
			}
			if (this.lapBannerTimer <= 0) {
				this.lapBannerTimer = 0;
			}

			// Phase 5 first runs timer up to 100, or jumps there on a key press, before switching
			// to the ranking table. From then on frameCounter drives the table, and this method
			// returns before stepping cars.
			if (GameState.phase == 5) {
				if (this.resultShown) {
					if (GameState.dialogOpen) {
						TextRenderer.advance();
						return;
					}
					Screen.frameCounter++;
					// Fires once, when the table has finished revealing (28 + 4 * carCount frames,
					// 52 for six cars), in mode 0 on the furthest unlocked track with no new
					// record: it shows a failure dialog that names how many places are needed to
					// unlock.
					if (GameState.furthestTrack == GameState.track + 1 && GameState.mode == 0
							&& Screen.frameCounter == 28 + (this.carCount << 2)
							&& !GameState.newRecord) {
						if (GameState.furthestTrack == 16) {
							TextRenderer.showDialog("比赛失败\n未能取得前二名", Screen.width - 8, (byte) 5);
							GameState.dialogOpen = true;
						} else if (rankUnlockCounts[GameState.track] == 1) {
							TextRenderer.showDialog("比赛失败\n" + "取得第1名才可解锁下一关，请继续努力", Screen.width - 8,
									(byte) 5);
							GameState.dialogOpen = true;
						} else {
							TextRenderer.showDialog("比赛失败\n取得前" + rankUnlockCounts[GameState.track]
									+ "名才可解锁下一关，请继续努力", Screen.width - 8, (byte) 5);
							GameState.dialogOpen = true;
						}
					}
					return;
				}
				this.timer++;
				// Pressing a key sets timer to 100, so the next tick reaches the limit and shows
				// the results.
				if (Screen.isPressed(16416)) {
					this.timer = 100;
					return;
				}
				if (this.timer >= 100) {
					this.resultShown = true;
					Screen.frameCounter = 0;
					return;
				}
			}
		} else if (GameState.phase != 4 && Screen.isPressed(1)) {
			this.armLength = 750;
			this.camera.setYaw(this.cars[GameState.playerCar].heading);
			this.viewPoint.set(
					this.cars[GameState.playerCar].position.x
							- (this.armLength * MathUtil.cos(this.camera.yaw + 180)
									>> 16),
					this.cars[GameState.playerCar].position.y
							+ this.armLength * 750 / 1000,
					this.cars[GameState.playerCar].position.z
							- (this.armLength * MathUtil.sin(this.camera.yaw + 180)
									>> 16));
			this.camera.lookAt(this.viewPoint);
			GameState.phase = 4;
			return;
		} else {
			switch (GameState.phase) {
			case 1:
				GameState.phase = 2;
				break;
			case 2:
				// Leaves phase 2 only once armLength is within 20 of 750; it then resets the clock
				// and starts the countdown.
				if (Math.abs(this.armLength - 750) < 20) {
					this.timer = 0;
					this.progress = GameState.mode == 2 ? trackBaseTimes[GameState.track] : 0;
					this.armLength = 750;
					GameState.phase = 4;
				}
				break;
			case 4:
				this.timer++;
				// In mode 2, on the fifth countdown frame, shows the one-time hint about the
				// per-lap countdown and pauses updates until the dialog closes.
				if (GameState.hintStep == 1 && GameState.mode == 2 && this.timer == 5) {
					GameState.hintStep++;
					TextRenderer.showDialog(
							"在【金币模式】中，右上角的时间为单圈倒计时，如果没有在规定的时间内跑完赛道，将直接判定为失败",
							Screen.width - 8, (byte) 0);
					GameState.dialogOpen = true;
					return;
				}
				if (this.timer >= 49) {
					this.raceStarted = true;
					this.timer = 0;
				}
			}
		}
		// Negative obstacle cooldowns count back up toward 0. renderScene draws only obstacles
		// whose cooldown is exactly 0.
		for (int i = 0; i < this.segmentCount; i++) {
			Obstacle[] obstacles;
			if ((obstacles = this.segments[i].obstacles) != null) {
				for (int j = 0; j < obstacles.length; j++) {
					if (obstacles[j].cooldown < 0) {
						obstacles[j].cooldown++;
					}
				}
			}
		}
		for (int i = 0; i < this.carCount; i++) {
			this.cars[i].step();
		}
		// Race positions stop changing once phase 5 has begun, so the final ranks set below are
		// kept.
		if (GameState.phase != 5) {
			this.sortActiveCars();
		}
		this.updateCamera(this.cars[GameState.playerCar]);
		if (GameState.phase == 4) {
			// When the mode-2 clock runs out, every car is marked finished and the race counts as
			// failed, which also takes the player-finished path below on the same tick.
			if (this.progress < 0 && GameState.mode == 2) {
				for (int i = 0; i < this.cars.length; i++) {
					if (!this.cars[i].finished) {
						this.cars[i].finished = true;
					}
				}
				GameState.failed = true;
			}
			// Cars still racing get an estimated time: progress + ((2N - (N * lap + segment) + 1 +
			// random(2)) << 1) * (rank + 1). For example, with N = 40, lap 1, segment 10, random 0
			// and rank 3: (80 - 50 + 1) << 1 = 62, times 4 = 248 added to progress.
			if (this.cars[GameState.playerCar].finished) {
				for (int i = 0; i < this.carCount; i++) {
					if (!this.cars[i].finished) {
						this.cars[i].finishTime = this.progress + ((segments.length << 1) - (segments.length * this.cars[i].lap + this.cars[i].segment) + 1 + (Screen.random(2))
								<< 1) * (this.cars[i].rank + 1);
						if (GameState.mode == 3 && Garage.garageMode != 0) {
							this.cars[i].finishTime = Garage.readRecord(GameState.session.roster.second.dataKey, 4);
						}
					}
				}
				// Equal finish times are nudged by a random amount from 0 to 14 so that ranks
				// separate.
				for (int i = 0; i < this.carCount; i++) {
					for (int j = 0; j < i; j++) {
						if (this.cars[i].finishTime == this.cars[j].finishTime) {
							this.cars[i].finishTime += Screen.random(15);
						}
					}
				}
				// Mode 3 stores the player's time as two bytes: 2345 becomes 23 and 45. The bonus
				// is 100 + ((opponent time - player time) / 20 << 1); a 100-tick win gives 100 +
				// 10 = 110.
				if (GameState.mode == 3) {
					GameState.saveKeys[0] = (byte) GameState.track;
					GameState.saveKeys[1] = (byte) GameState.playerHead;
					GameState.saveKeys[4] = (byte) (this.cars[GameState.playerCar].finishTime / 100);
					GameState.saveKeys[5] = (byte) (this.cars[GameState.playerCar].finishTime % 100);
					Garage.bonus = 100 + ((this.cars[1].finishTime - this.cars[GameState.playerCar].finishTime) / 20 << 1);
					System.out.println("car[Engine.playerCar].endTime时间存储：" + this.cars[GameState.playerCar].finishTime);
					System.out.println("Engine.carKey[2]==" + GameState.saveKeys[4]);
					System.out.println("Engine.carKey[3]==" + GameState.saveKeys[5]);

					for (int i = 0; i < 5; i++) {
						GameState.attributes[i] = GameState.attributeTable[i][this.cars[GameState.playerCar].labelIndex];
						System.out.println("属性" + i + ":       " + GameState.attributes[i]);
					}
				}
				// Ranks by time and by score, then gives random scores to the other cars in
				// score-rank order. The scan restarts at car 0 for each rank, and the player's car
				// (playerCar) is skipped. For example, the top non-skipped car gets
				// 160 to 189 and the next gets 120 to 140.
				this.assignRanks();
				this.assignScoreRanks();
				int carId = 0;
				int rank = 0;
				int randomIdx = 0;
				while (carId < this.carCount && rank <= this.carCount) {
					if (this.cars[carId].scoreRank == rank) {
						if (carId != GameState.playerCar) {
							this.cars[carId].score = Screen.randomRange(
									randomRanges[randomIdx << 1],
									randomRanges[(randomIdx << 1) + 1]);
							randomIdx++;
						}
						rank++;
						carId = 0;
					} else {
						carId++;
					}
				}
				// Scores changed above, so score ranks are recomputed before rankOrder is filled:
				// rankOrder[i] becomes the id of the car in position i.
				this.assignScoreRanks();
				for (int i = 0; i < this.carCount; i++) {
					for (int j = 0; j < this.carCount; j++) {
						if (GameState.mode == 2) {
							if (this.cars[j].scoreRank == i) {
								this.rankOrder[i] = this.cars[j].id;
							}
						} else {
							if (this.cars[j].rank == i) {
								this.rankOrder[i] = this.cars[j].id;
							}
						}
					}
				}

				// The rest of the result bookkeeping runs only when the race was not failed.
				// winStreak is capped at 5 and totalWins at 100, and the bit masks are keyed by
				// playerHead or by track.
				if (!GameState.failed) {
					if (++GameState.winStreak >= 5) {
						GameState.winStreak = 5;
					}
					GameState.playerMaskA |= 1 << GameState.playerHead;
					if (GameState.race.cars[GameState.playerCar].rank == 0 && GameState.mode != 2
							||
							GameState.race.cars[GameState.playerCar].scoreRank == 0
									&& GameState.mode == 2) {
						if (++GameState.totalWins >= 100) {
							GameState.totalWins = 100;
						}
						if (GameState.mode == 1) {
							GameState.clearedMode1 |= 1 << GameState.track;
						}
						if (GameState.mode == 2) {
							GameState.clearedMode2 |= 1 << GameState.track;
						}
						GameState.playerMaskB |= 1 << GameState.playerHead;
					}
					// scoreParts[0] is the raw score; paint and the total weight it by ten. The
					// first three finishing places add 1000, 500 or 200 to scoreParts[1].
					GameState.scoreParts[0] = this.cars[GameState.playerCar].score;
					switch (this.cars[GameState.playerCar].rank) {
					case 0:
						GameState.scoreParts[1] += 1000;
						break;
					case 1:
						GameState.scoreParts[1] += 500;
						break;
					case 2:
						GameState.scoreParts[1] += 200;
						break;
					default:
						GameState.scoreParts[1] = GameState.scoreParts[1];
						break;
					}
					// In mode 0, eligibility needs a better finish on later tracks: top 4 on
					// tracks 0 to 3, then top 3, top 2 and finally a win, with unlockLevel
					// bounding the middle tiers. Mode 2 needs first place by score; the other modes
					// need first place by time.
					if (GameState.mode == 0) {
						if (GameState.track <= 3 && this.cars[GameState.playerCar].rank <= 3
								|| GameState.track > 3 && GameState.unlockLevel <= 7
										&& this.cars[GameState.playerCar].rank <= 2
								||
								GameState.track > 7 && GameState.unlockLevel <= 12
										&& this.cars[GameState.playerCar].rank <= 1
								|| GameState.track > 12 && this.cars[GameState.playerCar].rank == 0) {
							GameState.bonusEligible = true;
						} else {
							GameState.bonusEligible = false;
						}
					} else if (GameState.mode == 2) {
						if (this.cars[GameState.playerCar].scoreRank == 0) {
							GameState.bonusEligible = true;
						} else {
							GameState.bonusEligible = false;
						}
					} else if (this.cars[GameState.playerCar].rank == 0) {
						GameState.bonusEligible = true;
					} else {
						GameState.bonusEligible = false;
					}
					GameState.newRecord = GameState.checkRecord();
					// In mode 2 a higher score is better. In other modes, except mode 3, a lower
					// finish time replaces the stored best.
					if (GameState.mode == 2) {
						if (this.cars[GameState.playerCar].score > GameState.bestTimes[2][GameState.track]) {
							GameState.bestTimes[2][GameState.track] = this.cars[GameState.playerCar].score;
						}
					} else if (this.cars[GameState.playerCar].finishTime < GameState.bestTimes[0][GameState.track] && GameState.mode != 3) {
						GameState.bestTimes[0][GameState.track] = this.cars[GameState.playerCar].finishTime;
						GameState.bestTimes[1][GameState.track] = this.cars[GameState.playerCar].finishTime;
					}
					// A medal needs first place, by score in mode 2 and by time otherwise; its
					// tier then comes from medalTier.
					if (GameState.mode == 2) {
						if (this.cars[GameState.playerCar].scoreRank == 0) {
							GameState.medal = this.medalTier();
						} else {
							GameState.medal = 0;
						}
					} else {
						if (this.cars[GameState.playerCar].rank == 0) {
							GameState.medal = this.medalTier();
						} else {
							GameState.medal = 0;
						}
					}
					// The place number is 1-based, while rank and scoreRank are 0-based.
					GameState.placeNumber = GameState.mode == 2
							? this.cars[GameState.playerCar].scoreRank + 1
							: this.cars[GameState.playerCar].rank + 1;
					if (GameState.mode == 2) {
						if (GameState.bestMedals[2][GameState.track] < GameState.medal) {
							GameState.bestMedals[2][GameState.track] = GameState.medal;
						}
					} else if (GameState.mode != 3 && GameState.bestMedals[1][GameState.track] < GameState.medal) {
						GameState.bestMedals[1][GameState.track] = GameState.medal;
						GameState.bestMedals[0][GameState.track] = GameState.medal;
					}
					if (GameState.medal != 0) {
						switch (GameState.medal) {
						case 1:
							GameState.scoreParts[2] += 500;
							break;
						case 2:
							GameState.scoreParts[2] += 1000;
							break;
						case 3:
							GameState.scoreParts[2] += 2000;
						}
					}
					if (this.cars[GameState.playerCar].rank <= 1 && GameState.track == 15 && GameState.mode == 0) {
						GameState.secretUnlocked = true;
					}
					GameState.medalBonus = GameState.rankBonus();
					GameState.scoreParts[3] = GameState.scoreParts[3] + 1000 * GameState.bonusMultiplier;
					// Adds this race's total to the running total: ten times the score plus the
					// placing, medal and multiplier bonuses.
					GameState.totalScore = GameState.totalScore
							+ (GameState.scoreParts[0] * 10 + GameState.scoreParts[1]
									+ GameState.scoreParts[2]
									+ GameState.scoreParts[3]);
				}
				// timer starts at -1 so that the result banner animation begins from 0 on the next
				// phase-5 tick.
				this.timer = -1;
				GameState.phase = 5;
			}
		}
		this.renderScene();
	}

	// Ranks cars by finish time, lowest first.
	private void assignRanks() {
		int[] times = new int[this.cars.length];
		for (int i = 0; i < this.cars.length; i++) {
			times[i] = this.cars[i].finishTime;
		}
		for (int i = 0; i < this.cars.length; i++) {
			int min = times[i];
			int idx = i;
			for (int j = i + 1; j < this.cars.length; j++) {
				if (times[j] < min) {
					min = times[j];
					idx = j;
				}
			}
			times[idx] = times[i];
			times[i] = min;
		}
		for (int i = 0; i < this.cars.length; i++) {
			for (int j = 0; j < this.cars.length; j++) {
				if (this.cars[i].finishTime == times[j]) {
					this.cars[i].rank = j;
					break;
				}
			}
		}
		for (int i = 0; i < this.cars.length; i++) {
			for (int j = 0; j < this.cars.length; j++) {
				if (i == j) {
					continue;
				}
				if (this.cars[i].rank == this.cars[j].rank) {
					if (this.cars[i].rank > this.cars[j].rank) {
						this.cars[i].rank++;
					} else {
						this.cars[j].rank++;
					}
					// rescan from the first car
					j = -1;
				}
			}
		}
	}

	/**
	 * Same scheme as assignRanks, but it sorts scores highest first. On a tie, the car with the
	 * worse finishing rank is moved down. For example, scores 50, 50 with ranks 0 and 1 give score
	 * ranks 0 and 1.
	 */
	private void assignScoreRanks() {
		int[] scores = new int[this.cars.length];
		for (int i = 0; i < this.cars.length; i++) {
			scores[i] = this.cars[i].score;
		}
		for (int i = 0; i < this.cars.length; i++) {
			int max = scores[i];
			int idx = i;
			for (int j = i + 1; j < this.cars.length; j++) {
				if (scores[j] > max) {
					max = scores[j];
					idx = j;
				}
			}
			scores[idx] = scores[i];
			scores[i] = max;
		}
		for (int i = 0; i < this.cars.length; i++) {
			for (int j = 0; j < this.cars.length; j++) {
				if (this.cars[i].score == scores[j]) {
					this.cars[i].scoreRank = j;
					break;
				}
			}
		}
		for (int i = 0; i < this.cars.length; i++) {
			for (int j = 0; j < this.cars.length; j++) {
				if (i == j) {
					continue;
				}
				if (this.cars[i].scoreRank == this.cars[j].scoreRank) {
					if (this.cars[i].rank > this.cars[j].rank) {
						this.cars[i].scoreRank++;
					} else {
						this.cars[j].scoreRank++;
					}
					// rescan from the first car
					j = -1;
				}
			}
		}
	}

	// Orders the cars still racing by lap/segment and distance to the next segment,
	// then assigns their race positions.
	private void sortActiveCars() {
		// The progress key is lap * N + segment, with segment 0 counted as N, so a car on segment
		// 0 ranks ahead of one on segment N-1 of the same lap. Distance is measured along the next
		// segment and is used only between cars with equal keys.
		int activeCar = 0;
		for (int i = 0; i < this.cars.length; i++) {
			if (!this.cars[i].finished) {
				int seg = this.cars[i].segment == 0 ? this.segmentCount : this.cars[i].segment;
				this.sortKeys[activeCar] = (this.cars[i].lap * this.segmentCount + seg);
				this.sortDistances[activeCar] = MathUtil.distanceAlong(this.cars[i].position,
						this.segments[(seg + 1) % this.segmentCount].start,
						this.segments[(seg + 1) % this.segmentCount].end);
				this.sortIndices[activeCar] = i;
				activeCar++;
			}
		}
		int[] order = new int[activeCar];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// Exchange sort, highest key first and then smallest distance first; order records which
		// active slot ended up in each position.
		for (int i = 0; i < activeCar - 1; i++) {
			for (int j = i + 1; j < activeCar; j++) {
				if (this.sortKeys[j] > this.sortKeys[i]
						|| this.sortKeys[j] == this.sortKeys[i]
								&& this.sortDistances[j] < this.sortDistances[i]) {
					int swapInt = this.sortKeys[j];
					this.sortKeys[j] = this.sortKeys[i];
					this.sortKeys[i] = swapInt;
					long swapLong = this.sortDistances[j];
					this.sortDistances[j] = this.sortDistances[i];
					this.sortDistances[i] = swapLong;
					int swapOrder = order[j];
					order[j] = order[i];
					order[i] = swapOrder;
				}
			}
		}
		// Turns each active slot's key into its position index.
		for (int i = 0; i < activeCar; i++) {
			this.sortKeys[order[i]] = i;
		}
		for (int i = 0; i < activeCar; i++) {
			// Active cars are placed behind the cars that have already finished, whose ranks are
			// left as they are. With six cars and two finished, the active leader gets rank 2.
			this.cars[this.sortIndices[i]].rank = this.cars.length - activeCar + this.sortKeys[i];
		}
	}

	/**
	 * Moves the camera for the given car. Before the live race, phases 1 and 2 leave it fixed, and
	 * later phases chase the car the same way. Once the car has finished, the arm swings in and
	 * out around it. The eye is passed to lookAt at the end of every path.
	 */
	private void updateCamera(Car car) {
		if (this.raceStarted) {
			if (car.finished) {
				this.armLength += this.armSpeed;
				// The arm changes by 10 each tick and reverses direction past 2400 or below 700.
				if (this.armLength > 2400) {
					this.armSpeed = -10;
				} else if (this.armLength < 700) {
					this.armSpeed = 10;
				}
				this.viewPoint.set(
						car.position.x - (this.armLength * MathUtil.cos(this.camera.yaw + 180) >> 16),
						car.position.y + this.armLength * 750 / 1000,
						car.position.z - (this.armLength * MathUtil.sin(this.camera.yaw + 180) >> 16));
			} else {
				// Watching for an overtake starts once 100 ticks have passed. A car counts if it
				// is within a squared distance of 10000 (100 units), faster, ranked behind, on the
				// same lap and under four segments back. The pairing ends beyond a squared
				// distance of 15000 or when that car moves ahead.
				if (this.progress >= 100) {
					if (!this.overtaking) {
						for (int i = 0; i < this.carCount; i++) {
							if (i != GameState.playerCar) {
								if (this.cars[i].position.distSq(car.position) < 10000L
										&& this.cars[i].speed > car.speed && this.cars[i].rank > car.rank
										&& car.segment - this.cars[i].segment < 4
										&& car.lap == this.cars[i].lap) {
									this.overtaking = true;
									this.overtakingCar = i;
									break;
								}
								this.overtaking = false;
							}
						}
					} else if (this.cars[this.overtakingCar].position.distSq(car.position) >= 15000L
							|| this.cars[this.overtakingCar].rank < car.rank) {
						this.overtaking = false;
					}
				}
				this.lastCameraPos.set(this.camera.position.x, 0, this.camera.position.z);
				this.carGroundPos.set(car.position.x, 0, car.position.z);
				this.cameraGoal.set(car.position.x - (this.armLength * MathUtil.cos(car.heading + 180) >> 16), 0,
						car.position.z - (this.armLength * MathUtil.sin(car.heading + 180) >> 16));
				long orbitRadius;
				// When the eased camera is within a squared distance of 50 of its goal it snaps
				// there. Otherwise it moves a tenth of the way each tick (0.9 * old + 0.1 * goal),
				// and orbitRadius takes the length of the offset from the car to the goal.
				if (this.cameraGoal.minus(this.lastCameraPos).lengthSq() <= 50L) {
					this.viewPoint.set(this.cameraGoal);
					orbitRadius = this.armLength;
				} else {
					this.viewPoint.set(this.lastCameraPos.scale(9, 10).plus(this.cameraGoal.scale(1, 10)));
					orbitRadius = MathUtil.vectorLength(this.carGroundPos.minus(this.cameraGoal));
				}
				// The camera turns toward the car from the eased point. The eye is then rebuilt
				// from the new yaw at orbitRadius, at 0.75 * orbitRadius above ground, using car
				// height only while climb is negative.
				this.camera.turn(this.carGroundPos.minus(this.viewPoint));
				this.viewPoint.set(
						car.position.x - (orbitRadius * MathUtil.cos(this.camera.yaw + 180) >> 16),
						(car.climb >= 0 ? 0L : car.position.y) + orbitRadius * 750L / 1000L,
						car.position.z - (orbitRadius * MathUtil.sin(this.camera.yaw + 180) >> 16));
			}
			this.camera.lookAt(this.viewPoint);
		} else {
			switch (GameState.phase) {
			case 1:
			case 2:
				break;
			default:
				this.lastCameraPos.set(this.camera.position.x, 0, this.camera.position.z);
				this.carGroundPos.set(car.position.x, 0, car.position.z);
				this.cameraGoal.set(car.position.x - (this.armLength * MathUtil.cos(car.heading + 180) >> 16), 0,
						car.position.z - (this.armLength * MathUtil.sin(car.heading + 180) >> 16));
				long orbitRadius;
				if (this.cameraGoal.minus(this.lastCameraPos).lengthSq() <= 50L) {
					this.viewPoint.set(this.cameraGoal);
					orbitRadius = this.armLength;
				} else {
					this.viewPoint.set(this.lastCameraPos.scale(9, 10).plus(this.cameraGoal.scale(1, 10)));
					orbitRadius = MathUtil.vectorLength(this.carGroundPos.minus(this.cameraGoal));
				}
				this.camera.turn(this.carGroundPos.minus(this.viewPoint));
				this.viewPoint.set(
						car.position.x - (orbitRadius * MathUtil.cos(this.camera.yaw + 180) >> 16),
						car.position.y + orbitRadius * 750L / 1000L,
						car.position.z - (orbitRadius * MathUtil.sin(this.camera.yaw + 180) >> 16));
			}
			this.camera.lookAt(this.viewPoint);
		}
	}

	/**
	 * Two message slots. A new message goes into the free first slot for 40 frames, which also
	 * cuts an existing queued message to 10. If the first slot is busy, the queued message moves
	 * up into it, the new one is queued for 40 frames and the moved-up one gets 10.
	 */
	public final void showMessage(String msg) {
		if (this.pendingMessage == null) {
			if (this.queuedMessage != null) {
				this.queuedMessageTimer = 10;
			}
			this.pendingMessage = msg;
			this.pendingMessageTimer = 40;
			return;
		}
		if (this.queuedMessage != null) {
			this.pendingMessage = this.queuedMessage;
		}
		this.queuedMessage = msg;
		this.queuedMessageTimer = 40;
		this.pendingMessageTimer = 10;
	}

	/**
	 * Draws one frame: the sky colour and scrolling background for the world, the scene built by
	 * renderScene, the HUD, the countdown, the result banners and the lap banners, and the ranking
	 * table once results are shown. Anchors use Graphics constants: 36 is bottom-left, 20
	 * top-left, 24 top-right, 17 top-centre, 3 the centre and 40 bottom-right.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, Screen.width, Screen.height);
		switch (GameState.world) {
		case 0:
			g.setColor(15532031);
			g.fillRect(0, 0, Screen.width, Screen.height);
			int offset1;
			// The scroll offset is span * yaw / 360, so a full turn moves exactly one span. Tiles
			// are laid from offset % tileWidth rightwards to centerX, then leftwards to -centerX,
			// all relative to the screen centre.
			for (int xOffset1 = (offset1 = layerSpan * this.camera.yaw / 360)
					% tileWidth; xOffset1 < Screen.centerX; xOffset1 += tileWidth) {
				g.drawImage(this.backgroundTiles[0], Screen.centerX + xOffset1,
						Screen.height - horizonOffset, 36);
			}
			for (int xOffset1 = offset1 % tileWidth; xOffset1 > -Screen.centerX; xOffset1 -= tileWidth) {
				g.drawImage(this.backgroundTiles[0],
						Screen.centerX + xOffset1 - tileWidth, Screen.height - horizonOffset,
						36);
			}

			int offset2;
			// The far layer uses its own tile width and span, so it scrolls at a different rate
			// from the near layer.
			for (int xOffset2 = (offset2 = farLayerSpan * this.camera.yaw
					/ 360) % farTileWidth; xOffset2 < Screen.centerX; xOffset2 += farTileWidth) {
				g.drawImage(this.backgroundTiles[1], Screen.centerX + xOffset2,
						Screen.height - horizonOffset, 36);
			}
			for (int xOffset2 = offset2 % farTileWidth; xOffset2 > -Screen.centerX; xOffset2 -= farTileWidth) {
				g.drawImage(this.backgroundTiles[1],
						Screen.centerX + xOffset2 - farTileWidth, Screen.height - horizonOffset,
						36);
			}
			break;
		case 1:
			g.setColor(10940769);
			g.fillRect(0, 0, Screen.width, Screen.height);
			int offset3;
			for (int xOffset3 = (offset3 = layerSpan * this.camera.yaw / 360)
					% tileWidth; xOffset3 < Screen.centerX; xOffset3 += tileWidth) {
				g.drawImage(this.backgroundTiles[0], Screen.centerX + xOffset3,
						Screen.height - horizonOffset, 36);
			}
			for (int xOffset3 = offset3 % tileWidth; xOffset3 > -Screen.centerX; xOffset3 -= tileWidth) {
				g.drawImage(this.backgroundTiles[0],
						Screen.centerX + xOffset3 - tileWidth, Screen.height - horizonOffset,
						36);
			}
			int offset4;
			for (int xOffset4 = (offset4 = farLayerSpan * this.camera.yaw
					/ 360) % farTileWidth; xOffset4 < Screen.centerX; xOffset4 += farTileWidth) {
				g.drawImage(this.backgroundTiles[1], Screen.centerX + xOffset4,
						Screen.height - horizonOffset, 36);
			}
			for (int xOffset4 = offset4 % farTileWidth; xOffset4 > -Screen.centerX; xOffset4 -= farTileWidth) {
				g.drawImage(this.backgroundTiles[1],
						Screen.centerX + xOffset4 - farTileWidth, Screen.height - horizonOffset,
						36);
			}
			break;
		case 2:
			g.setColor(12486730);
			g.fillRect(0, 0, Screen.width, Screen.height);
			// World 2 has a fixed backdrop: the tile right-anchored at the centre and a mirrored
			// copy (transform 2) left-anchored there, meeting in the middle.
			g.drawImage(this.backgroundTiles[0], Screen.centerX, 0, 24);
			DrawUtil.drawRegion(this.backgroundTiles[0], 0, 0,
					this.backgroundTiles[0].getWidth(),
					this.backgroundTiles[0].getHeight(), 2, Screen.centerX, 0, 20);
			int offset5;
			for (int xOffset5 = (offset5 = farLayerSpan * this.camera.yaw
					/ 360) % farTileWidth; xOffset5 < Screen.centerX; xOffset5 += farTileWidth) {
				g.drawImage(this.backgroundTiles[1], Screen.centerX + xOffset5, 0, 20);
			}
			for (int xOffset5 = offset5 % farTileWidth; xOffset5 > -Screen.centerX; xOffset5 -= farTileWidth) {
				g.drawImage(this.backgroundTiles[1],
						Screen.centerX + xOffset5 - farTileWidth, 0, 20);
			}
			break;
		case 3:
			int offset6;
			for (int xOffset6 = (offset6 = layerSpan * this.camera.yaw / 360)
					% tileWidth; xOffset6 < Screen.centerX; xOffset6 += tileWidth) {
				g.drawImage(this.backgroundTiles[0], Screen.centerX + xOffset6, 0, 20);
				DrawUtil.drawRegion(this.backgroundTiles[0], 0, 0,
						this.backgroundTiles[0].getWidth(),
						this.backgroundTiles[0].getHeight(), 2,
						Screen.centerX + xOffset6 + tileWidth / 2, 0, 20);
			}
			for (int xOffset6 = offset6 % tileWidth; xOffset6 > -Screen.centerX; xOffset6 -= tileWidth) {
				g.drawImage(this.backgroundTiles[0],
						Screen.centerX + xOffset6 - tileWidth, 0, 20);
				DrawUtil.drawRegion(this.backgroundTiles[0], 0, 0,
						this.backgroundTiles[0].getWidth(),
						this.backgroundTiles[0].getHeight(), 2,
						Screen.centerX + xOffset6 - tileWidth + tileWidth / 2, 0, 20);
			}
		}
		this.camera.draw(g);
		if (Config.showHud) {
			int spriteBaseY = GameState.hud.height(20) + 2;
			int slideDistance = (TextRenderer.lineGap + 2) * 3;
			// While its timer is 20 or more, a message slides up by slideDistance over 20 frames
			// (for example, at 30 it is half way), then stays at spriteBaseY until it expires.
			// Drawing also counts the timer down.
			if (this.pendingMessage != null && this.pendingMessageTimer > 0) {
				if (this.pendingMessageTimer < 20) {
					TextRenderer.drawText(g, this.pendingMessage, 5, spriteBaseY);
				} else {
					TextRenderer.drawText(g, this.pendingMessage, 5, spriteBaseY + slideDistance
							- slideDistance * (40 - this.pendingMessageTimer) / 20);
				}
				this.pendingMessageTimer--;
				if (this.pendingMessageTimer == 0) {
					this.pendingMessage = null;
				}
			}

			if (this.queuedMessage != null && this.queuedMessageTimer > 0) {
				if (this.queuedMessageTimer < 20) {
					TextRenderer.drawText(g, this.queuedMessage, 5, spriteBaseY);
				} else {
					TextRenderer.drawText(g, this.queuedMessage, 5, spriteBaseY + slideDistance
							- slideDistance * (40 - this.queuedMessageTimer) / 20);
				}
				this.queuedMessageTimer--;
				if (this.queuedMessageTimer == 0) {
					this.queuedMessage = null;
				}
			}
		}
		if ((GameState.displayFlags & 4) != 0) {
			// The minimap is anchored top-right at y 22, so every marker adds Screen.width - 70
			// and 22 to the map coordinates. Each car is marked at the centre of its current
			// segment, and the player is drawn last so it stays on top.
			g.drawImage(minimap, Screen.width, 22, 24); // Draw the minimap at top right
			// Start/finish point (first map coordinate)
			g.setColor(13618637);
			g.fillArc(this.mapX[0] - 4 + Screen.width -70, this.mapY[0] - 4 + 22, 8, 8, 0, 360);
			// Draw other cars on minimap
			for (int i = 0; i < this.carCount; i++) {
				if (GameState.playerCar != i) {
					g.setColor(27647);
					g.fillArc(Screen.width - 70 + this.mapX[this.cars[i].segment] - 3,
							this.mapY[this.cars[i].segment] - 3 + 22, 6, 6, 0, 360);
				}
			}
			// Player's car on the minimap
			g.setColor(16711714);
			g.fillArc(Screen.width - 70 + this.mapX[this.cars[GameState.playerCar].segment] - 3,
					this.mapY[this.cars[GameState.playerCar].segment] - 3 + 22, 6, 6, 0, 360);
		}
		g.drawImage(GameState.hud.select(20), 0, 0, 20);
		g.drawImage(this.headImage, 0, 0, 20);
		g.setFont(Screen.font);
		// Mode 2 shows the running score; the other modes show the position as rank+1 out of
		// carCount.
		if (GameState.mode == 2) {
			g.drawImage(GameState.hud.select(19), GameState.hud.width(20),
					2 + Screen.fontHeight / 2, 6);
			g.setColor(16775936);
			g.drawString("" + this.cars[GameState.playerCar].score, 12
					+ GameState.hud.width(20), 2, 20);
		} else {
			g.setColor(16775936);
			g.drawString(
					this.cars[GameState.playerCar].rank + 1 + "/"
							+ this.carCount,
					GameState.hud.width(20), 2, 20);
		}
		GameState.hud.select(92);
		g.drawImage(GameState.hud.current, 0, Screen.height, 36);
		if (GameState.hasItem && Config.showHud) {
			GameState.hud.select(GameState.itemUsed ? 96 : 95);
			g.drawImage(GameState.hud.current, 0, Screen.height - 33, 36);
		}
		GameState.raceSprite.frame(107);
		g.drawRegion(GameState.raceSprite.image, 0, 0,
				GameState.raceSprite.image.getWidth(), GameState.raceSprite.image.getHeight(),
				2, Screen.width, Screen.height, 40);
		// The fuel bar is cut to fuel * 46 / fuelMax pixels; half a tank shows 23.
		DrawUtil.drawRegion(GameState.raceSprite.frame(96), 0, 0,
				this.cars[GameState.playerCar].fuel * 46 / this.cars[GameState.playerCar].fuelMax, 4, 2,
				Screen.width - 31, Screen.height - 4, 40);
		if (Config.showHud) {
			if (this.cars[GameState.playerCar].itemA != -1) {
				g.drawImage(
						GameState.hud.select(55 + this.cars[GameState.playerCar].itemA),
						Screen.width - 30 - 3 + 15, Screen.height - 30 - 3 + 15
								- 26, 3);
			}
			if (this.cars[GameState.playerCar].itemB != -1) {
				g.drawImage(
						GameState.hud.select(55 + this.cars[GameState.playerCar].itemB),
						Screen.width - 30 - 3 + 15, Screen.height - 60 - 6 + 15
								- 26, 3);
			}
			g.setColor(0);
			g.drawRoundRect(Screen.width - 30 - 3, Screen.height - 30 - 3 - 26, 30, 30, 4,
					4);
			g.drawRoundRect(Screen.width - 30 - 3, Screen.height - 60 - 6 - 26, 30, 30, 4,
					4);
			g.drawImage(GameState.raceSprite.frame(0), Screen.width - 2,
					Screen.height - 30 - 5 - 26, 40);
			g.drawRoundRect(Screen.width - 30 - 1, Screen.height - 30 - 1 - 26, 26, 26, 4,
					4);
			g.drawRoundRect(Screen.width - 30 - 1, Screen.height - 60 - 4 - 26, 26, 26, 4,
					4);
			g.drawImage(GameState.raceSprite.frame(2), Screen.width - 2,
					Screen.height - 2 - 26, 40);
		}
		// The speed needle angle is speed / topSpeed * 90 degrees, capped at 90. Its tip is 22
		// pixels from the bottom-right corner; at top speed it lies flat, 22 left and 0 up. A
		// darker copy offset by 2 pixels is drawn first as an outline.
		int speedAngle = Math.min(this.cars[GameState.playerCar].speed, this.cars[GameState.playerCar].topSpeed)
				* 90 / this.cars[GameState.playerCar].topSpeed;
		int needleDx = 22 * MathUtil.sin(speedAngle) >> 16;
		int needleDy = 22 * MathUtil.cos(speedAngle) >> 16;
		g.setColor(16774656);
		g.setColor(21894);
		g.fillTriangle(Screen.width - needleDx - 2, Screen.height - needleDy - 2,
				Screen.width, Screen.height, Screen.width, Screen.height - 4 - 2);
		g.fillTriangle(Screen.width - needleDx - 2, Screen.height - needleDy - 2,
				Screen.width, Screen.height, Screen.width - 4 - 2, Screen.height);
		g.setColor(16774656);
		g.fillTriangle(Screen.width - needleDx, Screen.height - needleDy,
				Screen.width, Screen.height, Screen.width, Screen.height - 4);
		g.fillTriangle(Screen.width - needleDx, Screen.height - needleDy,
				Screen.width, Screen.height, Screen.width - 4, Screen.height);
		GameState.drawSpeed(g, this.cars[GameState.playerCar].speed / 1080,
				Screen.width - 34 + 12 - 30, Screen.height - 10);
		// The clock shows progress * 50 split into six digits, laid out as two-digit groups
		// separated by colons.
		int[] timeDigits = GameState.splitTime(this.progress * 50);
		String timeStr = new StringBuffer((timeDigits[0] + "" + timeDigits[1])).append(":")
				.append(timeDigits[2]).append(timeDigits[3]).append(":")
				.append(timeDigits[4]).append(timeDigits[5]).toString();
		g.drawImage(GameState.hud.select(11),
				Screen.width - TextRenderer.measure(timeStr) - 4, 2, 24);
		g.setFont(Screen.font);
		g.setColor(16775936);
		g.drawString(timeStr, Screen.width - 2, 2, 24);
		if (GameState.phase == 4 && GameState.phase != 5) {
			if (this.timer != 1 && (this.timer < 2 || this.timer > 6)) {
				// At countdown frame 7, outside modes 3 and 4, one-off dialogs may open. Setting
				// timer to 8 moves past the frame so they do not fire again, and the dialog pauses
				// update until it is closed.
				if (this.timer == 7 && GameState.mode != 3 && GameState.mode != 4) {
					if (!GameState.itemUsed && GameState.itemUses == 3) {
						TextRenderer.showDialog("已使用特殊装置，本局氮气无限", Screen.width - 8,
								(Screen.fontHeight + 4 << 1)
										+ 8,
								(byte) 7);
						GameState.itemActive = true;
						GameState.timers[2] = 24;
						GameState.dialogOpen = true;
						this.timer = 8;
						GameState.itemUses++;
						GameState.activateItem();
					}
					// Tracks 3, 9 and 15 show an unlock hint only while their unlock bit (0x2,
					// 0x20 or 0x4) is clear.
					if (GameState.track == 3 && (GameState.unlockFlags & 0x2) == 0) {
						TextRenderer.showDialog(
								"本关完成后，#" + (GameState.track == 3
										? TextRenderer.labels[1] : GameState.track == 9
												? TextRenderer.labels[5]
												: GameState.track == 15
														? TextRenderer.labels[2] : "")
										+ "#将自动解锁哦！",
								Screen.width - 8, (Screen.fontHeight + 4 << 1) + 8, (byte) 7);
						GameState.dialogOpen = true;
						this.timer = 8;
					} else if (GameState.track == 9 && (GameState.unlockFlags & 0x20) == 0) {
						TextRenderer.showDialog(
								"本关完成后，#" + (GameState.track == 3
										? TextRenderer.labels[1] : GameState.track == 9
												? TextRenderer.labels[5]
												: GameState.track == 15
														? TextRenderer.labels[2] : "")
										+ "#将自动解锁哦！",
								Screen.width - 8, (Screen.fontHeight + 4 << 1) + 8, (byte) 7);
						GameState.dialogOpen = true;
						this.timer = 8;
					} else if (GameState.track == 15 && (GameState.unlockFlags & 0x4) == 0) {
						TextRenderer.showDialog(
								"达成通关条件后，#" + (GameState.track == 3
										? TextRenderer.labels[1] : GameState.track == 9
												? TextRenderer.labels[5]
												: GameState.track == 15
														? TextRenderer.labels[2] : "")
										+ "#将自动解锁哦！",
								Screen.width - 8, (Screen.fontHeight + 4 << 1) + 8, (byte) 7);
						GameState.dialogOpen = true;
						this.timer = 8;
					}
				}
			}
			// Countdown images show for frames 8 to 17, 20 to 29 and 32 to 41, then frame 50 shows
			// for 43 to 48, just before the countdown ends at 49.
			if (this.timer > 7 && this.timer <= 17) {
				g.drawImage(GameState.raceSprite.frame(5), Screen.centerX, 172, 3);
			}
			if (this.timer > 19 && this.timer <= 29) {
				g.drawImage(GameState.raceSprite.frame(3), Screen.centerX, 172, 3);
			}
			if (this.timer > 31 && this.timer <= 41) {
				g.drawImage(GameState.raceSprite.frame(1), Screen.centerX, 172, 3);
			}
			if (this.timer > 42 && this.timer <= 48) {
				g.drawImage(GameState.raceSprite.frame(50), Screen.centerX, 172, 3);
			}
		}
		if (GameState.phase == 5) {
			if (GameState.failed) {
				// For frames 1 to 14 the banner slides in, right-anchored at centerX + 20 -
				// (centerX - centerX * timer / 14). With centerX 120 and timer 7 that gives 80.
				// From frame 15 it is centred, and the prompt to continue blinks on two ticks out
				// of every three.
				if (this.timer >= 1 && this.timer <= 14) {
					TextRenderer.drawBanner(g, "比赛失败",
							Screen.centerX + 20
									- (Screen.centerX
											- Screen.centerX * this.timer
													/ 2 / 7),
							100, 24, 8703, 16777215);
				}
				if (this.timer == 15 || this.timer == 16) {
					TextRenderer.drawBanner(g, "比赛失败", Screen.centerX, 100, 17, 8703, 16777215);
				}
				if (this.timer == 17 || this.timer == 18) {
					TextRenderer.drawBanner(g, "比赛失败", Screen.centerX, 100, 17, 8703, 16777215);
				}
				if (this.timer == 19 || this.timer == 20) {
					TextRenderer.drawBanner(g, "比赛失败", Screen.centerX, 100, 17, 8703, 16777215);
				}
				if (this.timer > 20 && !this.resultShown) {
					TextRenderer.drawBanner(g, "比赛失败", Screen.centerX, 100, 17, 8703, 16777215);
					if (Screen.tick % 3 != 0) {
						TextRenderer.drawBanner(g, "按5键继续", Screen.centerX,
								Screen.height - 17 - (Screen.fontHeight << 1),
								17, 16774515, 927663);
					}
				}
			} else {
				if (this.timer >= 1 && this.timer <= 14) {
					g.drawImage(GameState.raceSprite.frame(101),
							Screen.centerX + 20
									- (Screen.centerX - Screen.centerX
											* this.timer / 2 / 7),
							100, 24);
				}
				if (this.timer == 15 || this.timer == 16) {
					g.drawImage(GameState.raceSprite.frame(101), Screen.centerX, 100, 17);
				}
				if (this.timer == 17 || this.timer == 18) {
					g.drawImage(GameState.raceSprite.frame(101), Screen.centerX, 100, 17);
				}
				if (this.timer == 19 || this.timer == 20) {
					g.drawImage(GameState.raceSprite.frame(101), Screen.centerX, 100, 17);
				}
				if (this.timer > 20 && !this.resultShown) {
					g.drawImage(GameState.raceSprite.frame(101), Screen.centerX, 100, 17);
					if (Screen.tick % 3 != 0) {
						TextRenderer.drawBanner(g, "按5键继续", Screen.centerX,
								Screen.height - 17 - (Screen.fontHeight << 1),
								17, 16774515, 927663);
					}
				}
			}
		}
		// The text is the second-lap banner while the player is on lap 1 and the final-lap banner
		// otherwise. The slide moves between the centre and the right edge over five frames at
		// each end of the window.
		if (this.lapBannerTimer > 0) {
			if (this.lapBannerTimer >= 1 && this.lapBannerTimer <= 6) {
				TextRenderer.drawBanner(g,
						this.cars[GameState.playerCar].lap == 1 ? "第二圈" : "最后一圈",
						Screen.centerX - (Screen.centerX - Screen.centerX
								* this.lapBannerTimer / 5), Screen.messageY, 24, 16247552,
						6623537);
			}
			if (this.lapBannerTimer >= 16 && this.lapBannerTimer <= 21) {
				TextRenderer.drawBanner(g,
						this.cars[GameState.playerCar].lap == 1 ? "第二圈" : "最后一圈",
						Screen.centerX - (Screen.centerX - Screen.centerX
								* (21 - this.lapBannerTimer) / 5), Screen.messageY, 24,
						16247552, 6623537);
			}
			if (this.lapBannerTimer > 6 && this.lapBannerTimer < 16) {
				TextRenderer.drawBanner(g,
						this.cars[GameState.playerCar].lap == 1 ? "第二圈" : "最后一圈",
						Screen.centerX, Screen.messageY, 17, 16247552, 6623537);
			}
		}
		if (this.resultShown) {
			this.paintRanking(g);
		} else if (this.raceStarted && this.cars[GameState.playerCar].finished) {
		}
		if (GameState.dialogOpen) {
			TextRenderer.drawDialog(g, Screen.messageY);
		}
	}

	/**
	 * Shows the result rows. From frameCounter 4 one more row appears every 4 frames. After 4 *
	 * carCount + 8 frames all rows are drawn with the player's row highlighted, and then the badge
	 * appears.
	 */
	private void paintRanking(Graphics pg) {
		GameState.drawPanel(pg);
		// Rows are 33 pixels apart and centred vertically; for example, a height of 320 with six
		// cars gives (320 - 198 - 17) / 2 + 8 = 60.
		int rowStartY = (Screen.height - 33 * this.carCount - 17) / 2 + 8;
		if (Screen.frameCounter >= 4) {
			if (Screen.frameCounter < (this.carCount << 2) + 8) {
				int revealed;
				if ((revealed = (Screen.frameCounter - 4) / 4) >= this.carCount) {
					revealed = this.carCount;
				}
				for (int ix = 0; ix < revealed - 1; ix++) {
					this.paintRow(pg, 0, rowStartY + ix * 33, this.cars[this.rankOrder[ix]].id,
							GameState.mode == 2 ? this.cars[this.rankOrder[ix]].scoreRank :
									this.cars[this.rankOrder[ix]].rank,
							false, false);
				}
				if (revealed - 1 >= 0) {
					this.paintRow(pg, 0, rowStartY + 33 * (revealed - 1),
							this.cars[this.rankOrder[revealed - 1]].id,
							GameState.mode == 2 ? this.cars[this.rankOrder[revealed - 1]].scoreRank :
									this.cars[this.rankOrder[revealed - 1]].rank,
							false, false);
				}
			} else {
				for (int ix = 0; ix < this.carCount; ix++) {
					this.paintRow(pg, 0, rowStartY + ix * 33, this.cars[this.rankOrder[ix]].id,
							GameState.mode == 2 ? this.cars[this.rankOrder[ix]].scoreRank :
									this.cars[this.rankOrder[ix]].rank,
							this.rankOrder[ix] == GameState.playerCar,
							this.rankOrder[ix] == GameState.playerCar);
				}
			}
			if (Screen.frameCounter > (this.carCount << 2) + 8) {
				GameState.drawRankingBadge(pg, -1, 1);
			}
		}
		if (GameState.dialogOpen) {
			TextRenderer.drawDialog(pg, Screen.messageY);
		}
	}

	/**
	 * Mode 2 gives a score of at least index 1, 3 or 5 tiers 1, 2 or 3. Other modes give a time at
	 * or below index 0, 2 or 4 tiers 1, 2 or 3. For track 0, a time of 2100 is at or below 2280
	 * but above 2000, so it gives tier 2.
	 */
	private byte medalTier() {
		if (GameState.mode == 2) {
			if (this.cars[GameState.playerCar].score < rankThresholds[GameState.track][1]) {
				return 0;
			}
			if (this.cars[GameState.playerCar].score >= rankThresholds[GameState.track][1]
					&& this.cars[GameState.playerCar].score < rankThresholds[GameState.track][3]) {
				return 1;
			}
			if (this.cars[GameState.playerCar].score >= rankThresholds[GameState.track][3]
					&& this.cars[GameState.playerCar].score < rankThresholds[GameState.track][5]) {
				return 2;
			}
			if (this.cars[GameState.playerCar].score >= rankThresholds[GameState.track][5]) {
				return 3;
			}
		} else {
			if (this.cars[GameState.playerCar].finishTime > rankThresholds[GameState.track][0]) {
				return 0;
			}
			if (this.cars[GameState.playerCar].finishTime <= rankThresholds[GameState.track][0]
					&& this.cars[GameState.playerCar].finishTime > rankThresholds[GameState.track][2]) {
				return 1;
			}
			if (this.cars[GameState.playerCar].finishTime <= rankThresholds[GameState.track][2]
					&& this.cars[GameState.playerCar].finishTime > rankThresholds[GameState.track][4]) {
				return 2;
			}
			if (this.cars[GameState.playerCar].finishTime <= rankThresholds[GameState.track][4]) {
				return 3;
			}
		}
		return 0;
	}

	/**
	 * Builds a 29-pixel row from slices of the result sprite: three 5-pixel end pieces, a 19-pixel
	 * cap from x 15, and 5-pixel fill from x 34 to past the right edge. A selected row flips
	 * between two slice sets every two ticks.
	 */
	private void paintRow(Graphics g, int xBase, int rowY, int carId, int rankVal, boolean selected,
			boolean showMedal) {
		if (selected) {
			if (Screen.tick % 4 / 2 == 0) {
				DrawUtil.drawRegion(GameState.resultSprite.frame(1), 10, 0, 5, 29, 0, 0, rowY, 20);
				DrawUtil.drawRegion(GameState.resultSprite.frame(1), 10, 0, 5, 29, 0, 5, rowY, 20);
				DrawUtil.drawRegion(GameState.resultSprite.frame(1), 10, 0, 5, 29, 0, 10, rowY, 20);
				DrawUtil.drawRegion(GameState.resultSprite.frame(0), 0, 0, 19, 29, 0, 15, rowY, 20);
				for (int ix = 0; ix < (Screen.width - 15 - 19) / 5 + 1; ix++) {
					DrawUtil.drawRegion(GameState.resultSprite.frame(1), 0, 0, 5, 29, 0, 34 + ix * 5,
							rowY, 20);
				}

				// The rank badge comes from frame rankVal + 7; its left or right half is used
				// depending on the row style.
				DrawUtil.drawRegion(GameState.resultSprite.frame(rankVal + 7), 0, 0,
						GameState.resultSprite.image.getWidth() >> 1, GameState.resultSprite.image.getHeight(), 0, 10,
						rowY + 3, 17);
				if (GameState.mode != 3 && GameState.mode != 4) {
					TextRenderer.drawLabel(g, TextRenderer.labels[this.cars[carId].labelIndex], 45, rowY + 29 - 3,
							33, 16776449, 11618822);
				} else {
					// In modes 3 and 4, names longer than three characters are cut to two plus
					// "~".
					TextRenderer.drawBanner(g, Car.names[carId].length() > 3
							? Car.names[carId].substring(0, 2) + "~"
							: Car.names[carId], 45, rowY + 29 - 3, 33, 16776449, 11618822);
				}
			} else {
				DrawUtil.drawRegion(GameState.resultSprite.frame(1), 15, 0, 5, 29, 0, 0, rowY, 20);
				DrawUtil.drawRegion(GameState.resultSprite.frame(1), 15, 0, 5, 29, 0, 5, rowY, 20);
				DrawUtil.drawRegion(GameState.resultSprite.frame(1), 15, 0, 5, 29, 0, 10, rowY, 20);
				DrawUtil.drawRegion(GameState.resultSprite.frame(0), 19, 0, 19, 29, 0, 15, rowY, 20);
				for (int ix = 0; ix < (Screen.width - 15 - 19) / 5 + 1; ix++) {
					DrawUtil.drawRegion(GameState.resultSprite.frame(1), 5, 0, 5, 29, 0, 34 + ix * 5,
							rowY, 20);
				}
				DrawUtil.drawRegion(GameState.resultSprite.frame(rankVal + 7), GameState.resultSprite.image.getWidth() / 2,
						0, GameState.resultSprite.image.getWidth() >> 1, GameState.resultSprite.image.getHeight(),
						0, 10, rowY + 3, 17);
				if (GameState.mode != 3 && GameState.mode != 4) {
					TextRenderer.drawLabel(g, TextRenderer.labels[this.cars[carId].labelIndex], 45, rowY + 29 - 3,
							33, 16694277, 11618822);
				} else {
					TextRenderer.drawBanner(g, Car.names[carId].length() > 3
							? Car.names[carId].substring(0, 2) + "~"
							: Car.names[carId], 45, rowY + 29 - 3, 33, 16694277, 11618822);
				}
			}
		} else {
			DrawUtil.drawRegion(GameState.resultSprite.frame(1), 15, 0, 5, 29, 0, 0, rowY, 20);
			DrawUtil.drawRegion(GameState.resultSprite.frame(1), 15, 0, 5, 29, 0, 5, rowY, 20);
			DrawUtil.drawRegion(GameState.resultSprite.frame(1), 15, 0, 5, 29, 0, 10, rowY, 20);
			DrawUtil.drawRegion(GameState.resultSprite.frame(0), 19, 0, 19, 29, 0, 15, rowY, 20);
			for (int ix = 0; ix < (Screen.width - 15 - 19) / 5 + 1; ix++) {
				DrawUtil.drawRegion(GameState.resultSprite.frame(1), 5, 0, 5, 29, 0, 34 + ix * 5,
						rowY, 20);
			}
			DrawUtil.drawRegion(GameState.resultSprite.frame(rankVal + 7), 0, 0,
					GameState.resultSprite.image.getWidth() >> 1, GameState.resultSprite.image.getHeight(), 0, 10,
					rowY + 3, 17);
			if (GameState.mode != 3 && GameState.mode != 4) {
				TextRenderer.drawLabel(g, TextRenderer.labels[this.cars[carId].labelIndex], 45, rowY + 29 - 3, 33,
						16776449, 11618822);
			} else {
				TextRenderer.drawBanner(g, Car.names[carId].length() > 3
						? Car.names[carId].substring(0, 2) + "~"
						: Car.names[carId], 45, rowY + 29 - 3, 33, 16776449, 11618822);
			}
		}
		if (showMedal && GameState.medal != 0) {
			switch (GameState.medal) {
			case 1:
				GameState.drawMedal(g, 1,
						0 + Screen.width - 75 - 24 - GameState.hud.width(13) / 2, rowY + 29
								- GameState.hud.height(13),
						false,
						false);
				break;
			case 2:
				GameState.drawMedal(g, 2,
						0 + Screen.width - 75 - 24 - GameState.hud.width(12) / 2, rowY + 29
								- GameState.hud.height(12),
						false,
						false);
				break;
			case 3:
				GameState.drawMedal(g, 3,
						0 + Screen.width - 75 - 24 - GameState.hud.width(14) / 2, rowY + 29
								- GameState.hud.height(14),
						false,
						false);
			}
		}
		// Mode 2 rows show score * 10; other rows show the finish time scaled by 50, as the live
		// clock is.
		if (GameState.mode == 2) {
			g.drawImage(GameState.hud.select(19), 0 + Screen.width - 75 - 7, rowY + 29 - 7 - 10 + 5, 10);
			GameState.drawScore(g, this.cars[carId].score * 10, 0 + Screen.width - 75,
					rowY + 29 - 7
							- 10);
		} else {
			g.drawImage(GameState.hud.select(11), 0 + Screen.width - 75 - 7, rowY + 29 - 4, 40);
			GameState.drawTime(g, this.cars[carId].finishTime * 50, 0 + Screen.width - 75, rowY + 29 - 7
					- 10);
		}
	}

	/**
	 * Rebuilds the camera's draw list for the next paint: every car, plus the obstacles with zero
	 * cooldown on the 18 segments from ten behind to seven ahead of the player. Adding
	 * segmentCount keeps the index from going negative when the track has at least ten segments.
	 */
	private void renderScene() {
		this.camera.begin();
		for (int i = 0; i < this.cars.length; i++) {
			this.camera.add(this.cars[i]);
		}
		for (int i = -9; i < 9; i++) {
			Obstacle[] obstacles;
			if ((obstacles = this.segments[(this.cars[GameState.playerCar].segment + this.segmentCount
					- 1 + i) % this.segmentCount].obstacles) != null) {
				for (int j = 0; j < obstacles.length; j++) {
					if (obstacles[j].cooldown == 0) {
						this.camera.add(obstacles[j]);
					}
				}
			}
		}
		this.camera.end();
	}

}
