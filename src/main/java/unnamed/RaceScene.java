/*
 * Runs one race scene. loadTrack reads a numbered track resource into a closed loop of road
 * segments, adds a start-line model on segment 2, places two or four cars on a staggered grid and
 * resets the race state. Each tick, update handles the tutorial script or open dialogs and moves
 * RaceGame.phase through 1, 2 and 4 (countdown) to 5 (finished). It also updates every car,
 * reorders ranks, follows the player with the camera, scores the result when the player finishes,
 * and hands nearby models to the camera. render paints the theme background, the camera's scene,
 * the HUD and the ranking table, all from arrays loadTrack creates first.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public class RaceScene
{

	public Image carImages[] ;
	public int roadColors[], segmentCount;
	/**
	 * Road segments indexed by segment number; cars' segIndex values index this array, and
	 * segmentFlags holds one flag byte per entry, read in the same order from the track file.
	 */
	public TrackBuilder segments[];
	public boolean raceStarted;
	/**
	 * Tick counter whose meaning depends on the phase: it paces the tutorial at frames 5 and 48,
	 * the 3-2-1 countdown up to 49, and the end-of-race banner and its timeout of 100.
	 */
	public int frame;
	/**
	 * Lap-banner timer. update lowers it by one per tick while raceStarted and clamps it at 0, and
	 * renderHud picks the banner's position from its value between 1 and 21.
	 */
	public int countdown;
	/**
	 * Race time in ticks. It starts at 0 and counts up, except in gameMode 2, where it starts at
	 * LAP_TIMES for the track and counts down; renderHud multiplies it by 50 before splitTime.
	 */
	public int raceClock;
	public Camera camera;
	/**
	 * cameraPos, cameraTarget, cameraGoal and eyePos are working points that updateCamera and the
	 * camera setup overwrite with set or copyFrom each time, so their values only matter within
	 * one call.
	 */
	public Point3D cameraPos = new Point3D();
	public Point3D cameraTarget = new Point3D();
	public Point3D cameraGoal = new Point3D();
	public Point3D eyePos = new Point3D();
	/**
	 * Distance from the car to the chase camera, 750 during the race. After the player finishes,
	 * updateCamera moves it by cameraVel each tick, bouncing between about 700 and 2400.
	 */
	public int cameraDist;
	public int cameraVel;
	public Car cars[];
	/**
	 * sortKeys, sortDists and sortIndex are working arrays for sortCars, sized carCount in
	 * loadTrack. sortKeys is reused as output, holding each running car's sorted position.
	 */
	public int sortKeys[];
	public long sortDists[];
	public int sortIndex[];
	public byte segmentFlags[];
	/**
	 * Y offset that render uses to place its horizontal background bands; the bands sit between
	 * stripeHeight and twice stripeHeight.
	 */
	public static int stripeHeight;
	public Image backgroundImage = null;
	public Image overlayImage = null;
	private int scratch [] = null;
	public int carCount = 0;
	/**
	 * Sixteen rows of five values each, like TRACK_RIVAL_LEVELS_ALT; sixteen is also the row count
	 * of LAP_TIMES and BAND_THRESHOLDS, which are indexed by selectedTrackId.
	 */
	public static final byte[][] TRACK_RIVAL_LEVELS = {{1, 2, 1, 1, 1}, {1, 2, 1, 2, 1}, {1, 2, 1, 2, 2}, {1, 2, 3, 2, 3},
		{2, 3, 1, 3, 4}, {2, 4, 3, 4, 3}, {2, 4, 3, 4, 4}, {3, 4, 4, 4, 3}, {3, 4, 5, 4, 3}, {3, 4, 3, 4, 5},
		{3, 4, 5, 4, 3}, {3, 4, 5, 4, 4}, {4, 4, 5, 4, 4}, {5, 4, 4, 5, 4}, {5, 5, 4, 5, 4}, {5, 4, 3, 5, 5}};
	public static final byte[][] TRACK_RIVAL_LEVELS_ALT = {{1, 2, 3, 2, 3}, {3, 2, 3, 2, 3}, {2, 3, 4, 3, 2}, {3, 4, 2, 4, 3},
		{2, 3, 4, 4, 4}, {3, 4, 4, 4, 3}, {3, 4, 4, 4, 3}, {3, 4, 5, 4, 3}, {3, 4, 5, 4, 3}, {3, 4, 5, 4, 4},
		{3, 4, 5, 4, 4}, {3, 4, 4, 5, 5}, {4, 5, 4, 5, 4}, {4, 5, 4, 5, 4}, {5, 4, 5, 4, 5}, {5, 4, 5, 4, 5}};


	/**
	 * Loads the "race" effect sprite and then the track. Any exception from the sprite load is
	 * swallowed, so effectSprite keeps whatever it held before, and renderHud draws from it every
	 * frame.
	 */
	public void reset() {
        try {
            RaceGame.effectSprite = new SpriteLoader("race", 108, 108);
            System.gc();
           
        } catch (Exception e) {}
		GameCanvas.stateTime++;
        STA.canvas.repaint();
		loadTrack();
    }
	/**
	 * Builds the whole scene from the track stream, then resets the race state and sets phase 1.
	 * Every step shares one try block, so a missing resource or short file is printed and the rest
	 * of the setup is skipped, leaving fields as they were.
	 */
	public void loadTrack() {
        try {
            DataInputStream trackStream;
            // The tutorial always reads "/00.track". Otherwise the name is selectedTrackId + 1 padded
            // to two digits, e.g. selectedTrackId 0 gives "/01.track" and 11 gives "/12.track".
            trackStream = new DataInputStream(GameCanvas.midlet.getClass().getResourceAsStream(RaceGame.isTutorial ? "/00.track" : "/" + ((RaceGame.selectedTrackId + 1) <= 9 ? "0" + (RaceGame.selectedTrackId + 1) : (RaceGame.selectedTrackId + 1) + "") + ".track"));


            Point3D startPos;
            startPos = new Point3D();

            // File layout: a byte colour count, that many colour ints, a short segment count, then
            // per segment four ints (x0, z0, x1, z1) and one flag byte. At least two colours are
            // needed because the quad pass reads roadColors[i % 2]. At least three segments are
            // needed because segment 2 is used directly.
            byte colorCount = trackStream.readByte();
            // colorCount is a signed byte, so a stored value above 127 reads as negative and the
            // array allocation throws, which the catch below reports.
            roadColors = new int[colorCount];
            for (int i = 0; i < colorCount; i++) {
                roadColors[i] = trackStream.readInt();
            }
            // Read as a signed short, so the file can describe at most 32767 segments.
            segmentCount = trackStream.readShort();
            segments = new TrackBuilder[segmentCount];
            segmentFlags = new byte[segmentCount];

            for (int i = 0; i < segmentCount; i++) {
                long x0 = trackStream.readInt();
                long z0 = trackStream.readInt();
                long x1 = trackStream.readInt();
                long z1 = trackStream.readInt();
                // Stored coordinates are scaled by 150/100 in long arithmetic, e.g. x1 = 200
                // becomes 300 and x1 = 7 becomes 10 after truncation. The point read second (x1,
                // z1) is passed to TrackBuilder first.
                segments[i] = new TrackBuilder(new Point3D((x1 * 150L) / 100, 0L, (z1 * 150L) / 100), 
				new Point3D((x0 * 150L) / 100, 0L, (z0 * 150L) / 100));

                segmentFlags[i] = trackStream.readByte();
            }

            SpriteModel startLine = new SpriteModel(4);

            // The start-line sizes come from segment 2's length divided by 180. Example: length
            // 900 gives 900/180 = 5, so scaleX and scaleZ are 4 and scaleY is 7; the byte cast
            // keeps only the low eight bits of larger results.
            byte scaleX = (byte) (segments[2].start.distanceTo(segments[2].end) / 180L - 1L);
            byte scaleZ = (byte) (segments[2].start.distanceTo(segments[2].end) / 180L - 1L);
            byte scaleY = (byte) (segments[2].start.distanceTo(segments[2].end) / 180L + 2L);

            // The start line is turned to segment 2's direction, from the atan2 of its z and x
            // extents.
            short angle = (short) Fixed.atan2(segments[2].end.z - segments[2].start.z, segments[2].end.x - segments[2].start.x);
            startLine.setOrigin(segments[2].mid, scaleX, scaleZ, scaleY, angle);
            startLine.buildParts(ModelData.baseVertices, ModelData.singleFace, ModelData.whiteColor);

            if (startLine != null) {
                segments[2].addMeshLast(startLine);
            }

            // Drops null entries from segment 2's meshes. i is stepped back after each removal so
            // the same index is read again, and meshes.length is re-read on every pass.
            for (int i = 0; i < segments[2].meshes.length; i++) {
                if (segments[2].meshes[i] == null) {
                    segments[2].removeMeshAt(i);
                    i--;
                }
            }
            // Between loading stages GameCanvas.stateTime is bumped and a repaint requested, so
            // anything drawn while loading sees the count rise stage by stage.
            GameCanvas.stateTime++;
            STA.canvas.repaint();
            for (int i = 0; i < segmentCount; i++) {
                if (RaceGame.selectedTheme == 0) {
                }
                // Each segment gets a quad reaching to the next segment's edge. The last one joins
                // back to segment 0, so the track is a closed loop. Its colour alternates
                // between the first two road colours by segment parity.
                segments[i].addQuad(segments[i == (segmentCount - 1) ? 0 : (i + 1)].start, segments[i == (segmentCount - 1) ? 0 : (i + 1)].end, roadColors[i % 2]);
            }
            GameCanvas.stateTime++;
            STA.canvas.repaint();
            GameCanvas.stateTime++;
            STA.canvas.repaint();
            {
                // The tutorial races two cars, every other race four; cars, the sort arrays and
                // order are all sized from this count.
                carCount = RaceGame.isTutorial ? 2 : 4;

                //-----------车辆起始位置分布--------------------

                cars = new Car[carCount];
                // Four grid slots are built even when only two cars race. Each slot lies on a line
                // between the two edge lines that run from segment 1 to segment 2.
                Point3D startPositions[] = new Point3D[4];

                // Front slots use position 75 along the edge lines and 20 × (2i + 1) across,
                // giving 20 and 60. Back slots use 50 along and 20 × ((i − 2) × 2 + 2) across,
                // giving 40 and 80, so the rows are staggered.
                for (int i = 0; i < 4; i++) {
                    if (i < 2) {
                        startPositions[i] = ((new TrackBuilder(new TrackBuilder(segments[1].start, segments[2].start).pointAt(75), new TrackBuilder(segments[1].end, segments[2].end).pointAt(75))).pointAt(20 * (i * 2 + 1)));
                    } else {
                        startPositions[i] = ((new TrackBuilder(new TrackBuilder(segments[1].start, segments[2].start).pointAt(50), new TrackBuilder(segments[1].end, segments[2].end).pointAt(50))).pointAt(20 * ((i - 2) * 2 + 2)));
                    }


                }

                // Every car is created before any is placed, because the placement below reads
                // cars[i].segIndex and nextIndex for its heading.
                for (int i = 0; i < carCount; i++) {
                    // raceIndex is made equal to playerCar, so both name the player's car from
                    // here on.
                    RaceGame.raceIndex = RaceGame.playerCar;
                    cars[i] = new Car(i, i);

                }
                int slot = 0;
                // Rivals take slots in order and skip the player's index. With four cars and
                // player 2, cars 0, 1 and 3 get slots 0, 1 and 2.
                for (int i = 0; i < carCount; i++) {
                    if (i != (RaceGame.raceIndex)) {
                        cars[i].setOrigin(startPositions[slot], 120, 120, 250, Fixed.angleOf(RaceGame.raceScene.segments[cars[i].nextIndex(cars[i].segIndex)].mid.subtract(RaceGame.raceScene.segments[cars[i].segIndex].mid)));
 						cars[i].attachModel();
                        slot++;
                    }
                }
                // The player always takes the last slot of the car count: slot 3 (back row, 80
                // across) with four cars, slot 1 with two. Its heading points from its segment's
                // midpoint to the next one's.
                cars[RaceGame.playerCar].setOrigin(startPositions[carCount - 1], 120, 120, 250, Fixed.angleOf(segments[cars[RaceGame.playerCar].nextIndex(cars[RaceGame.playerCar].segIndex)].mid.subtract(RaceGame.raceScene.segments[cars[RaceGame.playerCar].segIndex].mid)));
				cars[RaceGame.playerCar].attachModel();
			}
            // 对比赛车辆进行比较排名，创建4个不同类型的排序数组 
            sortKeys = new int[carCount];
            sortDists = new long[carCount];
            sortIndex = new int[carCount];
            order = new int[carCount];
            // Gives each car an initial rank before the first tick, because renderHud shows the
            // player's rank at once.
            sortCars();
            // 获得排名结果放入数组中 

            //创建相机并设置视角 
            camera = new Camera(segmentCount); 
            // Focal length is half the screen diagonal, e.g. 240 × 320 gives hypot 400 and a focal
            // length of 200.
            camera.setFocalLength(Fixed.hypot(GameCanvas.screenWidth, GameCanvas.screenHeight) / 2);

            //设置相机视图的距离 

            cameraDist = 750;
			// The camera starts facing the player's heading. The eye is placed cameraDist away on
			// the ground plane and raised by cameraDist × 750 / 1000, i.e. 562 for 750; the
			// product is shifted right 16 bits, treating the sine and cosine as 16.16 fixed point.
			camera.setYaw(cars[RaceGame.playerCar].heading);
            eyePos.set(cars[RaceGame.playerCar].origin.x - (cameraDist * Fixed.sin(camera.yaw + 180) >> 16), cars[RaceGame.playerCar].origin.y + cameraDist * 750 / 1000, cars[RaceGame.playerCar].origin.z - (cameraDist * Fixed.cos(camera.yaw + 180) >> 16));
            camera.moveTo(eyePos);

            // Resets everything a previous race left behind, so the same scene object can be
            // loaded again. Phase 1 starts the pre-race sequence in update.
            raceStarted = false;
            frame = 0;
            // In gameMode 2 the clock starts from the track's lap time, e.g. track 0 gives 2000
            // ticks, which renderHud shows as 2000 × 50 through splitTime.
            raceClock = RaceGame.gameMode == 2 ? LAP_TIMES[RaceGame.selectedTrackId] : 0;
            // A negative cameraVel makes the post-finish zoom in updateCamera start by moving the
            // camera closer.
            cameraVel = -10;
            finished = false;
            overtaking = false;
            overtakeTarget = RaceGame.isTutorial ? 0 : 0;
            flag = false;
            bonus = 0;
            dialogIndex = 0;
            penalty = 0;
            RaceGame.phase = 1;
            GameCanvas.stateTime++;
            STA.canvas.repaint();
            // The stream is closed only when every step succeeded; on an exception the catch
            // leaves it open.
            trackStream.close();
            trackStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Index into DialogBox.raceDialogue of the next tutorial line. It advances on acknowledgements
	 * and jumps to set values (11, 20) at some steps.
	 */
	private byte dialogIndex = 0;

	/**
	 * Tick counter for the tutorial's timed steps. Step 3's delay resets it to 0 after 30; step 11
	 * leaves it as it is.
	 */
	public int waitTicks = 0;
	/**
	 * Indexed by selectedTrackId and used only for the failure message's text: track 0 asks for
	 * the top 5, track 15 for the top 2.
	 */
	public static final int[] REQUIRED_PLACES = {5,5,5,4, 4, 4, 4, 4, 3,3,3, 3,3,
		2 ,2, 2};
	public static final int[] PAUSE_MS = {160, 189, 120, 140, 140, 160, 80, 100, 100, 120};
    /**
     * Tutorial script. RaceGame.tutorialStep is the step, and each step waits for a frame count or for
     * the player's car to reach a segment. Transition 0 locks input and shows the current dialogue
     * line. Transition 1 locks input without a new line. Transition 3 waits out a delay. While
     * locked, update runs handleTutorialInput instead of this method.
     */
    public void updateTutorial() {
        // -1 means the step's condition is not met this tick, so the second switch does nothing.
        int transition = -1;
        switch (RaceGame.tutorialStep) {
            case 0:
                if (frame == 5) {
                    transition = 0;
                }
                break;
            case 1:
                if (frame == 48) {
                    transition = 0;
                }
                break;
            case 2:
                // Most steps wait for the player's car to sit on one exact segment index, so a car
                // that jumps past it in one tick will not trigger the step.
                if (cars[RaceGame.raceIndex].segIndex == 10) {
                    transition = 0;
                }
                break;
            case 3:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex >= 11) {
                    // Step 3 uses >= 11 and the timed transition 3, so the dialogue from step 2
                    // stays up for the 30-tick wait.
                    transition = 3;
                }
                break;
            case 4:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 17) {
                    transition = 1;
                }
                break;
            case 5:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 30) {
                    transition = 0;
                }
                break;
            case 6:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 32) {
                    transition = 1;
                }
                break;
            case 7:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 32) {
                    transition = 1;
                }
                break;
            case 8:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 44) {
                    // If the player reaches segment 44 too slowly, the speed is raised to 80% of
                    // maxSpeed, e.g. 1000 gives 800, and the dialogue is shown on a later tick
                    // still on segment 44 once speed is at least that value.
                    if (cars[RaceGame.raceIndex].speed < (cars[RaceGame.raceIndex].maxSpeed * 80) / 100) {
                        cars[RaceGame.raceIndex].speed = (cars[RaceGame.raceIndex].maxSpeed * 80) / 100;
                    } else {
                        transition = 0;
                    }
                }
                break;
            case 9:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 58) {
                    transition = 0;
                }
                break;
            case 10:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 58) {
                    transition = 1;
                }
                break;
            case 11:
                // The player's car receives input 32 on each of the 19 ticks where waitTicks runs
                // 1 to 19. At 20 the step advances without a dialogue, unless the car's state
                // reaches 8 first, which shows the current line.
                waitTicks++;
                if (waitTicks < 20) {
                    cars[RaceGame.raceIndex].applyInput(32);
                } else {
                    RaceGame.tutorialStep++;
                    dialogIndex++;
                }
                if (cars[RaceGame.raceIndex].state == 8) {
                    transition = 0;
                }
                break;
            case 12:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 69) {
                    transition = 0;
                    // This line is chosen directly rather than by counting, so it does not depend
                    // on how many lines earlier steps consumed.
                    dialogIndex = 11;
                }
                break;
            case 13:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 70) {
                    transition = 0;
                }
                break;
            case 14:
                if (RaceGame.raceScene.cars[RaceGame.raceIndex].segIndex == 70) {
                    transition = 1;
                }
                break;
            case 15:
                if (cars[RaceGame.raceIndex].segIndex == 2) {
                    // Once the player is a lap ahead of car 0 at segment 2, car 0's lap is raised
                    // to match. Car 0 is marked as the overtaking car and the player's nitro is
                    // refilled.
                    if (cars[RaceGame.raceIndex].lap > cars[0].lap) {
                        cars[0].lap++;
                        overtaking = true;
                        overtakeTarget = 0;
                        transition = 0;
                        cars[RaceGame.raceIndex].nitro = cars[RaceGame.raceIndex].nitroMax;
                    }
                }
                break;
            case 16:
                // Car 0 passing the player clears the overtaking mark. The next step depends on
                // whether at least half the nitro remains.
                if (cars[RaceGame.raceIndex].rank > cars[0].rank) {
                    overtaking = false;
                }
                if (cars[0].segIndex > cars[RaceGame.raceIndex].segIndex) {
                    overtaking = false;
                    if (cars[RaceGame.raceIndex].nitro >= cars[RaceGame.raceIndex].nitroMax / 2) { 
                        transition = 0;
                    } else {
                        RaceGame.tutorialStep += 1;
                        dialogIndex = 20;
                    }
                }
                break;
            case 17:
                if (cars[RaceGame.raceIndex].nitro >= cars[RaceGame.raceIndex].nitroMax / 2) {
                    transition = 1;
                } else {
                    RaceGame.tutorialStep += 1;
                }
                break;
            case 18:
            	// Shows the next line when the player is on segment 13 or 30, or once the player's
            	// car has finished.
            	if(cars[RaceGame.raceIndex].segIndex == 13 || cars[RaceGame.raceIndex].segIndex == 30||cars[RaceGame.raceIndex].finished)
            	transition = 0;
                break;
            case 19:
            	// Runs on every tick step 19 is reached: it locks input, opens a yes/no panel and
            	// sets subState to 1.
            	RaceGame.isLocked = true;
            	DialogBox.showPanel("是否再学习一次赛车的操作？", GameCanvas.screenWidth - 40, (byte) 2);
            	RaceGame.subState = 1;
            	break;
        }
        switch (transition) {
            case 0:
                RaceGame.isLocked = true;
                // The box is screen width minus 8 wide and tall enough for two text lines:
                // ((fontHeight + 4) × 2) + 8, e.g. 48 for a font height of 16.
                DialogBox.showBox(DialogBox.raceDialogue[dialogIndex], (GameCanvas.screenWidth - 8),((GameCanvas.fontHeight + 4)*2)+8, (byte) 0);
                break;
            case 1:
                RaceGame.isLocked = true;
                break;
            case 3:
                waitTicks++;
                if (waitTicks > 30) {
                    RaceGame.tutorialStep++;
                    // Reaching step 4 through the delay jumps to step 8, so steps 4 to 7 are never
                    // entered from step 3.
                    if (RaceGame.tutorialStep == 4) {
                        RaceGame.tutorialStep = 8;
                        dialogIndex++;
                    }
                    waitTicks = 0;
                }
                break;
        }
    }

    /**
     * Runs while the tutorial is locked. Each step waits for the dialogue to be acknowledged or
     * for a key mask, then advances tutorialStep and unlocks input.
     */
    private void handleTutorialInput() {
        // Each case matches the tutorialStep that locked input in updateTutorial. Dialogue steps
        // wait for DialogBox.handleInput to report an acknowledgement; control steps wait for a
        // key mask, close the box and act on the player's car.
        switch (RaceGame.tutorialStep) {
            case 0:
                if (DialogBox.handleInput()) {
					dialogIndex++;
					if(dialogIndex==5){
                    	RaceGame.tutorialStep++;
                    	frame++;
						RaceGame.isLocked = false;	
					}else
						 DialogBox.showBox(DialogBox.raceDialogue[dialogIndex], (GameCanvas.screenWidth - 8),((GameCanvas.fontHeight + 2)*2)+8, (byte) 0);
                   
                }
                break;
            case 1:
                DialogBox.frame++;
                // Step 1 waits for key mask 1028 held. It zeroes stateTime, closes the box and
                // gives the player's car 80 throttle ticks.
                if (GameCanvas.isKeyHeld(1028)) {
                    GameCanvas.stateTime = 0;
                    DialogBox.close(false);
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                    cars[RaceGame.playerCar].throttleTicks = 80;
                }
                break;
            case 2:
                if (DialogBox.handleInput()) {
                    dialogIndex++;
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                }
                break;
            case 3:
                if (GameCanvas.isKeyHeld(4112)||GameCanvas.isKeyTapped(4112)) { 
                    DialogBox.close(false);
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                }
                break;
            case 4:
                if (GameCanvas.isKeyHeld(8256)||GameCanvas.isKeyTapped(8256)) { 
                    DialogBox.close(false);
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                    // The nitro is fired by the scene here, so the tutorial boost happens on the
                    // same tick the key is accepted.
                    cars[RaceGame.playerCar].useNitro();
                }
                break;
            case 5:
                if (DialogBox.handleInput()) {
                    dialogIndex++;
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                }
                break;
            case 6:
                if (GameCanvas.isKeyHeld(4112)||GameCanvas.isKeyTapped(4112)) { 
                    DialogBox.close(false);
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                }
                break;
            case 7:
                if (GameCanvas.isKeyHeld(8256)||GameCanvas.isKeyTapped(8256)) { 
                    DialogBox.close(false);
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                    cars[RaceGame.playerCar].useNitro();
                }
                break;
            case 8:
                if (DialogBox.handleInput()) {
                    dialogIndex++;
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                }
                break;
            case 9:
                if (DialogBox.handleInput()) {
                    dialogIndex++;
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
					// Car 0 gets a full nitro with no cooldown, which sets up the overtake that
					// steps 15 and 16 watch for.
					cars[0].nitro= cars[0].nitroMax;
					cars[0].nitroCooldown = 0 ;
                }
                break;
            case 10:
                if (DialogBox.handleInput()) {
					dialogIndex++;
					// Like step 0, step 10 shows successive lines on each acknowledgement until
					// dialogIndex reaches 15, then unlocks.
					if(dialogIndex==15){
						RaceGame.tutorialStep++;
                   		RaceGame.isLocked = false; 
					}
					else{
						 DialogBox.showBox(DialogBox.raceDialogue[dialogIndex], (GameCanvas.screenWidth - 8),((GameCanvas.fontHeight + 2)*2)+8, (byte) 0);
                   
					}
                    
                }
                break;
            case 11:
                DialogBox.frame++;
                if (GameCanvas.isKeyHeld(1028)) {
                    GameCanvas.stateTime = 0;
                    DialogBox.close(false);
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                    // Clearing the cooldown lets the player use nitro straight after this lesson.
                    cars[RaceGame.playerCar].nitroCooldown = 0;
                }
                break;
            case 12:
                if (DialogBox.handleInput()) {
                    dialogIndex++;
                    RaceGame.tutorialStep++;
                    RaceGame.isLocked = false;
                }
                break;
            case 13:
                if (DialogBox.handleInput()){ 
					// subState 0 moves to canvas state 8. Otherwise it goes to state 9 with
					// selectedRow 13 and leaves tutorial mode; subState is set to 1 by step 19's
					// panel.
					if(RaceGame.subState == 0)
						GameCanvas.changeState(8);
					else {
						GameCanvas.changeState(9);
						RaceGame.selectedRow=13; 
						RaceGame.isTutorial = false;
					}
						
				}
                break;

        }

    }
	/**
	 * One game tick. Tutorial input or an open dialog can end it early. Otherwise it runs the
	 * phase logic, counts down mesh delays, updates each car, re-sorts ranks outside phase 5,
	 * moves the camera, scores the race once the player finishes, and lastly rebuilds the camera's
	 * draw list.
	 */
	public void update() {
		// While the tutorial is locked nothing moves: cars, camera and clocks all wait until
		// handleTutorialInput unlocks.
		if(RaceGame.isTutorial){
			if(RaceGame.isLocked){
				handleTutorialInput();
				return;
			}
			updateTutorial();
		}
		// An open dialog blocks the rest of the tick. Acknowledging it bumps coinHintStep, and the
		// gameMode 2 hint requires coinHintStep == 1, so it is shown only once.
		if (RaceGame.hasDialog) {
			if (DialogBox.handleInput()) {
				RaceGame.coinHintStep++;
			}
			return;
		} if (raceStarted) {
			// The timer freezes in phase 5. In mode 2 raceClock is clamped at -1, and the finish check
			// treats a negative value as time out.
			if(RaceGame.phase!=5){
			if (RaceGame.gameMode == 2) {
				raceClock--;
				if (raceClock < 0) {
					raceClock = -1;
				}
			} else {
				raceClock++;
			}
			} 
			// Only positive values count down; anything else is held at 0.
			if (countdown > 0) {
				countdown--; 
			}
			if (countdown <= 0) {
				countdown = 0;
			}
			if (RaceGame.phase == 5) {
                if (finished) {
                    if (RaceGame.hasDialog) {
                        DialogBox.handleInput();
						return;
                    } else {
                    	GameCanvas.stateTime++;
                        // The failure panel needs an exact stateTime of carCount × 4 + 28, e.g. 44
                        // with four cars. stateTime rises one per tick, so the panel opens on a
                        // single tick, and hasDialog then sends later ticks to
                        // DialogBox.handleInput.
                        if (RaceGame.coinBonus == (RaceGame.selectedTrackId + 1) && RaceGame.gameMode==0  &&  GameCanvas.stateTime == (carCount*4+28) && !RaceGame.medalEarned) {
							if (RaceGame.coinBonus == 16) {
                                DialogBox.showPanel("比赛失败\n未能取得前二名", (GameCanvas.screenWidth - 8), (byte) 5);
                                RaceGame.hasDialog = true;
                            } else if (REQUIRED_PLACES[RaceGame.selectedTrackId] == 1) {
                                DialogBox.showPanel("比赛失败\n取得第1名才可解锁下一关，请继续努力", GameCanvas.screenWidth - 8, (byte) 5);
                                RaceGame.hasDialog = true;
                            } else {
                                DialogBox.showPanel("比赛失败\n取得前" + REQUIRED_PLACES[RaceGame.selectedTrackId] + "名才可解锁下一关，请继续努力", GameCanvas.screenWidth - 8, (byte) 5);
                                RaceGame.hasDialog = true;
                            }

						}
                        return;
                    }
                }
				frame++;
 				
                // Key mask 16416 sets frame to 100; the next tick's increment takes it past 100
                // and shows the ranking.
                if (GameCanvas.isKeyHeld(16416)) {
					frame=100;
					return;
                } 
                // When finished is set the HUD switches to renderRanking, and the returns above
                // stop the cars from updating.
                if (frame >= 100) {
                    finished = true;
                    GameCanvas.stateTime = 0;
 					return;
                }
			}				
 		} else {
				// Key 1 held before the start skips the intro: the camera is placed behind the
				// player and phase 4 begins, keeping frame as it is.
				if (RaceGame.phase!=4&&GameCanvas.isKeyHeld(1)) { 
					cameraDist = 750;
					camera
							.setYaw(cars[RaceGame.playerCar].heading);
					eyePos
							.set(
									cars[RaceGame.playerCar].origin.x
											- (cameraDist
													* Fixed.sin(camera.yaw + 180) >> 16),
									cars[RaceGame.playerCar].origin.y
											+ cameraDist
													* 750 / 1000,
									cars[RaceGame.playerCar].origin.z
											- (cameraDist
													* Fixed.cos(camera.yaw + 180) >> 16));
					camera.moveTo(eyePos);
					RaceGame.phase = 4;
					return;
				}
				switch(RaceGame.phase){
				case 1: 
					RaceGame.phase = 2;
				break;
				case 2:
				// Phase 2 ends once cameraDist is within 20 of 750, which loadTrack already set.
				// The clock and frame are reset here so the countdown starts from zero.
				if (Math.abs(cameraDist - 750) < 20) {
					frame = 0;
					raceClock = RaceGame.gameMode == 2 ? LAP_TIMES[RaceGame.selectedTrackId] : 0;
					cameraDist =750;
					RaceGame.phase = 4;
				}
					break;
				case 4:
				// Counts the 3-2-1 countdown that renderHud draws. The gameMode 2 hint returns at
				// frame 5, holding frame there until the dialog is closed.
				frame++;
       
                if (RaceGame.coinHintStep==1&&RaceGame.gameMode == 2 && frame == 5) { 
                    RaceGame.coinHintStep++;
                    DialogBox.showPanel("在【金币模式】中，右上角的时间为单圈倒计时，如果没有在规定的时间内跑完赛道，将直接判定为失败", (GameCanvas.screenWidth - 8), (byte) 0);
                    RaceGame.hasDialog = true;
                    return;
                }
                // The race starts at frame 49 and frame goes back to 0 for its next use.
                if (frame >= 49) {
					raceStarted = true;
					frame = 0;

				}
			
				break;
				default:
				}
			}
		 
		 
		SpriteModel[] meshes;
		// Meshes with a negative showDelay count up by one each tick. Only those at 0 are
		// submitted in updateCameraView.
		for (int w =0;w<segmentCount;w++){
			// A segment's meshes array may be null; segments without models are skipped.
			if ((meshes = segments[w].meshes) != null) {
				for (int i = 0; i < meshes.length; i++) {
					if (meshes[i].showDelay < 0){
						meshes[i].showDelay++;
					}
				}
			}	
		} 
		// Cars update before ranking and camera, so both see this tick's positions. Ranks are not
		// re-sorted in phase 5, which freezes the live order once the race ends.
		for (int i = 0; i < carCount; i++) {
			cars[i].updateCar();
		}
		if (RaceGame.phase!=5)
		sortCars();
		updateCamera(cars[RaceGame.playerCar]);
		// Scoring runs only in phase 4. Once it sets phase 5 it cannot run again for this race.
		if (RaceGame.phase == 4) {
			// On time out in gameMode 2 every car is marked finished. timedOut is set, which skips
			// the reward block.
			if (raceClock < 0 && RaceGame.gameMode == 2) {
				for (int i = 0; i < cars.length; i++) {
					if (!cars[i].finished) {
						cars[i].finished = true;
					}
				}
				
				RaceGame.timedOut = true;
			}
			if (cars[RaceGame.playerCar].finished) {
				// Cars still running get an estimated time: raceClock + (2 × segments − (lap ×
				// segments + segment) + 1 + random) × 2 × (rank + 1). Two laps are assumed.
				// Example: 100 segments, lap 1, segment 40, rank 2, random 0 gives raceClock + 61 ×
				// 2 × 3 = raceClock + 366.
				if(RaceGame.isTutorial==false){
					// 未完赛的车辆按剩余赛段估算成绩
					for (int i = 0; i < carCount; i++) {
						if (!cars[i].finished) {
							cars[i].finishTime = raceClock + ((segments.length * 2 - ((segments.length * cars[i].lap) + cars[i].segIndex)) + 1 + GameCanvas.randomInt(2)) * 2 * (cars[i].rank + 1);
						}
					}
					// Each car's time is compared with every earlier car's, and on a match the
					// later car's time gets GameCanvas.randomInt(15) added, so rankCars sees fewer
					// ties.
					for (int i = 0; i < carCount; i++) {
						for (int k = 0; k < i; k++) {
							if (cars[i].finishTime == cars[k].finishTime) {
								cars[i].finishTime += GameCanvas.randomInt(15);
							}
						}
					}
					// rankCars must run first: rankCoins breaks coin ties with the rank it sets.
					rankCars();
					rankCoins();
					// order[place] ends up holding the index field of the car in that place, by
					// coinRank in gameMode 2 and by rank otherwise; renderRanking draws rows in
					// this order.
					for (int i = 0; i < carCount; i++) {
						for (int k = 0; k < carCount; k++) {
							if (RaceGame.gameMode == 2) {
								if (cars[k].coinRank == i) {
									order[i] = cars[k].index;
								}
							} else {
								if (cars[k].rank == i) {
									order[i] = cars[k].index;
								}
							}
						}
					}	
					// A timed-out coin race records nothing: no counters, bonuses, best times or
					// payout.
					if(!RaceGame.timedOut){
						RaceGame.racesFinished++;
							// racesFinished is capped at 5 and winCount below at 100.
							if(RaceGame.racesFinished>=5){
								RaceGame.racesFinished=5;
							}
						// Bit flags are indexed by car or track, e.g. selectedTrackId 3 sets bit 3 (value 8).
						RaceGame.racedCarsMask |= (1 << RaceGame.playerCar);
						// First place means rank 0, or coinRank 0 in gameMode 2. A win records the
						// track's bit for modes 1 and 2 and always records the car's bit in
						// wonCarsMask.
						if ((RaceGame.raceScene.cars[RaceGame.playerCar].rank == 0 && RaceGame.gameMode != 2) || (RaceGame.raceScene.cars[RaceGame.playerCar].coinRank == 0 && RaceGame.gameMode == 2)) {
							RaceGame.winCount++;
							if(RaceGame.winCount>=100){
								RaceGame.winCount=100;
							}
							if(RaceGame.gameMode==1){
								RaceGame.modeOneWins |= (1 << RaceGame.selectedTrackId);
								}
							if(RaceGame.gameMode==2){
								RaceGame.modeTwoWins |= (1 << RaceGame.selectedTrackId);
								}
							RaceGame.wonCarsMask |= (1 << (RaceGame.playerCar));
						
						}
						// Coins are assigned, not added, because this part is multiplied by 10 in
						// the payout below.
						RaceGame.scoreParts[0] = cars[RaceGame.playerCar].coins;
						// The payout is coins × 10 plus a place bonus (1000 / 500 / 200), a band
						// bonus (500 / 1000 / 2000) and 1000 × medalCount. Only scoreParts[0] is
						// assigned; the others accumulate. Example from zeroed parts: 25 coins,
						// first, band 2, medalCount 1 gives 250 + 1000 + 1000 + 1000 = 3250.
						switch (cars[RaceGame.playerCar].rank) {
							case 0:
								RaceGame.scoreParts[1] += 1000;
								break;
							case 1:
								RaceGame.scoreParts[1] += 500;
								break;
							case 2:
								RaceGame.scoreParts[1] += 200;
								break;
							default:
								RaceGame.scoreParts[1] += 0;
								break;
						}
						if (RaceGame.gameMode == 0) {
							// In gameMode 0 the allowed place tightens with the track number and
							// depends on unlockedTracks. Example: track 2 in fourth place (rank 3)
							// passes the first clause, while track 14 needs rank 0 unless an
							// unlockedTracks clause also matches.
							if (((RaceGame.selectedTrackId <= 3) && (cars[RaceGame.playerCar].rank <= 3)) || ((RaceGame.selectedTrackId > 3) && (RaceGame.unlockedTracks <= 7) && (cars[RaceGame.playerCar].rank <= 2)) || ((RaceGame.selectedTrackId > 7) && (RaceGame.unlockedTracks <= 12) && (cars[RaceGame.playerCar].rank <= 1)) || ((RaceGame.selectedTrackId > 12) && (cars[RaceGame.playerCar].rank == 0))) {
								RaceGame.isMaxNitrogen = true;
							} else {
								RaceGame.isMaxNitrogen = false;
							}
						} else if (RaceGame.gameMode == 2) {
							if (cars[RaceGame.playerCar].coinRank == 0) {
								RaceGame.isMaxNitrogen = true;
							} else {
								RaceGame.isMaxNitrogen = false;
							}
						} else {
							if (cars[RaceGame.playerCar].rank == 0) {
								RaceGame.isMaxNitrogen = true;
							} else {
								RaceGame.isMaxNitrogen = false;
							}
						}
						
						// medalEarned is stored here and read again in phase 5, where a set value
						// keeps the failure panel closed.
						RaceGame.medalEarned = RaceGame.checkMedals();
						// 最佳时间判断
						updateBest();
						if (RaceGame.gameMode == 2) {
							if (cars[RaceGame.playerCar].coinRank == 0) {
								// Only a winner gets a band from rankBand; any other place gets
								// band 0, which also adds no band bonus.
								RaceGame.earnedBand = rankBand();
							} else {
								RaceGame.earnedBand = 0;
							}

						} else {
							if (cars[RaceGame.playerCar].rank == 0) {
								RaceGame.earnedBand = rankBand();
							} else {
								RaceGame.earnedBand = 0;
							}

						}

						// finishPlace is 1-based, so rank 0 becomes 1.
						RaceGame.finishPlace = RaceGame.gameMode == 2 ? (cars[RaceGame.playerCar].coinRank + 1) : (cars[RaceGame.playerCar].rank + 1);
						// bestBands keeps the best band per track. gameMode 2 writes row 2. Other
						// modes except 3 write rows 1 and 0 together.
						if (RaceGame.gameMode == 2) {
							if (RaceGame.bestBands[2][RaceGame.selectedTrackId] < RaceGame.earnedBand) {
								RaceGame.bestBands[2][RaceGame.selectedTrackId] = RaceGame.earnedBand;
							}
						} else if (RaceGame.gameMode != 3) {
							if (RaceGame.bestBands[1][RaceGame.selectedTrackId] < RaceGame.earnedBand) {
								RaceGame.bestBands[1][RaceGame.selectedTrackId] = RaceGame.earnedBand;
								RaceGame.bestBands[0][RaceGame.selectedTrackId] = RaceGame.earnedBand;
							}
						}
						if (RaceGame.earnedBand != 0) {
							switch (RaceGame.earnedBand) {
								case 1:
									RaceGame.scoreParts[2] += 500;
									break;
								case 2:
									RaceGame.scoreParts[2] += 1000;
									break;
								case 3:
									RaceGame.scoreParts[2] += 2000;
									break;
							}
						}
						RaceGame.newRoleIndex = RaceGame.computeRank();
						RaceGame.scoreParts[3] += (1000 * RaceGame.medalCount);
						// Adds the four score parts to the player's coins. Parts 1 to 3 are never
						// cleared here, so the total also includes whatever they held before this
						// race.
						RaceGame.coins += ((RaceGame.scoreParts[0] * 10) + RaceGame.scoreParts[1] + RaceGame.scoreParts[2] + RaceGame.scoreParts[3]);
					}
				}
				// frame starts at -1 so the first phase 5 tick brings it to 0, and the banner
				// slide in renderHud begins at frame 1.
				frame = -1;
				RaceGame.phase = 5;	
				// Without activation a counter capped at 4 rises and settings are saved on every
				// finished race.
				if(!RaceGame.isActivated){
					RaceGame.smsSentTotal++;
					if(RaceGame.smsSentTotal>4){
						RaceGame.smsSentTotal=4;
					}	
		 			RaceGame.saveSettings();
					System.out.println("RaceGame.iRefuseFeeCount==========="+RaceGame.smsSentTotal);
				}
			}
		}
		updateCameraView();
	}



	/**
	 * Ranks cars by finishTime, ascending. A copy of the times is selection-sorted, and each car
	 * takes the first index holding its time, so equal times first share a rank.
	 */
	public void rankCars() {
		// Needs every car's finishTime set first; update fills in estimates for unfinished cars
		// before calling this.
		int sortedTimes[] = new int[cars.length];
		for (int k = 0; k < cars.length; k++) {
			sortedTimes[k] = cars[k].finishTime;
		}

		for (int k = 0; k < cars.length; k++) {
			int val = sortedTimes[k];
			int min = k;
			for (int i = k + 1; i < cars.length; i++) {
				if (sortedTimes[i] < val) {
					val = sortedTimes[i];
					min = i;
				}
			}
			sortedTimes[min] = sortedTimes[k];
			sortedTimes[k] = val;
		}
		for (int k = 0; k < cars.length; k++) {
			for (int i = 0; i < cars.length; i++) {
				if (cars[k].finishTime == sortedTimes[i]) {
					cars[k].rank = i;
					break;
				}
			}
		}
		// 名次相同时将其中一辆后移一位，并重新检查
		for (int k = 0; k < cars.length; k++) {
			// Example: times 100, 100, 200 give ranks 0, 0, 2; the pass then moves car 1 to rank
			// 1, and the rescan finds no more ties, leaving 0, 1, 2.
			for (int i = 0; i < cars.length;) {
				if (k == i) {
					i++;
					continue;
				}
				if (cars[k].rank == cars[i].rank) {
					if (cars[k].rank > cars[i].rank) {
						cars[k].rank++;
					} else {
						cars[i].rank++;
					}
					i = 0;
				} else {
					 	i++;
				}
			}
		}
		for (int k = 0; k < cars.length; k++) {}
	}

	/** Ranks cars by coins, most first; cars with equal coins keep their race order. */
	public void rankCoins() {
		// coinRank counts the cars that beat this one. Example: coins 30, 30, 10 with ranks 1, 0,
		// 2 give coinRanks 1, 0, 2, since car 1 has equal coins and a better rank than car 0.
		for (int k = 0; k < cars.length; k++) {
			cars[k].coinRank = 0;
			for (int i = 0; i < cars.length; i++) {
				if (cars[i].coins > cars[k].coins || (cars[i].coins == cars[k].coins && cars[i].rank < cars[k].rank)) {
					cars[k].coinRank++;
				}
			}
		}
	}


	/**
	 * Live ranking for cars still racing. Progress is lap × segmentCount + segment, and ties go to
	 * the car closer to the next segment's line. Finished cars keep the ranks they already have
	 * and take the places before the running cars.
	 */
	public void sortCars() {
		int runningCount = 0;
		for (int car = 0; car < cars.length; car++) {
			if (cars[car].finished) {
				continue;
			}
			int segment = cars[car].segIndex;
			// Segment 0 counts as segmentCount, so a car that has just reached segment 0 sorts
			// ahead of one on the last segment of the same lap. Example with 100 segments on lap
			// 1: segment 0 gives 200 and segment 99 gives 199.
			if (segment == 0) {
				segment = segmentCount;
			}
			sortKeys[runningCount] = cars[car].lap * segmentCount + segment;
			// Distance from the car to the line of the segment after its current one, using the
			// adjusted index, so segment 0 is measured against segment 1.
			sortDists[runningCount] = Fixed.distanceToSegment(cars[car].origin, segments[(segment + 1) % segmentCount].start, segments[(segment + 1) % segmentCount].end);
			sortIndex[runningCount] = car;
			runningCount++;
		}

		// entryAt tracks which original entry now sits at each sorted position, because sortIndex is
		// not swapped.
		int entryAt[] = new int[runningCount];
		for (int i = 0; i < entryAt.length; i++) {
			entryAt[i] = i;
		}
		for (int c = 0; c < runningCount - 1; c++) {
			for (int d = c + 1; d < runningCount; d++) {

				// Exchange sort into descending progress, with ascending distance on ties; entryAt
				// moves with the keys so each position remembers which entry it came from.
				if (sortKeys[d] > sortKeys[c] || (sortKeys[d] == sortKeys[c] && sortDists[d] < sortDists[c])) {
					int iKey = sortKeys[d];
					sortKeys[d] = sortKeys[c];
					sortKeys[c] = iKey;

					long lDist = sortDists[d];
					sortDists[d] = sortDists[c];
					sortDists[c] = lDist;

					int iVal = entryAt[d];
					entryAt[d] = entryAt[c];
					entryAt[c] = iVal;
				}
			}
		}
		// sortKeys is overwritten so that sortKeys[e] holds the sorted position of entry e, which
		// the next loop pairs with sortIndex[e].
		for (int i = 0; i < runningCount; i++) {
			sortKeys[entryAt[i]] = i;
		}
		for (int i = 0; i < runningCount; i++) {
			// Running cars are placed after the finished ones. Example: four cars, one finished,
			// give the running cars ranks 1 to 3.
			cars[sortIndex[i]].rank = cars.length - runningCount + sortKeys[i];
		}
	}


	/**
	 * Places the camera behind the given car. Before the start it does nothing in phases 1 and 2
	 * and follows in other phases. After the car finishes it zooms along the last yaw; otherwise
	 * it eases toward a point behind the car and re-aims.
	 */
	public void updateCamera(Car car) {
		if (raceStarted) {
			if (car.finished) {
				// cameraDist moves by 10 per tick and reverses past the limits. From 750 with
				// velocity -10 it shrinks to under 700, then grows to over 2400, and repeats.
				cameraDist += cameraVel;
				if (cameraDist > 2400) {
					cameraVel = -10;
				} else if (cameraDist < 700) {
					cameraVel = 10;
				}
				eyePos
						.set(
								car.origin.x
										- (cameraDist
												* Fixed.sin(camera.yaw + 180) >> 16),
								car.origin.y
										+ cameraDist
												* 750 / 1000,
								car.origin.z
										- (cameraDist
												* Fixed.cos(camera.yaw + 180) >> 16));
			} else {
				// Marks as overtaking a rival that is within 10000, faster, behind in rank, on the
				// same lap and fewer than 4 segments back. The mark clears past 15000 or once the
				// rival is ahead. Skipped in the tutorial and when raceClock is under 100.
				if (!RaceGame.isTutorial && (raceClock>=100)) {
					if (!overtaking) {
						for (int i = 0; (i < carCount); i++) {
							if (i == RaceGame.playerCar) {
								continue;
							}
							if (cars[i].origin.distanceTo(car.origin) < 10000L && (cars[i].speed > car.speed) && (cars[i].rank > car.rank) && (car.segIndex - cars[i].segIndex) < 4 && car.lap == cars[i].lap) {
								overtaking = true;
								overtakeTarget = i;
								break;
							}
							overtaking = false;
						}
					} else {
						if (cars[overtakeTarget].origin.distanceTo(car.origin) >= 15000L || cars[overtakeTarget].rank < car.rank) {
							overtaking = false;
						}
					}
				}
				// The follow works on the ground plane: current eye, car and goal point are all
				// taken with y set to 0.
				cameraPos.set(camera.position.x, 0L, camera.position.z);
				cameraTarget.set(car.origin.x, 0L, car.origin.z);
				cameraGoal.set(car.origin.x - (cameraDist * Fixed.sin(car.heading + 180) >> 16), 0L, car.origin.z - (cameraDist * Fixed.cos(car.heading + 180) >> 16));
				long dist = cameraGoal.subtract(cameraPos).length();
				long curDist = 0L;
				if (dist <= 50L) {
					eyePos.copyFrom(cameraGoal);
					curDist = cameraDist;
				} else {
					// When the goal is more than 50 away the eye moves a tenth of the way per
					// tick: new = 9/10 × current + 1/10 × goal. Within 50 it snaps to the goal and
					// uses cameraDist.
					eyePos.copyFrom(cameraPos.scale(9, 10).add(cameraGoal.scale(1, 10)));
					curDist = cameraTarget.subtract(cameraGoal).length();
				}
				// Aiming from the eased eye to the car sets the yaw. The eye is then rebuilt at
				// curDist behind the car along that yaw and raised by 75% of curDist, e.g. 562 for
				// 750.
				camera.lookAlong(cameraTarget.subtract(eyePos));
				// With heightMode 0 or above the eye height is measured from 0; a negative
				// heightMode measures it from the car's own height.
				eyePos.set(car.origin.x - (curDist * Fixed.sin(camera.yaw + 180) >> 16), (car.heightMode >= 0 ? 0L : car.origin.y) + curDist * 750L / 1000L, car.origin.z - (curDist * Fixed.cos(camera.yaw + 180) >> 16));
			}
			camera.moveTo(eyePos);
		} else {
			// Phases 1 and 2 leave the camera where loadTrack placed it; later pre-start phases
			// run the same easing follow as the race, always measuring height from the car.
			switch (RaceGame.phase) {
				case 1:
				case 2:
					break;
				default:
					cameraPos.set(camera.position.x, 0L, camera.position.z);
					cameraTarget.set(car.origin.x, 0L, car.origin.z);
					cameraGoal.set(car.origin.x - (cameraDist * Fixed.sin(car.heading + 180) >> 16), 0L, car.origin.z - (cameraDist * Fixed.cos(car.heading + 180) >> 16));
					long dist = cameraGoal.subtract(cameraPos).length();
					long curDist = 0L;
					if (dist <= 50L) {
						eyePos.copyFrom(cameraGoal);
						curDist = cameraDist;
					} else {
						eyePos.copyFrom(cameraPos.scale(9, 10).add(cameraGoal.scale(1, 10)));
						curDist = cameraTarget.subtract(cameraGoal).length();
					}

					camera.lookAlong(cameraTarget.subtract(eyePos));
					eyePos.set(car.origin.x - (curDist * Fixed.sin(camera.yaw + 180) >> 16), car.origin.y + curDist * 750L / 1000L, car.origin.z - (curDist * Fixed.cos(camera.yaw + 180) >> 16));
					break;
			}
			camera.moveTo(eyePos);
		}
	}

	/**
	 * Fills the screen with the theme's background, draws the 3D scene through the camera, then
	 * the HUD, and lastly any open dialog on top. Theme 3 is plain black and an unknown theme
	 * draws no background.
	 */
	public void render(Graphics graphics) {
		graphics.setClip(0,0, GameCanvas.screenWidth, GameCanvas.screenHeight);
 		switch (RaceGame.selectedTheme) {
			case 0: 
				graphics.setColor(0x94F4FF);
				// Theme 0 paints three bands. Example with stripeHeight 90: light blue from y 90
				// down, a paler band from 120 to 180, and white from 150 to 180.
				graphics.fillRect(0, stripeHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - stripeHeight);
				graphics.setColor(0xCFFFFF);
				graphics.fillRect(0, stripeHeight + stripeHeight / 3, GameCanvas.screenWidth, stripeHeight * 2 / 3);
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, stripeHeight + stripeHeight * 2 / 3, GameCanvas.screenWidth, stripeHeight / 3);
				break;
			case 1: 
 				graphics.setColor(0x5BB743);
				// Themes 1 and 2 first fill the whole screen before adding their lighter bands, so
				// nothing from the previous frame shows above stripeHeight.
				graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				graphics.fillRect(0, stripeHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - stripeHeight);
				graphics.setColor(0x6ACD4F);
				graphics.fillRect(0, stripeHeight + stripeHeight / 3, GameCanvas.screenWidth, stripeHeight * 2 / 3);
				graphics.setColor(0x90DC4B);
				graphics.fillRect(0, stripeHeight + stripeHeight * 2 / 3, GameCanvas.screenWidth, stripeHeight / 3);
				break;
			case 2: 
 				graphics.setColor(0x915F28);
				graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				graphics.setColor(0xBE884A);
				graphics.fillRect(0, stripeHeight + stripeHeight / 3, GameCanvas.screenWidth, stripeHeight * 2 / 3);
				graphics.setColor(0xEBB67A);
				graphics.fillRect(0, stripeHeight + stripeHeight * 2 / 3, GameCanvas.screenWidth, stripeHeight / 3);
				break;
			case 3:
				graphics.setColor(0);
				graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				break;
				default:
			}
			camera.render(graphics);
			renderHud(graphics);
			if(RaceGame.hasDialog){
				DialogBox.drawDialog(graphics, GameCanvas.halfHeight);
			} 
	}

	private void renderRanking(Graphics graphics) {
		Draw.fillScreen(graphics, 0x4EB0F2);
		// Rows are fontHeight + 6 apart and centred with 17 pixels held back, then moved down 4.
		// Example: height 320, font 16, four cars gives (320 − 88 − 17) / 2 + 4 = 111.
		int startY = ((GameCanvas.screenHeight - ((GameCanvas.fontHeight + 6) * carCount) - 17) / 2) + 4;
		for (int i = 0; i < carCount; i++) { 
			// Rows come from order, so they appear in final place order; the place number shown is
			// coinRank in gameMode 2 and rank otherwise.
			renderRow(graphics, 0, startY + ((GameCanvas.fontHeight + 6) * i), cars[order[i]].index, RaceGame.gameMode == 2 ? cars[order[i]].coinRank : cars[order[i]].rank, order[i] == RaceGame.playerCar, false);
		}
		RaceGame.drawSoftKeys( graphics, -1, 1);
	}

	/**
	 * Keeps the best coin count in gameMode 2 and the best time otherwise. The time is written at
	 * selectedTrackId's position in RaceGame.trackIds, or at 0 if it is absent.
	 */
	private void updateBest() {
		// gameMode 2 keeps the highest coin count in bestTimes row 2; other modes keep the lowest
		// finishTime, so a stored time must start above any real one to be replaced.
		if (RaceGame.gameMode == 2) {
			if (cars[RaceGame.playerCar].coins > RaceGame.bestTimes[2][RaceGame.selectedTrackId]) {
				RaceGame.bestTimes[2][RaceGame.selectedTrackId] = cars[RaceGame.playerCar].coins;
			}
		} else {
			int idx = 0;
			for (int index = 0; index < RaceGame.trackIds.length; index++) {
				if (RaceGame.trackIds[index] == RaceGame.selectedTrackId) {
					idx = index;
					break;
				}
			}
			if (cars[RaceGame.playerCar].finishTime < RaceGame.bestTimes[0][idx]) {
				RaceGame.bestTimes[0][idx] = cars[RaceGame.playerCar].finishTime;

			}
		}
	}

	/**
	 * Bands 0–3 from BAND_THRESHOLDS. Times are banded against columns 0, 2 and 4 (lower is better)
	 * and coins against columns 1, 3 and 5. Row 0 examples: time 2300 gives band 1 and 2000 gives
	 * band 3; 250 coins give band 1 and 300 give band 3.
	 */
	private byte rankBand() {
		if (RaceGame.gameMode == 2) {
			if (cars[RaceGame.raceIndex].coins < BAND_THRESHOLDS[RaceGame.selectedTrackId][1]) {
				return 0;
			} else {
				if (cars[RaceGame.raceIndex].coins >= BAND_THRESHOLDS[RaceGame.selectedTrackId][1] && cars[RaceGame.raceIndex].coins < BAND_THRESHOLDS[RaceGame.selectedTrackId][3]) {
					return 1;
				} else {
					if (cars[RaceGame.raceIndex].coins >= BAND_THRESHOLDS[RaceGame.selectedTrackId][3] && cars[RaceGame.raceIndex].coins < BAND_THRESHOLDS[RaceGame.selectedTrackId][5]) {
						return 2;
					} else if (cars[RaceGame.raceIndex].coins >= BAND_THRESHOLDS[RaceGame.selectedTrackId][(5)]) {
						return 3;
					}
				}
			}

		} else {
			if (cars[RaceGame.raceIndex].finishTime > BAND_THRESHOLDS[RaceGame.selectedTrackId][0]) {
				return 0;
			} else {
				if (cars[RaceGame.raceIndex].finishTime <= BAND_THRESHOLDS[RaceGame.selectedTrackId][0] && cars[RaceGame.raceIndex].finishTime > BAND_THRESHOLDS[RaceGame.selectedTrackId][2]) {
					return 1;
				} else {
					if (cars[RaceGame.raceIndex].finishTime <= BAND_THRESHOLDS[RaceGame.selectedTrackId][2] && cars[RaceGame.raceIndex].finishTime > BAND_THRESHOLDS[RaceGame.selectedTrackId][4]) {
						return 2;
					} else if (cars[RaceGame.raceIndex].finishTime <= BAND_THRESHOLDS[RaceGame.selectedTrackId][(4)]) {
						return 3;
					}
				}

			}
		}
		return 0;
	}
	/**
	 * The player's name blinks, two ticks in each colour. finishTime is multiplied by 50 before
	 * splitTime.
	 */
	private void renderRow(Graphics graphics, int x, int y, int carId, int place, boolean own, boolean highlight) {
		if (own) {
			graphics.setColor(0xFFF771);
		} else {
			graphics.setColor(0xBBDBF3);
		}
		// Each row is a bar fontHeight + 4 tall across the full width, yellow for the player and
		// blue for rivals.
		graphics.fillRect(0, y, GameCanvas.screenWidth, GameCanvas.fontHeight + 4);
		if (RaceGame.gameMode == 2) {
			DialogBox.drawShadowedText(graphics, (place + 1) + " . " + DialogBox.characterNames[carId], 2, (y + 2),20, (GameCanvas.tickCount % 4 / 2) == 0 && own ? 0xFCDC02 : 0xFF9A30, (GameCanvas.tickCount % 4 / 2) == 0 && own ? 0xA62400 : 0xA62400);
			// The coin icon is anchored at its right edge and vertical centre (RIGHT | VCENTER),
			// and the count is drawn to its left.
			graphics.drawImage(RaceGame.uiSprite.getImage(19), GameCanvas.screenWidth - 2, y + 2 + GameCanvas.fontHeight / 2, 10);
			DialogBox.drawShadowedText(graphics, 
					""+ cars[carId].coins, GameCanvas.screenWidth - 6 - 10, y + 2, 24,  0xFFFD00, own ? 0xA62400 : 0);
		} else {
			DialogBox.drawShadowedText(graphics, (place + 1) + " . " + DialogBox.characterNames[carId], 2, y + 2, 20, (GameCanvas.tickCount % 4 / 2) == 0 && own ? 0xFCDC02 : 0xFF9A30, (GameCanvas.tickCount % 4 / 2) == 0 && own ? 0xA62400 : 0xA62400);
			// The time column is the split digits in a "dd:dd:dd" pattern, right-aligned two
			// pixels from the screen edge.
			int time[] = RaceGame.splitTime( cars[carId].finishTime * 50);
			DialogBox.drawShadowedText(graphics,
					time[0]
							+ ""
							+ time[1]
							+ ":"
							+ time[2]
							+ time[3]
							+ ":"
							+ time[4]
							+ time[5],
					GameCanvas.screenWidth-2, y + 2, 24, 0xFFFD00, own ? 0xA62400 : 0);
		}
	}

	/**
	 * Draws the position or coin count, the corner art, the speed needle and number, the race
	 * clock, the countdown and finish banners, the lap banner and, once finished is set, the
	 * ranking table over everything.
	 */
	private void renderHud(Graphics graphics) {
 			graphics.setFont(GameCanvas.font);
			if (RaceGame.gameMode == 2) {
				graphics.drawImage(RaceGame.uiSprite.getImage(19), 6, 2 + GameCanvas.fontHeight / 2, 6);
				graphics.setColor(0xFFFB00);
				graphics.drawString("" + cars[RaceGame.playerCar].coins, 12 + 6, 2, 20);
			} else {
				graphics.setColor(0xFFFB00);
				graphics.drawString(cars[RaceGame.playerCar].rank + 1 + "/" + carCount, 6, 2, 20);			
	 		}
	 
			// The effect image 107 is drawn mirrored (Sprite.TRANS_MIRROR) with its bottom-right
			// corner at the screen's bottom-right, and UI image 85 is drawn at the bottom-left.
			RaceGame.effectSprite.getImage(107);
			graphics.drawRegion(RaceGame.effectSprite.currentImage, 0, 0, RaceGame.effectSprite.currentImage.getWidth(), RaceGame.effectSprite.currentImage.getHeight(), 2, GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
			RaceGame.uiSprite.getImage(85);
			graphics.drawImage(RaceGame.uiSprite.currentImage, 0, GameCanvas.screenHeight, 36);
			// When activated and the soft keys are visible, one of two images, chosen by
			// isUnlimitedNitrogen, is drawn 33 pixels above the bottom edge.
			if (RaceGame.isActivated&&Input.softKeysVisible) { 
				RaceGame.uiSprite.getImage(RaceGame.isUnlimitedNitrogen?-24:-23);
				graphics.drawImage(RaceGame.uiSprite.currentImage, 0, GameCanvas.screenHeight-33, 36);
			}
			// 速度指针的端点
			int needleX = 18 * Fixed.cos(Math.min(cars[RaceGame.raceIndex].speed, cars[RaceGame.raceIndex].maxSpeed) * 90 / cars[RaceGame.raceIndex].maxSpeed) >> 16;
			// Speed is capped at maxSpeed and mapped to an angle of 0 to 90, so at full speed the
			// argument is 90; the needle is 18 pixels long from the bottom-right corner.
			int needleY = 18 * Fixed.sin(Math.min(cars[RaceGame.raceIndex].speed, cars[RaceGame.raceIndex].maxSpeed) * 90 / cars[RaceGame.raceIndex].maxSpeed) >> 16;
			graphics.setColor(0xFFF600);
			graphics.setColor(0x005586);
			// The needle is drawn twice: a dark copy shifted 2 pixels out as a shadow, then the
			// yellow needle over it, each as two triangles.
			graphics.fillTriangle(GameCanvas.screenWidth - needleX - 2, GameCanvas.screenHeight - needleY - 2, GameCanvas.screenWidth, GameCanvas.screenHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - 4 - 2);
			graphics.fillTriangle(GameCanvas.screenWidth - needleX - 2, GameCanvas.screenHeight - needleY - 2, GameCanvas.screenWidth, GameCanvas.screenHeight, GameCanvas.screenWidth - 4 - 2, GameCanvas.screenHeight);
			graphics.setColor(0xFFF600);
			graphics.fillTriangle(GameCanvas.screenWidth - needleX, GameCanvas.screenHeight - needleY, GameCanvas.screenWidth, GameCanvas.screenHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - 4);
			graphics.fillTriangle(GameCanvas.screenWidth - needleX, GameCanvas.screenHeight - needleY, GameCanvas.screenWidth, GameCanvas.screenHeight, GameCanvas.screenWidth - 4, GameCanvas.screenHeight);
			// The shown speed is speed / 1080, e.g. 108000 shows 100.
			RaceGame.drawNumber(graphics, cars[RaceGame.raceIndex].speed / 1080, GameCanvas.screenWidth - 34 - 8 - 30, GameCanvas.screenHeight - 1);
			// The same tick-to-display conversion as the ranking rows: raceClock × 50 split into
			// six digits, with the clock icon placed just left of the text's measured width.
			int time[] = RaceGame.splitTime( (raceClock ) * 50);
			String timeStr = time[0] + "" + time[1] + ":" + time[2] + time[3] + ":" + time[4] + time[5];
			int timeWidth = DialogBox.measureWidth(timeStr);
			graphics.drawImage(RaceGame.uiSprite.getImage(11), GameCanvas.screenWidth - timeWidth - 4, 2, 24);
			graphics.setFont(GameCanvas.font);
			graphics.setColor(0xFFFB00);
			graphics.drawString(timeStr, GameCanvas.screenWidth - 2, 2, 24);

			// The countdown digits follow frame: "3" for 1 to 12, "2" for 14 to 25, "1" for 27 to
			// 38 and the start text for 40 to 49, with blank frames between them.
			if (RaceGame.phase == 4 && RaceGame.phase != 5) {
				if (frame >= 1 && frame < 13) {
					DialogBox.drawShadowedText(graphics, "3", GameCanvas.halfWidth, GameCanvas.halfHeight, 17, 0xF2FAFC, 0xDA2EA5);
				}
				if (frame >= 14 && frame < 26) {
					DialogBox.drawShadowedText(graphics, "2", GameCanvas.halfWidth, GameCanvas.halfHeight, 17, 0xF2FAFC, 0xDA2EA5);
				}
				if (frame >= 27 && frame < 39) {
					DialogBox.drawShadowedText(graphics, "1", GameCanvas.halfWidth, GameCanvas.halfHeight, 17, 0xF2FAFC, 0xDA2EA5);
				}
				if (frame >= 40 && frame <= 49) {
					DialogBox.drawShadowedText(graphics, "开始！", GameCanvas.halfWidth , GameCanvas.halfHeight, 17, 0xF2FAFC, 0xDA2EA5);

				}
			}
			// The end banner slides from x 0 to the centre over frames 1 to 13 in steps of
			// halfWidth / 12, e.g. 10 pixels for halfWidth 120, then stays centred with a blinking
			// prompt until the ranking shows.
			if (RaceGame.phase == 5) {
				if (frame >= 1 && frame <= 13) {
					DialogBox.drawShadowedText(graphics, "比赛结束", GameCanvas.halfWidth / 12 * (frame - 1), GameCanvas.halfHeight, 17, 0xF7EB00, 0x651131);

				}
				if (frame > 13 && !finished) {
					DialogBox.drawShadowedText(graphics, "比赛结束", GameCanvas.halfWidth, GameCanvas.halfHeight, 17, 0xF7EB00, 0x651131);
					if (GameCanvas.tickCount % 3 != 0) {
						DialogBox.drawShadowedText(graphics, "按5键继续", GameCanvas.halfWidth, GameCanvas.screenHeight - 17 - GameCanvas.fontHeight * 2, 17, 0xFFF573, 0x0E27AF);

					}
				}
			}
			// The lap banner slides in while countdown falls from 21 to 16, holds centred from 15
			// to 7, then moves on from 6 to 1. With halfWidth 120 the x positions are 0 at 21, 120
			// at 16, 144 at 6 and 24 at 1.
			if (countdown > 0) {
				if (countdown >= 1 && countdown <= 6) {
					DialogBox.drawShadowedText( graphics, (cars[RaceGame.playerCar].lap == 1 ? "第二圈" : "最后一圈"), GameCanvas.halfWidth - (GameCanvas.halfWidth - GameCanvas.halfWidth * countdown / 5), GameCanvas.halfHeight, 24, 0xF7EB00, 0x651131);
				}
				if (countdown >= 16 && countdown <= 21) {
					DialogBox.drawShadowedText(graphics, (cars[RaceGame.playerCar].lap == 1 ? "第二圈" : "最后一圈"), GameCanvas.halfWidth - (GameCanvas.halfWidth - GameCanvas.halfWidth * (21 - countdown) / 5), GameCanvas.halfHeight, 24, 0xF7EB00, 0x651131);
				}
				if (countdown > 6 && countdown < 16) {
					DialogBox.drawShadowedText(graphics, (cars[RaceGame.playerCar].lap == 1 ? "第二圈" : "最后一圈"), GameCanvas.halfWidth, GameCanvas.halfHeight, 17, 0xF7EB00, 0x651131);
				}
			}
 			// The ranking screen covers the whole HUD, so everything drawn above it is hidden once
 			// finished is set.
 			if (finished) {
				renderRanking(graphics);
				return;
			}
			if (raceStarted && !cars[RaceGame.playerCar].finished) {
				return;
			}
	}


	/**
	 * Rebuilds the camera's draw list each tick: every car, plus the models whose showDelay has
	 * reached 0 on segments near the player, between beginFrame and endFrame.
	 */
	private void updateCameraView() {
		camera.beginFrame();
		for (int i = 0; i < cars.length; i++) {
			camera.addRunner(cars[i]);
		}
		// 只提交玩家附近赛段上的模型
		for (int k = -5; k < 5; k++) {
			// The window covers ten segments, from six behind the player to three ahead. Example
			// with 100 segments and the player on 0: indices 94 to 99 and 0 to 3.
			SpriteModel[] meshes = segments[(cars[RaceGame.playerCar].segIndex + segmentCount - 1 + k) % segmentCount].meshes;
			if (meshes != null) {
				for (int i = 0; i < meshes.length; i++) {
					if (meshes[i].showDelay == 0) {
						camera.addModel(meshes[i]);
					}
				}
			}
		} 
		camera.endFrame();
	}
	public static final int[] NEARNESS_STEPS = {5, 10, 28, 46, 64, 82, 100}; 
	public static final int[] GEAR_TABLE = {10, 28, 46, 64, 82, 100};
	public static final int[] BRAKE_TABLE = {10, 32, 54, 76, 100}; 
	/**
	 * Set while a rival is close behind and faster, as judged in updateCamera or by tutorial step
	 * 15; overtakeTarget holds that rival's car index.
	 */
	public boolean overtaking = false;
	public int overtakeTarget = 0;
	public boolean flag = false;
	public int bonus = 0;
	public int penalty = 0;
	public String message = null;
	public int otherCarLaneShift = 0;
	public String inputBuffer = null;
	public int markCount = 0;


	/**
	 * Car indices by final place, filled when the player finishes and read by renderRanking.
	 */
	public int order[];

 	public int tmps = 0;

	public int reserve = 0;

	public int tispsIdx = 0;

	public int reserve2 = 0;

	public int reserve3 = 0;

	public int reserve4 = 0;

	/**
	 * One row per track, indexed by selectedTrackId. Even columns are time limits from slowest to
	 * fastest, and odd columns are coin counts from lowest to highest, as rankBand reads them.
	 */
	public static final int[][] BAND_THRESHOLDS= {
		{ 2560, 234, 2280, 264, 2000, 294, }, { 2720, 296, 2440, 326, 2040, 356, },
				{ 2840, 298, 2560, 328, 2100, 358, }, { 2760, 340, 2480, 370, 2040, 400, },
				{ 2920, 256, 2560, 286, 2040, 316, }, { 3520, 342, 3240, 372, 2800, 402, },
				{ 2900, 232, 2600, 262, 2120, 292, }, { 3480, 288, 3160, 318, 2680, 348, },
				{ 3040, 334, 2800, 364, 2480, 394, }, { 2440, 190, 2160, 220, 1720, 250, },
				{ 3000, 298, 2760, 328, 2320, 358, }, { 2960, 322, 2680, 352, 2400, 382, },
				{ 2920, 364, 2640, 394, 2320, 424, }, { 2720, 282, 2500, 312, 2300, 342, },
				{ 2960, 380, 2720, 410, 2520, 440, }, { 3040, 310, 2800, 340, 2480, 370, },
		};
		/**
		 * Starting value of raceClock in gameMode 2, one per track; the race fails by time out
		 * when the clock drops below 0.
		 */
		public static final int[] LAP_TIMES = {
			2000, 2200, 2320, 2680, 2360, 3200, 2360, 2920, 2680, 2120, 2560, 2520, 2520, 2360, 2880, 3040,
		};
		private int[] laneCache = null;
		private int[] lapCache = null;
		private byte gearState = 0;
		private int ticks = 0;
		/**
		 * Set once the end banner has run for 100 frames; from then on update only handles the
		 * result dialog and renderHud draws the ranking.
		 */
		public boolean finished = false;

	}
