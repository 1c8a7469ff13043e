/*
 * Static mesh tables for the game's 3D shapes. Each shape is a vertex array of {x, y, z} longs and
 * a face array whose rows index into that vertex array: three entries make a triangle and four
 * make a quad. For most shapes the colour array holds one 0xRRGGBB int per face, so face i is
 * drawn in colour i. The static block fills every field that is not set inline. The tables are
 * shared arrays, so a caller that edits their contents changes them for every other user.
 */
package unnamed;

public final class ModelData {
	/**
	 * Square base 100 units across in the y=0 plane (vertices 0 to 3), with the apex at index 4,
	 * 200 units along y.
	 */
	public static final long[][] pyramidVertices = {{50L, 0L, 50L}, {50L, 0L, -50L}, {-50L, 0L, -50L}, {-50L, 0L, 50L}, {0L, 200L, 0L}};

	/**
	 * One colour per side. The two values alternate so that neighbouring sides differ.
	 */
	public static final int[] pyramidColors = {8573439, 13955071, 8573439, 13955071};

	/**
	 * Each side is a triangle from two adjacent base corners to the apex, e.g. {0, 1, 4}. The base
	 * has no face.
	 */
	public static final int[][] pyramidFaces = {{0, 1, 4}, {1, 2, 4}, {2, 3, 4}, {3, 0, 4}};

	public static final long[][] rampVertices;

	public static final int[][] rampFaces;

	public static final int[] rampColors;

	public static final long[][] gateVertices;

	public static final int[][] gateFaces;

	public static final int[] gateColors;

	public static final long[][] axisVertices;

	public static final int[][] axisFaces;

	/**
	 * Unlike the other colour tables, this is an array of one-element arrays, three of them for a
	 * mesh with one face.
	 */
	public static final int[][] axisColors;
	public static final long[][] gridVertices;

	public static final int[][] gridFaces;
	public static final int[] gridColors;
	public static final long[][] markerVertices;
	public static final int[] markerColors;
	public static final int[][] markerFaces;
	/** The white start-line quad. */
	public static final long[][] baseVertices;
	/**
	 * One quad over vertices 0 to 3, which fits the four corners of baseVertices.
	 */
	public static final int[][] singleFace;
	/**
	 * A one-entry colour table, 0xFFFFFF, matching the single face of singleFace.
	 */
	public static final int[] whiteColor;
	static {

		long[][] vertices_house_roof = {{100L, 0L, 100L}, {100L, 0L, -100L}, {-100L, 0L, -100L}, {-100L, 0L, 100L}, {40L, 300L, 40L}, {40L, 300L, -40L}, {-40L, 300L, -40L}, {-40L, 300L, 40L}};
		int[][] faces_house_roof = {
				{0, 1, 2, 3}, {4, 5, 6, 7}, {0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7},
		};
		int[] col_house_roof = {2516890, 2516890, 4171983, 2516890, 4171983, 4171983};
		int[] SCALE_ROOF = {160, 80, 160};

		// Wedge 160 units wide in x. Its top edge (vertices 0 and 3) sits at y=80, z=80 and slopes
		// down to y=0 at z=-80. Vertices 4 and 5 are the foot of the high end, and 6 to 9 lie one
		// or two units above the slope to form a stripe.
		rampVertices = new long[][]{{80L, 80L, 80L}, {80L, 0L, -80L}, {-80L, 0L, -80L}, {-80L, 80L, 80L}, {80L, 0L, 80L}, {-80L, 0L, 80L}, {80L, 55L, 26L}, {80L, 28L, -26L}, {-80L, 28L, -26L}, {-80L, 55L, 26L}};
		// The faces are the slope, the vertical back at z=80, the two side triangles, the raised
		// stripe and the bottom.
		rampFaces = new int[][]{{0, 1, 2, 3}, {0, 4, 5, 3}, {0, 4, 1}, {3, 5, 2}, {6, 7, 8, 9}, {1, 4, 5, 2}};
		// The stripe has its own colour, and the two side triangles share another.
		rampColors = new int[]{16731136, 16731136, 11420180, 11420180, 16233984, 16731136};
		baseVertices = new long[][]{{85L, 0L, 10L}, {-85L, 0L, 10L}, {-85L, 0L, -10L}, {85L, 0L, -10L}};
		singleFace = new int[1][];
		singleFace[0] = new int[]{0, 1, 2, 3};
		whiteColor = new int[1];
		whiteColor[0] = 16777215;

		// Two posts span x 90 to 93 and -90 to -93, from y=0 to 168. A 5 by 3 lattice at x = ±90,
		// ±45, 0 and y = 128, 148, 168 forms the top band. The last four vertices repeat
		// baseVertices.
		gateVertices = new long[][]{{90L, 0L, 0L}, {-90L, 0L, 0L}, {90L, 128L, 0L}, {45L, 128L, 0L}, {0L, 128L, 0L}, {-45L, 128L, 0L}, {-90L, 128L, 0L}, {90L, 148L, 0L}, {45L, 148L, 0L}, {0L, 148L, 0L}, {-45L, 148L, 0L}, {-90L, 148L, 0L}, {90L, 168L, 0L}, {45L, 168L, 0L}, {0L, 168L, 0L}, {-45L, 168L, 0L}, {-90L, 168L, 0L}, {93L, 0L, 0L}, {93L, 168L, 0L}, {-93L, 168L, 0L}, {-93L, 0L, 0L}, {85L, 0L, 10L}, {-85L, 0L, 10L}, {-85L, 0L, -10L}, {85L, 0L, -10L}};
		// The first two quads are the posts. The next eight are the 4 by 2 cells of the band
		// between lattice rows, and the last is the ground strip.
		gateFaces = new int[][]{{0, 17, 18, 12}, {20, 1, 16, 19}, {2, 7, 8, 3}, {7, 12, 13, 8}, {3, 8, 9, 4}, {8, 13, 14, 9}, {4, 9, 10, 5}, {9, 14, 15, 10}, {5, 10, 11, 6}, {10, 15, 16, 11}, {21, 22, 23, 24}};
		// Cell colours alternate between 0 and 0xFFFFFF by row and column, which gives a checker.
		// Column 1 is 0 below white, column 2 is white below 0, and so on.
		gateColors = new int[]{14779136, 14779136, 0, 16777215, 16777215, 0, 0, 16777215, 16777215, 0, 16777215};
		long[][] vertices_car = {{40L, 40L, 40L}, {-40L, 40L, 40L}, {-40L, 40L, -40L}, {40L, 40L, -40L}, {40L, 760L, 40L}, {-40L, 760L, 40L}, {-40L, 760L, -40L}, {40L, 760L, -40L}, {80L, 40L, 80L}, {-80L, 40L, 80L}, {-80L, 40L, -80L}, {80L, 40L, -80L}, {80L, 0L, 80L}, {-80L, 0L, 80L}, {-80L, 0L, -80L}, {80L, 0L, -80L}, {80L, 760L, 80L}, {-80L, 760L, 80L}, {-80L, 760L, -80L}, {80L, 760L, -80L}, {80L, 800L, 80L}, {-80L, 800L, 80L}, {-80L, 800L, -80L}, {80L, 800L, -80L}};
		int[][] faces_car = {{0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}, {8, 9, 13, 12}, {9, 10, 14, 13}, {10, 11, 15, 14}, {11, 8, 12, 15}, {16, 17, 21, 20}, {17, 18, 22, 21}, {18, 19, 23, 22}, {19, 16, 20, 23}, {8, 9, 10, 11}, {12, 13, 14, 15}, {16, 17, 18, 19}, {20, 21, 22, 23}};
		int[] col_car = {13013055, 9921560, 13013055, 9921560, 15118173, 13801279, 15118173, 13801279, 15118173, 13801279, 15118173, 13801279, 8539907, 8539907, 8539907, 8539907};
		// A triangle whose base runs from x=-1 to 1, with its tip at y=2.
		axisVertices = new long[][]{{-1L, 0L, 0L}, {1L, 0L, 0L}, {0L, 2L, 0L}};
		long[][] vertices_cone = {{-1L, 1L, 0L}, {1L, 1L, 0L}, {0L, 3L, 0L}};

		axisFaces = new int[][]{{0, 1, 2}};
		axisColors = new int[][]{{16513536}, {2922937}, {16777215}};
		long[][] vertices_camotruck = {{225L, 200L, 125L}, {225L, 200L, -125L}, {-225L, 200L, -125L}, {-225L, 200L, 125L}, {225L, 0L, 125L}, {225L, 0L, -125L}, {-225L, 0L, -125L}, {-225L, 0L, 125L}, {125L, 150L, 125L}, {125L, 150L, -125L}, {-125L, 150L, -125L}, {-125L, 150L, 125L}, {155L, 75L, 125L}, {155L, 75L, -125L}, {-155L, 75L, -125L}, {-155L, 75L, 125L}, {125L, 0L, 125L}, {125L, 0L, -125L}, {-125L, 0L, -125L}, {-125L, 0L, 125L}, {225L, 75L, 125L}, {225L, 75L, -125L}, {-225L, 75L, -125L}, {-225L, 75L, 125L}};
		int[][] faces_camotruck = {
				{0, 1, 2, 3},
				{8, 9, 10, 11},
				{8, 9, 13, 12},
				{12, 13, 17, 16},
				{10, 11, 15, 14},
				{15, 14, 18, 19},
				{0, 1, 5, 4},
				{2, 3, 7, 6},
				{0, 3, 11, 8},
				{0, 8, 12, 20},
				{12, 20, 4, 16},
				{3, 11, 15, 23},
				{15, 23, 7, 19},
				{1, 2, 10, 9},
				{1, 9, 13, 21},
				{13, 21, 5, 17},
				{2, 10, 14, 22},
				{14, 22, 18, 6},
				{4, 16, 17, 5},
				{19, 18, 6, 7},
		};
		int[] col_camotruck = {985861, 4997156, 9995088, 4997156, 9995088, 4997156, 985861, 985861, 1643785, 1643785, 1643785, 1643785, 1643785, 1643785, 1643785, 1643785, 1643785, 1643785, 985861, 985861};
		// A 160-unit square in the y=0 plane, with extra points on the z axis (indices 4 to 7) and
		// on the x axis (8 and 9).
		gridVertices = new long[][]{{80L, 0L, 80L}, {-80L, 0L, 80L}, {-80L, 0L, -80L}, {80L, 0L, -80L}, {0L, 0L, 80L}, {0L, 0L, 40L}, {0L, 0L, 0L}, {0L, 0L, -40L}, {80L, 0L, 0L}, {-80L, 0L, 0L}};

		// Ten triangles over those points. The last four reuse the axis points and take the two
		// colours that differ from the first six.
		gridFaces = new int[][]{{0, 4, 8}, {1, 4, 9}, {8, 9, 5}, {9, 2, 6}, {6, 8, 3}, {2, 3, 7}, {4, 5, 9}, {4, 5, 8}, {2, 6, 7}, {3, 6, 7}};
		gridColors = new int[]{11665644, 11665644, 11665644, 11665644, 11665644, 11665644, 46827, 46827, 16769545, 16769545};
		// A hollow box 100 by 50 in x-z and 25 high. It has outer corners plus an inset ring 2
		// units in, at y=0 (0 to 7) and y=25 (8 to 15), and inner wall corners at z=±25 (16 to
		// 23).
		markerVertices = new long[][]{{50L, 0L, 25L}, {50L, 0L, -25L}, {-50L, 0L, -25L}, {-50L, 0L, 25L}, {48L, 0L, 23L}, {48L, 0L, -23L}, {-48L, 0L, -23L}, {-48L, 0L, 23L}, {50L, 25L, 25L}, {50L, 25L, -25L}, {-50L, 25L, -25L}, {-50L, 25L, 25L}, {48L, 25L, 23L}, {48L, 25L, -23L}, {-48L, 25L, -23L}, {-48L, 25L, 23L}, {48L, 2L, -25L}, {-48L, 2L, -25L}, {48L, 23L, -25L}, {-48L, 23L, -25L}, {48L, 2L, 25L}, {-48L, 2L, 25L}, {48L, 23L, 25L}, {-48L, 23L, 25L}};
		// All sixteen faces are colour 0.
		markerColors = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Faces 0 to 7 are the bottom and top rims between the outer and inset corners. Faces 8 to
		// 15 frame each long side, at z=-25 and z=25, around an opening.
		markerFaces = new int[][]{{0, 4, 5, 1}, {1, 5, 6, 2}, {6, 2, 3, 7}, {3, 0, 4, 7}, {8, 9, 13, 12}, {9, 10, 14, 13}, {10, 11, 15, 14}, {11, 8, 12, 15}, {1, 2, 17, 16}, {2, 10, 19, 17}, {19, 18, 9, 10}, {9, 1, 16, 18}, {0, 3, 21, 20}, {3, 11, 23, 21}, {11, 8, 22, 23}, {8, 0, 20, 22}};

	}

}
