package unnamed;

/**
 * Integer maths for the race, in whole degrees. sin and cos are scaled by 65536.
 *
 * Headings: a car with heading h moves along (-sin h, -cos h) in world (x, z). Car's wall tests
 * work on the ground plane (x, -z), held in a LongPoint as (x, y); there heading h moves along
 * (-sin h, cos h), so a rising heading turns counter-clockwise.
 */
public final class Fixed {
	// 65536 * sin(d) for d = 0 to 90, rounded.
	private static final int[] SIN = { 0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252,
			11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336, 22415, 23486,
			24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772, 32768, 33754, 34729, 35693,
			36647, 37590, 38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695, 45525, 46341,
			47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963,
			55578, 56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183,
			61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332, 64540, 64729,
			64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 65536 };

	// A point this close to a quad's edge counts as inside (rounded midpoints sit on edges).
	private static final long EDGE_TOLERANCE = 2L;

	private Fixed() {
	}

	// Any angle into 0..359.
	public static int wrapAngle(int deg) {
		int a = deg % 360;
		return a < 0 ? a + 360 : a;
	}

	public static int sin(int deg) {
		int a = wrapAngle(deg);
		if (a <= 90) {
			return SIN[a];
		}
		if (a <= 180) {
			return SIN[180 - a];
		}
		if (a <= 270) {
			return -SIN[a - 180];
		}
		return -SIN[360 - a];
	}

	public static int cos(int deg) {
		return sin(wrapAngle(deg) + 90);
	}

	// Size of the turn between two headings, 0..180, whichever way is shorter.
	public static int angleDiff(int a, int b) {
		int d = wrapAngle(b - a);
		return d > 180 ? 360 - d : d;
	}

	/**
	 * True when the shorter turn from heading a to heading b lowers the heading, as steerLeft
	 * does; false when it raises it (or b is a or opposite to it).
	 */
	public static boolean isLeftTurn(int a, int b) {
		return wrapAngle(b - a) > 180;
	}

	/**
	 * The heading that moves along (x, y) on the ground plane (x, -z), 0..359; 0 for a zero
	 * vector. For example (0, 1) gives 0 and (-1, 0) gives 90.
	 */
	public static int angleTo(long x, long y) {
		return wrapAngle(mathAngle(x, y) - 90);
	}

	// The heading that moves along v in world (x, z); y is ignored.
	public static int angleOf(Point3D v) {
		return angleTo(v.x, -v.z);
	}

	/**
	 * Angle of the world vector (dx, dz), counted from +x towards -z, 0..359: the turn that
	 * Point3D.rotate needs to bring the +x axis onto (dx, dz).
	 */
	public static int atan2(long dz, long dx) {
		return mathAngle(dx, -dz);
	}

	// Angle of (x, y) counted from +x towards +y, 0..359, to the nearest degree.
	private static int mathAngle(long x, long y) {
		if (x == 0L && y == 0L) {
			return 0;
		}
		long ax = Math.abs(x);
		long ay = Math.abs(y);
		// Keep the products with the table inside a long.
		while (ax >= (1L << 40) || ay >= (1L << 40)) {
			ax >>= 1;
			ay >>= 1;
		}
		// f(d) = ay cos d - ax sin d falls from >= 0 at 0 to <= 0 at 90; find where it turns.
		int lo = 0;
		int hi = 90;
		while (hi - lo > 1) {
			int m = (lo + hi) >> 1;
			if (ay * SIN[90 - m] - ax * SIN[m] > 0) {
				lo = m;
			} else {
				hi = m;
			}
		}
		long fLo = Math.abs(ay * SIN[90 - lo] - ax * SIN[lo]);
		long fHi = Math.abs(ay * SIN[90 - hi] - ax * SIN[hi]);
		int base = fLo <= fHi ? lo : hi;
		if (x >= 0L) {
			return y >= 0L ? base : wrapAngle(360 - base);
		}
		return y >= 0L ? 180 - base : 180 + base;
	}

	// Integer square root, rounded down; 0 for n <= 0.
	public static long sqrt(long n) {
		if (n <= 0L) {
			return 0L;
		}
		long r = 0L;
		long bit = 1L << 62;
		while (bit > n) {
			bit >>= 2;
		}
		while (bit != 0L) {
			if (n >= r + bit) {
				n -= r + bit;
				r = (r >> 1) + bit;
			} else {
				r >>= 1;
			}
			bit >>= 2;
		}
		return r;
	}

	public static int hypot(int a, int b) {
		return (int) sqrt((long) a * a + (long) b * b);
	}

	// Sign of the turn o->a->b: > 0 counter-clockwise, < 0 clockwise, 0 in line.
	private static int turn(LongPoint o, LongPoint a, LongPoint b) {
		long c = (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
		return c > 0L ? 1 : (c < 0L ? -1 : 0);
	}

	// For q in line with a and b: whether q lies between them.
	private static boolean within(LongPoint a, LongPoint b, LongPoint q) {
		return Math.min(a.x, b.x) <= q.x && q.x <= Math.max(a.x, b.x)
				&& Math.min(a.y, b.y) <= q.y && q.y <= Math.max(a.y, b.y);
	}

	// Whether segments p1-p2 and p3-p4 share a point; touching ends count.
	public static boolean segmentsIntersect(LongPoint p1, LongPoint p2, LongPoint p3, LongPoint p4) {
		int d1 = turn(p3, p4, p1);
		int d2 = turn(p3, p4, p2);
		int d3 = turn(p1, p2, p3);
		int d4 = turn(p1, p2, p4);
		if (d1 * d2 < 0 && d3 * d4 < 0) {
			return true;
		}
		return (d1 == 0 && within(p3, p4, p1)) || (d2 == 0 && within(p3, p4, p2))
				|| (d3 == 0 && within(p1, p2, p3)) || (d4 == 0 && within(p1, p2, p4));
	}

	/**
	 * Where the line through p1, p2 meets the line through p3, p4, as a new point. Rounded
	 * towards p1. Parallel lines give a copy of p1.
	 */
	public static LongPoint intersection(LongPoint p1, LongPoint p2, LongPoint p3, LongPoint p4) {
		long rx = p2.x - p1.x;
		long ry = p2.y - p1.y;
		long sx = p4.x - p3.x;
		long sy = p4.y - p3.y;
		long den = rx * sy - ry * sx;
		if (den == 0L) {
			return new LongPoint(p1.x, p1.y);
		}
		long num = (p3.x - p1.x) * sy - (p3.y - p1.y) * sx;
		return new LongPoint(p1.x + rx * num / den, p1.y + ry * num / den);
	}

	/**
	 * Whether p lies in the quad a-b-c-d on the ground (x and z; y ignored). Either winding works;
	 * points on or within EDGE_TOLERANCE of an edge count as inside.
	 */
	public static boolean insideQuad(Point3D p, Point3D a, Point3D b, Point3D c, Point3D d) {
		Point3D[] q = { a, b, c, d };
		boolean inside = false;
		for (int i = 0; i < 4; i++) {
			Point3D s = q[i];
			Point3D e = q[(i + 1) & 3];
			if (segmentDistance(p.x, p.z, s.x, s.z, e.x, e.z) <= EDGE_TOLERANCE) {
				return true;
			}
			// Count edges crossed by a ray from p towards +x.
			if ((s.z > p.z) != (e.z > p.z)) {
				long dz = e.z - s.z;
				long side = (p.x - s.x) * dz - (e.x - s.x) * (p.z - s.z);
				if (dz > 0L ? side < 0L : side > 0L) {
					inside = !inside;
				}
			}
		}
		return inside;
	}

	// Distance from p to the segment a-b on the ground (x and z; y ignored), rounded.
	public static long distanceToSegment(Point3D p, Point3D a, Point3D b) {
		return segmentDistance(p.x, p.z, a.x, a.z, b.x, b.z);
	}

	private static long segmentDistance(long px, long py, long ax, long ay, long bx, long by) {
		long dx = bx - ax;
		long dy = by - ay;
		long len2 = dx * dx + dy * dy;
		long dot = (px - ax) * dx + (py - ay) * dy;
		if (len2 == 0L || dot <= 0L) {
			return sqrt((px - ax) * (px - ax) + (py - ay) * (py - ay));
		}
		if (dot >= len2) {
			return sqrt((px - bx) * (px - bx) + (py - by) * (py - by));
		}
		long len = sqrt(len2);
		long cross = Math.abs((px - ax) * dy - (py - ay) * dx);
		return (cross + len / 2) / len;
	}
}
