package unnamed;

/**
 * A point or vector in world space: x across, y up, z along. Methods that return a Point3D make a
 * new one and leave this one as it is; the void ones change this point in place.
 */
public class Point3D {
	public long x;
	public long y;
	public long z;

	public Point3D() {
	}

	public Point3D(long x, long y, long z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point3D(Point3D p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	public void set(long x, long y, long z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void copyFrom(Point3D p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	// Multiplies each axis by its own factor, e.g. a model unit of 1 by 120.
	public void scale(int sx, int sy, int sz) {
		x *= sx;
		y *= sy;
		z *= sz;
	}

	/**
	 * Turns the point about the Y axis by whole degrees, in the sense of a car's heading: a vector
	 * along heading h ends up along heading h + deg (heading h points along (-sin h, -cos h) in
	 * x and z). y is kept.
	 */
	public void rotate(int deg) {
		long c = Fixed.cos(deg);
		long s = Fixed.sin(deg);
		long nx = x * c + z * s;
		long nz = z * c - x * s;
		// Round to the nearest unit rather than down.
		x = (nx + 32768L) >> 16;
		z = (nz + 32768L) >> 16;
	}

	// Adds p to this point.
	public void translate(Point3D p) {
		x += p.x;
		y += p.y;
		z += p.z;
	}

	// this - p as a new point.
	public Point3D subtract(Point3D p) {
		return new Point3D(x - p.x, y - p.y, z - p.z);
	}

	// this + p as a new point.
	public Point3D add(Point3D p) {
		return new Point3D(x + p.x, y + p.y, z + p.z);
	}

	// this * num / den as a new point, e.g. (9, 10) gives 90% of it.
	public Point3D scale(int num, int den) {
		return new Point3D(x * num / den, y * num / den, z * num / den);
	}

	// Length in 3-D, rounded down.
	public long length() {
		return Fixed.sqrt(x * x + y * y + z * z);
	}

	public long distanceTo(Point3D p) {
		long dx = x - p.x;
		long dy = y - p.y;
		long dz = z - p.z;
		return Fixed.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
