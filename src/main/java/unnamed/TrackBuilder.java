/*
 * Builds polygon meshes for track pieces between this segment (start to end) and a second,
 * parallel segment passed to each add method. Each add method derives extra points with pointAt,
 * where a constant divided by a segment length turns a fixed distance into a percentage. It then
 * hands vertex, face and per-face colour arrays to a new SpriteModel and appends that to meshes.
 * Every add or remove replaces meshes with a resized copy.
 */
package unnamed;

public class TrackBuilder {

	/**
	 * Only the two-point constructor sets start, end and mid; after the default constructor they
	 * are null, so pointAt and every add method need them assigned first.
	 */
	public Point3D start;
	public Point3D end;
	/**
	 * Each coordinate of the start–end midpoint is halved with >> 1, which rounds toward negative
	 * infinity; only addFrame reads it.
	 */
	public Point3D mid;
	/**
	 * Meshes in the order they were added; null until the first add.
	 */
	public SpriteModel[] meshes;

	public TrackBuilder() {
	}

	public TrackBuilder(Point3D _start, Point3D _end) {
		start = _start;
		end = _end;
		mid = new Point3D((start.x + end.x) >> 1, (start.y + end.y) >> 1, (start.z + end.z) >> 1);
	}

	/**
	 * Corners run start, end, _end, _start, so the single face spans the strip between the two
	 * segments.
	 */
	public void addQuad(Point3D _start, Point3D _end, int _color) {
		SpriteModel poly = new SpriteModel(-1);
		poly.buildParts(new long[][]{{start.x, start.y, start.z}, {end.x, end.y, end.z}, {_end.x, _end.y, _end.z},
					{_start.x, _start.y, _start.z}}, new int[][]{{0, 1, 2, 3}}, new int[]{_color});
		addMeshLast(poly);
	}

	public void addRoad(Point3D _start, Point3D _end, int _height, int _color0, int _color1, int _color2, int _color3) {
		// Basic
		int l0 = (int) start.distanceTo(end);
		Point3D p0 = pointAt(-(30000 / l0));
		Point3D p1 = pointAt(100 + (30000 / l0));
		TrackBuilder other = new TrackBuilder(_start, _end);
		int l1 = (int) _start.distanceTo(_end);
		Point3D p2 = other.pointAt(-(30000 / l1));
		Point3D p3 = other.pointAt(100 + (30000 / l1));
		// Mid
		Point3D m0 = new Point3D((start.x + _start.x) >> 1, start.y + _start.y >> 1, (start.z + _start.z) >> 1);
		Point3D m1 = new Point3D((start.x + _start.x) >> 1, start.y + _height + _start.y + _height >> 1, (start.z + _start.z) >> 1);
		Point3D m2 = new Point3D((p0.x + p2.x) >> 1, p0.y + _height + p2.y + _height >> 1, (p0.z + p2.z) >> 1);
		Point3D m3 = new Point3D((end.x + _end.x) >> 1, end.y + _end.y >> 1, (end.z + _end.z) >> 1);
		Point3D m4 = new Point3D((end.x + _end.x) >> 1, end.y + _height + _end.y + _height >> 1, (end.z + _end.z) >> 1);
		Point3D m5 = new Point3D((p1.x + p3.x) >> 1, p1.y + _height + p3.y + _height >> 1, (p1.z + p3.z) >> 1);
		// Every vertex is dropped 10 units. Faces come in start/end pairs: colour 0 fills this
		// segment's half of each end wall, colour 1 its raised top reaching past the end, and
		// colours 2 and 3 do the same for the other segment's half.
		SpriteModel poly = new SpriteModel(-2);
		poly.buildParts(new long[][]{{start.x, start.y + _height - 10, start.z}, // 0 xung quanh
					{start.x, start.y - 10, start.z}, // 1
					{_start.x, _start.y - 10, _start.z}, // 2
					{_start.x, _start.y + _height - 10, _start.z}, // 3
					{end.x, end.y + _height - 10, end.z}, // 4
					{end.x, end.y - 10, end.z}, // 5
					{_end.x, _end.y - 10, _end.z}, // 6
					{_end.x, _end.y + _height - 10, _end.z}, // 7
					{p0.x, p0.y + _height - 10, p0.z}, // 8
					{p2.x, p2.y + _height - 10, p2.z}, // 9
					{p1.x, p1.y + _height - 10, p1.z}, // 10
					{p3.x, p3.y + _height - 10, p3.z}, // 11
					{m0.x, m0.y - 10, m0.z}, // 12 giua
					{m1.x, m1.y - 10, m1.z}, // 13
					{m2.x, m2.y - 10, m2.z}, // 14
					{m3.x, m3.y - 10, m3.z}, // 15
					{m4.x, m4.y - 10, m4.z}, // 16
					{m5.x, m5.y - 10, m5.z} // 17
				}, new int[][]{{0, 1, 12, 13}, {4, 5, 15, 16}, {0, 8, 14, 13}, {4, 10, 17, 16}, {13, 12, 2, 3}, {16, 15, 6, 7}, {13, 14, 9, 3}, {16, 17, 11, 7}}, new int[]{_color0, _color0, _color1, _color1, _color2, _color2, _color3, _color3});
		addMeshLast(poly);
	}

	public void addLane(Point3D _start_, Point3D _end_, int _color0, int _color1, int _color2) {
		int l0 = (int) start.distanceTo(end);
		// Offsets of 60000 and 120000 over the length are about 600 and 1200 units beyond each
		// end; the vertices stack these at heights 0, 500 and 1500, with the segment ends at 2000
		// and 2500.
		Point3D p0 = pointAt(-60000 / l0);
		Point3D p1 = pointAt(100 + 60000 / l0);
		Point3D p2 = pointAt(-120000 / l0);
		Point3D p3 = pointAt(100 + 120000 / l0);
		TrackBuilder other = new TrackBuilder(_start_, _end_);
		int l1 = (int) _start_.distanceTo(_end_);
		Point3D p4 = other.pointAt(-60000 / l1);
		Point3D p5 = other.pointAt(100 + 60000 / l1);
		Point3D p6 = other.pointAt(-120000 / l1);
		Point3D p7 = other.pointAt(100 + 120000 / l1);
		// The first 14 faces walk that profile along each segment, the next 7 join the segments
		// along the outer contour, and the last 7 along the inner contour, alternating _color1 and
		// _color2; the colour list keeps one entry per face, in face order.
		SpriteModel poly = new SpriteModel(6);
		poly.buildParts(new long[][]{{start.x, start.y, start.z}, {_start_.x, _start_.y, _start_.z}, {end.x, end.y, end.z}, // 0, 1, 2, 
					{_end_.x, _end_.y, _end_.z}, {p0.x, p0.y, p0.z}, {p4.x, p4.y, p4.z}, {p1.x, p1.y, p1.z}, // 3,4,5 ,6
					{p5.x, p5.y, p5.z}, {p2.x, p2.y + 500, p2.z}, {p6.x, p6.y + 500, p6.z}, {p3.x, p3.y + 500, p3.z}, // 7,8,9,10
					{p7.x, p7.y + 500, p7.z}, {p0.x, p0.y + 500, p0.z}, {p4.x, p4.y + 500, p4.z}, {p1.x, p1.y + 500, p1.z}, // 11,12,13,14
					{p5.x, p5.y + 500, p5.z}, {p2.x, p2.y + 1500, p2.z}, {p6.x, p6.y + 1500, p6.z}, {p3.x, p3.y + 1500, p3.z}, // 15,16,17,18
					{p7.x, p7.y + 1500, p7.z}, {p0.x, p0.y + 1500, p0.z}, {p4.x, p4.y + 1500, p4.z}, {p1.x, p1.y + 1500, p1.z}, // 19,20,21,22
					{p5.x, p5.y + 1500, p5.z}, {start.x, start.y + 2000, start.z}, {_start_.x, _start_.y + 2000, _start_.z}, {end.x, end.y + 2000, end.z}, //23,24,25,26
					{_end_.x, _end_.y + 2000, _end_.z}, {start.x, start.y + 2500, start.z}, {_start_.x, _start_.y + 2500, _start_.z}, {end.x, end.y + 2500, end.z}, //27,28,29,30
					{_end_.x, _end_.y + 2500, _end_.z} //31
				},
				new int[][]{{0, 4, 8, 12}, {8, 12, 20, 16}, {16, 20, 24, 28}, {28, 24, 26, 30}, {30, 26, 22, 18}, {22, 18, 10, 14}, {14, 10, 6, 2},
					{1, 5, 9, 13}, {9, 13, 21, 17}, {17, 21, 25, 29}, {29, 25, 27, 31}, {31, 27, 23, 19}, {23, 19, 11, 15}, {15, 11, 7, 3},
					{4, 5, 9, 8}, {8, 9, 17, 16}, {16, 17, 29, 28}, {28, 29, 31, 30}, {30, 31, 19, 18}, {18, 19, 11, 10}, {10, 11, 7, 6},
					{0, 1, 13, 12}, {12, 13, 21, 20}, {20, 21, 25, 24}, {24, 25, 27, 26}, {26, 27, 23, 22}, {22, 23, 15, 14}, {14, 15, 3, 2}
				},
				new int[]{_color0, _color0, _color0, _color0, _color0, _color0, _color0,
					_color0, _color0, _color0, _color0, _color0, _color0, _color0,
					_color0, _color0, _color0, _color0, _color0, _color0, _color0,
					_color1, _color2, _color1, _color2, _color1, _color2, _color1});
		addMeshLast(poly);
	}

	public void addCurb(Point3D _start_, Point3D _end_, int _color0, int _color1, int _color2) {
		int l0 = (int) start.distanceTo(end);
		// Ground points lie about 600 units outside each end, the +1500 points about 400 inside
		// and the +2000 points about 100 inside, so the profile narrows upward; l0 = 2000 gives
		// percents -30, 130, 20, 80, 5 and 95.
		Point3D p0 = pointAt(-60000 / l0);
		Point3D p1 = pointAt(100 + 60000 / l0);
		Point3D p2 = pointAt(40000 / l0);
		Point3D p3 = pointAt(100 - (40000 / l0));
		Point3D p4 = pointAt(10000 / l0);
		Point3D p5 = pointAt(100 - (10000 / l0));
		TrackBuilder other = new TrackBuilder(_start_, _end_);
		int l1 = (int) _start_.distanceTo(_end_);
		Point3D p6 = other.pointAt(-60000 / l1);
		Point3D p7 = other.pointAt(100 + 60000 / l1);
		Point3D p8 = other.pointAt(40000 / l1);
		Point3D p9 = other.pointAt(100 - (40000 / l1));
		Point3D p10 = other.pointAt(10000 / l1);
		Point3D p11 = other.pointAt(100 - (10000 / l1));
		SpriteModel poly = new SpriteModel(6);
		// The first nine faces take _color0; the +1500 plane, its slopes down to the end and start
		// edges, and the base take _color1, _color2, _color2 and _color1.
		poly.buildParts(new long[][]{{start.x, start.y, start.z}, {_start_.x, _start_.y, _start_.z}, {end.x, end.y, end.z}, {_end_.x, _end_.y, _end_.z}, // 0,1,2,3
					{p0.x, p0.y, p0.z}, {p6.x, p6.y, p6.z}, {p1.x, p1.y, p1.z}, {p7.x, p7.y, p7.z}, // 4,5,6,7
					{p2.x, p2.y + 1500, p2.z}, {p8.x, p8.y + 1500, p8.z}, {p3.x, p3.y + 1500, p3.z}, {p9.x, p9.y + 1500, p9.z}, // 8,9,10,11
					{p4.x, p4.y + 2000, p4.z}, {p10.x, p10.y + 2000, p10.z}, {p5.x, p5.y + 2000, p5.z}, {p11.x, p11.y + 2000, p11.z}
				}, // 12,13,14,15
				new int[][]{{12, 13, 15, 14}, {0, 8, 12, 4}, {12, 8, 10, 14}, {10, 14, 6, 2}, {1, 5, 13, 9}, {13, 9, 11, 15}, {11, 15, 7, 3}, {12, 13, 5, 4}, {14, 15, 7, 6}, {8, 9, 11, 10}, {10, 11, 3, 2}, {8, 9, 1, 0}, {0, 1, 3, 2}
				},
				new int[]{_color0, _color0, _color0, _color0, _color0, _color0, _color0, _color0, _color0, _color1, _color2, _color2, _color1});
		addMeshLast(poly);
	}

	public void addFrame(Point3D _start, Point3D _end) {
		int l0 = (int) start.distanceTo(end);
		// Uprights rise from points about 800 units past each end through heights 2500, 3500 and
		// 3800 to a ridge at 4500–4800 over mid and other.mid; the faces {12,14,20} and {13,15,21}
		// are triangles, and the colour list is fixed, one entry per face.
		Point3D p0 = pointAt(-(80000 / l0));
		Point3D p1 = pointAt(100 + (80000 / l0));
		TrackBuilder other = new TrackBuilder(_start, _end);
		int l1 = (int) _start.distanceTo(_end);
		Point3D p2 = other.pointAt(-(80000 / l1));
		Point3D p3 = other.pointAt(100 + (80000 / l1));
		Point3D m0 = other.mid;
		SpriteModel poly = new SpriteModel(6);
		poly.buildParts(new long[][]{{start.x, start.y, start.z}, {_start.x, _start.y, _start.z}, {end.x, end.y, end.z}, {_end.x, _end.y, _end.z}, //0,1,2,3
					{p0.x, p0.y, p0.z}, {p2.x, p2.y, p2.z}, {p1.x, p1.y, p1.z}, {p3.x, p3.y, p3.z}, //4,5,6,7
					{start.x, start.y + 2500, start.z}, {_start.x, _start.y + 2500, _start.z}, {end.x, end.y + 2500, end.z}, {_end.x, _end.y + 2500, _end.z}, //8,9,10,11
					{p0.x, p0.y + 3500, p0.z}, {p2.x, p2.y + 3500, p2.z}, {p1.x, p1.y + 3500, p1.z}, {p3.x, p3.y + 3500, p3.z}, //12,13,14,15
					{p0.x, p0.y + 3800, p0.z}, {p2.x, p2.y + 3800, p2.z}, {p1.x, p1.y + 3800, p1.z}, {p3.x, p3.y + 3800, p3.z}, //16,17,18,19
					{mid.x, mid.y + 4500, mid.z}, {m0.x, m0.y + 4500, m0.z}, {mid.x, mid.y + 4800, mid.z}, {m0.x, m0.y + 4800, m0.z} //20,21,22,23
				},
				new int[][]{{0, 4, 12, 8}, {12, 8, 14, 10}, {10, 14, 6, 2}, {12, 14, 20}, {1, 5, 13, 9}, {13, 9, 15, 11}, {11, 15, 7, 3}, {13, 15, 21}, {12, 16, 22, 20}, {22, 20, 14, 18}, {13, 17, 23, 21}, {23, 21, 15, 19}, {8, 9, 11, 10}, {10, 11, 3, 2}, {8, 9, 1, 0}, {16, 17, 5, 4}, {18, 19, 7, 6}, {16, 17, 23, 22}, {22, 23, 19, 18}
				},
				new int[]{0xFFC900, 0xFFC900, 0xFFC900, 0xFFC900, 0xFFC900, 0xFFC900, 0xFFC900, 0xFFC900, 0xE18300, 0xE18300, 0xE18300, 0xE18300, 0x796200, 0xDE8E03, 0xDE8E03, 0xFFC900, 0xFFC900, 0xE18300, 0xE18300});
		addMeshLast(poly);
	}

	public void addRail(Point3D _start, Point3D _end) {
		int l0 = (int) start.distanceTo(end);
		// Points sit about 400, 600 and 900 units beyond the ends at heights 2500, 0 and 3200; the
		// face list is the same as addCurb's, with fixed colours.
		Point3D p0 = pointAt(-60000 / l0);
		Point3D p1 = pointAt(100 + 60000 / l0);
		Point3D p2 = pointAt(-40000 / l0);
		Point3D p3 = pointAt(100 + 40000 / l0);
		Point3D p4 = pointAt(-90000 / l0);
		Point3D p5 = pointAt(100 + 90000 / l0);
		TrackBuilder other = new TrackBuilder(_start, _end);
		int l1 = (int) _start.distanceTo(_end);
		Point3D p6 = other.pointAt(-60000 / l1);
		Point3D p7 = other.pointAt(100 + 60000 / l1);
		Point3D p8 = other.pointAt(-40000 / l1);
		Point3D p9 = other.pointAt(100 + 40000 / l1);
		Point3D p10 = other.pointAt(-90000 / l1);
		Point3D p11 = other.pointAt(100 + 90000 / l1);
		SpriteModel poly = new SpriteModel(6);
		poly.buildParts(new long[][]{{start.x, start.y, start.z}, {_start.x, _start.y, _start.z}, {end.x, end.y, end.z}, {_end.x, _end.y, _end.z}, // 0,1,2,3
					{p0.x, p0.y, p0.z}, {p6.x, p6.y, p6.z}, {p1.x, p1.y, p1.z}, {p7.x, p7.y, p7.z}, // 4,5,6,7
					{p2.x, p2.y + 2500, p2.z}, {p8.x, p8.y + 2500, p8.z}, {p3.x, p3.y + 2500, p3.z}, {p9.x, p9.y + 2500, p9.z}, //8,9,10,11
					{p4.x, p4.y + 3200, p4.z}, {p10.x, p10.y + 3200, p10.z}, {p5.x, p5.y + 3200, p5.z}, {p11.x, p11.y + 3200, p11.z} //12,13,14,15
				},
				new int[][]{{12, 13, 15, 14}, {0, 8, 12, 4}, {12, 8, 10, 14}, {10, 14, 6, 2}, {1, 5, 13, 9}, {13, 9, 11, 15}, {11, 15, 7, 3}, {12, 13, 5, 4}, {14, 15, 7, 6}, {8, 9, 11, 10}, {10, 11, 3, 2}, {8, 9, 1, 0}, {0, 1, 3, 2}
				},
				new int[]{0x9FC9EF, 0x9FC9EF, 0x9FC9EF, 0x9FC9EF, 0x9FC9EF, 0x9FC9EF, 0x9FC9EF, 0x9FC9EF, 0x9FC9EF, 0x2B7FC2, 0x105389, 0x105389, 0x2B7FC2});
		addMeshLast(poly);
	}

	public void addStrip(Point3D _start, Point3D _end, int color, int _color) {
		SpriteModel poly = new SpriteModel(18);
		long[][] data = new long[][]{{start.x, start.y, start.z}, {_start.x, _start.y, _start.z}, {end.x, end.y, end.z}, //0,1,2
					{_end.x, _end.y, _end.z}, {start.x, start.y - 200, start.z}, {_start.x, _start.y - 200, _start.z}, {end.x, end.y - 200, end.z}, // 3,4,5,6
					{_end.x, _end.y - 200, _end.z} //7
				};

		// A second colour of -1 leaves only the wall down the other segment's edge; otherwise the
		// face 200 units below both segments is added as well.
		if (_color == -1) {
			poly.buildParts(data, new int[][]{{1, 3, 7, 5}}, new int[]{color});
			addMeshLast(poly);
		} else {
			poly.buildParts(data, new int[][]{{1, 3, 7, 5}, {4, 5, 7, 6}}, new int[]{color, _color});
			addMeshLast(poly);
		}
	}

	public void addBridge(Point3D _start, Point3D _end, int color0, int color1) {
		int l0 = (int) start.distanceTo(end);
		// l0 = 10000 gives 20 percent, a base 2000 units beyond each end; the m points lie 25% and
		// 75% across on cross lines about 500 and 1500 units out, raised 3000, so each end gets a
		// block narrowing from a ground rectangle to a raised one.
		Point3D p0 = pointAt(-200000 / l0);
		Point3D p1 = pointAt(100 + 200000 / l0);
		TrackBuilder other = new TrackBuilder(_start, _end);
		int l1 = (int) _start.distanceTo(_end);
		Point3D p2 = other.pointAt(-200000 / l1);
		Point3D p3 = other.pointAt(100 + 200000 / l1);
		Point3D m0 = new TrackBuilder(pointAt(-50000 / l0), other.pointAt(-50000 / l1)).pointAt(25);
		Point3D m1 = new TrackBuilder(pointAt(-50000 / l0), other.pointAt(-50000 / l1)).pointAt(75);
		Point3D m2 = new TrackBuilder(pointAt(-150000 / l0), other.pointAt(-150000 / l1)).pointAt(25);
		Point3D m3 = new TrackBuilder(pointAt(-150000 / l0), other.pointAt(-150000 / l1)).pointAt(75);
		Point3D m4 = new TrackBuilder(pointAt(100 + 50000 / l0), other.pointAt(100 + 50000 / l1)).pointAt(25);
		Point3D m5 = new TrackBuilder(pointAt(100 + 50000 / l0), other.pointAt(100 + 50000 / l1)).pointAt(75);
		Point3D m6 = new TrackBuilder(pointAt(100 + 150000 / l0), other.pointAt(100 + 150000 / l1)).pointAt(25);
		Point3D m7 = new TrackBuilder(pointAt(100 + 150000 / l0), other.pointAt(100 + 150000 / l1)).pointAt(75);
		SpriteModel poly = new SpriteModel(6);
		// Here p1 is vertex 5 and p2 is vertex 6, unlike the interleaved order of the other
		// builders; the face list depends on this order.
		poly.buildParts(new long[][]{{start.x, start.y, start.z}, {_start.x, _start.y, _start.z}, {end.x, end.y, end.z}, {_end.x, _end.y, _end.z}, // 0,1,2,3
					{p0.x, p0.y, p0.z}, {p1.x, p1.y, p1.z}, {p2.x, p2.y, p2.z}, {p3.x, p3.y, p3.z}, // 4,5,6,7
					{m0.x, m0.y + 3000, m0.z}, {m1.x, m1.y + 3000, m1.z}, {m2.x, m2.y + 3000, m2.z}, {m3.x, m3.y + 3000, m3.z}, // 8,9,10,11
					{m4.x, m4.y + 3000, m4.z}, {m5.x, m5.y + 3000, m5.z},
					{m6.x, m6.y + 3000, m6.z}, {m7.x, m7.y + 3000, m7.z}
				}, // 12,13,14,15
				new int[][]{{0, 1, 9, 8}, {0, 4, 10, 8}, {4, 6, 11, 10}, {6, 1, 9, 11}, {2, 3, 13, 12}, {3, 7, 15, 13}, {7, 5, 14, 15}, {2, 5, 14, 12}, {8, 9, 11, 10}, {12, 13, 15, 14}
				},
				new int[]{color0, color1, color0, color1, color0, color1, color0, color1, color0, color0});
		addMeshLast(poly);
	}

	public Point3D pointAt(int percent) {
		// percent is unbounded: negatives extrapolate before start and values over 100 go past
		// end; with start x 0 and end x 1000, percent -30 gives x -300, and the division truncates
		// toward zero.
		return new Point3D(start.x + ((end.x - start.x) * percent) / 100L, start.y + ((end.y - start.y) * percent) / 100L, start.z + ((end.z - start.z) * percent) / 100L);
	}

	public void setMeshes(SpriteModel[] _meshes) {
		meshes = _meshes;
		// Removing an entry shifts later ones down, so i-- rechecks the same slot: [a, null, null,
		// b] becomes [a, b]. If no entry is null, meshes stays the caller's own array.
		for (int i = 0; i < meshes.length; i++) {
			if (meshes[i] == null) {
				removeMeshAt(i);
				i--;
			}
		}
	}

	public void addMeshFirst(SpriteModel _mesh) {
		SpriteModel[] tmp;
		if (meshes == null) {
			tmp = new SpriteModel[1];
			tmp[0] = _mesh;
		} else {
			tmp = new SpriteModel[meshes.length + 1];
			// Copies into a new array one longer, at offset 1, leaving slot 0 for the new mesh;
			// each add therefore copies the whole array.
			System.arraycopy(meshes, 0, tmp, 1, meshes.length);
			tmp[0] = _mesh;
		}
		meshes = tmp;
	}

	public void addMeshLast(SpriteModel _mesh) {
		SpriteModel[] tmp;
		if (meshes == null) {
			tmp = new SpriteModel[1];
			tmp[0] = _mesh;
		} else {
			tmp = new SpriteModel[meshes.length + 1];
			System.arraycopy(meshes, 0, tmp, 0, meshes.length);
			tmp[meshes.length] = _mesh;
		}
		meshes = tmp;
	}

	public void removeMesh(SpriteModel _mesh) {
		if (meshes == null) {
			return;
		}
		// With an empty array this allocation throws NegativeArraySizeException before any search.
		SpriteModel[] tmp = new SpriteModel[meshes.length - 1];
		int index = -1;
		// Matches by identity and does not stop early, so the last matching entry is the one
		// removed; with no match, meshes is left as it was.
		for (int i = 0; i < meshes.length; i++) {
			if (meshes[i] == _mesh) {
				index = i;
			}
		}
		if (index < 0) {
			return;
		}
		System.arraycopy(meshes, 0, tmp, 0, index);
		System.arraycopy(meshes, index + 1, tmp, index, meshes.length - 1 - index);
		meshes = tmp;
	}

	public void removeMeshAt(int index) {
		if (meshes == null) {
			return;
		}
		// index must lie in 0..length-1; the two copies skip that slot and close the gap.
		SpriteModel[] tmp = new SpriteModel[meshes.length - 1];
		System.arraycopy(meshes, 0, tmp, 0, index);
		System.arraycopy(meshes, index + 1, tmp, index, meshes.length - 1 - index);
		meshes = tmp;
	}
}
