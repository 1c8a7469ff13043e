package unnamed;

/**
 * A point on the ground plane. Car stores world (x, -z) in (x, y).
 */
public class LongPoint {
	public long x;
	public long y;

	public LongPoint() {
	}

	public LongPoint(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public void set(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public void copyFrom(LongPoint p) {
		x = p.x;
		y = p.y;
	}
}
