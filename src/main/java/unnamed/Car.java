/*
 * Simulates and draws one racing car. The constructor derives handling stats from the car type.
 * updateCar runs once per tick: it gathers input (keys for the player's car, chooseAction for the
 * others) and feeds it through applyInput and applySpeed. It then settles contact with other cars
 * and moves the car against the segment walls, advancing segIndex and lap. syncModel rebuilds
 * parts[0] from origin and yaw after each move, and draw, through updateFrame, picks a sprite
 * frame from the camera angle and distance row. State is shared through RaceGame and
 * RaceGame.raceScene statics, and the LongPoint fields are scratch space reused by both updateCar
 * and chooseAction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Car extends SpriteModel {
	/**
	 * Car type. It indexes RaceGame.carSprites and OFFSETS and is copied to classIndex; types 2
	 * and 4 get their own handling in collisions, speed caps and drawing.
	 */
	public int	type;
	/**
	 * Slot of this car in raceScene.cars. It is compared with RaceGame.raceIndex to tell the
	 * player's car apart, and it picks the car's name label.
	 */
	public int	index;
	/**
	 * Controls how often chooseAction keeps a steer: levels 1 to 5 drop it when randomInt(100) is
	 * above 30, 50, 60, 80 and 90. Level 0, the default, never drops it.
	 */
	public byte	aiLevel			= 0;
	/**
	 * Speed units are such that speed / 1000 is the distance moved per update; for example, 324000
	 * moves 324 units.
	 */
	public int	maxSpeed;
	public int	accel;
	/**
	 * Decides who knocks out whom in car collisions, and sets brakeLimit.
	 */
	public int	grip;
	public int	nitroMax;
	/**
	 * brakeHard keeps brakeLimit + 25 percent of speed: grip 45 gives 61, so 86 percent is kept.
	 */
	public int	brakeLimit;
	/**
	 * Incremented each time the car enters segment 1. A completed lap with lap at 2 or more
	 * finishes the race.
	 */
	public byte	lap;
	/**
	 * Segment the car is on. It starts at 1 and is moved only by updateCar's wall and line scan.
	 */
	public int	segIndex;
	public int	speed;
	/**
	 * Stored nitro. addNitro clamps it to nitroMax, and a scored slide adds nitroMax / 8.
	 */
	public int	nitro;
	public int	turnRate;
	/**
	 * Working yaw for one update. updateCar copies it from yaw at the start and writes it back to
	 * yaw after moving.
	 */
	public int	heading;
	public int	classIndex;
	public int	lapCount;
	public boolean	finished;
	public boolean	hitFront;
	public boolean	hitBack;
	/**
	 * Scratch points in the track plane (x, -z), shared by updateCar and chooseAction.
	 * chooseAction runs inside updateCar before updateCar sets these, so it can overwrite them
	 * freely.
	 */
	public final LongPoint	probe			= new LongPoint();
	public final LongPoint	target			= new LongPoint();
	public final LongPoint	segA			= new LongPoint();
	public final LongPoint	segB			= new LongPoint();
	public final LongPoint	segC			= new LongPoint();
	public final LongPoint	segD			= new LongPoint();
	public final LongPoint	tmpA			= new LongPoint();
	public final LongPoint	tmpB			= new LongPoint();
	public final LongPoint	hitPoint			= new LongPoint();
	/**
	 * The other car's position relative to this one, reused for each collision check.
	 */
	public final Point3D		offset			= new Point3D();
	public boolean		firstPass		= true;
	public final LongPoint		prevPos			= new LongPoint();
	public final Point3D		relPos			= new Point3D();
	boolean	pending		= false;
	public byte			bonusSlotA			= -1;
	public byte			bonusSlotB			= -1;
	public short			slotId				= -1;
	public short			effectTimer;
	public short			stopTimer;
	public short			nearTimer;
	public boolean		knockedOut;
	/**
	 * -1 means idle. While it is 0 or more, applyInput reads no input, and above 20 the car is not
	 * drawn; leaving the track sets it to 21.
	 */
	public short			explodeTimer			= -1;
	public boolean		moving;
	public byte			blockIndex;
	/**
	 * Updates left of a knock-out. It counts down only while recovering is set.
	 */
	public int			recoverTimer;
	public boolean		recovering;
	public boolean		flashing;
	public int			targetIndex;
	/**
	 * Dropped as soon as segIndex moves off targetIndex.
	 */
	public SpriteModel	lockedTarget;
	public int			finishTime;
	public int			startTime;
	/** Place in the race (0 = first); coinRank is the place by coins. */
	public int			rank;
	public int			coins;
	public int			coinRank;
	public int			state;
	public int			throttleTicks;
	public int			nitroCooldown;
	/** The camera follows the car's height only while this is negative. */
	public int			heightMode;
	public short			boostTimer;
	public short			shakeTimer;
	public short			sparkTimer;
	public byte			tireIndex;
	public byte			skidIndex;
	public short			smokeTimer;
	public short			damageTimer;
	public short			rampTimer;
	private int	flashStep;
	private int					hintStep				= 0;
	public static String[]		playerNames;
	public short			startBoostTimer;
	public short			nitroTimer;
	public short			spinTimer;
	public short			stallTimer;
	public boolean		sliding				= false;
	/**
	 * -1 means idle. Releasing a slide successfully adds 80, and while it is positive applySpeed
	 * holds speed at no less than 130 percent of max.
	 */
	public int					slideTimer				= -1;
	public byte					slideDir				= 0;
																	// 0 不漂移，1-向左，2-向右
	public int					slideCount				= 0;
	public int					slideSteer				= 0;
	private int					prevFrame				= -1;
	private int					prevRow					= -1;
	private int					prevCol					= -1;
	private int					prevGear				= -1;
	private int					prevMark				= -1;
	/**
	 * Distance row set by updateFrame as 7 minus the nearness rank. draw shows only rows 2 to 6.
	 */
	public byte					row;
	public boolean[]			flipFlags;
	public byte[]				frameIds;
	/**
	 * View sector 0 to 11 folded onto 0 to 6, so sectors 5 and 7 give the same value.
	 */
	public int					foldedSector;
	/**
	 * Index into frameIds and flipFlags. setFrame and setFlag build one-entry arrays, so it must
	 * stay 0.
	 */
	public byte					frameCursor;
	public static int			nextId					= 0;
	/**
	 * Sprite frame per distance row (7 rows) and 30-degree view sector (12 columns). Each row
	 * mirrors around column 6, and FLIP_TABLE marks which columns are drawn flipped.
	 */
	public static final byte	FRAME_TABLE[][]			= {
															{ 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5 },
															{ 15, 14, 13, 12, 11, 10, 9, 10, 11, 12, 13, 14 },
															{ 22, 21, 20, 19, 18, 17, 16, 17, 18, 19, 20, 21 },
															{ 29, 28, 27, 26, 25, 24, 23, 24, 25, 26, 27, 28 },
															{ 36, 35, 34, 33, 32, 31, 30, 31, 32, 33, 34, 35 },
															{ 39, 39, 38, 38, 38, 37, 37, 37, 38, 38, 38, 39 },
															{ 42, 42, 41, 41, 41, 40, 40, 40, 41, 41, 41, 42 } };
	public static final boolean	FLIP_TABLE[][]			= {
															{ false, false, false, false, false, false, false, true, true, true, true, true },
															{ false, false, false, false, false, false, false, true, true, true, true, true },
															{ false, false, false, false, false, false, false, true, true, true, true, true },
															{ false, false, false, false, false, false, false, true, true, true, true, true },
															{ false, false, false, false, false, false, false, true, true, true, true, true },
															{ false, false, false, false, false, false, false, false, true, true, true, false },
															{ false, false, false, false, false, false, false, false, true, true, true, false } };
	public static final byte	BASE_FRAMES[]			= { 6, 7, 8, 4, 3, 2 };
	public static final boolean	LEFT_FLAGS[]			= { false, false, false, false, false, false };
	public static final boolean	RIGHT_FLAGS[]			= { false, true, true, true, true, true };
	public static final byte	BASE_ALT[]				= { 2, 3, 4, 8, 7, 6 };
	public static final boolean	ALT_FLAGS[]				= { false, false, false, false, false, false };
	public static final boolean	SLIP_FLAGS[]			= { true, true, true, true, true, false };
	/**
	 * Pixels taken off a frame's height in draw, per type and frame. Only types other than 4 and
	 * frames below 23 read it, and each row has 37 entries.
	 */
	public static final int[][]		OFFSETS					= {
			{ 7, 7, 14, 13, 13, 13, 13, 13, 13, 6, 6, 13, 11, 12, 12, 10, 5, 5, 11, 11, 11, 10, 10, 0, 0, 0, 9, 8, 8, 8, 0, 0, 0, 7, 7, 7, 7 },
			{ 8, 7, 8, 10, 9, 9, 10, 7, 9, 8, 6, 10, 9, 8, 8, 9, 7, 6, 8, 8, 7, 8, 9, 0, 0, 0, 7, 7, 7, 7, 0, 0, 0, 6, 6, 6, 6 },
			{ 8, 7, 5, 6, 11, 11, 14, 11, 11, 7, 7, 4, 5, 10, 10, 12, 6, 6, 4, 5, 9, 9, 12, 0, 0, 0, 9, 9, 9, 9, 0, 0, 0, 8, 8, 8, 8 },
			{ 9, 7, 5, 6, 9, 8, 10, 7, 8, 7, 6, 4, 6, 7, 8, 9, 5, 6, 5, 5, 7, 7, 8, 0, 0, 0, 7, 7, 7, 7, 0, 0, 0, 6, 6, 6, 6 }, };
	public int					boostA;
	public int					boostB;
	public int					boostC					= 0;
	public int					boostD					= 0;
	private void resetFlags() {
		rampTimer = 0;
		flashStep = -1;
		hintStep = 0;
	}
	/**
	 * Stat curves for levels 4 and 5 (see levelFor). Level 5 gives maxSpeed 324000 and nitroMax
	 * 140400; level 4 gives 302400 and 129600.
	 */
	private int maxSpeedFor(int level) {return (200 + 20 * level) * 1080;}
	/**
	 * A divisor rather than a rate: the constructor sets accel = maxSpeed / accelFor. Level 5
	 * gives 324000 / 60 = 5400, so 60 calls of applySpeed reach max from 0.
	 */
	private int accelFor(int level) {return (8000 - 4000 * level / 10) / 100;}
	private int gripFor(int level) {return 20 + 5 * level;}
	private int nitroMaxFor(int level) {return (80 + level * 10) * 1080;}
	/**
	 * Stored in turnRate: level 5 gives 5400 and level 4 gives 6480.
	 */
	private int brakeFor(int level) {return (10 - level) * 1080 / 1;}
	/**
	 * Only carType decides the level: 5 when it equals RaceGame.playerCar, otherwise 4. The first
	 * argument is not read.
	 */
	private int levelFor(int stat, int carType) {return carType == RaceGame.playerCar ? 5 : 4;
	}
	/**
	 * The player's car type (level 5) gets maxSpeed 324000, accel 5400, grip 45 and brakeLimit 61.
	 * Other types (level 4) get 302400, 4725, 40 and 60. RaceGame.playerCar must therefore be set
	 * before cars are built.
	 */
	public Car(int playerIndex, int carType) {
		super(22);
		nextId = 0;
		this.index = playerIndex;
		this.type = carType;
		this.maxSpeed = this.maxSpeedFor(this.levelFor(0, this.type));
		this.accel = this.maxSpeed / this.accelFor(this.levelFor(1, this.type));
		this.grip = this.gripFor(this.levelFor(3, this.type));
		this.nitroMax = this.nitroMaxFor(this.levelFor(4, this.type));
		this.turnRate = this.brakeFor(this.levelFor(2, this.type));
		this.brakeLimit = 50 + this.grip / 4;
		this.lap = 0;
		this.segIndex = 1;
		this.speed = 0;
		this.nitro = 0;
		this.hitFront = this.hitBack = false;
		this.bonusSlotA = this.bonusSlotB = -1;
		// clearTimers and resetSlide(true) set the boost timers and slideTimer to -1, the idle
		// value that the speed and draw code test against.
		clearTimers();
		resetFlags();
		resetSlide(true);
		effectTimer = -1;
		stopTimer = -1;
		startTime = 0;
		boostTimer = 0;
		recovering = false;
		flashing = false;
		shakeTimer = 0;
		damageTimer = 0;
		lapCount = 0;
		knockedOut = false;
		explodeTimer = -1;
		blockIndex = -1;
		recoverTimer = 0;
		classIndex = this.type;
		finished = false;
		moving = false;
		nearTimer = -1;
		slotId = -1;
		sparkTimer = -1;
		prevFrame = -1;
		prevRow = -1;
		smokeTimer = -1;
		prevGear = -1;
		prevMark = -1;
		prevCol = -1;
		tireIndex = -1;
		skidIndex = -1;
		// Building any car resets nextId and RaceGame.noHits, which are shared state.
		RaceGame.noHits = true;
		pending = false;
		firstPass = true;
	}
	/**
	 * Must run before updateCar, which calls syncModel on parts[0]. heading starts from the yaw
	 * the model already has.
	 */
	public void attachModel() {
		buildParts(ModelData.axisVertices, ModelData.axisFaces, ModelData.axisColors[2]);
		parts[0].owner = this;
		syncModel();
		heading = yaw;
	}
	/** Fires the nitro, as input bit 2 does. */
	public void useNitro() {applyInput(2);
	}
	/**
	 * Assumes base + offset is not negative, because % keeps the sign. For example, with 40
	 * segments, wrapIndex(39, 2) = 1.
	 */
	public final int wrapIndex(int base,
			int offset) {return (base + offset) % RaceGame.raceScene.segmentCount;}
	public final int nextIndex(int base) {return wrapIndex(base, 1);
	}
	/**
	 * Sets the four boost timers to -1, ending nitro, spin, stall and start boost. brake, slowDown
	 * and wall or car hits call it.
	 */
	public void clearTimers() {this.spinTimer = this.stallTimer = this.nitroTimer = this.startBoostTimer = -1;
	}
	/**
	 * True while spin, nitro or start boost is running. draw uses it so speed lines appear only at
	 * plain max speed.
	 */
	public boolean hasTimers() {return this.spinTimer != -1 || this.nitroTimer != -1 || this.startBoostTimer != -1;
	}
	/**
	 * Input bits: 1 accelerate, 2 starts nitroTimer and startBoostTimer, 4 brake, 8 steer right, 16
	 * steer left, 32 slide, 64 and 128 use bonus slots A and B.
	 */
	public void applyInput(int keys) {if (this.knockedOut) {this.slowDown();
		} else {if (this.explodeTimer >= 0) {return;}
			// A knocked-out car only coasts down through slowDown. Steering turns heading 2
			// degrees per update and charges nitro the same way accelerating does.
			if ((keys & 8) != 0) {this.steerRight();this.addNitro();}
			if ((keys & 16) != 0) {this.steerLeft();this.addNitro();}
			if ((keys & 2) != 0) {
				// Needs nitroTimer idle, at least half of nitroMax stored, and the car on the
				// ground (y == 0).
				if (this.nitroTimer == -1 && this.nitro >= this.nitroMax / 2
						&& this.origin.y == 0L) {
					// Counted only for the player's car, or for every car in mode 3, and capped at
					// 1000.
					if (RaceGame.raceIndex == this.index
							|| RaceGame.gameMode == 3) {
						++RaceGame.unlockedLevel;
						if (RaceGame.unlockedLevel >= 1000) {RaceGame.unlockedLevel = 1000;
						}
					}
					this.nitroTimer = 0;}
				if (RaceGame.gameMode == 2) {
					// In mode 2 raceClock counts down from the track's LAP_TIMES limit, and
					// startBoostTimer can start only in its first 10 ticks, and only while lap is 0.
					// In other modes it can start only in ticks 0 to 9.
					if (RaceGame.raceScene.raceClock >= RaceScene.LAP_TIMES[RaceGame.selectedTrackId] - 10
							&& RaceGame.raceScene.raceClock < RaceScene.LAP_TIMES[RaceGame.selectedTrackId]
							&& this.startBoostTimer == -1 && this.lap == 0) {
						this.startBoostTimer = 80;}
				} else {
					if (RaceGame.raceScene.raceClock >= 0 && RaceGame.raceScene.raceClock < 10 && this.startBoostTimer == -1) {
						this.startBoostTimer = 80;}}}
			// Braking cancels the slide and its timer before slowing the car.
			if ((keys & 4) != 0) {this.resetSlide(true);
				this.brake();}
			if ((keys & 64) != 0) {
				if (this.bonusSlotA > -1 && this.canHandle(this.bonusSlotA)) {
					this.bonusSlotA = -1;
					// Item counters change only when the player's car uses the slot.
					if (RaceGame.raceIndex == this.index) {
						RaceGame.itemUseCount++;RaceGame.itemTotal++;
					}
				}
			}
			if ((keys & 128) != 0) {
				if (this.bonusSlotB > -1 && this.canHandle(this.bonusSlotB)) {
					this.bonusSlotB = -1;
					if (RaceGame.raceIndex == this.index) {
						RaceGame.itemUseCount++;RaceGame.itemTotal++;
					}
				}
			}
			// Holding the slide key builds slideCount, and the first update without the key scores
			// the slide. For example, slideCount 8 gives slideSteer 20, so heading moves 80
			// degrees in slideDir's sign. Since 20 <= 30 and, at maxSpeed 324000, speed is at
			// least 97200, the slide succeeds. Six or fewer held updates, or too little speed,
			// just end it.
			if ((keys & 32) != 0) {this.startSlide();
			} else if (this.slideCount > 0) {
				this.slideSteer = 100 - 10 * this.slideCount;
				if (this.slideSteer <= 10) {this.slideSteer = 10;}
				if (this.slideDir == 1) {
					this.heading = Fixed.wrapAngle(this.heading + 100 - this.slideSteer);
				} else {
					if (this.slideDir == 2) {
						this.heading = Fixed.wrapAngle(this.heading - 100 + this.slideSteer);}
				}
				if (this.slideSteer > 30
						|| this.speed < this.maxSpeed * 80 / 100 - 162000) {
					this.resetSlide(true);
				} else {
					if (this.index == RaceGame.raceIndex) {
						RaceGame.slideSuccessCount++;
						if (RaceGame.slideSuccessCount >= 500) {RaceGame.slideSuccessCount = 500;
						}
						RaceGame.slideTotal++;
					}
					// Nitro may pass nitroMax here; addNitro clamps it on its next call.
					this.nitro += this.nitroMax / 8;
					this.resetSlide(false);
					// resetSlide(false) keeps slideTimer, so from -1 this gives 79, and chained
					// slides add up.
					this.slideTimer += 80;}
			} else {this.resetSlide(false);
			}
			// Accelerating or steering runs applySpeed once.
			if ((keys & 1) != 0 || (keys & 8) != 0 || (keys & 16) != 0) {
				this.applySpeed();
			}
			// Caps applied after input. Spin allows 160 percent of max (200 percent for type 4):
			// 518400 and 648000 at maxSpeed 324000. With no active timer the cap is max; nitro,
			// stall or start boost allow 140 percent.
			if (this.spinTimer >= 0) {
				if (this.speed >= this.maxSpeed * 160 / 100) {
					this.speed = this.maxSpeed * 160 / 100;
					if (this.type == 4) {this.speed = this.speed * 125 / 100;
					}
				}
			} else if (this.nitroTimer < 0 && this.stallTimer < 0 && this.startBoostTimer < 0) {
				if (this.speed >= this.maxSpeed) {this.speed = this.maxSpeed;
				}
			} else if (this.speed >= this.maxSpeed * 140 / 100) {this.speed = this.maxSpeed * 140 / 100;
			}
		}
	}
	public void steerRight() {this.heading = Fixed.wrapAngle(this.heading + 2);
	}
	public void steerLeft() {this.heading = Fixed.wrapAngle(this.heading - 2);
	}
	/**
	 * Turn between two directions: from segment index to the next, and from the next to the one
	 * after, wrapped. startSlide reads a value of 180 or more as slideDir 1.
	 */
	public int angleDelta(int index) {
		int angleA = Fixed.angleTo(RaceGame.raceScene.segments[nextIndex(index)].mid.x - RaceGame.raceScene.segments[index].mid.x,
		        RaceGame.raceScene.segments[nextIndex(index)].mid.z - RaceGame.raceScene.segments[index].mid.z);
		
		int angleB = Fixed.angleTo(RaceGame.raceScene.segments[nextIndex(nextIndex(index))].mid.x - RaceGame.raceScene.segments[nextIndex(index)].mid.x,
		        RaceGame.raceScene.segments[nextIndex(nextIndex(index))].mid.z - RaceGame.raceScene.segments[nextIndex(index)].mid.z);
		
		return Fixed.wrapAngle(angleB - angleA);
	}
	/**
	 * Passing false keeps slideTimer, so a scored slide's boost survives the reset.
	 */
	private void resetSlide(boolean clearTimer) {this.sliding = false;
		if (clearTimer) {this.slideTimer = -1;}
		this.slideDir = 0;
		this.slideCount = 0;
		this.slideSteer = 0;
	}
	/**
	 * The first update picks the direction from the bend after the next segment. Each further held
	 * update adds to slideCount and costs 10800 speed, floored at 0.
	 */
	public void startSlide() {
		if (!this.sliding) {this.sliding = true;
			if (this.angleDelta(this.nextIndex(this.segIndex)) >= 180) {
				this.slideDir = 1;
				Draw.showMessage("开始向左漂移");
			} else {
				this.slideDir = 2;
				Draw.showMessage("开始向右漂移");}
		} else {
			++this.slideCount;
			this.speed -= 10800;
			if (this.speed <= 0) {this.speed = 0;}
		}
	}
	/**
	 * The first matching state wins: stopTimer forces 0, and the other branches set floors at
	 * 130%, 160% and 140% of max. With no timers, accel is added, and a speed at or over max then
	 * drops by maxSpeed / 16, but not below max.
	 */
	public void applySpeed() {
		if (this.stopTimer >= 0) {
			this.speed = 0;
		} else if (this.slideTimer > 0) {
			if (this.speed < this.maxSpeed * 130 / 100) {this.speed = this.maxSpeed * 130 / 100;
			
			}
		} else if (this.spinTimer >= 0) {
			if (this.speed < this.maxSpeed * 160 / 100) {this.speed = this.maxSpeed * 160 / 100;
				if (this.type == 4) {this.speed = this.speed * 125 / 100;
				}
			}
			this.addNitro();
		} else if (this.nitroTimer < 0 && this.stallTimer < 0 && this.startBoostTimer < 0) {
			this.speed += this.accel;
			// Example with maxSpeed 324000 and accel 5400: 320000 becomes 325400, minus 20250 is
			// 305150, so max wins and speed settles at 324000.
			if (this.speed >= this.maxSpeed) {this.speed = Math.max(this.maxSpeed, this.speed - (this.maxSpeed >> 4));
			}
			this.addNitro();
		} else {
			if (this.speed < this.maxSpeed * 140 / 100) {this.speed = this.maxSpeed * 140 / 100;
			}
			// While nitro runs, it does not also charge nitro.
			if (this.nitroTimer == -1) {this.addNitro();
			}
		}
	}
	/**
	 * Loses maxSpeed / 16 per update (20250 at max 324000) and ends all boosts.
	 */
	public void brake() {this.clearTimers();
		this.speed -= this.maxSpeed >> 4;
		if (this.speed < 0) {this.speed = 0;
		}
	}
	/**
	 * Charges 1 percent of nitroMax on every eighth raceClock value, so calling it each tick fills
	 * nitro from 0 in about 800 ticks. The clamp runs on every call.
	 */
	private void addNitro() {
		if (RaceGame.raceScene.raceClock % 8 == 0) {this.nitro += this.nitroMax / 100;}
		if (this.nitro > this.nitroMax) {this.nitro = this.nitroMax;}
	}
	/**
	 * Loses 1/32 of speed per call while speed is above maxSpeed / 8 (40500 at 324000), and holds
	 * speed once it is at or below that.
	 */
	public void slowDown() {
		this.clearTimers();
		if (this.speed > this.maxSpeed >> 3) {this.speed -= this.speed >> 5;
		}
		if (this.speed < 0) {this.speed = 0;}
	}
	/**
	 * Keeps (brakeLimit + 25) percent of speed, 86 percent for brakeLimit 61. The min stops a
	 * negative speed from growing before the clamp.
	 */
	public void brakeHard() {
		this.speed = Math.min(this.speed,
		        this.speed * (this.brakeLimit + 25) / 100);
		if (this.speed < 0) {this.speed = 0;}
	}
	public final boolean canHandle(byte slotId) {
		return false;
	}
	public void onSegment(int index) {}
	/**
	 * One tick of the car, in this order: off-track reset, timers, input, car contacts, heading
	 * pull-back, wall and line scan, lap rules, hit penalty, then origin and model. Each step
	 * reads heading and speed as earlier steps left them, so reordering changes behaviour.
	 */
	public void updateCar() {
		// 车辆离开当前路段时放回路段中心
		if (!Fixed.insideQuad(origin, RaceGame.raceScene.segments[segIndex].start,
		        RaceGame.raceScene.segments[segIndex].end, RaceGame.raceScene.segments[nextIndex(segIndex)].end, RaceGame.raceScene.segments[nextIndex(segIndex)].start))
		{
			resetSlide(true);
			clearTimers();
			speed = 0;
			// The car returns to the segment middle with y lowered by 2000. The early return skips
			// input and movement, and explodeTimer 21 also hides the car in draw.
			origin.set(RaceGame.raceScene.segments[segIndex].mid.x, RaceGame.raceScene.segments[segIndex].mid.y - 2000L, RaceGame.raceScene.segments[segIndex].mid.z);
			explodeTimer = 21;
			return;
		}
		if (lockedTarget != null && targetIndex != segIndex) {
			lockedTarget = null;}
		// startBoostTimer counts down from 80. Reaching 0 turns it into -1, so -1 stays the only
		// idle value.
		if (startBoostTimer >= 0) {--startBoostTimer;if (startBoostTimer == 0) {startBoostTimer = -1;}
		}
		// A knock-out ends when recoverTimer runs out. A value of 0 or less, which the collision
		// formula can produce, ends it on the next update.
		if (recovering) {
			if (recoverTimer > 0) {
				if (type == 5) {}
				--recoverTimer;
				if (recoverTimer <= 0) {recoverTimer = 0;recovering = false;knockedOut = false;
				}
			} else {
				recoverTimer = 0;
				recovering = false;
				knockedOut = false;
			}
		}
		// heading restarts from yaw each update, so only changes written back to yaw at the end of
		// updateCar last.
		heading = yaw;
		// Input is read only in phase 4 after the race has started, or in phase 5.
		if ((RaceGame.phase == 4 && RaceGame.raceScene.raceStarted) || RaceGame.phase == 5) {
			int inputBits = 0;
			if (index == RaceGame.raceIndex && !finished) { // 车辆按键
				if (GameCanvas.isKeyTapped(4112) || GameCanvas.isKeyHeld(4112)) {inputBits |= 8;}
				if (GameCanvas.isKeyTapped(8256) || GameCanvas.isKeyHeld(8256)) {inputBits |= 16;}
				if (GameCanvas.isKeyTapped(2304) || GameCanvas.isKeyHeld(2304)) {inputBits |= 4;}
				if (GameCanvas.isKeyTapped(2) && Config.itemsEnabled) {inputBits |= 64;}
				if (GameCanvas.isKeyTapped(8) && Config.itemsEnabled) {inputBits |= 128;}
				if (GameCanvas.isKeyTapped(1028)) {}
				// With no key down, the player's car accelerates, since bit 1 is the default.
				if (inputBits == 0) {inputBits = 1;}
				if (RaceGame.gameMode == 3) {
					// Inputs are stored 5 ticks ahead. The bound keeps tick + 5 inside recordBuffer.
					if (RaceGame.raceScene.raceClock < RaceGame.recordBuffer.length - 5 && RaceGame.raceScene.raceClock >= 0) {
						RaceGame.recordBuffer[RaceGame.raceScene.raceClock + 5] = (byte) (inputBits & 0xFF);
						RaceGame.recordingValid = true;
					} else {
						RaceGame.recordingValid = false;
						System.out.println("提醒：成绩太差，不做记录。");
					}
				}
			} else {
				// In the tutorial, other cars send brake until the player's car has completed a
				// lap.
				if (RaceGame.raceScene.cars[RaceGame.raceIndex].lap < 1
						&& RaceGame.isTutorial) {
					inputBits |= 4;
				} else {
					// The action is a bit number: 0 accelerates, 3 steers right and 4 steers left.
					inputBits |= (1 << chooseAction());
				}
			}
			if (RaceGame.raceScene.raceClock < 5000) {
			}
			// Input, acceleration included, is skipped while stopTimer runs and on tutorial step
			// 11.
			if (stopTimer == -1
					&& (!RaceGame.isTutorial || RaceGame.tutorialStep != 11)) {
				applyInput(inputBits);
			}
		}

		// 车辆之间的碰撞
		if (Config.collisionsEnabled) {
			// Only the first car hit is handled each update, because of the break at the end of
			// the loop body.
			for (int vehIndex = 0; vehIndex < RaceGame.raceScene.cars.length; vehIndex++) {
				if (vehIndex == index) {continue;}
				if (blockIndex != -1 || knockedOut) {continue;}
				if (RaceGame.raceScene.cars[vehIndex].blockIndex != -1
						|| RaceGame.raceScene.cars[vehIndex].knockedOut) {
					continue;
				}

				// Move the other car into this car's frame, with z pointing forward. It counts
				// only if it is at the same height, inside a box sized from scaleX and scaleZ,
				// and stretched forward by this update's travel of speed / 1000.
				offset.copyFrom(RaceGame.raceScene.cars[vehIndex].origin.subtract(origin));
				offset.rotate(-heading);
				if (offset.y != 0L || offset.z < -scaleX * 2
						|| offset.z >= (speed / 1000) + scaleX * 2
						|| Math.abs(offset.x) >= scaleZ * 2) {continue;}
				
				// Only cars within 90 degrees of straight ahead count, so a car behind never
				// triggers this.
				int bearing = Fixed.angleOf(offset);
				if (Fixed.angleDiff(0, bearing) >= 90) {continue;}

				if (index == RaceGame.raceIndex) {
					RaceGame.noHits = false;}
				// The two cars swap directions. This car's yaw still holds its old heading,
				// because yaw is written only after the move.
				heading = RaceGame.raceScene.cars[vehIndex].yaw;
				RaceGame.raceScene.cars[vehIndex].heading = RaceGame.raceScene.cars[vehIndex].yaw = yaw;

				// A knock-out needs speed above twice the other car's grip times 1080 (86400 for
				// grip 40), and grip at least 1.2 times the other's. Type 2 needs neither.
				int canKnockOut = 0;
				if (speed > RaceGame.raceScene.cars[vehIndex].grip * 1080 * 2
				        && grip * 5 >= RaceGame.raceScene.cars[vehIndex].grip * 6) {
					canKnockOut = 1;
				}
				if (RaceGame.raceScene.cars[vehIndex].effectTimer >= 0) {}
				if ((canKnockOut != 0) || (type == 2)) {       // 类型2的车总能撞开对方
					// 碰撞之后对被撞车辆造成的效果
					RaceGame.raceScene.cars[vehIndex].resetSlide(true);
					RaceGame.raceScene.cars[vehIndex].clearTimers();
					RaceGame.raceScene.cars[vehIndex].knockedOut = true;
					if (index == RaceGame.raceIndex
							|| RaceGame.gameMode == 3) {
						RaceGame.knockOutCount++;
					}
					{
						RaceGame.raceScene.cars[vehIndex].recovering = true;
						// Example: grip 60 against 40 gives (300 - 240) / 4 + 5 = 20 updates. A
						// type 2 car with lower grip can produce a negative value here.
						RaceGame.raceScene.cars[vehIndex].recoverTimer = (grip * 5 - RaceGame.raceScene.cars[vehIndex].grip * 6) / 4 + 5;
					}
					RaceGame.raceScene.cars[vehIndex].nitro = RaceGame.raceScene.cars[vehIndex].nitro * 4 / 5;
					// Speeds mix 4:1 each way. Example: this car at 300000 and the other at 100000
					// end at 140000 and 260000.
					int mySpeed = RaceGame.raceScene.cars[vehIndex].speed * 4 / 5 + speed / 5;
					int opSpeed = RaceGame.raceScene.cars[vehIndex].speed / 5 + speed * 4 / 5;
					speed = mySpeed;
					RaceGame.raceScene.cars[vehIndex].speed = opSpeed;
				}
				// This car turns 15 degrees, with the sign chosen by isLeftTurn on the other car's
				// bearing.
				if (Fixed.isLeftTurn(0, bearing)) {
					heading = Fixed.wrapAngle(heading + 15);
				} else {
					heading = Fixed.wrapAngle(heading - 15);
				}
				break;
			}
		}
		int trackAngle = Fixed.angleOf(RaceGame.raceScene.segments[nextIndex(segIndex)].mid.subtract(RaceGame.raceScene.segments[segIndex].mid));
		// 车头与赛道方向相差过大时拉回
		if (Fixed.angleDiff(trackAngle, heading) >= 90) {
			if (Fixed.isLeftTurn(trackAngle, heading)) {this.heading = Fixed.wrapAngle(trackAngle - 45);
			} else {
				this.heading = Fixed.wrapAngle(trackAngle + 45);
			}
		}
		hitFront = hitBack = false;
		// The scan works in the plane (x, -z). target is where speed / 1000 carries the car along
		// heading; sin and cos are 16.16 fixed point, hence >> 16.
		probe.set(origin.x, -origin.z);
		target.set(origin.x - (speed / 1000 * Fixed.sin(heading) >> 16),
		        -origin.z + (speed / 1000 * Fixed.cos(heading) >> 16));
		// 碰前墙
		segA.set(RaceGame.raceScene.segments[segIndex].start.x, -RaceGame.raceScene.segments[segIndex].start.z);
		segB.set(RaceGame.raceScene.segments[nextIndex(segIndex)].start.x, -RaceGame.raceScene.segments[nextIndex(segIndex)].start.z);
		// Crossing the start-side wall sets heading along that wall, offset by -3, and recomputes
		// target. The end-side check runs only when the start side was not hit.
		if (Fixed.segmentsIntersect(probe, target, segA, segB)) {
			hitFront = true;
			heading = Fixed.wrapAngle(Fixed.angleOf(RaceGame.raceScene.segments[nextIndex(segIndex)].start.subtract(RaceGame.raceScene.segments[segIndex].start)) - 3);
			target.set(origin.x - (speed / 1000 * Fixed.sin(heading) >> 16),
			        -origin.z + (speed / 1000 * Fixed.cos(heading) >> 16));
		} else {// 碰后墙
			segA.set(RaceGame.raceScene.segments[segIndex].end.x, -RaceGame.raceScene.segments[segIndex].end.z);
			segB.set(RaceGame.raceScene.segments[nextIndex(segIndex)].end.x, -RaceGame.raceScene.segments[nextIndex(segIndex)].end.z);
			if (Fixed.segmentsIntersect(probe, target, segA, segB)) {
				hitBack = true;
				heading = Fixed.wrapAngle(Fixed.angleOf(RaceGame.raceScene.segments[nextIndex(segIndex)].end.subtract(RaceGame.raceScene.segments[segIndex].end)) + 3);
				target.set(origin.x - (speed / 1000 * Fixed.sin(heading) >> 16),
				        -origin.z + (speed / 1000 * Fixed.cos(heading) >> 16));
			}
		}

		// Resolve this update's move against the walls and the segment start lines. A wall hit
		// pulls target back to the hit point, pushed 100 units off the wall, and restarts the scan
		// from segIndex with segmentsPassed reset to 0. Crossing the next segment's start line
		// advances curSeg. Passes are capped so the loop runs at most 9 times even when target
		// keeps bouncing between walls.
		int curSeg = segIndex;
		int segmentsPassed = 0;
		int colliding;
		int advancing;
		int pass = 0;
		do {
			colliding = 0;
			advancing = 0;
			segA.set(RaceGame.raceScene.segments[curSeg].start.x, -RaceGame.raceScene.segments[curSeg].start.z);
			segB.set(RaceGame.raceScene.segments[nextIndex(curSeg)].start.x, -RaceGame.raceScene.segments[nextIndex(curSeg)].start.z);
			if (Fixed.segmentsIntersect(probe, target, segA, segB)) {
				colliding = 1;
				hitPoint.copyFrom(Fixed.intersection(probe, target, segA, segB));
				// The 100-unit push uses heading - 90 for the start-side wall and heading + 90 for
				// the end-side wall, placing target off the wall it hit.
				target.set(hitPoint.x - (100 * Fixed.sin(heading - 90) >> 16),
				        hitPoint.y + (100 * Fixed.cos(heading - 90) >> 16));
				curSeg = segIndex;
				segmentsPassed = 0;
			}
			segA.set(RaceGame.raceScene.segments[curSeg].end.x, -RaceGame.raceScene.segments[curSeg].end.z);
			segB.set(RaceGame.raceScene.segments[nextIndex(curSeg)].end.x, -RaceGame.raceScene.segments[nextIndex(curSeg)].end.z);
			if (Fixed.segmentsIntersect(probe, target, segA, segB)) {
				colliding = 1;
				hitPoint.copyFrom(Fixed.intersection(probe, target, segA, segB));
				target.set(hitPoint.x - (100 * Fixed.sin(heading + 90) >> 16),
				        hitPoint.y + (100 * Fixed.cos(heading + 90) >> 16));
				curSeg = segIndex;
				segmentsPassed = 0;
			}
			// segC to segD is the next segment's start line, from its start point to its end
			// point; crossing it moves curSeg on.
			segC.set(RaceGame.raceScene.segments[nextIndex(curSeg)].start.x, -RaceGame.raceScene.segments[nextIndex(curSeg)].start.z);
			segD.set(RaceGame.raceScene.segments[nextIndex(curSeg)].end.x, -RaceGame.raceScene.segments[nextIndex(curSeg)].end.z);
			if (Fixed.segmentsIntersect(probe, target, segC, segD)) {
				curSeg = nextIndex(curSeg);
				++segmentsPassed;
				advancing = 1;
			}
			if (advancing != 0 || colliding != 0) {
				++pass;
				if (pass > 8) {break;
				}
			}
		} while (advancing != 0 || colliding != 0);
		// From here on, yaw carries the resolved heading, which syncModel below uses.
		yaw = heading;

		// onSegment runs once per segment left, starting at the old segIndex. The lap rules look
		// only at the segment reached: entering segment 1 adds to lap, and entering segment
		// 2 completes a lap except on the first arrival, which firstPass absorbs because cars start
		// on segment 1.
		if (segmentsPassed > 0) {
			for (int step = 0; step < segmentsPassed; ++step) {onSegment(wrapIndex(segIndex, step));
			}
			boolean lapCompleted = false;
			if (wrapIndex(segIndex, segmentsPassed) == 1) {++lap;}
			if (wrapIndex(segIndex, segmentsPassed) == 2) {
				if (firstPass) {firstPass = false;
				} else {
					lapCompleted = true;}
			}
			if (!finished && lapCompleted) {
				if (lap >= (RaceGame.isTutorial ? 2 : 2)
						&& (!RaceGame.raceScene.cars[RaceGame.raceIndex].finished
								|| RaceGame.gameMode == 3)) {
					finished = true;
					finishTime = RaceGame.raceScene.raceClock;
				} else {
					if (index == RaceGame.raceIndex) {
						RaceGame.raceScene.countdown = 22;
						if (RaceGame.gameMode == 2) {
							RaceGame.raceScene.raceClock = RaceScene.LAP_TIMES[RaceGame.selectedTrackId];
						}
					}
				}
			}
			// Arriving on a segment flagged 2 from one not flagged 2 multiplies speed by 1.5, for
			// example 300000 to 450000, unless blockIndex is set.
			if (RaceGame.raceScene.segmentFlags[wrapIndex(segIndex, segmentsPassed)] == 2
					&& RaceGame.raceScene.segmentFlags[segIndex] != 2 && blockIndex == -1) {
				speed = speed * 3 / 2;
			}
			segIndex = wrapIndex(segIndex, segmentsPassed);
		} else {onSegment(segIndex);}
		// A wall hit ends slides and boosts and keeps (brakeLimit + 25) percent of speed.
		if (hitFront || hitBack) {
			RaceGame.noHits = false;
			resetSlide(true);
			clearTimers();
			brakeHard();
		}
		long baseY = origin.y;
		if (blockIndex >= 0) {}
		// target.y holds -z, so it is negated back; the height stays as it was.
		origin.set(target.x, baseY, -target.y);
		syncModel();
		// bestSpeed tracks the player's car, or every car in mode 3.
		if (index == RaceGame.raceIndex || RaceGame.gameMode == 3) {
			if (RaceGame.bestSpeed < this.speed) {RaceGame.bestSpeed = this.speed;
			}
		}
	}
	/**
	 * Vertices are rebuilt from ModelData.axisVertices on every call, so scale, rotate and
	 * translate never build up across frames. The order of these three steps matters.
	 */
	public void syncModel() {
		for (int i = 0; i < this.parts[0].items.length; i++) {
			this.parts[0].items[i].set(ModelData.axisVertices[i][0],
			        ModelData.axisVertices[i][1],
			        ModelData.axisVertices[i][2]);
			this.parts[0].items[i].scale(scaleX, scaleY, scaleZ);
			this.parts[0].items[i].rotate(yaw);
			this.parts[0].items[i].translate(origin);
		}
	}
	/**
	 * Returns a bit number for updateCar: 0 to accelerate, 3 to steer right, 4 to steer left. It
	 * widens look until the line from the car to the middle of segment segIndex + look + 1 crosses
	 * a wall of segments segIndex to segIndex + look, or until a random roll below look * 10 stops
	 * it. It then backs off one segment and aims at that segment's middle.
	 */
	public final int chooseAction() {
		int action = 0;
		if (this.finished) {return action;
		}
		int look = 1;
		boolean blocked = false;
		// Overwrites probe, target, segA and segB, which updateCar sets again after this call
		// returns.
		this.probe.set(this.origin.x, -this.origin.z);
		while (true) {
			this.target.set(
			        RaceGame.raceScene.segments[wrapIndex(this.segIndex, look + 1)].mid.x,
			        -RaceGame.raceScene.segments[wrapIndex(this.segIndex, look + 1)].mid.z);
			for (int i = 0; i < look + 1; ++i) {
				this.segA.set(
				        RaceGame.raceScene.segments[wrapIndex(this.segIndex, i)].start.x,
				        -RaceGame.raceScene.segments[wrapIndex(this.segIndex, i)].start.z);
				this.segB.set(
				        RaceGame.raceScene.segments[wrapIndex(this.segIndex, i + 1)].start.x,
				        -RaceGame.raceScene.segments[wrapIndex(this.segIndex, i + 1)].start.z);
				if (Fixed.segmentsIntersect(this.probe, this.target, this.segA, this.segB)) {
					blocked = true;}
				this.segA.set(
				        RaceGame.raceScene.segments[wrapIndex(this.segIndex, i)].end.x,
				        -RaceGame.raceScene.segments[wrapIndex(this.segIndex, i)].end.z);
				this.segB.set(
				        RaceGame.raceScene.segments[wrapIndex(this.segIndex, i + 1)].end.x,
				        -RaceGame.raceScene.segments[wrapIndex(this.segIndex, i + 1)].end.z);
				if (Fixed.segmentsIntersect(this.probe, this.target, this.segA, this.segB)) {
					blocked = true;}
			}
			int randomVal;
			if (this.finished) {randomVal = 50;} else {randomVal = GameCanvas.randomRange(0, 100);
			}
			// The stop chance grows by 10 points per step: 10 at look 1, 50 at look 5.
			if (blocked || randomVal < look * 10) {
				break;}
			++look;
		}
		// Backs off to the last segment whose line was clear, but never below 1.
		if (look > 1) {--look;}
		int targetBearing = Fixed.angleTo(RaceGame.raceScene.segments[wrapIndex(this.segIndex, look)].mid.x
		        - this.origin.x, -RaceGame.raceScene.segments[wrapIndex(
		        this.segIndex, look)].mid.z + this.origin.z);
		int diff = Fixed.angleDiff(this.heading, targetBearing);
		// Steers only when more than 6 degrees off the aim: 4 (bit 16, steerLeft) or 3 (bit 8,
		// steerRight).
		if (Fixed.isLeftTurn(this.heading,
		        targetBearing)) {if (diff > 6) {action = 4;}
		} else {
			if (diff > 6) {action = 3;}
		}
		// In the first 8 ticks, a coin flip tries a start boost while startBoostTimer is idle.
		if (RaceGame.raceScene.raceClock >= 0 && RaceGame.raceScene.raceClock < 8
				&& GameCanvas.randomRange(0, 1000) < 500 && this.startBoostTimer == -1) {
			action = 1;
		}
		if (this.nitroTimer == -1) {
			int randomVal;
			if (this.finished) {randomVal = 0;
			} else {
				randomVal = GameCanvas.randomRange(0, 100);
			}
			// Nitro urge by charge. A full tank always fires. At two thirds, classes 0 and 1 fire
			// below half max speed and others at 50 percent odds. At half, class 0 fires below
			// half speed and others at 25 percent odds.
			if (this.nitro >= this.nitroMax) {
				action = 1;
			} else if (this.nitro >= this.nitroMax * 2 / 3) {
				if (this.classIndex < 2) {
					if (this.speed < this.maxSpeed / 2) {action = 1;
					}
				} else if (randomVal < 50) {action = 1;
				}
			} else if (this.nitro >= this.nitroMax / 2) {
				if (this.classIndex == 0) {
					if (this.speed < this.maxSpeed / 2) {action = 1;
					}
				} else if (randomVal < 25) {action = 1;
				}
			}
		}
		// In the last 10 segments of lap 1, a third of nitroMax is enough.
		if (this.lap == 1 && this.segIndex > RaceGame.raceScene.segmentCount - 10
				&& this.nitro >= this.nitroMax / 3 && this.nitroTimer == -1) {
			action = 1;
		}
		// Vetoes follow: 97.5 percent of nitro choices in the first 8 ticks, about a quarter on
		// track 0 or in the tutorial, and about half on tracks 1 to 7.
		if (RaceGame.raceScene.raceClock >= 0 && RaceGame.raceScene.raceClock < 8 && action == 1
				&& GameCanvas.randomRange(0, 1000) < 975) {
			action = 0;
		}
		if (action == 1
				&& (RaceGame.selectedTrackId == 0 || RaceGame.isTutorial)
				&& GameCanvas.randomInt(100) <= 25) {
			action = 0;
		}
		if (action == 1 && RaceGame.selectedTrackId >= 1
				&& RaceGame.selectedTrackId < 8 && GameCanvas.randomInt(100) <= 50) {
			action = 0;
		}
		switch (action) {
			case 3:
			case 4: {
				switch (this.aiLevel) {
					case 1:
						if (GameCanvas.randomInt(100) > 30) {
							action = 0;
						}
						break;
					case 2:
						if (GameCanvas.randomInt(100) > 50) {
							action = 0;
						}
						break;
					case 3:
						if (GameCanvas.randomInt(100) > 60) {
							action = 0;
						}
						break;
					case 4:
						if (GameCanvas.randomInt(100) > 80) {
							action = 0;
						}
						break;
					case 5:
						if (GameCanvas.randomInt(100) > 90) {
							action = 0;
						}
						break;
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
		if (action == 1) {action = 0;
		}
		return action;
	}
	public void setFrames(byte[] ids) {this.frameIds = ids;
	}
	public void setFrame(byte id) {setFrames(new byte[]{ id });
	}
	public void setFlags(boolean[] flags) {this.flipFlags = flags;
	}
	/**
	 * Also rewinds frameCursor to 0, matching the one-entry arrays.
	 */
	public void setFlag(boolean flip) {
		setFlags(new boolean[]{ flip });
		this.frameCursor = 0;
	}
	public void setRow(byte row) {this.row = row;
	}
	/**
	 * Draws shadow, racer sprite, name label, exhaust and skid effects, then speed lines.
	 * updateFrame runs first so row, frameIds and flipFlags match this frame's camera. Rows 7 and
	 * above, or below 2, draw nothing.
	 */
	public void draw(Graphics graphics) {
		int centerX = this.screenX;
		int centerY = this.screenY;
		updateFrame();
		if (this.row >= 7) {return;
		}
		if (this.row < 2) {return;
		}
		int effectFrame = 0;
		if (this.slotId >= 0 && this.row <= 4) {
		}
		// The shadow is drawn only on the ground and while not exploding; for type 4 it moves down
		// by 10 - row / 2.
		if (this.origin.y == 0L && this.explodeTimer == -1) {
			RaceGame.drawShadow(graphics, centerX,
			        centerY + (this.type == 4 ? 10 - this.row / 2 : 0),
			        this.row, null, RaceGame.raceIndex == this.index);
		}
		if (this.pending && this.explodeTimer >= 40) {
		}
		// From 21 upward, as set when the car leaves the track, nothing is drawn at all.
		if (this.explodeTimer > 20) {return;
		}
		if (this.smokeTimer > 0) {
		}
		if (this.explodeTimer >= 0 && this.explodeTimer <= 20) {
		}
		if (this.knockedOut || this.sliding) {
			// A knocked-out car blinks, drawn on even ticks only.
			if (this.knockedOut && GameCanvas.tickCount % 2 == 0) {
				RaceGame.drawRacer(graphics, this.type,
				        this.frameIds[this.frameCursor], centerX, centerY,
				        this.foldedSector, this.moving,
				        this.flipFlags[this.frameCursor], this.row);
			}
		} else if (this.nitroTimer < 0 && this.stallTimer < 0 && this.spinTimer < 0) {
			RaceGame.drawRacer(graphics, this.type, this.frameIds[this.frameCursor],
			        centerX, centerY, this.foldedSector, this.moving,
			        this.flipFlags[this.frameCursor], this.row);
		}
		// The name sits above the sprite, higher for nearer rows: row 2 raises it 40 pixels, row 6
		// raises it 20. Anchor 33 is Graphics.BOTTOM | HCENTER.
		RaceGame.drawOutlinedText(graphics, RaceGame.gameMode >= 3
				? playerNames[this.index] : DialogBox.characterNames[this.index], centerX, centerY
				- (45 - this.row * 5) - 5, 33, this.index == RaceGame.raceIndex
				? 16711680: 39168, 16777215);
		int extraY = 0;
		// width and height size the effects below. OFFSETS trims the height except for type 4 and
		// for frames 23 and up.
		int width = RaceGame.carSprites[this.type].getFrameWidth(this.frameIds[this.frameCursor]);
		int height;
		if (this.type == 4 || this.frameIds[this.frameCursor] >= 23) {
			height = RaceGame.carSprites[this.type].getFrameHeight(this.frameIds[this.frameCursor]);
		} else {height = RaceGame.carSprites[this.type].getFrameHeight(this.frameIds[this.frameCursor])
					- Car.OFFSETS[this.type][this.frameIds[this.frameCursor]];
		}
		if (this.sparkTimer >= 0 && this.row <= 4) {
		}
		if (this.skidIndex >= 0 && this.row <= 4) {
		}
		// Exhaust flames appear only when the sprite shows the row's column-0 frame (6, 15, 22, 29
		// or 36 for rows 0 to 4). The car must also be moving on the ground, not knocked out, with
		// nitro idle, and not type 4.
		if (this.nitroTimer == -1
				&& (this.row == 0 && this.frameIds[0] == 6 || this.row == 1
						&& this.frameIds[0] == 15 || this.row == 2
						&& this.frameIds[0] == 22 || this.row == 4
						&& this.frameIds[0] == 36 || this.row == 3
						&& this.frameIds[0] == 29) && this.moving
				&& this.origin.y == 0L && !this.knockedOut
				&& this.type != 4) {
			// Two bursts per 20-tick cycle. Ticks 0-1 use frame 55 + effectFrame + tick (row 0:
			// 55, 56; rows 1-2: 59, 60; rows 3-4: 63, 64). Ticks 3-6 use 17 + effectFrame + tick -
			// 3 (row 0: 17 to 20; rows 1-2: 24 to 27; rows 3-4: 31 to 34).
			if (GameCanvas.tickCount % 20 < 2) {
				switch (this.row) {
					case 0: {
						effectFrame = 0;
						break;
					}
					case 1:
					case 2: {
						effectFrame = 4;
						break;
					}
					case 3:
					case 4: {
						effectFrame = 8;
						break;
					}
				}
				// Anchor 40 is Graphics.BOTTOM | RIGHT, so this copy ends 4 pixels inside the
				// sprite's left edge. drawRegion then draws effectSprite.currentImage at the
				// mirrored x on the right side.
				graphics.drawImage(RaceGame.effectSprite.getImage(55
						+ effectFrame + GameCanvas.tickCount % 20), centerX
						- width / 2 + 4, centerY, 40);
				Draw.drawRegion(
						graphics,
						RaceGame.effectSprite.currentImage,
						0,
						0,
						RaceGame.effectSprite.currentImage.getWidth(),
						RaceGame.effectSprite.currentImage.getHeight(), 2, centerX
								+ width / 2 - 4, centerY, 36);
			} else if (GameCanvas.tickCount % 20 >= 3
					&& GameCanvas.tickCount % 20 < 7) {
				switch (this.row) {
					case 0: {
						effectFrame = 0;
						break;
					}
					case 1:
					case 2: {
						effectFrame = 7;
						break;
					}
					case 3:
					case 4: {
						effectFrame = 14;
						break;
					}
				}
				graphics.drawImage(RaceGame.effectSprite.getImage(17
						+ effectFrame + GameCanvas.tickCount % 20 - 3), centerX
						- width / 2 + 6, centerY, 40);
				Draw.drawRegion(
						graphics,
						RaceGame.effectSprite.currentImage,
						0,
						0,
						RaceGame.effectSprite.currentImage.getWidth(),
						RaceGame.effectSprite.currentImage.getHeight(), 2, centerX
								+ width / 2 - 6, centerY, 36);
			}
		}
		int halfHeight = height >> 1;
		if (!this.knockedOut
				&& (!this.sliding || this.slideCount < 2 || this.slideCount > 8)
				|| this.row <= 4) {
		}
		if (this.flashing) {
		}
		if (this.nearTimer <= 10 && this.nearTimer != -1) {
		}
		// Skid effects appear while sliding, or under the flame conditions when the sprite shows
		// one of the row's angled frames (row 0: 3, 4, 5); type 4 never gets them. Frames 53 and
		// 54 plus effectFrame alternate every tick.
		if ((this.sliding
				|| this.nitroTimer == -1
				&& (this.row == 0 && (this.frameIds[0] == 3
						|| this.frameIds[0] == 5 || this.frameIds[0] == 4)
						|| this.row == 1 && (this.frameIds[0] == 12
								|| this.frameIds[0] == 14 || this.frameIds[0] == 13)
						|| this.row == 2 && (this.frameIds[0] == 19
								|| this.frameIds[0] == 21 || this.frameIds[0] == 20)
						|| this.row == 4 && (this.frameIds[0] == 33
								|| this.frameIds[0] == 35 || this.frameIds[0] == 34)
						|| this.row == 3 && (this.frameIds[0] == 26
								|| this.frameIds[0] == 28 || this.frameIds[0] == 27)) && this.moving
				&& this.origin.y == 0L && !this.knockedOut)
				&& this.type != 4) {
			switch (this.row) {
				case 0: {
					effectFrame = 0;
					break;
				}
				case 1:
				case 2: {
					effectFrame = 4;
					break;
				}
				case 3:
				case 4: {
					effectFrame = 8;
					break;
				}
			}
			graphics.drawImage(RaceGame.effectSprite.getImage(53
					+ effectFrame + GameCanvas.tickCount % 2), centerX - width / 2
					+ 4, centerY, 40);
			Draw.drawRegion(
					graphics,
					RaceGame.effectSprite.getImage(53 + effectFrame
							+ GameCanvas.tickCount % 2),
					0,
					0,
					RaceGame.effectSprite.getFrameWidth(53 + effectFrame + GameCanvas.tickCount
							% 2),
					RaceGame.effectSprite
							.getFrameHeight(53 + effectFrame + GameCanvas.tickCount % 2), 2,
					centerX + width / 2 - 4, centerY, 36);
			// On ticks 0-1 of each 20, an extra frame 21 + effectFrame + tick is added: 21, 22 for
			// row 0; 28, 29 for rows 1-2; 35, 36 for rows 3-4.
			if (GameCanvas.tickCount % 20 < 2) {
				switch (this.row) {
					case 0: {
						effectFrame = 0;
						break;
					}
					case 1:
					case 2: {
						effectFrame = 7;
						break;
					}
					case 3:
					case 4: {
						effectFrame = 14;
						break;
					}
				}
				graphics.drawImage(RaceGame.effectSprite.getImage(21
						+ effectFrame + GameCanvas.tickCount % 20), centerX
						- width / 2 + 6, centerY, 40);
				Draw.drawRegion(
						graphics,
						RaceGame.effectSprite.currentImage,
						0,
						0,
						RaceGame.effectSprite.currentImage.getWidth(),
						RaceGame.effectSprite.currentImage.getHeight(), 2, centerX
								+ width / 2 - 6, centerY, 36);
			}
		}
		if (this.nitroTimer < 0 && this.startBoostTimer < 0 || this.row > 4 || this.row >= 0) {
		}
		if (this.stallTimer < 0 && this.spinTimer < 0 || this.nitroTimer != -1 || this.row > 4
				|| this.row < 0 || this.spinTimer >= 0) {
		}
		if (this.effectTimer >= 0) {
		}
		if (this.boostTimer > 0) {
		}
		if (this.index == RaceGame.raceIndex) {
			if (this.boostA > 0) {
			}
			if (this.boostB > 0) {
			}
			if (this.boostC > 0) {
			}
		}
		if (this.flashStep > 0) {
		}
		if (this.stopTimer >= 0) {
		}
		// Speed lines appear only at or above max with no boost running: 6 at exactly max, 12
		// above it.
		if (!this.hasTimers() && this.speed >= this.maxSpeed) {
			if (this.speed == this.maxSpeed) {paintSparks(graphics, 6);
			} else {paintSparks(graphics, 12);
			}
		}
	}
	/**
	 * Picks the view sector from camera yaw minus car yaw, with 15 added so each 30-degree sector
	 * is centred. For example, camera 0 and yaw 100 wrap -85 to 275, giving sector 9, folded to 3.
	 * FRAME_TABLE rows have 12 columns, so wrapAngle must return 0 to 359 here.
	 */
	public void updateFrame() {
		this.setRow((byte) (7 - RaceGame.findRank(nearness, RaceScene.NEARNESS_STEPS)));
		int frameIndex = (15 + RaceGame.raceScene.camera.yaw - yaw);
		frameIndex = Fixed.wrapAngle(frameIndex);
		frameIndex /= 30;
		this.foldedSector = (frameIndex <= 6) ? frameIndex : 12 - frameIndex;
		// Sectors 4 to 8 all show column 3's frame. foldedSector is taken before this clamp, so it
		// still tells them apart.
		if (frameIndex >= 4 && frameIndex <= 8) {
			frameIndex = 3;
		}
		if (this.row >= 7) {return;
		}
		// While sliding, the last frame set stays in place.
		if (!this.sliding) {
			if (this.knockedOut) {
			}
			this.setFrame(FRAME_TABLE[this.row][frameIndex]);
			this.setFlag(FLIP_TABLE[this.row][frameIndex]);
		}
		this.moving = this.speed > 0;
	}
	/**
	 * Draws only for the player's car, with lines radiating from the screen centre.
	 */
	public void paintSparks(Graphics graphics, int count) {
		if (RaceGame.raceIndex != this.index) {return;
		}
		graphics.setColor(11909836);
		// Lines are drawn on two frames out of three. Each of the count lines gets its own 360 /
		// count sector, and runs from half of halfWidth out to a random radius up to the screen's
		// half-diagonal.
		if (GameCanvas.tickCount % 3 == 0 || GameCanvas.tickCount % 3 == 1) {
			for (int i = 0; i < count; ++i) {
				int angle = GameCanvas.randomRange(360 * i / count, 360 * (i + 1)
						/ count);
				int radius = GameCanvas.randomRange(GameCanvas.halfWidth, (int) Fixed
						.sqrt(GameCanvas.halfWidth * GameCanvas.halfWidth + GameCanvas.halfHeight * GameCanvas.halfHeight));
				graphics.drawLine(
				        GameCanvas.halfWidth + (GameCanvas.halfWidth / 2 * Fixed.cos(angle) >> 16),
				        GameCanvas.halfHeight + (GameCanvas.halfWidth / 2 * Fixed.sin(angle) >> 16),
				        GameCanvas.halfWidth + (radius * Fixed.cos(angle) >> 16),
				        GameCanvas.halfHeight + (radius * Fixed.sin(angle) >> 16));
			}
		}
	}
}
