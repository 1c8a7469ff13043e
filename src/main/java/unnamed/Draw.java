/*
 * Static drawing helpers: screen fills, region drawing, a see-through box and image scaling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw
{
	// Rows kept for fillTranslucentRect, rebuilt when the width or colour changes.
	private static final int STRIP_ROWS = 16;
	private static Image strip;
	private static int stripWidth;
	private static int stripColor;

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
	{
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	// Fills the whole screen with color.
	public static void fillScreen(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/*
	 * Fills a box with rgb at alphaPercent opacity (0 to 100) over what is already drawn. It
	 * draws a prepared strip of ARGB rows with drawImage, which blends and honours translate
	 * and clip (MicroEmulator's drawRGB does neither).
	 */
	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int rgb, int alphaPercent)
	{
		if (w <= 0 || h <= 0) {
			return;
		}
		if (alphaPercent < 0) {
			alphaPercent = 0;
		} else if (alphaPercent > 100) {
			alphaPercent = 100;
		}
		int argb = (alphaPercent * 255 / 100) << 24 | (rgb & 0xFFFFFF);
		if (strip == null || stripWidth != w || stripColor != argb) {
			int[] pixels = new int[w * STRIP_ROWS];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = argb;
			}
			strip = Image.createRGBImage(pixels, w, STRIP_ROWS, true);
			stripWidth = w;
			stripColor = argb;
		}
		for (int row = 0; row < h; row += STRIP_ROWS) {
			int rows = h - row < STRIP_ROWS ? h - row : STRIP_ROWS;
			g.drawRegion(strip, 0, 0, w, rows, 0, x, y + row, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Debug note from the race (drift start): written to the console.
	public static void showMessage(String text)
	{
		System.out.println(text);
	}

	/*
	 * Returns a copy of img resized to percent of its size (at least 1x1), nearest pixel, alpha
	 * kept. Example: 50 turns 30x20 into 15x10.
	 */
	public static Image scale(Image img, int percent)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		int nw = w * percent / 100;
		int nh = h * percent / 100;
		if (nw < 1) {
			nw = 1;
		}
		if (nh < 1) {
			nh = 1;
		}
		int[] src = new int[w * h];
		img.getRGB(src, 0, w, 0, 0, w, h);
		int[] dst = new int[nw * nh];
		for (int y = 0; y < nh; y++) {
			int row = (y * h / nh) * w;
			for (int x = 0; x < nw; x++) {
				dst[y * nw + x] = src[row + x * w / nw];
			}
		}
		return Image.createRGBImage(dst, nw, nh, true);
	}
}
