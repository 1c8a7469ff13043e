/*
 * A palette change for SpriteLoader: which PLTE colours of a frame become which. kind 0 swaps
 * one colour (fromColor to toColor), kind 1 swaps each fromColors[i] to toColors[i]. Colours
 * are 0xRRGGBB.
 */
package unnamed;

public final class PaletteSwap
{
	public final int kind;
	public final int fromColor;
	public final int toColor;
	public final int[] fromColors;
	public final int[] toColors;

	// Swaps each from[i] to to[i].
	public PaletteSwap(int[] from, int[] to)
	{
		kind = 1;
		fromColor = 0;
		toColor = 0;
		fromColors = from;
		toColors = to;
	}

	// Swaps one colour.
	public PaletteSwap(int from, int to)
	{
		kind = 0;
		fromColor = from;
		toColor = to;
		fromColors = null;
		toColors = null;
	}
}
