/*
 * Reads a packed resource of PNG images and hands out decoded Image objects. The constructor reads
 * the header and the offset table. When loadIndex is positive, it also reads the bytes of the
 * first loadIndex entries and undoes a one-byte shift, then closes the stream. Images are decoded
 * on demand from those bytes and can be recoloured by rewriting the PNG palette chunk and its CRC,
 * then scaled. Results are kept in a least-recently-used cache of cacheSize slots, keyed by index,
 * mode and scale.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {
	private int entryCount = 0;

	/**
	 * Number of leading entries whose bytes are loaded. Frames at or past this count report width
	 * and height 0.
	 */
	private int loadIndex = 0;

	private byte[] data;

	/**
	 * Start of each entry within data. Entry i spans offsets[i] to offsets[i + 1], so decoding an
	 * index needs the offset after it.
	 */
	private int[] offsets;

	public Image currentImage;

	private DataInputStream input;

	/**
	 * Header byte subtracted from the count, from each offset (multiplied by its position) and
	 * from every data byte.
	 */
	private int offsetKey = 0;

	private short cacheSize = 0;

	private Image[] cache;

	private short[] cacheKeys;

	/**
	 * Recency ranks forming a permutation of 0 to cacheSize-1. Rank 0 marks the slot to evict
	 * next, and cacheSize-1 the most recently used.
	 */
	private short[] cacheAge;

	private byte[] cacheModes;

	private int[] cacheScales;

	/**
	 * Indexed by the mode argument. Mode 100 means grayscale instead, and negative modes skip
	 * recolouring.
	 */
	private static PaletteSwap[] palettes = {
			new PaletteSwap(new int[] { 10812, 4892 }, new int[] { 4194424, 1900854 }),
			new PaletteSwap(new int[] { 10812, 4892 }, new int[] { 7209472, 2098176 }),
			new PaletteSwap(new int[] { 10812, 4892 }, new int[] { 5719296, 2233344 }),
			new PaletteSwap(new int[] { 10812, 4892 }, new int[] { 10812, 4892 }),
			new PaletteSwap(16711935, 16764057) };

	public SpriteLoader(String path, int loadIndex, int cacheSize)
			throws IOException {
		this.loadIndex = loadIndex;
		this.cacheSize = (short) cacheSize;

		this.input = new DataInputStream(GameCanvas.midlet.getClass()
				.getResourceAsStream(new StringBuffer().append("/")
						.append(path).toString()));
		readHeader();
		close();
	}

	private void readHeader() throws IOException {
		// header values and data bytes are shifted by offsetKey
		this.offsetKey = this.input.readUnsignedByte();
		this.entryCount = (this.input.readUnsignedShort() - this.offsetKey);
		this.offsets = new int[this.entryCount];

		for (int i = 0; i < this.entryCount; i++) {
			// For example, key 3 and stored offsets 0, 503 and 1006 give 0, 500 and 1000.
			this.offsets[i] = (this.input.readInt() - this.offsetKey * i);
		}

		if (this.loadIndex <= 0) {
			return;
		}

		// Offsets count from the first data byte, so offsets[loadIndex] is the total length of
		// entries 0 to loadIndex-1.
		this.data = new byte[this.offsets[this.loadIndex]];
		this.input.readFully(this.data);
		for (int i = 0; i < this.data.length; i++) {
			// The cast keeps the low eight bits, so the subtraction wraps modulo 256.
			this.data[i] = (byte) (this.data[i] - this.offsetKey);
		}

		// The cache exists only when data was loaded and cacheSize is positive.
		if (this.cacheSize > 0) {
			this.cache = new Image[this.cacheSize];
			this.cacheKeys = new short[this.cacheSize];
			this.cacheAge = new short[this.cacheSize];
			this.cacheModes = new byte[this.cacheSize];
			this.cacheScales = new int[this.cacheSize];
			clearCache();
		}
	}

	public final void close() {
		try {
			this.input.close();
		} catch (Exception ex) {
		}
		this.input = null;
	}

	public final void clearCache() {
		this.currentImage = null;
		// A key of -1 matches no valid index, and the ages restart as the distinct ranks 0 to
		// cacheSize-1.
		for (short s = 0; s < this.cacheSize; s++) {
			this.cacheKeys[s] = -1;
			this.cacheAge[s] = s;
			this.cacheModes[s] = -1;
			this.cacheScales[s] = -1;
			this.cache[s] = null;
		}
	}

	public final Image getImage(int index, byte mode) {
		return loadCachedImage(index, mode, 100);
	}

	public final Image getImage(int index, byte mode, int scale) {
		return loadCachedImage(index, mode, scale);
	}

	public final Image getImage(int index) {
		return loadCachedImage(index, (byte) -1, 100);
	}

	private Image loadCachedImage(int index, byte mode, int scale) {
		this.currentImage = null;
		if (this.cacheSize > 0) {
			short slot = -1;
			// A hit needs index, mode and scale all equal, so the same frame in two modes takes
			// two slots.
			for (short s = 0; s < this.cacheSize; s++) {
				if (this.cacheKeys[s] == index
						&& this.cacheModes[s] == mode
						&& this.cacheScales[s] == scale) {
					slot = s;
					break;
				}
			}

			if (slot == -1) {
				// not cached: reuse the least recently used slot
				slot = 0;
				for (short s = 0; s < this.cacheSize; s++) {
					if (this.cacheAge[s] == 0) {
						slot = s;
						break;
					}
				}

				this.cache[slot] = decodeImage(index, mode, scale);
				this.cacheKeys[slot] = (short) index;
				this.cacheModes[slot] = mode;
				this.cacheScales[slot] = scale;
			}

			// Moves the slot to the top rank and shifts down every rank above its old one, which
			// keeps the permutation. With ranks {0, 1, 2}, using slot 0 gives {2, 0, 1}.
			short old = this.cacheAge[slot];
			this.cacheAge[slot] = this.cacheSize;
			for (short s = 0; s < this.cacheSize; s++) {
				if (this.cacheAge[s] > old) {
					this.cacheAge[s]--;
				}
			}

			this.currentImage = this.cache[slot];
		} else {
			// Without a cache, every call decodes again.
			this.currentImage = decodeImage(index, mode, scale);

		}

		return this.currentImage;
	}

	private Image decodeImage(int index, byte mode, int scale) {
		Image image = null;
		try {
			int offset = this.offsets[index];
			int size;

			// A zero-length entry yields null. Any failure below, such as a mode with no palette
			// entry or a PNG without a palette chunk, is caught and also yields null.
			if ((size = this.offsets[(index + 1)] - this.offsets[index]) == 0) {
				return null;
			}
			if (mode < 0) {
				image = Image.createImage(this.data, offset, size);
			} else {

				// Recolouring edits bytes in place, so it works on a copy and leaves data
				// unchanged.
				byte[] buf = new byte[size];
				System.arraycopy(this.data, offset, buf, 0, size);
				switch (mode) {
				case 100:
					image = toGrayscale(buf);
					break;

				default:
					// The swap's kind picks one of three actions: swap a single colour, swap a
					// list of colours, or paint every palette entry one colour.
					switch (palettes[mode].kind) {
					case 0:
						image = applyPalette(buf, palettes[mode].fromColor,
								palettes[mode].toColor);
						break;
					case 1:
						image = applyPalette(buf, palettes[mode].fromColors,
								palettes[mode].toColors);
						break;
					case 2:
						image = recolor(buf, palettes[mode].toColor);
						break;
					}

					break;
				}
			}
			// A scale of 100 leaves the size unchanged; any other value goes through Draw.scale.
			if (scale != 100) {
				image = Draw.scale(image, scale);
			}
		} catch (Exception ex) {
		}
		return image;
	}

	public final int getFrameWidth(int frame) {
		if (frame >= this.loadIndex) {
			return 0;
		}

		int offset = this.offsets[frame];
		// Reads a big-endian int from bytes 16 to 19 of the entry. In a PNG this is the IHDR
		// width, after the 8-byte signature and the chunk's length and type.
		return ((this.data[offset + 19] & 0xFF)
				| (this.data[offset + 18] & 0xFF) << 8
				| (this.data[offset + 17] & 0xFF) << 16 | (this.data[offset + 16] & 0xFF) << 24);
	}

	public final int getFrameHeight(int frame) {
		if (frame >= this.loadIndex) {
			return 0;
		}

		int offset = this.offsets[frame];
		// The IHDR height follows the width, at bytes 20 to 23.
		return ((this.data[offset + 23] & 0xFF)
				| (this.data[offset + 22] & 0xFF) << 8
				| (this.data[offset + 21] & 0xFF) << 16 | (this.data[offset + 20] & 0xFF) << 24);
	}

	private static Image toGrayscale(byte[] data) {

		Image img = null;
		int[] plte = { 0, 0, 0 };
		locatePalette(data, plte);

		// Each palette entry becomes the integer mean of its red, green and blue values, e.g. (30,
		// 60, 90) becomes 60.
		for (int i = 0, index = plte[0]; i < plte[2]; i++, index += 3) {
			byte avg = (byte) (((data[index] & 0xff) + (data[index + 1] & 0xff) + (data[index + 2] & 0xff)) / 3);
			data[index] = avg;
			data[index + 1] = avg;
			data[index + 2] = avg;

		}

		// The palette bytes changed, so the chunk CRC must be rewritten or decoding can fail.
		updateCrc(data, plte);
		try {
			img = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			System.out.println(new StringBuffer("getGrayImage  &&  ")
					.append(e.toString()).toString());
		}

		return img;
	}

	private static Image recolor(byte[] data, int color) {

		Image img = null;
		int[] plte = { 0, 0, 0 };
		locatePalette(data, plte);

		// Every palette entry is set to the same colour.
		for (int i = 0, index = plte[0]; i < plte[2]; i++, index += 3) {
			data[index] = (byte) (color >> 16);
			data[index + 1] = (byte) (color >> 8);
			data[index + 2] = (byte) (color);
		}

		updateCrc(data, plte);
		try {
			img = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			System.out.println(new StringBuffer("getGrayImage  &&  ")
					.append(e.toString()).toString());
		}

		return img;
	}

	private static Image applyPalette(byte[] data, int[] from, int[] to) {

		Image img = null;
		int[] plte = { 0, 0, 0 };
		locatePalette(data, plte);

		// Pairs are matched by position, so to needs at least as many entries as from.
		for (int i = 0; i < from.length; i++) {
			replaceColor(data, plte, from[i], to[i]);
		}

		updateCrc(data, plte);
		try {
			img = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			System.out.println(new StringBuffer("getPalettedImage  &&  ")
					.append(e.toString()).toString());
		}

		return img;
	}

	private static Image applyPalette(byte[] data, int from, int to) {

		Image img = null;
		int[] plte = { 0, 0, 0 };
		locatePalette(data, plte);
		replaceColor(data, plte, from, to);
		updateCrc(data, plte);
		try {
			img = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			System.out.println(new StringBuffer("getPalettedImage  &&  ")
					.append(e.toString()).toString());
		}

		return img;
	}

	// finds the PNG "PLTE" chunk: plte[0] = data start, plte[1] = CRC position, plte[2] = color count
	private static void locatePalette(byte[] data, int[] plte) {
		int index;
		// Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the next
		// chunk starts length + 12 bytes further on. Without a palette chunk, the scan runs off
		// the array and throws.
		for (index = 8; data[index + 4] != 80 || data[index + 5] != 76
				|| data[index + 6] != 84 || data[index + 7] != 69; index += readInt(
				data, index) + 8 + 4) {
			;
		}

		int len = readInt(data, index);
		// Each palette entry is three bytes.
		plte[2] = len / 3;
		plte[0] = index + 8;
		plte[1] = index + 8 + len;
	}

	/**
	 * Reads four bytes as a big-endian int, the byte order PNG uses.
	 */
	private static int readInt(byte[] buffer, int offset) {
		int value = 0;
		value |= (buffer[offset] & 255) << 24;
		value |= (buffer[offset + 1] & 255) << 16;
		value |= (buffer[offset + 2] & 255) << 8;
		value |= (buffer[offset + 3] & 255);
		return value;
	}

	private static void replaceColor(byte[] buffer, int[] plte, int from, int to) {
		byte r0 = (byte) (from >> 16 & 255);
		byte g0 = (byte) (from >> 8 & 255);
		byte b0 = (byte) (from & 255);

		// Only the first matching entry is replaced. Bytes are compared as signed values on both
		// sides, so the match is exact.
		for (int i = plte[0]; i < plte[0] + plte[2] * 3; i += 3) {
			if (r0 == buffer[i] && g0 == buffer[i + 1] && b0 == buffer[i + 2]) {
				buffer[i] = (byte) (to >> 16 & 255);
				buffer[i + 1] = (byte) (to >> 8 & 255);
				buffer[i + 2] = (byte) (to & 255);
				break;
			}
		}

	}

	// recomputes the CRC of the palette chunk over its type and data bytes
	private static void updateCrc(byte[] buffer, int[] plte) {

		int typeStart = plte[0] - 4;

		// Standard CRC-32: start from all ones, build the table from the reflected polynomial
		// 0xEDB88320, and invert the result.
		int crc = -1;
		int[] crc_table = new int[256];

		int n;
		int c;
		int k;
		for (n = 0; n < 256; ++n) {
			c = n;
			for (k = 0; k < 8; ++k) {
				if ((c & 1) == 1) {
					c = -306674912 ^ c >>> 1;
				} else {
					c >>>= 1;
				}
			}

			crc_table[n] = c;
		}

		// Covers the 4 type bytes plus three bytes per palette entry, ending where the CRC is
		// written.
		int len = typeStart + 4 + plte[2] * 3;

		for (n = typeStart; n < len; ++n) {
			crc = crc_table[(crc ^ buffer[n]) & 255] ^ crc >>> 8;
		}

		c = crc ^ -1;
		// Stores the CRC big-endian at the CRC position.
		buffer[plte[1]] = (byte) (c >>> 24);
		buffer[plte[1] + 1] = (byte) (c >> 16);
		buffer[plte[1] + 2] = (byte) (c >> 8);
		buffer[plte[1] + 3] = (byte) c;
	}
}
