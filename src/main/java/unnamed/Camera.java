package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The 3-D view of the race. Each tick RaceScene calls beginFrame, adds the cars and the models
 * near the player, then calls endFrame, which projects every part and sorts the draw list from
 * far to near. render fills the faces and draws the cars in that order (painter's algorithm).
 * A heading h looks along (-sin h, -cos h) in (x, z); y is up. In camera space x is to the
 * right, y up and depth forward.
 */
public final class Camera {
	// The view looks this many degrees below the yaw direction, so more road ahead shows: the
	// player's car (750 ahead, 562 below) lands at y = 240 of 320, the horizon at y = 106.
	private static final int TILT = 15;
	// Smallest depth kept. Faces are clipped at it, cars nearer than it are not painted.
	private static final int NEAR = 64;
	// nearness = focal * CAR_SCALE / depth. The player's car has depth 870 (750 ahead, 562
	// below, 15 degree tilt), so with focal 200 it gets 73: row 2 of Car.draw, its biggest
	// painted row. The 700 to 2400 swing after the finish gives 78 to 22 (rows 2 to 5).
	private static final int CAR_SCALE = 320;
	// Largest nearness handed out.
	private static final int MAX_NEARNESS = 10000;

	public int yaw;
	public Point3D position = new Point3D();
	private int focal = 200;

	// What was added since beginFrame.
	private SpriteModel[] models;
	private int modelCount;
	private Car[] runners;
	private int runnerCount;

	// The draw list: one entry per visible face or per car.
	private int entryCount;
	private int[] depths;
	private int[] colors;
	private int[] firstPoint;
	private int[] pointCount;
	private Car[] entryCars;
	private int[] order;

	// Screen points of the listed faces.
	private int pointTotal;
	private int[] screenX;
	private int[] screenY;

	// Scratch polygons for clipping; a holds the current one.
	private long[] ax, ay, az, bx, by, bz;

	// This frame's view.
	private int sinYaw, cosYaw, sinTilt, cosTilt;
	private int centerX, centerY;

	/**
	 * segmentCount is the track's segment count; the lists are sized from it (RaceScene adds the
	 * models of ten segments and four cars a frame), and the draw list grows if needed.
	 */
	public Camera(int segmentCount) {
		if (segmentCount < 1) {
			segmentCount = 1;
		}
		models = new SpriteModel[2 * segmentCount + 8];
		runners = new Car[8];
		int size = 4 * segmentCount + 16;
		depths = new int[size];
		colors = new int[size];
		firstPoint = new int[size];
		pointCount = new int[size];
		entryCars = new Car[size];
		order = new int[size];
		screenX = new int[size * 6];
		screenY = new int[size * 6];
		ax = new long[16];
		ay = new long[16];
		az = new long[16];
		bx = new long[16];
		by = new long[16];
		bz = new long[16];
	}

	/**
	 * Distance in pixels from the eye to the screen plane.
	 */
	public void setFocalLength(long length) {
		focal = (int) length;
	}

	public void setYaw(int deg) {
		yaw = Fixed.wrapAngle(deg);
	}

	public void moveTo(Point3D p) {
		position.copyFrom(p);
	}

	/**
	 * Turns the camera to face along dir on the ground plane; dir.y is not used. A zero
	 * vector keeps the yaw.
	 */
	public void lookAlong(Point3D dir) {
		if (dir.x == 0L && dir.z == 0L) {
			return;
		}
		yaw = Fixed.angleOf(dir);
	}

	public void beginFrame() {
		for (int i = 0; i < modelCount; i++) {
			models[i] = null;
		}
		for (int i = 0; i < runnerCount; i++) {
			runners[i] = null;
		}
		modelCount = 0;
		runnerCount = 0;
	}

	public void addRunner(Car car) {
		runners[runnerCount++] = car;
	}

	public void addModel(SpriteModel model) {
		models[modelCount++] = model;
	}

	/**
	 * Projects everything added since beginFrame from the current position and yaw, sets each
	 * car's screenX, screenY and nearness and sorts the draw list from far to near.
	 */
	public void endFrame() {
		sinYaw = Fixed.sin(yaw);
		cosYaw = Fixed.cos(yaw);
		sinTilt = Fixed.sin(TILT);
		cosTilt = Fixed.cos(TILT);
		centerX = GameCanvas.screenWidth / 2;
		centerY = GameCanvas.screenHeight / 2;
		entryCount = 0;
		pointTotal = 0;
		for (int i = 0; i < modelCount; i++) {
			ObjectPool[] parts = models[i].parts;
			if (parts == null) {
				continue;
			}
			for (int j = 0; j < parts.length; j++) {
				addFace(parts[j]);
			}
		}
		for (int i = 0; i < runnerCount; i++) {
			addCar(runners[i]);
		}
		// Insertion sort, far first. On equal depth a face goes before a car.
		for (int i = 0; i < entryCount; i++) {
			order[i] = i;
		}
		for (int i = 1; i < entryCount; i++) {
			int e = order[i];
			int j = i - 1;
			while (j >= 0 && drawsBefore(e, order[j])) {
				order[j + 1] = order[j];
				j--;
			}
			order[j + 1] = e;
		}
	}

	/**
	 * Fills the faces and draws the cars listed by the last endFrame, far to near.
	 */
	public void render(Graphics g) {
		for (int i = 0; i < entryCount; i++) {
			int e = order[i];
			if (entryCars[e] != null) {
				entryCars[e].draw(g);
				continue;
			}
			g.setColor(colors[e]);
			int s = firstPoint[e];
			int last = s + pointCount[e] - 1;
			// A fan from the first point: a quad makes two triangles.
			for (int k = s + 1; k < last; k++) {
				g.fillTriangle(screenX[s], screenY[s], screenX[k], screenY[k],
						screenX[k + 1], screenY[k + 1]);
			}
		}
	}

	// True if entry e must be drawn before entry f.
	private boolean drawsBefore(int e, int f) {
		if (depths[e] != depths[f]) {
			return depths[e] > depths[f];
		}
		return entryCars[e] == null && entryCars[f] != null;
	}

	// Camera-space point i of the scratch polygon a from a world point.
	private void toView(Point3D p, int i) {
		long dx = p.x - position.x;
		long dy = p.y - position.y;
		long dz = p.z - position.z;
		// Level forward distance, then the tilt about the right axis.
		long ahead = (-dx * sinYaw - dz * cosYaw) >> 16;
		ax[i] = (dx * cosYaw - dz * sinYaw) >> 16;
		ay[i] = (dy * cosTilt + ahead * sinTilt) >> 16;
		az[i] = (ahead * cosTilt - dy * sinTilt) >> 16;
	}

	// Lists one part: near clip, then projection. Its depth is its farthest point's,
	// so a ground face is drawn before a car standing on it.
	private void addFace(ObjectPool part) {
		Point3D[] items = part.items;
		int n = items.length;
		if (n < 3) {
			return;
		}
		growA(n);
		long far = Long.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			toView(items[i], i);
			if (az[i] > far) {
				far = az[i];
			}
		}
		if (far < NEAR) {
			return;
		}
		n = clipNear(n);
		for (int i = 0; i < n; i++) {
			ax[i] = centerX + focal * ax[i] / az[i];
			ay[i] = centerY - focal * ay[i] / az[i];
		}
		int e = newEntry();
		depths[e] = far > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) far;
		colors[e] = part.color;
		entryCars[e] = null;
		if (pointTotal + n > screenX.length) {
			int size = (pointTotal + n) * 2;
			int[] tx = new int[size];
			int[] ty = new int[size];
			System.arraycopy(screenX, 0, tx, 0, pointTotal);
			System.arraycopy(screenY, 0, ty, 0, pointTotal);
			screenX = tx;
			screenY = ty;
		}
		firstPoint[e] = pointTotal;
		pointCount[e] = n;
		for (int i = 0; i < n; i++) {
			screenX[pointTotal] = (int) ax[i];
			screenY[pointTotal] = (int) ay[i];
			pointTotal++;
		}
	}

	// Lists a car and sets its screen point (screenX, screenY) and its nearness.
	private void addCar(Car car) {
		growA(1);
		toView(car.origin, 0);
		long depth = az[0];
		if (depth < NEAR) {
			// Behind the camera: nearness 0 is row 7, which Car.draw does not paint.
			car.screenX = -GameCanvas.screenWidth;
			car.screenY = -GameCanvas.screenHeight;
			car.nearness = 0;
		} else {
			car.screenX = (int) limit(centerX + focal * ax[0] / depth,
					-GameCanvas.screenWidth, 2 * GameCanvas.screenWidth);
			car.screenY = (int) limit(centerY - focal * ay[0] / depth,
					-GameCanvas.screenHeight, 2 * GameCanvas.screenHeight);
			car.nearness = (int) limit((long) focal * CAR_SCALE / depth, 0, MAX_NEARNESS);
		}
		int e = newEntry();
		depths[e] = depth > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) depth;
		entryCars[e] = car;
	}

	// Index of a new draw list entry.
	private int newEntry() {
		if (entryCount == depths.length) {
			int size = entryCount * 2;
			int[] t = new int[size];
			System.arraycopy(depths, 0, t, 0, entryCount);
			depths = t;
			t = new int[size];
			System.arraycopy(colors, 0, t, 0, entryCount);
			colors = t;
			t = new int[size];
			System.arraycopy(firstPoint, 0, t, 0, entryCount);
			firstPoint = t;
			t = new int[size];
			System.arraycopy(pointCount, 0, t, 0, entryCount);
			pointCount = t;
			Car[] c = new Car[size];
			System.arraycopy(entryCars, 0, c, 0, entryCount);
			entryCars = c;
			order = new int[size];
		}
		return entryCount++;
	}

	// Makes room for n points in a.
	private void growA(int n) {
		if (ax.length < n) {
			ax = new long[n];
			ay = new long[n];
			az = new long[n];
		}
	}

	/**
	 * Cuts the n points of a at depth NEAR and keeps the part beyond it. Returns the new count;
	 * the result is left in a.
	 */
	private int clipNear(int n) {
		if (bx.length < 2 * n) {
			bx = new long[2 * n];
			by = new long[2 * n];
			bz = new long[2 * n];
		}
		int m = 0;
		for (int i = 0; i < n; i++) {
			int j = i + 1 == n ? 0 : i + 1;
			boolean inI = az[i] >= NEAR;
			boolean inJ = az[j] >= NEAR;
			if (inI) {
				bx[m] = ax[i];
				by[m] = ay[i];
				bz[m] = az[i];
				m++;
			}
			if (inI != inJ) {
				// The point on edge i..j at depth NEAR.
				long num = NEAR - az[i];
				long den = az[j] - az[i];
				bx[m] = ax[i] + (ax[j] - ax[i]) * num / den;
				by[m] = ay[i] + (ay[j] - ay[i]) * num / den;
				bz[m] = NEAR;
				m++;
			}
		}
		long[] t = ax;
		ax = bx;
		bx = t;
		t = ay;
		ay = by;
		by = t;
		t = az;
		az = bz;
		bz = t;
		return m;
	}

	private static long limit(long v, long min, long max) {
		return v < min ? min : v > max ? max : v;
	}
}
