/*
 * Renders text in three ways and keeps the static state each one needs. The first is a bitmap font
 * loaded by loadFont, whose glyphs are drawn pixel by pixel with one color per glyph row. The
 * second is a scrollable text box: setText stores text and size, paint lays it out in Clock.font
 * on the first paint after each setText, and scrollBy moves it. The third is a popup dialog:
 * showDialog, showMessage or showPrompt wrap the text and size the box, then drawDialog paints it
 * and updateDialog handles keys until closeDialog clears it. Inline marker characters switch
 * colors within dialog text, and the class also holds the game's fixed string tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogText {
    /**
     * Column masks, most significant bit first, so column 0 of a glyph row tests bit 7 of its
     * byte; eight entries limit one font byte to eight pixel columns.
     */
    private static int[] bitMasks = {128, 64, 32, 16, 8, 4, 2, 1};
    /**
     * Stays null until loadFont succeeds, and loadFont only reads the resource while this is null.
     * Narrow glyphs take glyphSize bytes, one per row; wide glyphs take twice that, two bytes per
     * row.
     */
    private static byte[] fontData = null;
    /**
     * One color per glyph pixel row, glyphSize entries long. Row r of every glyph drawn afterwards
     * uses fontColors[r], made opaque, so filling it with two color bands gives a vertical
     * gradient.
     */
    private static int[] fontColors;
    /**
     * Pixel height of every glyph and width of a wide glyph; a narrow glyph is glyphSize / 2
     * pixels wide.
     */
    public static int glyphSize;
    /**
     * Number of characters at the front of fontChars whose glyphs are narrow; every character
     * after them has a wide glyph.
     */
    private static short halfWidthCount;
    /**
     * Character list from the font resource; a character's position in it selects its glyph.
     */
    private static String fontChars;
    /**
     * Frame counter for the sending animation in drawDialog, cycling 0 to 10, so the dot count
     * sendDots / 2 runs from 0 to 5.
     */
    private static int sendDots = 0;
    private static int textX;
    public static int textY;
    /**
     * The text box rectangle used by paint; its origin is fixed at (15, 57) by setText.
     */
    private static int textWidth;
    public static int textHeight;
    private static int textColor = 0;
    private static String text;
    /**
     * Pixel height of all laid-out lines, lineCount * Clock.lineHeight, recomputed on each layout.
     */
    private static int totalHeight = 0;
    /**
     * Pixels scrolled from the top of the text, kept between 0 and totalHeight - textHeight by
     * scrollBy.
     */
    private static int scrollOffset = 0;
    /**
     * One row per laid-out line: [0] start index in text, [1] character count, [2] pixel width in
     * Clock.font, [3] x offset from alignment. It starts with five rows and doubles when full, and
     * the values must fit in a short.
     */
    private static short[][] lineTable = new short[5][4];
    private static int lineCount = 0;
    /**
     * 1 centers each line and 2 right-aligns it; any other value gives an offset of 0.
     */
    private static int alignment = 0;
    /**
     * Set by setText; paint rebuilds lineTable only while this is true.
     */
    private static boolean needsLayout = true;

    /**
     * Reads the character list, glyph size, narrow-glyph count, data length and glyph bytes, in
     * that order, from the "/font" resource. It allocates fontColors to match glyphSize, so it
     * must run before any bitmap drawing.
     */
    public static void loadFont() {
        // An IOException is swallowed. If it happens before fontData is assigned, the next call
        // tries the load again.
        if (fontData == null) {
            try {
                DataInputStream stream = new DataInputStream(Clock.canvas.getClass().getResourceAsStream("/font"));
                fontChars = stream.readUTF();
                glyphSize = stream.readInt();
                fontColors = new int[glyphSize];
                halfWidthCount = stream.readShort();
                fontData = new byte[stream.readInt()];
                stream.readFully(fontData);
                stream.close();
                System.gc();
            } catch (IOException ignored) {
            }
        }
        System.gc();
    }

    /**
     * Builds an ARGB buffer glyphSize / 2 wide and glyphSize tall from one byte per row and draws
     * it with alpha processing. A set bit becomes the opaque row color and a clear bit becomes 0,
     * a fully transparent pixel. With glyphSize 12 it fills 72 pixels, six per row, from bits 7 to
     * 2 of each byte.
     */
    private static void drawNarrowGlyph(Graphics g, int offset, int x, int y) {
        int[] pixels = new int[(glyphSize * glyphSize) / 2];
        int pixelIndex = 0;
        int dataPos = offset;
        for (int row = 0; row < glyphSize; row++) {
            byte bits = fontData[dataPos++];
            for (int col = 0; col < glyphSize / 2; col++) {
                // The bit is isolated with its mask, so a set bit compares equal to the mask
                // itself.
                if ((bits & bitMasks[col]) == bitMasks[col])
                    pixels[pixelIndex + col] = 0xff000000 | fontColors[row];
                else
                    pixels[pixelIndex + col] = 0;
            }
            pixelIndex += glyphSize / 2;
        }
        g.drawRGB(pixels, 0, glyphSize / 2, x, y, glyphSize / 2, glyphSize, true);
    }

    /**
     * A wide glyph row spans two bytes: the first covers columns 0 to 7 and the second columns 8
     * to glyphSize - 1. glyphSize can therefore be at most 16. With glyphSize 12, the second byte
     * supplies four columns from bits 7 to 4.
     */
    private static void drawWideGlyph(Graphics g, int offset, int x, int y) {
        int[] pixels = new int[glyphSize * glyphSize];
        int pixelIndex = 0;
        int dataPos = offset;
        for (int row = 0; row < glyphSize; row++) {
            byte bits = fontData[dataPos++];
            for (int col = 0; col < 8; col++) {
                if ((bits & bitMasks[col]) == bitMasks[col])
                    pixels[pixelIndex + col] = 0xff000000 | fontColors[row];
                else
                    pixels[pixelIndex + col] = 0;
            }
            // dataPos has already moved past the first byte of this row, so this reads the row's
            // right half.
            bits = fontData[dataPos++];
            for (int col = 0; col < glyphSize - 8; col++) {
                if ((bits & bitMasks[col]) == bitMasks[col])
                    pixels[pixelIndex + 8 + col] = 0xff000000 | fontColors[row];
                else
                    pixels[pixelIndex + 8 + col] = 0;
            }
            pixelIndex += glyphSize;
        }
        g.drawRGB(pixels, 0, glyphSize, x, y, glyphSize, glyphSize, true);
    }

    /**
     * glyphIndex returns a byte offset, and offsets at or past halfWidthCount * glyphSize lie in
     * the wide-glyph region. That tells the two glyph kinds apart.
     */
    private static void drawGlyph(Graphics g, char ch, int x, int y, int anchor) {
        int index;
        if ((index = glyphIndex(ch)) >= halfWidthCount * glyphSize)
            drawWideGlyph(g, index, x, y);
        else {
            drawNarrowGlyph(g, index, x, y);
        }
    }

    /**
     * Draws a string with the bitmap font using the current fontColors, one glyph after another,
     * and turns the anchor flags into a top-left position first.
     */
    private static void drawGlyphRun(Graphics g, String str, int x, int y, int flags) {
        int len = str.length();
        char[] chars = new char[len];
        int i;
        for (i = 0; i < len; i++) {
            chars[i] = str.charAt(i);
        }
        // BASELINE and BOTTOM both mean y names the lower edge, so one glyph height up gives the
        // top row.
        if ((flags & Graphics.BASELINE) != 0) {
            y -= glyphSize;
        } else if ((flags & Graphics.BOTTOM) != 0) {
            y -= glyphSize;
        }
        // 0x9 tests the HCENTER (1) and RIGHT (8) bits. The shift by flags & 1 halves the width
        // for HCENTER and keeps all of it for RIGHT: a 60 px run moves left 30 px when centered
        // and 60 px when right-aligned.
        if ((flags & 0x9) != 0) {
            {
                int totalWidth = 0;
                for (i = 0; i < len; i++) {
                    totalWidth += glyphAdvance(chars[i]);
                }
                x -= totalWidth >> (flags & 1);
            }
        }
        for (i = 0; i < len; i++) {
            int index;
            if ((index = glyphIndex(chars[i])) >= halfWidthCount * glyphSize) {
                drawWideGlyph(g, index, x, y);
            } else {
                drawNarrowGlyph(g, index, x, y);
            }
            // The advance comes from the character code, not from whether the glyph table holds a
            // narrow or a wide glyph.
            x += glyphAdvance(chars[i]);
        }
    }

    /**
     * Draws str in black, since each row color 0 becomes opaque 0xff000000. It always anchors the
     * text at its top-left corner (flags 20).
     */
    public static void drawTextAt(int id, Graphics g, String str, int x, int y, int anchor) {
        fillColors(0);
        drawGlyphRun(g, str, x, y, 20);
    }

    /**
     * Maps a character to the byte offset of its glyph in fontData. A character missing from
     * fontChars gets offset 0, the first glyph. With halfWidthCount 95 and glyphSize 12, index 10
     * gives 120, and index 100 gives (5 * 12 << 1) + 1140 = 1260, because wide glyphs take two
     * bytes per row.
     */
    private static int glyphIndex(char c) {
        int index;
        if ((index = fontChars.indexOf(c)) == -1) {
            return 0;
        }
        if (index < halfWidthCount) {
            return index * glyphSize;
        } else {
            return ((index - halfWidthCount) * glyphSize << 1) + halfWidthCount * glyphSize;
        }
    }

    private static void fillColors(int color) {
        for (int i = 0; i < fontColors.length; i++) {
            fontColors[i] = color;
        }
    }

    /**
     * Copies fontColors.length entries, so colors must hold at least glyphSize values; each
     * colorSets row holds 12.
     */
    private static void setColors(int[] colors) {
        for (int i = 0; i < fontColors.length; i++) {
            fontColors[i] = colors[i];
        }
    }

    /**
     * Below code 256 a glyph advances half its size, otherwise its full size; with glyphSize 12
     * that is 6 or 12 px.
     */
    private static int glyphAdvance(char c) {
        if (c < 256)
            return glyphSize / 2;
        else
            return glyphSize;
    }

    /**
     * Width in the bitmap font, summed with the same advances drawGlyphRun uses to place glyphs,
     * so a run drawn from x ends at x + measureText.
     */
    public static int measureText(String str) {
        int width = 0;
        int length = str.length();
        for (int i = 0; i < length; i++)
            width += glyphAdvance(str.charAt(i));
        return width;
    }

    /**
     * Prepares the text box for the next paint. Layout waits until then, so lineTable and
     * totalHeight still describe the previous text at this point.
     */
    public static void setText(String newText, int width, int height, int x, int y, int anchor) {
        text = newText;
        textX = 15;
        textY = 57;
        textWidth = width;
        needsLayout = true;
        // A height of 0 or less takes totalHeight, which here is still the previous text's height.
        // paint's later resetScroll keeps that value if positive; if it is 0, it takes the new
        // text's height.
        resetScroll(height);
        textColor = 0;
    }

    private static void resetScroll(int height) {
        textHeight = height > 0 ? height : totalHeight;
        scrollOffset = 0;
    }

    /**
     * Scrolls by delta pixels and clamps. With totalHeight 200 and textHeight 80 the limit is 120,
     * so scrollBy(150) from 0 stops at 120 and scrollBy(-30) from 10 stops at 0. A box taller than
     * its text never scrolls.
     */
    public static void scrollBy(int delta) {
        if (textHeight > totalHeight)
            return;
        scrollOffset += delta;
        if (scrollOffset >= totalHeight - textHeight)
            scrollOffset = totalHeight - textHeight;
        if (scrollOffset < 0)
            scrollOffset = 0;
    }

    /**
     * Recomputes each line's x offset from its stored width. With textWidth 200 and a 150 px line,
     * centering gives 25 and right alignment gives 50. paint calls this after every layout, so a
     * value set before the first paint still applies.
     */
    public static void setAlignment(int align) {
        alignment = align;
        for (int i = lineCount; --i >= 0; ) {
            lineTable[i][3] = alignment == 1 ? (short) ((textWidth - lineTable[i][2]) / 2) : alignment == 2 ? (short) (textWidth - lineTable[i][2]) : (short) 0;
        }
    }

    /**
     * Splits one paragraph chars[from, end), which holds no '\n', into lineTable rows that fit
     * textWidth in Clock.font, preferring to break at a space.
     */
    private static void splitLines(char[] chars, int from, int end) {
        int width = textWidth;
        int mid;
        for (int start = from; start < end; start = mid) {
            int lo = start;
            // A line is assumed to hold at most textWidth / 2 characters, which caps the search
            // range.
            int hi = end > start + (width >> 1) ? start + (width >> 1) : end;
            mid = hi;
            int lengthAdjust = 0;
            // binary search for the longest run that fits the line width
            while (lo < mid && mid <= hi) {
                int lineWidth;
                if ((lineWidth = Clock.font.charsWidth(chars, start, mid - start)) < width) {
                    lo = mid;
                    // Because >> binds after +, this is the midpoint (lo + hi) / 2. The loop ends
                    // on an exact fit or when mid reaches lo, leaving mid at the end of the
                    // longest run measured to fit.
                    mid = lo + hi >> 1;
                    continue;
                }
                if (lineWidth > width) {
                    hi = mid;
                    mid = lo + hi >> 1;
                    continue;
                }
                break;
            }
            // A break is needed only if the fitted run stops before the paragraph end.
            if (mid < end) {
                // When the break falls on a space, the next line starts after it and the -1 leaves
                // it out of this line's length.
                if (chars[mid] == ' ') {
                    mid++;
                    lengthAdjust = -1;
                } else {
                    // Otherwise the code looks back through only the last third of the line for a
                    // space. With start 0 and mid 30 it checks indexes 29 down to 21; a space at
                    // 25 gives a 25-character line, and the next line starts at 26. If there is no
                    // space there, the word is cut at mid.
                    int backStart = mid - (mid - start) / 3;
                    for (int i = mid; --i > backStart; ) {
                        if (chars[i] == ' ') {
                            mid = i + 1;
                            lengthAdjust = -1;
                            break;
                        }
                    }
                }
            }
            // Doubles the table when full. Only the row references are copied, so rows already
            // filled keep their values.
            if (lineCount == lineTable.length) {
                short[][] newTable = new short[lineCount << 1][4];
                System.arraycopy(lineTable, 0, newTable, 0, lineCount);
                lineTable = newTable;
            }
            lineTable[lineCount][0] = (short) start;
            lineTable[lineCount][1] = (short) (mid - start + lengthAdjust);
            // Width is measured in Clock.font, the same font paint draws with, so alignment
            // offsets match the drawn text.
            lineTable[lineCount][2] = (short) Clock.font.charsWidth(chars, start, lineTable[lineCount][1]);
            lineCount++;
        }
    }

    /**
     * Lays out the text if needed, then draws only the lines that overlap the scrolled window,
     * clipped to the box. The caller's clip is restored at the end. setText must have been called
     * first, because the text is read here.
     */
    public static void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (needsLayout) {
            lineCount = 0;
            int pos = 0;
            int len = text.length();
            int newline = text.indexOf('\n');
            char[] data = text.toCharArray();
            // Each '\n' ends a paragraph. An empty paragraph adds no row, so "a\n\nb" gives two
            // lines, not three. This is why the tip texts separate paragraphs with "\n \n".
            while (newline != -1) {
                splitLines(data, pos, newline);
                pos = newline + 1;
                newline = text.indexOf('\n', pos);
            }
            if (pos < len) {
                splitLines(data, pos, len);
            }
            // totalHeight, the alignment offsets and scrollOffset are refreshed together, so
            // scrolling limits match the new layout.
            totalHeight = lineCount * Clock.lineHeight;
            setAlignment(alignment);
            resetScroll(textHeight);
            needsLayout = false;
        }
        // clipRect intersects with the current clip, which is why the original clip was saved
        // above.
        g.clipRect(textX, textY, textWidth, textHeight);
        int firstLine = scrollOffset / Clock.lineHeight;
        int lastLine = (scrollOffset + textHeight + Clock.lineHeight - 1) / Clock.lineHeight;
        if (lastLine > lineCount)
            lastLine = lineCount;
        g.setColor(textColor);
        g.setFont(Clock.font);
        int y = textY - scrollOffset + firstLine * Clock.lineHeight;
        int i = firstLine;
        char[] data = text.toCharArray();
        while (i < lastLine) {
            short[] line = lineTable[i];
            g.drawChars(data, line[0], line[1], textX + line[3], y, 20);
            i++;
            y += Clock.lineHeight;
        }
        // setClip puts back the exact clip that was saved, undoing the intersection.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * True while the window's bottom is above the end of the text, the same limit scrollBy clamps
     * to.
     */
    public static boolean canScrollDown() {
        if (textHeight > totalHeight)
            return false;
        return scrollOffset < totalHeight - textHeight;
    }

    public static boolean canScrollUp() {
        if (textHeight > totalHeight)
            return false;
        return scrollOffset > 0;
    }

    public static int stringWidth(String str) {
        if (str == null)
            return 0;
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            // a marker token is skipped and the character after it is measured instead
            for (int j = 0; j < markerTokens.length; j++) {
                if (str.substring(i, i + 1).equals(markerTokens[j])) {
                    i++;
                    if (i >= str.length()) {
                        return width;
                    }
                    break;
                }
            }
            width += Clock.font.charWidth(str.charAt(i));
        }
        return width;
    }

    /**
     * Draws the outline color shifted one pixel right, down, up and left, then the text on top
     * with the per-row colors. colors needs at least glyphSize entries.
     */
    public static void drawOutlinedText(Graphics g, String str, int x, int y, int flags, int[] colors, int outlineColor) {
        fillColors(outlineColor);
        drawGlyphRun(g, str, x + 1, y, flags);
        drawGlyphRun(g, str, x, y + 1, flags);
        drawGlyphRun(g, str, x, y - 1, flags);
        drawGlyphRun(g, str, x - 1, y, flags);
        setColors(colors);
        drawGlyphRun(g, str, x, y, flags);
    }

    /**
     * Same four-way outline as drawOutlinedText, but the text is one flat color.
     */
    public static void drawShadowText(Graphics g, String str, int x, int y, int flags, int textColor, int shadowColor) {
        fillColors(shadowColor);
        drawGlyphRun(g, str, x + 1, y, flags);
        drawGlyphRun(g, str, x, y + 1, flags);
        drawGlyphRun(g, str, x, y - 1, flags);
        drawGlyphRun(g, str, x - 1, y, flags);
        fillColors(textColor);
        drawGlyphRun(g, str, x, y, flags);
    }

    /**
     * Uses the platform font rather than the bitmap font. It draws eight one-pixel shifts,
     * diagonals included, for a full ring, and then the text.
     */
    public static void drawStrokedText(Graphics g, String str, int x, int y, int flags, int textColor, int strokeColor) {
        g.setFont(Clock.font);
        g.setColor(strokeColor);
        g.drawString(str, x + 1, y, flags);
        g.drawString(str, x, y + 1, flags);
        g.drawString(str, x, y - 1, flags);
        g.drawString(str, x - 1, y, flags);
        g.drawString(str, x - 1, y - 1, flags);
        g.drawString(str, x + 1, y - 1, flags);
        g.drawString(str, x - 1, y + 1, flags);
        g.drawString(str, x + 1, y + 1, flags);
        g.setColor(textColor);
        g.drawString(str, x, y, flags);
    }

    public static void drawBorderedText(Graphics g, String str, int x, int y, int flags, int textColor, int shadowColor) {
        drawShadowText(g, str, x, y, flags, textColor, shadowColor);
    }

    /**
     * Row gradients for setColors, 12 entries each: the first six glyph rows get one color and the
     * last six another. drawRichText uses row 3.
     */
    public static final int[][] colorSets =
            {{0xffee7e, 0xffee7e, 0xffee7e, 0xffee7e, 0xffee7e, 0xffee7e, 0xffaa25, 0xffaa25, 0xffaa25, 0xffaa25, 0xffaa25, 0xffaa25},
                    {0x29d7ef, 0x29d7ef, 0x29d7ef, 0x29d7ef, 0x29d7ef, 0x29d7ef, 0x008aff, 0x008aff, 0x008aff, 0x008aff, 0x008aff, 0x008aff},
                    {0xf9c8ff, 0xf9c8ff, 0xf9c8ff, 0xf9c8ff, 0xf9c8ff, 0xf9c8ff, 0xeb3eff, 0xeb3eff, 0xeb3eff, 0xeb3eff, 0xeb3eff, 0xeb3eff},
                    {0x7eff00, 0x7eff00, 0x7eff00, 0x7eff00, 0x7eff00, 0x7eff00, 0x5bb900, 0x5bb900, 0x5bb900, 0x5bb900, 0x5bb900, 0x5bb900},
                    {0x00fffc, 0x00fffc, 0x00fffc, 0x00fffc, 0x00fffc, 0x00fffc, 0x39c2ce, 0x39c2ce, 0x39c2ce, 0x39c2ce, 0x39c2ce, 0x39c2ce}};
    /**
     * Same two-band layout as colorSets: six entries of one color followed by six of another.
     */
    public static final int[] bgColors =
            {0xeffffe, 0xeffffe, 0xeffffe, 0xeffffe, 0xeffffe, 0xeffffe, 0xffed39, 0xffed39, 0xffed39, 0xffed39, 0xffed39, 0xffed39};

    /**
     * Row colors for drawRichText's plain style 0.
     */
    public static final int[] borderColors =
            {0xeffefe, 0xeffefe, 0xeffefe, 0xeffefe, 0xeffefe, 0xeffefe, 0xfff036, 0xfff036, 0xfff036, 0xfff036, 0xfff036, 0xfff036};

    /**
     * Row colors for drawRichText's style 2.
     */
    public static final int[] highlightColors =
            {0xfff600, 0xfff600, 0xfff600, 0xfff600, 0xfff600, 0xfff600, 0xff9600, 0xff9600, 0xff9600, 0xff9600, 0xff9600, 0xff9600};

    public static final String[] statNames = {"速度", "加速", "灵活", "坚固", "氮气"};
    public static final String[] itemNames = {"温泉围绳", "通行圈", "空气砖块制造机", "定时炸弹表", "绝对安全伞", "超级万能电池", "追踪导弹", "空气炮", "暂停表", "芭蕉扇"};
    /**
     * Paragraphs are separated by "\n \n". The space keeps the middle paragraph non-empty, so
     * paint's layout emits a blank row for it.
     */
    public static final String[] tipTexts = {"大雄向伙伴们炫耀自己的遥控车，却被大家嘲笑是“只会玩儿童玩具的幼稚家伙”。委屈的大雄在哆啦A梦和哆啦美的帮助下，借助神奇的秘密道具，成功举办了一场车赛……\n \n哆啦A梦经典人物全聚首，共同打造别开生面的顶级赛事。多种模式带来不同挑战，十种秘密道具让你领略哆啦A梦世界的神奇，六种赛车体验不同风格，升级系统让你日趋完美，更有氮气、漂移系统，助你续写指间飞车的传奇！", "4/方向左：向左转\n \n6/方向右：向右转\n \n2/方向上：氮气加速\n \n8/方向下：刹车\n \n1：使用道具\n \n3：使用道具\n \n*：无限使用道具-空气炮\n \n#：无限使用道具-绝对安全伞\n \n左软键：确定/菜单\n \n右软键：返回\n \n中键/5键：确认", "哆啦A梦：专属道具是【成倍增长液】，比赛中每次获得的道具数量X2。\n \n大雄：专属道具是【安慰仪】，每次受到攻击伤害时，可获得金钱安慰。\n \n哆啦美：专属道具是【暂时提高性能喷剂】，使用道具效果增强25%。\n \n静香：专属道具是【马上行动枪】，赛车失控后以最快速度恢复正常。\n \n胖虎：专属道具是【反作用力披风】，受到对手冲撞时可将效果反作用于对手。\n \n小夫：专属道具是【坚固丸】，【坚固】属性效果加成50%。", "速度：赛车所能达到的最大时速。\n \n加速：赛车提升速度的能力。\n \n操控：赛车转向对速度影响的强度。\n \n坚固：赛车车体防撞的能力，同时还可增强碰撞抢道的能力。\n \n氮气：提升氮气的总量上限以及在比赛中的增长率。", "温泉围绳：在赛道上形成一个温泉，路过的赛车会掉进水中。\n \n空气砖块制造机：可制造出透明砖块，放置在赛道上阻碍赛车前进。\n \n定时炸弹表：吸附在路过的赛车上并开始倒计时，计时为0时产生爆炸，可通过接触其他赛车将该道具转移出去。\n \n绝对安全伞：一定时间内，保护角色不会受到任何攻击，【温泉围绳】和【暂停表】除外。\n \n超级万能电池：使赛车在一定时间内以140%的最大时速前进。\n \n追踪导弹：自动追踪并炸翻第一名对手的赛车。\n \n空气炮：发射一颗空气炮弹，沿直线攻击前方目标，击中后造成目标时速瞬间降低为0。\n \n暂停表：一定时间内，使全部对手停止行动。\n \n芭蕉扇：制造出旋风，将所有对手刮至空中，使其短时间内无法前进。"};
    /**
     * Alternates names and their conditions: even indexes are titles and each following odd index
     * describes how to earn it.
     */
    public static final String[] achievementNames =
            {
                    "司机", "完成1场比赛", "赛车手", "完成5场比赛",
                    "热门车手", "获得10场比赛的冠军", "冠军车手", "获得50场比赛的冠军",
                    "车神", "获得百场比赛的冠军", "漂移菜鸟", "成功完成1次漂移",
                    "漂移者", "成功完成50次漂移", "漂移大师", "成功完成200次漂移",
                    "漂移之王", "成功完成500次漂移", "道具王", "开放所有专属道具",
                    "组织者", "开放所有角色", "人气王", "【故事模式】通关达成",
                    "整蛊者", "比赛中使用1次道具", "整蛊专家", "比赛中使用100次道具",
                    "整蛊达人", "比赛中使用1000次道具", "风之子", "在【自由模式】中获得1次比赛胜利",
                    "音速小子", "在【自由模式】全部赛道比赛中获得胜利",
                    "光速侠", "在【自由模式】全部赛道比赛中获得水晶奖杯",
                    "小财主", "在【金币模式】中获得1次比赛胜利", "大富翁", "在【金币模式】全部赛道比赛中获得胜利",
                    "天降财神", "在【金币模式】全部赛道比赛中获得水晶奖杯", "银手套", "任意赛道比赛获得一次银质奖杯",
                    "金手套", "任意赛道比赛获得一次金质奖杯", "水晶手套", "任意赛道比赛获得一次水晶奖杯",
                    "职业车手", "使用所有角色完成过比赛", "精英车手", "使用所有角色在比赛中获得胜利",
                    "神枪手", "一场比赛中至少使用5次空气炮击中对手", "完美赛车", "任意角色赛车升级为满级",
                    "超越者", "对任一对手完成超圈", "机械学徒", "对赛车进行1次升级", "机械手",
                    "对赛车进行10次升级", "机械师", "对赛车进行50次升级", "氮气使用者",
                    "使用1次氮气加速", "氮气专家", "使用100次氮气加速", "氮气达人",
                    "使用1000次氮气加速", "迟钝者", "任意比赛中获得最后一名", "漂移族",
                    "一场比赛中至少使用10次漂移", "幸运星", "一场比赛中因“安慰仪”而至少额外获得200金币",
                    "路霸", "在一场比赛中将对手10次撞出赛道", "飞车党", "赛车时速至少达到400km/h",
                    "安全员", "在未发生任何碰撞的情况下完成比赛", "闪电手", "一场比赛中至少使用30次道具",
                    "百万富翁", "持有金币数量达到1000000", "奇迹缔造者", "使用角色-大雄获得1次比赛胜利",
                    "忠实玩伴", "使用角色-哆啦A梦获得1次比赛胜利", "黄色小精灵", "使用角色-哆啦美获得1次比赛胜利",
                    "勇敢女孩", "使用角色-静香获得1次比赛胜利", "孩子王", "使用角色-胖虎获得1次比赛胜利",
                    "富家公子", "使用角色-小夫获得1次比赛胜利",
                    "永恒传说", "在所有模式所有赛道比赛中获得水晶奖杯"};
    public static final String[] tutorialTexts = {"我来介绍一下比赛的基本规则吧。大雄，你可要听好呦！", "知道了，开始吧。", "看到上方的信号灯了吗？当信号灯上的绿灯亮起时，比赛就会正式开始啦！", "这样啊！和马路上的信号灯规则差不多嘛！", "的确如此！在绿灯亮起的一刹那按下【2】键，即可触发超级起跑。大雄，现在就来试一试吧。", "大雄，注意啦！前面的路况出现了变化，快根据操作提示，调整赛车的前进方向吧！", "每次前方出现弯道时，都会出现转向提示。大雄，根据转向提示进行实际操作一下吧。", "看到屏幕右下方的时速表了吗？当里面的指针指向红色区域时，说明你已经进入了高速行驶状态，此时进入弯道，按【5】键即可触发漂移。", "就是现在，大雄！快按住【5】键触发漂移吧！", "此时松开【5】键，即可判定漂移成功，漂移成功后，可即时获得速度和氮气的加成奖励！", "松开【5】键的时机不对啊，漂移失败了！如果漂移成功，是可以获得速度和氮气的加成奖励的，再继续努力吧！", "大雄，赛道前方出现了道具胶囊，撞上后可随机得到秘密道具！", "大雄，你得到了超级万能电池，按下道具栏上对应1键即可使用，快来试试吧！", "大雄，我要追上来啦！每当有对手从后面接近时，屏幕中就会出现后视镜，让你了解身后的状况。", "哇！哆啦A梦，你的速度好快呀！", "哈哈，那是因为我使用了氮气加速呀！", "氮气加速？", "是呀！看到屏幕下方的氮气槽了吧，里面的能量条一旦超过触发标识线，即可按【2】键释放氮气进行加速了。", "那么说我现在也可以释放氮气加速了？", "没错！你氮气槽中的能量足够释放氮气加速了。现在就来试试吧。", "你学的很快嘛，大雄。基本的操作就是这样了，是否还有不明白的地方，需要我重新介绍一遍呢？"};
    /**
     * The run of spaces after "得到：" leaves the gap where drawDialog type 9 draws the item icon, at
     * the width of "得到：". Type 4 colors the first five characters of the first line separately.
     */
    public static final String[] itemDescriptions =
            {
                    "得到：       超级万能电池\n效果：一定时间内超高速行驶", "得到：       温泉围绳\n效果：布置在赛道上陷落对手", "得到：       通行圈\n效果：通过通行圈到达第一名的身后，实现瞬间超越", "得到：       空气砖块制造机\n效果：将空气砖布置在赛道上阻碍对手",
                    "得到：       定时炸弹表\n效果：放置于赛道，对手拾取后开始爆炸倒计时", "得到：       绝对安全伞\n效果：一定时间内不受任何攻击，【温泉围绳】和【暂停表】除外", "得到：       追踪导弹\n效果：自动追踪并炸飞第一名对手的赛车", "得到：       空气炮\n效果：发射空气炮弹攻击前方赛车",
                    "得到：       暂停表\n效果：一定时间内使全部对手和计时器停止行动", "得到：       芭蕉扇\n效果：制造旋风将全部对手刮至空中"
            };
    public static final String[] resultLabels = {"比赛：", null, "奖杯：", "称号：", "合计："};
    /**
     * Pairs of an exclusive item name followed by its effect.
     */
    public static final String[] exclusiveItems =
            {
                    "安慰仪", "每次受到攻击伤害时，可获得金钱安慰", "成倍增长液", "比赛中每次获得的道具数量X2",
                    "暂时提高性能喷剂", "使用道具效果增强25%", "马上行动枪", "赛车失控后以最快速度恢复正常",
                    "反作用力披风", "受到对手冲撞时可将效果反作用于对手", "坚固丸", "【坚固】属性效果加成50%"
            };
    public static final String[] characterNames = {"大雄", "哆啦A梦", "哆啦美", "静香", "胖虎", "小夫"};
    /**
     * Six entries, the same count as characterNames; the first entry is the name itself.
     */
    public static final String[] unlockConditions = {"大雄", "第一次完成第四关比赛", "故事模式通关", "金币模式中获得一次优胜", "自由模式中获得一次优胜", "第一次完成第十关比赛"};
    /**
     * The '@' pair around the coin amount is a color marker that drawMarkedText shows in the first
     * marker color.
     */
    public static final String[] purchaseTexts =
            {
                    "享受激烈、刺激的卡丁车比赛，体验不同角色赛车的特殊感受，十种秘密道具结合氮气、漂移系统助您战胜其他玩家！立即开启所有模式和关卡，只需支付信息费4元，需发送两条短息，2元/条（不含通信费）", "立即获得@100万金币@，一夜步入富豪行列，只需支付信息费2元，需发送一条短信，2元/条（不含通信费）", "立即开通无限氮气功能，尊享VIP奢华荣耀，获赠特殊道具无限使用服务，助您在赛车场上势不可挡！只需支付信息费2元，需发送一条短信，2元/条（不含通信费）", "立即开启全部角色，体验不同角色带来的乐趣，只需支付信息费1元，需发送一条短信，1元/条（不含通信费）"
            };
    public static final String[] hitVerbs = {"掉入", "使用了", "撞上了", "被", "炸飞", "发射的", "击中了", "防御了"};
    public static final String[] mapNames =
            {"奇花林", "太阳神庙", "太空站", "极地冰原", "回旋滑坡", "冰峰谷", "月影之殿", "蘑菇洞穴", "星际走廊", "熊猫乐园", "企鹅岛", "UFO墓场", "黄金殿堂", "霜之峡谷", "松林谷", "神之殿"};
    public static final String[] statLabels = {"完成比赛 ", "获得冠军", "完成漂移 ", "使用道具 ", "升级次数 ", "使用氮气 ", "金币数 "};

    /**
     * Splits str on every occurrence of delim and drops empty pieces. "a,,b," with "," gives ["a",
     * "b"]. Text after the last delimiter is kept only when non-empty.
     */
    public static String[] splitString(String str, String delim) {
        Vector parts = new Vector();
        parts.removeAllElements();
        int start = 0;
        int pos = str.indexOf(delim);
        while (pos >= 0) {
            parts.addElement(str.substring(start, pos));
            start = pos + delim.length();
            pos = str.indexOf(delim, start);
        }
        if (start < str.length())
            parts.addElement(str.substring(start, str.length()));
        // Going backwards keeps the remaining indexes valid while elements are removed.
        for (int i = parts.size() - 1; i >= 0; i--) {
            if (((String) parts.elementAt(i)).equals(""))
                parts.removeElementAt(i);
        }
        String[] result = new String[parts.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (String) parts.elementAt(i);
        return result;
    }

    /**
     * Left and right soft-key labels, drawn only for dialog type 6.
     */
    private static String leftText = "";
    private static String rightText = "";
    /**
     * Opening-animation frame, advanced by updateDialog. At 4 or less drawDialog draws a growing
     * empty frame (popupScale / 8 of the half-size). Keys are ignored until it passes 10.
     * closeDialog resets it to 0.
     */
    public static int popupScale = 0;
    /**
     * Wrapped dialog lines. Every show method calls closeDialog first, which sets this to null, so
     * the text is always wrapped again.
     */
    private static String[] lines = null;
    /**
     * Item number used by dialog types 4 and 9; type 9 treats it as 1-based when choosing an icon.
     */
    private static byte dialogItem = 0;
    public static byte dialogType = 0;
    /**
     * Number of rows shown at once; firstLine is the first of them.
     */
    private static int visibleLines = 0;
    private static int dialogWidth = 0;
    public static int dialogHeight = 0;
    private static int firstLine = 0;
    /**
     * Scratch list used only during wrapping and released afterwards.
     */
    private static Vector lineBuffer = null;
    /**
     * Story portrait strip for dialog type 7, loaded once and kept.
     */
    private static Image storyImage = null;
    /**
     * Marker characters that toggle inline colors, paired by index with markerColors. Markers are
     * never drawn or measured.
     */
    private static String[] markerTokens = {"@", "#", "$"};
    private static int[] markerColors = {0xfd0000, 0x05c903, 0xf58d0a};
    private static int markerColor;
    /**
     * Set when the dialog text contains any marker. drawDialogText then draws each run in one
     * color instead of a two-tone fill.
     */
    private static boolean solidColor = false;
    /**
     * In prompt dialogs this is true once the last rows are visible. It gates the left soft key
     * and its accept action.
     */
    private static boolean hasMorePages = false;
    /**
     * Row of the line beginning with '.' in type 4 dialogs; the item cell is drawn beside it.
     */
    private static int selectedLine = 0;

    /**
     * Index of a one-character string in markerTokens, or -1 if it is not a marker.
     */
    private static int markerIndex(String str) {
        for (int i = 0; i < markerTokens.length; i++) {
            if (str.equals(markerTokens[i]))
                return i;
        }
        return -1;
    }

    private static int countMarkers(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (markerIndex(str.substring(i, i + 1)) > -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Index in markerTokens of the last marker character in str, or -1 if there is none.
     */
    private static int lastMarkerIndex(String str) {
        for (int i = str.length() - 1; i >= 0; i--) {
            if (markerIndex(str.substring(i, i + 1)) > -1) {
                return markerIndex(str.substring(i, i + 1));
            }
        }
        return -1;
    }

    private static boolean hasMarker(String str) {
        for (int i = 0; i < markerTokens.length; i++) {
            if (str.indexOf(markerTokens[i]) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws one dialog line as runs between markers, each run drawn with drawDialogText in the
     * current marker color. x advances by each run's Clock.font width. For "得到@金币@", "得到" uses
     * color and "金币" uses the '@' color.
     */
    private static void drawMarkedText(String str, int x, int y, int color, int anchor) {
        markerColor = color;
        for (int i = 0; i < str.length(); i++) {
            boolean done = false;
            boolean marker = false;
            String token = str.substring(i, i + 1);
            for (int j = 0; j < markerTokens.length; j++) {
                if (token.equals(markerTokens[j])) {
                    marker = true;
                    // A marker toggles: a second identical marker returns to the base color, and a
                    // different marker switches to its own color.
                    if (markerColor == markerColors[j]) {
                        markerColor = color;
                    } else {
                        markerColor = markerColors[j];
                    }
                    break;
                }
            }
            if (!marker) {
                // Extends the run until the next marker or the string end. The end == str.length()
                // test makes the last run end there.
                for (int end = i + 1; end <= str.length(); end++) {
                    for (int m = 0; m < markerTokens.length; m++) {
                        if (str.substring(end, end < str.length() ? end + 1 : end).equals(markerTokens[m]) || end == str.length()) {
                            done = true;
                            // For anchor 17 the whole line, markers excluded, is centered on x,
                            // and each run is then drawn left-anchored from that left edge.
                            if (anchor == 17) {
                                drawDialogText(Clock.graphics, str.substring(i, end), x - stringWidth(str) / 2, y, 20, markerColor, 0x3d3751);
                            } else {
                                drawDialogText(Clock.graphics, str.substring(i, end), x, y, anchor, markerColor, 0x3d3751);
                            }
                            x += stringWidth(str.substring(i, end));
                            // i lands just before the marker that ended the run, so the outer i++
                            // visits that marker next.
                            i = end - 1;
                            break;
                        }
                    }
                    if (done)
                        break;
                }
            }
        }
    }

    /**
     * Sizes a dialog of the given height. Text is wrapped at '|' and '\n' to width - 20 in
     * Clock.font.
     */
    public static void showDialog(String text, int width, int height, byte type) {
        closeDialog(true);
        if (lines == null) {
            lines = wrapText(text, '|', width - 20);
        }
        dialogWidth = width;
        dialogHeight = height;
        dialogType = type;
        // One row is reserved for buttons except in types 0, 7, 8 and 9. With height 100 and
        // lineHeight 14, 100 / 16 gives 6 rows, or 5 for type 2. The count comes from the height
        // before the additions below.
        visibleLines = dialogHeight / (Clock.lineHeight + 2) - (type != 0 && type != 7 && type != 8 && type != 9 ? 1 : 0);
        if (dialogType == 4)
            dialogHeight += 20;
        // These types get an extra band at the bottom, where drawDialog places image 99.
        if (type == 0 || type == 8 || type == 9 || type == 7 || type == 4 || type == 5)
            dialogHeight += Clock.lineHeight + 12;
        firstLine = 0;
        dialogItem = 0;
        // The story image is frame 22 of the "story" sheet, loaded once. A failure is only
        // printed, and drawDialog then skips the portrait.
        if (dialogType == 7 && storyImage == null) {
            try {
                SpriteLoader sprites = new SpriteLoader("story", 37, 37);
                storyImage = sprites.getImage(22);
                sprites.clearCache();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        solidColor = hasMarker(text);
    }

    /**
     * Sizes the dialog to its wrapped text. Three lines at lineHeight 14 with type 1 give (3 + 1)
     * * 16 + 8 = 72 px before the type-specific additions.
     */
    public static void showMessage(String text, int width, byte type) {
        closeDialog(true);
        if (lines == null) {
            lines = wrapText(text, '|', width - 20);
        }
        dialogWidth = width;
        dialogHeight = (lines.length + (type != 0 && type != 8 && type != 9 ? 1 : 0)) * (Clock.lineHeight + 2) + 8;
        if (type == 0 || type == 8 || type == 9 || type == 7 || type == 5)
            dialogHeight += Clock.lineHeight + 12;
        else if (type == 4)
            dialogHeight += 10;
        else if (type == 2 && GameData.largeLayout)
            dialogHeight += Clock.lineHeight + 2;
        dialogType = type;
        // visibleLines is computed after the height additions, so it is at least the line count
        // and these dialogs never need to scroll.
        visibleLines = dialogHeight / (Clock.lineHeight + 2) - (type != 0 && type != 8 && type != 9 ? 1 : 0);
        firstLine = 0;
        dialogItem = 0;
        if (dialogType == 7 && storyImage == null) {
            try {
                SpriteLoader sprites = new SpriteLoader("story", 37, 37);
                storyImage = sprites.getImage(22);
                sprites.clearCache();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        solidColor = hasMarker(text);
    }

    /**
     * Builds a prompt dialog, always type 6, as wide as the screen minus 8.
     */
    public static void showPrompt(String text, String leftLabel, String rightLabel, byte type) {
        closeDialog(true);
        dialogWidth = Clock.screenWidth - 8;
        if (lines == null) {
            // With no action active or pending, text is wrapped by a fixed glyphSize per character
            // and markers are not rebalanced, matching the bitmap shadow text drawDialog uses in
            // that state. Otherwise wrapText is used.
            if (GameData.actionIndex == 0 && GameData.pendingAction == 0) {
                int maxWidth = dialogWidth;
                int charWidth = glyphSize;
                int lineWidth = 0;
                int lineStart = 0;
                int pos = lineStart;
                int end = lineStart + text.length();
                if (lineBuffer == null) {
                    lineBuffer = new Vector();
                }
                lineBuffer.removeAllElements();
                while (pos < end) {
                    char c = text.charAt(pos);
                    // Width is counted before the break test. With maxWidth 232 and glyphSize 12,
                    // the 20th character reaches 240 and starts a new line, leaving 19 on this
                    // one.
                    lineWidth += charWidth;
                    if (c == '|' || c == '\n') {
                        lineBuffer.addElement(text.substring(lineStart, pos));
                        lineStart = ++pos;
                        lineWidth = 0;
                    } else {
                        if (lineWidth > maxWidth) {
                            lineBuffer.addElement(text.substring(lineStart, pos));
                            // The overflowing character is not consumed. It opens the next line,
                            // whose width starts at one glyph.
                            lineStart = pos++;
                            lineWidth = charWidth;
                        } else {
                            pos++;
                        }
                    }
                }
                lineBuffer.addElement(text.substring(lineStart, pos));
                String[] result = new String[lineBuffer.size()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = (String) lineBuffer.elementAt(i);
                }
                lineBuffer.removeAllElements();
                lineBuffer = null;
                System.gc();
                lines = result;
            } else {
                lines = wrapText(text, '|', dialogWidth - 20);
            }
        }
        // Two extra rows and 18 px leave room for the soft-key labels; the height is capped at the
        // screen.
        dialogHeight = (lines.length + 2) * (Clock.lineHeight + 2) + 18;
        if (dialogHeight > Clock.screenHeight)
            dialogHeight = Clock.screenHeight;
        dialogType = 6;
        // On screens at least 240 px tall with no active action, the height is fixed regardless of
        // the text.
        if (GameData.actionIndex == 0 && Clock.screenHeight >= 240)
            dialogHeight = Clock.screenHeight - 147 - 12;
        // The fixed-width branch draws rows 14 px apart in drawDialog, so rows are counted at 14
        // px here. A 161 px dialog gives (161 - 18) / 14 - 2 = 8 rows.
        if (GameData.actionIndex == 0 && GameData.pendingAction == 0)
            visibleLines = (dialogHeight - 18) / 14 - 2;
        else
            visibleLines = (dialogHeight - 18) / (Clock.lineHeight + 2) - 2;
        firstLine = 0;
        dialogItem = 0;
        leftText = leftLabel;
        rightText = rightLabel;
        // True when every line already fits, so the left soft key is usable at once; otherwise
        // scrolling to the end sets it.
        if (firstLine + visibleLines < lines.length)
            hasMorePages = false;
        else
            hasMorePages = true;
        solidColor = hasMarker(text);
    }

    /**
     * Opens a type 4 message and sets the item after showMessage, because showMessage resets
     * dialogItem to 0.
     */
    public static void showAcquireDialog(String text, int width, byte style, byte item) {
        showMessage(text, width, (byte) 4);
        dialogItem = item;
    }

    public static void showUnlockDialog(String text, int width, byte style, byte item) {
        showMessage(text, width, (byte) 9);
        dialogItem = item;
    }

    /**
     * Draws a box centered on Clock.centerX at the given top y. It fills through
     * GraphicsUtil.fillAlphaRect and adds two rounded outlines; the outer one is one pixel larger
     * on every side, so the two colors form a double border.
     */
    public static void drawPanel(Graphics g, int y, int width, int height) {
        GraphicsUtil.fillAlphaRect(g, Clock.centerX - width / 2, y, width, height, 0x3977b4, 70);
        g.setColor(0x11527a);
        g.drawRoundRect(Clock.centerX - width / 2, y, width, height, 4, 4);
        g.setColor(0xacdbfa);
        g.drawRoundRect(Clock.centerX - width / 2 - 1, y - 1, width + 2, height + 2, 4, 4);
    }

    /**
     * Paints the current dialog centered vertically on y. Rows, buttons and decorations depend on
     * dialogType, and while popupScale is 4 or less only the growing frame is drawn.
     */
    public static void drawDialog(Graphics g, int y) {
        // Prompts, and screen 60001, get a full-screen wash behind them while an action is active
        // or pending.
        if ((dialogType == 6 || Clock.screenId == 60001) && (GameData.actionIndex != 0 || GameData.pendingAction != 0))
            GraphicsUtil.fillAlphaRect(g, 0, 0, Clock.screenWidth, Clock.screenHeight, 0x888888, 70);
        // Draws the third of six equal horizontal slices of the story image, anchored BOTTOM|RIGHT
        // (40) just above the dialog's top edge.
        if (dialogType == 7 && storyImage != null)
            GraphicsUtil.drawRegion(storyImage, storyImage.getWidth() / 6 << 1, 0, storyImage.getWidth() / 6, storyImage.getHeight(), 0, Clock.screenWidth - 4, Clock.centerY - dialogHeight / 2 - 2, 40);
        if (popupScale <= 4) {
            // The frame's half-size is popupScale / 8 of the final half-size. With width 200 and
            // popupScale 2 it is 100 px wide, and at 4 it reaches full size.
            GraphicsUtil.fillAlphaRect(g, Clock.centerX - popupScale * dialogWidth / 8, y - popupScale * dialogHeight / 8, popupScale * dialogWidth / 8 << 1, popupScale * dialogHeight / 8 << 1, 0x3977b4, 70);
            g.setColor(0x11527a);
            g.drawRoundRect(Clock.centerX - popupScale * dialogWidth / 8, y - popupScale * dialogHeight / 8, popupScale * dialogWidth / 8 << 1, popupScale * dialogHeight / 8 << 1, 4, 4);
            g.setColor(0x11527a);
            g.drawRoundRect(Clock.centerX - popupScale * dialogWidth / 8 - 1, y - popupScale * dialogHeight / 8 - 1, (popupScale * dialogWidth / 8 << 1) + 2, (popupScale * dialogHeight / 8 << 1) + 2, 4, 4);
            // Image 89 marks the top-right corner, and a copy drawn with transform 3 marks the
            // opposite bottom-left corner.
            g.drawImage(GameData.assets.getImage(89), Clock.centerX + popupScale * dialogWidth / 8 + 2, y - 5 - popupScale * dialogHeight / 8, 24);
            GraphicsUtil.drawRegion(GameData.assets.getImage(89), 0, 0, GameData.assets.getFrameHeight(89), GameData.assets.getFrameWidth(89), 3, Clock.centerX - popupScale * dialogWidth / 8 - 2, y + 5 + popupScale * dialogHeight / 8, 36);
        } else {
            GraphicsUtil.fillAlphaRect(g, Clock.centerX - dialogWidth / 2, y - dialogHeight / 2, dialogWidth, dialogHeight, 0x3977b4, 90);
            g.setColor(0x11527a);
            g.drawRoundRect(Clock.centerX - dialogWidth / 2, y - dialogHeight / 2, dialogWidth, dialogHeight, 4, 4);
            g.setColor(0xacdbfa);
            g.drawRoundRect(Clock.centerX - dialogWidth / 2 - 1, y - dialogHeight / 2 - 1, dialogWidth + 2, dialogHeight + 2, 4, 4);
            g.drawImage(GameData.assets.getImage(89), Clock.centerX + dialogWidth / 2 + 2, y - 5 - dialogHeight / 2, 24);
            GraphicsUtil.drawRegion(GameData.assets.getImage(89), 0, 0, GameData.assets.getFrameHeight(89), GameData.assets.getFrameWidth(89), 3, Clock.centerX - dialogWidth / 2 - 2, y + 5 + dialogHeight / 2, 36);
            // yy is the top of the first row; prompts start 10 px lower.
            int yy = y + 4 - dialogHeight / 2 + (dialogType == 6 ? 10 : 0);
            for (int j = firstLine; j < Math.min(lines.length, firstLine + visibleLines); j++) {
                if (dialogType == 6) {
                    if (GameData.pendingAction == 1) {
                        drawMarkedText(lines[j], (Clock.screenWidth - dialogWidth) / 2 + 5, yy + (Clock.lineHeight + 2) * (j - firstLine), 0xffff33, 20);
                    }
                    // While an action runs, rows are drawn with marker colors. With pendingAction
                    // 1 the row reads "发送中" plus sendDots / 2 dots, and sendDots advances once per
                    // row drawn, wrapping after 10.
                    if (GameData.actionIndex != 0 || GameData.pendingAction != 0) {
                        String sending = "发送中";
                        if (GameData.pendingAction == 1) {
                            for (int k = 0; k < sendDots / 2; k++)
                                sending += ".";
                        }
                        drawMarkedText(GameData.pendingAction == 1 ? sending : lines[j], (Clock.screenWidth - dialogWidth) / 2 + 5, yy + (Clock.lineHeight + 2) * (j - firstLine), 0xffff33, 20);
                        sendDots++;
                        if (sendDots > 10)
                            sendDots = 0;
                    } else {
                        // Idle prompts use bitmap text at a 14 px pitch, the same pitch showPrompt
                        // used for visibleLines.
                        drawShadowText(g, lines[j], (Clock.screenWidth - dialogWidth) / 2 + 5, yy + 14 * (j - firstLine), 20, 0xffff33, 0x24588d);
                    }
                } else if (j == 0 && dialogType == 5) {
                    drawStrokedText(g, lines[j], Clock.centerX, yy + (Clock.lineHeight + 2) * (j - firstLine), 17, 0xffff33, 0x24588d);
                } else if (dialogType == 4) {
                    if (j == 0) {
                        // The first five characters of the first line ("得到：" and its padding) get
                        // one color and the remainder another; rows after the second are raised 10
                        // px.
                        drawStrokedText(g, lines[0].substring(0, 5), Clock.centerX - dialogWidth / 2 + 10, yy + (Clock.lineHeight + 2) * (j - firstLine), 20, 0xffff33, 0x24588d);
                        drawStrokedText(g, lines[0].substring(5, lines[0].length()), Clock.centerX - dialogWidth / 2 + 10 + Clock.font.stringWidth(lines[0].substring(0, 5)), yy + (Clock.lineHeight + 2) * (j - firstLine), 20, 0xff00, 0x24588d);
                    } else if (j == 1) {
                        drawStrokedText(g, lines[j], Clock.centerX - dialogWidth / 2 + 10, yy + (Clock.lineHeight + 2) * (j - firstLine), 20, 0xff00, 0x24588d);
                    } else {
                        drawStrokedText(g, lines[j], Clock.centerX - dialogWidth / 2 + 10, yy + (Clock.lineHeight + 2) * (j - firstLine) - 10, 20, 0xffff33, 0x24588d);
                    }
                    // The row that begins with '.' is remembered, and the item cell is drawn there
                    // further down.
                    if (lines[j].charAt(0) == '.')
                        selectedLine = j;
                } else if (dialogType == 9) {
                    drawStrokedText(g, lines[j], Clock.centerX - dialogWidth / 2 + 10, yy + (Clock.lineHeight + 2) * (j - firstLine), 20, 0xffff33, 0x24588d);
                } else if (dialogType == 2 || dialogType == 4 || lines.length == 1 && !GameData.largeLayout) {
                    drawMarkedText(lines[j], Clock.centerX, yy + (Clock.lineHeight + 2) * (j - firstLine), 0xffff33, 17);
                } else {
                    drawMarkedText(lines[j], (Clock.screenWidth - dialogWidth) / 2 + 10, yy + (Clock.lineHeight + 2) * (j - firstLine), 0xffff33, 20);
                }
            }
            // Exactly the types that reserved a bottom band in showDialog and showMessage get
            // assets.currentImage, set through getImage(99), centered on the bottom edge.
            if (dialogType == 0 || dialogType == 8 || dialogType == 9 || dialogType == 7 || dialogType == 4 || dialogType == 5) {
                GameData.assets.getImage(99);
                g.drawImage(GameData.assets.currentImage, Clock.centerX, y + dialogHeight / 2 - 2, 33);
            }
            if (dialogType == 6) {
                if (firstLine > 0) {
                    // The up and down arrows bob by frameTick % 9 / 3, that is 0 to 2 px, and show
                    // only when rows are hidden above or below.
                    g.drawImage(GameData.assets.getImage(28), Clock.centerX, yy - 4 + Clock.frameTick % 9 / 3, 33);
                }
                if (firstLine < lines.length - visibleLines) {
                    GraphicsUtil.drawRegion(GameData.assets.getImage(28), 0, 0, GameData.assets.getFrameHeight(28), GameData.assets.getFrameWidth(28), 3, Clock.centerX, yy + (Clock.lineHeight + 2) * visibleLines - Clock.frameTick % 9 / 3, 17);
                }
            }
            switch (dialogType) {
                case 2:
                    if (GameData.choice == 0) {
                        // The selected choice takes the first color and the other the second;
                        // large layouts space the button row with lineHeight + 3.
                        drawStrokedText(g, "是", Clock.centerX - 20, yy + (Clock.lineHeight + (GameData.largeLayout ? 3 : 2)) * visibleLines, 24, 0xff0000, 0x24588d);
                        drawStrokedText(g, "否", Clock.centerX + 20, yy + (Clock.lineHeight + (GameData.largeLayout ? 3 : 2)) * visibleLines, 20, 0xffff33, 0x24588d);
                    } else {
                        drawStrokedText(g, "是", Clock.centerX - 20, yy + (Clock.lineHeight + (GameData.largeLayout ? 3 : 2)) * visibleLines, 24, 0xffff33, 0x24588d);
                        drawStrokedText(g, "否", Clock.centerX + 20, yy + (Clock.lineHeight + (GameData.largeLayout ? 3 : 2)) * visibleLines, 20, 0xff0000, 0x24588d);
                    }
                    break;
                case 1:
                    drawStrokedText(g, "确认", Clock.centerX, yy + (Clock.lineHeight + 2) * visibleLines, 17, 0xff0000, 0x24588d);
                    break;
                case 9:
                    // Icons are 1-based from image 66, so item 1 uses image 66. The icon sits
                    // right after "得到：" on the first row.
                    g.drawImage(GameData.assets.getImage(66 + dialogItem - 1), (Clock.screenWidth - dialogWidth) / 2 + 10 + Clock.font.stringWidth("得到："), yy - 2, 20);
                    break;
                case 4:
                    GameData.paintRowCell(g, dialogItem, (Clock.screenWidth - dialogWidth) / 2 - 5 + 15, yy + (Clock.lineHeight + 2) * selectedLine - 6, false);
                    break;
                case 5:
                case 7:
                case 8:
                case 0:
                    break;
                case 6:
                    // The left label appears only when hasMorePages is set; the labels anchor at
                    // the bottom-left (36) and bottom-right (40) corners.
                    if (hasMorePages) {
                        drawStrokedText(g, leftText, (Clock.screenWidth - dialogWidth) / 2 + 5, y + dialogHeight / 2 - 5, 36, 0xff0000, 0xffffff);
                    }
                    drawStrokedText(g, rightText, (Clock.screenWidth + dialogWidth) / 2 - 5, y + dialogHeight / 2 - 5, 40, 0x990000, 0x999999);
                    break;
                case 3:
                    if (GameData.choice == 0) {
                        drawStrokedText(g, "确认", Clock.centerX - 10, yy + (Clock.lineHeight + 2) * visibleLines, 24, 0xff0000, 0x24588d);
                        drawStrokedText(g, "取消", Clock.centerX + 10, yy + (Clock.lineHeight + 2) * visibleLines, 20, 0xffff33, 0x24588d);
                    } else {
                        drawStrokedText(g, "确认", Clock.centerX - 10, yy + (Clock.lineHeight + 2) * visibleLines, 24, 0xffff33, 0x24588d);
                        drawStrokedText(g, "取消", Clock.centerX + 10, yy + (Clock.lineHeight + 2) * visibleLines, 20, 0xff0000, 0x24588d);
                    }
                    break;
            }
        }
    }

    /**
     * Advances the opening animation and handles keys for the open dialog. It returns true when
     * the dialog closed or a prompt was accepted, and false otherwise, including during the first
     * 10 calls.
     */
    public static boolean updateDialog() {
        popupScale++;
        if (popupScale > 10) {
            // Paged types step a full page per key press. With 12 lines and 5 visible, firstLine
            // goes 0, 5, 10, and since 10 is at least 7 the next press closes.
            if (dialogType == 0 || dialogType == 8 || dialogType == 9 || dialogType == 7 || dialogType == 4 || dialogType == 5) {
                if (visibleLines < lines.length) {
                    if (Clock.isKeyDown(49184)) {
                        if (firstLine >= lines.length - visibleLines) {
                            closeDialog(true);
                            return true;
                        }
                        firstLine += visibleLines;
                    }
                } else if (Clock.isKeyDown(16416)) {
                    closeDialog(true);
                    return true;
                }
            } else {
                if (dialogType != 6) {
                    if (Clock.isKeyDown(49184)) {
                        closeDialog(true);
                        return true;
                    }
                } else if (GameData.pendingAction != 1) {
                    // The accept key works only once hasMorePages is set. It sets choice 0 and
                    // returns without closing, so the caller handles what comes next.
                    if (Clock.isKeyDown(32768)) {
                        if (hasMorePages) {
                            GameData.choice = 0;
                            return true;
                        }
                    } else if (Clock.isKeyDown(65536)) {
                        GameData.choice = 1;
                        closeDialog(true);
                        GameData.resetAction();
                        GameData.updateMenuState();
                        return true;
                    }
                }
                // Two-button dialogs move the selection between their two choices.
                if (dialogType == 2 || dialogType == 3) {
                    if (Clock.isKeyDown(4112))
                        GameData.choice = GraphicsUtil.nextChoice(GameData.choice, 2, false);
                    if (Clock.isKeyDown(8256))
                        GameData.choice = GraphicsUtil.prevChoice(GameData.choice, 2, false);
                }
                // Other types scroll one row per key; reaching the last row sets hasMorePages,
                // which enables the prompt's accept key.
                if (visibleLines < lines.length) {
                    if (Clock.isKeyDown(1028)) {
                        firstLine--;
                        if (firstLine <= 0) {
                            firstLine = 0;
                        }
                    }
                    if (Clock.isKeyDown(2304)) {
                        if (firstLine < lines.length - visibleLines)
                            firstLine++;
                        if (firstLine >= lines.length - visibleLines)
                            hasMorePages = true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears the dialog so the next show call starts fresh. GameData.allUnlocked is always
     * cleared, and keys are reset only on request.
     */
    public static void closeDialog(boolean resetKeys) {
        GameData.allUnlocked = false;
        if (resetKeys)
            Clock.resetKeys();
        popupScale = 0;
        // Types 6 and 8 survive closing, so drawDialog's prompt check still sees type 6; any other
        // type returns to 0.
        if (dialogType != 6 && dialogType != 8)
            dialogType = 0;
        visibleLines = 0;
        dialogWidth = 0;
        dialogHeight = 0;
        firstLine = 0;
        lines = null;
    }

    /**
     * Draws bitmap text that wraps itself, starting each line at x 5. '*' and '#' toggle styles
     * and '\n' starts a line.
     */
    public static void drawRichText(Graphics g, String str, int x, int y) {
        int len = str.length();
        int x2 = 5;
        int style = 0;
        for (int i = 0; i < len; i++) {
            char c;
            // A newline at the start of a line is ignored, so repeated newlines never leave blank
            // rows.
            if ((c = str.charAt(i)) == '\n') {
                if (x2 != 5) {
                    y += glyphSize + 2;
                    x2 = 5;
                }
            } else if (c == '*') {
                if (style == 0) {
                    style = 1;
                } else {
                    style = 0;
                }
            } else if (c == '#') {
                if (style == 0) {
                    style = 2;
                } else {
                    style = 0;
                }
            } else {
                // Each glyph gets a four-way outline first, except style 2 text in carMode 4,
                // which is drawn as a platform-font character 4 px higher instead.
                if (style != 2 || GameData.carMode != 4) {
                    fillColors(0x232c);
                    drawGlyph(g, c, x2 + 1, y, 20);
                    drawGlyph(g, c, x2, y + 1, 20);
                    drawGlyph(g, c, x2 - 1, y, 20);
                    drawGlyph(g, c, x2, y - 1, 20);
                }
                switch (style) {
                    case 0:
                        setColors(borderColors);
                        break;
                    case 1:
                        setColors(colorSets[3]);
                        break;
                    case 2:
                        setColors(highlightColors);
                        break;
                }
                if (style == 2 && GameData.carMode == 4) {
                    g.setColor(255, 0, 0);
                    g.drawChar(c, x2, y - 4, 20);
                    x2 += Clock.font.charWidth(c) + 2;
                } else {
                    drawGlyph(g, c, x2, y, 20);
                    x2 += glyphAdvance(c) + 2;
                }
                // Wraps before the right margin. With screenWidth 240 and glyphSize 12, a line
                // breaks once the pen reaches 156.
                if (x2 >= Clock.screenWidth - 70 - (glyphSize + 2)) {
                    y += glyphSize + 2;
                    x2 = 5;
                }
            }
        }
    }

    /**
     * Draws a platform-font string 5 px above y with an eight-way outline in outlineColor.
     */
    private static void drawDialogText(Graphics g, String str, int x, int y, int anchor, int color, int outlineColor) {
        g.setFont(Clock.font);
        y -= 5;
        g.setFont(Clock.font);
        g.setColor(outlineColor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x - 1, y - 1, anchor);
        g.drawString(str, x + 1, y - 1, anchor);
        g.drawString(str, x - 1, y + 1, anchor);
        g.drawString(str, x + 1, y + 1, anchor);
        // Marked dialogs use one flat color. Unmarked ones draw white, then redraw clipped to the
        // lower half of the line in color, giving a two-tone fill.
        if (solidColor) {
            g.setColor(color);
            g.drawString(str, x, y, anchor);
        } else {
            g.setColor(0xffffff);
            g.drawString(str, x, y, anchor);
            Clock.graphics.setClip(0, y + Clock.lineHeight / 2, Clock.screenWidth, Clock.lineHeight / 2);
            Clock.graphics.setColor(color);
            g.drawString(str, x, y, anchor);
            // The clip is set to the whole screen, not to whatever it was before the call.
            Clock.graphics.setClip(0, 0, Clock.screenWidth, Clock.screenHeight);
        }
    }

    /**
     * Wraps str by Clock.font widths, breaking at delim and '\n' (both dropped) and where maxWidth
     * is exceeded. The last segment is always added, so a trailing delimiter gives a final empty
     * line.
     */
    public static String[] wrapText(String str, char delim, int maxWidth) {
        int lineWidth = 0;
        int lineStart = 0;
        int pos = lineStart;
        int end = lineStart + str.length();
        if (lineBuffer == null) {
            lineBuffer = new Vector();
        }
        lineBuffer.removeAllElements();
        while (pos < end) {
            char c = str.charAt(pos);
            boolean marker = false;
            for (int i = 0; i < markerTokens.length; i++) {
                if (String.valueOf(c).equals(markerTokens[i])) {
                    marker = true;
                    break;
                }
            }
            // Markers add no width because they are never drawn.
            if (!marker) {
                lineWidth += Clock.font.charWidth(c);
            }
            if (c == delim || c == '\n') {
                lineBuffer.addElement(str.substring(lineStart, pos));
                lineStart = ++pos;
                lineWidth = 0;
            } else {
                // With 12 px characters and maxWidth 100, the ninth character reaches 108, so the
                // line keeps eight and the ninth opens the next line at width 12.
                if (lineWidth > maxWidth) {
                    lineBuffer.addElement(str.substring(lineStart, pos));
                    lineStart = pos++;
                    lineWidth = Clock.font.charWidth(c);
                } else {
                    pos++;
                }
            }
        }
        lineBuffer.addElement(str.substring(lineStart, pos));
        String[] result = new String[lineBuffer.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lineBuffer.elementAt(i);
        }
        // close a marker left open at a line break and reopen it on the next line
        for (int i = 0; i < result.length; i++) {
            // A line with an odd marker count ends with the color still switched. "@金币很多@" broken
            // after "金币" becomes "@金币@" and "@很多@". Prepending also makes the next line's count
            // even again before it is checked.
            if (countMarkers(result[i]) % 2 == 1) {
                result[i] += markerTokens[lastMarkerIndex(result[i])];
                if (i < result.length - 1)
                    result[i + 1] = markerTokens[lastMarkerIndex(result[i])] + result[i + 1];
            }
        }
        lineBuffer.removeAllElements();
        lineBuffer = null;
        System.gc();
        return result;
    }
}
