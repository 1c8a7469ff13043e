/*
 * Unit tests for Fixed's integer trigonometry, heading conversions and ground-plane geometry,
 * checked against exact values and against the heading convention that moving cars follow. Every
 * test calls only static helpers on fresh points, so the tests share no state and may run in any
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FixedTest {

	private static LongPoint lp(long x, long y) {
		return new LongPoint(x, y);
	}

	/**
	 * y is left at 0, since the quad and segment helpers read only x and z.
	 */
	private static Point3D p(long x, long z) {
		return new Point3D(x, 0L, z);
	}

	@Test
	public void sinCosAtKeyAnglesAndWrapping() {
		assertEquals(0, Fixed.sin(0));
		assertEquals(65536, Fixed.sin(90));
		// sin 30 is exactly half of 65536, so this checks a table entry to the unit.
		assertEquals(32768, Fixed.sin(30));
		assertEquals(-65536, Fixed.cos(180));
		assertEquals(-65536, Fixed.sin(270));
		assertEquals(Fixed.sin(45), Fixed.cos(45));
		assertEquals(Fixed.sin(-30), -Fixed.sin(30));
		assertEquals(Fixed.cos(-30), Fixed.cos(30));
		assertEquals(Fixed.sin(17), Fixed.sin(17 + 3 * 360));
		assertEquals(Fixed.cos(200), Fixed.cos(200 - 5 * 360));
		assertEquals(358, Fixed.wrapAngle(-2));
		assertEquals(0, Fixed.wrapAngle(720));
		// In Java, -710 % 360 is -350, which wrapAngle lifts by 360 to 10.
		assertEquals(10, Fixed.wrapAngle(-710));
	}

	@Test
	public void headingsFromVectorsMatchCarMovement() {
		// A car with heading h moves along (-sin h, -cos h) in (x, z).
		for (int h = 0; h < 360; h += 7) {
			// The shift floors negative products, so dx and dz can be one unit low; a length of
			// 100000 keeps that error far below one degree.
			long dx = -100000L * Fixed.sin(h) >> 16;
			long dz = -100000L * Fixed.cos(h) >> 16;
			assertEquals("angleOf " + h, h, Fixed.angleOf(p(dx, dz)));
			// angleTo works on Car's (x, -z) plane.
			assertEquals("angleTo " + h, h, Fixed.angleTo(dx, -dz));
		}
		assertEquals(0, Fixed.angleTo(0L, 500L));
		assertEquals(90, Fixed.angleTo(-500L, 0L));
	}

	@Test
	public void angleDiffAndTurnSide() {
		assertEquals(20, Fixed.angleDiff(350, 10));
		assertEquals(20, Fixed.angleDiff(10, 350));
		assertEquals(180, Fixed.angleDiff(0, 180));
		// -90 and 270 are the same heading once wrapped.
		assertEquals(0, Fixed.angleDiff(-90, 270));
		// Lowering the heading (steerLeft) is the way from 10 to 350.
		assertTrue(Fixed.isLeftTurn(10, 350));
		assertFalse(Fixed.isLeftTurn(350, 10));
		assertFalse(Fixed.isLeftTurn(40, 40));
		// Steering the way isLeftTurn says always closes the gap.
		for (int h = 0; h < 360; h += 13) {
			for (int t = 0; t < 360; t += 17) {
				int d = Fixed.angleDiff(h, t);
				// A 2-degree step must shrink every gap above 6. A gap of exactly 180 counts as a
				// right turn, and raising the heading still closes it.
				if (d > 6) {
					int step = Fixed.isLeftTurn(h, t) ? -2 : 2;
					assertTrue(Fixed.angleDiff(Fixed.wrapAngle(h + step), t) < d);
				}
			}
		}
	}

	@Test
	public void rotationAndAtan2FollowHeadings() {
		// rotate(-h) brings a point ahead of heading h to bearing 0, as Car's collision frame needs.
		int h = 130;
		Point3D ahead = p(-1000L * Fixed.sin(h) >> 16, -1000L * Fixed.cos(h) >> 16);
		ahead.rotate(-h);
		assertEquals(0, Fixed.angleDiff(0, Fixed.angleOf(ahead)));
		// atan2(dz, dx) is the turn that lays +x along (dx, dz).
		Point3D axis = new Point3D(1000L, 0L, 0L);
		axis.rotate(Fixed.atan2(700L, -400L));
		assertTrue(Fixed.angleDiff(Fixed.angleOf(axis), Fixed.angleOf(p(-400L, 700L))) <= 1);
		// The direction (-400, 700) has length about 806, so its unit vector is about (-0.496,
		// 0.868), and +x of length 1000 lands near (-496, 868). The 9-unit slack covers atan2's
		// whole-degree rounding.
		assertTrue(Math.abs(axis.x + 496L) <= 9 && Math.abs(axis.z - 868L) <= 9);
	}

	@Test
	public void segmentCrossingAndIntersection() {
		LongPoint a = lp(0, 0), b = lp(100, 100), c = lp(0, 100), d = lp(100, 0);
		assertTrue(Fixed.segmentsIntersect(a, b, c, d));
		LongPoint x = Fixed.intersection(a, b, c, d);
		// The diagonals of the 100 by 100 square cross at its centre.
		assertEquals(50L, x.x);
		assertEquals(50L, x.y);
		// Apart, parallel, and short of the other segment.
		assertFalse(Fixed.segmentsIntersect(a, lp(40, 40), c, d));
		assertFalse(Fixed.segmentsIntersect(a, lp(100, 0), lp(0, 10), lp(100, 10)));
		assertFalse(Fixed.segmentsIntersect(lp(0, 0), lp(0, 100), lp(10, 50), lp(200, 50)));
		// A move ending exactly on a line reaches it.
		assertTrue(Fixed.segmentsIntersect(lp(50, -20), lp(50, 0), lp(0, 0), lp(100, 0)));
		// Large track coordinates do not overflow.
		LongPoint big = Fixed.intersection(lp(-90000, 30000), lp(90000, 30000), lp(60000, -80000), lp(60000, 90000));
		// rx * num is 180000 * 25500000000, about 4.6e15, well inside a long. Dividing by den
		// 30600000000 gives 150000, so x = -90000 + 150000.
		assertEquals(60000L, big.x);
		assertEquals(30000L, big.y);
	}

	@Test
	public void insideQuadEitherWinding() {
		Point3D a = p(0, 0), b = p(1000, 0), c = p(1200, 1500), d = p(-100, 1400);
		assertTrue(Fixed.insideQuad(p(500, 700), a, b, c, d));
		assertTrue(Fixed.insideQuad(p(500, 700), d, c, b, a));
		// (500, 0) lies on edge a-b, and (-50, 700) lies exactly on edge d-a; both count as
		// inside.
		assertTrue(Fixed.insideQuad(p(500, 0), a, b, c, d));
		assertTrue(Fixed.insideQuad(p(-50, 700), a, b, c, d));
		// 10 units outside edge a-b, beyond the tolerance of 2.
		assertFalse(Fixed.insideQuad(p(500, -10), a, b, c, d));
		// Edge b-c crosses z = 700 at about x = 1093, so x = 1300 is outside.
		assertFalse(Fixed.insideQuad(p(1300, 700), a, b, c, d));
		assertFalse(Fixed.insideQuad(p(500, 1600), d, c, b, a));
	}

	@Test
	public void distancesAndRoots() {
		Point3D a = p(0, 0), b = p(1000, 0);
		assertEquals(300L, Fixed.distanceToSegment(p(500, 300), a, b));
		// (-300, -400) lies before a, so the distance is to a itself: the square root of 90000 +
		// 160000, which is 500.
		assertEquals(500L, Fixed.distanceToSegment(p(-300, -400), a, b));
		// (1003, 4) lies past b, so the distance is the square root of 9 + 16, which is 5.
		assertEquals(5L, Fixed.distanceToSegment(p(1003, 4), a, b));
		assertEquals(0L, Fixed.distanceToSegment(p(700, 0), a, b));
		assertEquals(400, Fixed.hypot(240, 320));
		// 168 is one below the perfect square 169, so its root rounds down to 12.
		assertEquals(12L, Fixed.sqrt(168L));
		assertEquals(13L, Fixed.sqrt(169L));
		assertEquals(0L, Fixed.sqrt(-5L));
		// The bit loop starts at 1 << 62, so the largest long still gives the exact floor root
		// without overflow.
		assertEquals(3037000499L, Fixed.sqrt(Long.MAX_VALUE));
		assertEquals(13L, new Point3D(3L, 4L, 12L).length());
		assertEquals(13L, new Point3D(1L, 1L, 1L).distanceTo(new Point3D(4L, 5L, 13L)));
	}
}
