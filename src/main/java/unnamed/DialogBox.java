/*
 * Static text display for a MIDP game, with two parts. One lays out and scrolls a plain text
 * block: setup feeds layoutLines and wrapSegment, which fill a line table, and paint draws from
 * that table. The other shows modal dialog boxes over lines pre-split by wrapText: a show method
 * sizes the box, drawDialog draws it each frame, handleInput polls keys each frame, and close
 * tears it down. All state is in static fields, so only one text block and one dialog exist at a
 * time, and each show call first calls close, which replaces any open dialog. In dialog text the
 * single-character markers @, # and $ switch the colour of the runs between them when drawRichText
 * draws them. The class also holds constant string and colour tables.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogBox {

    /**
     * Bit values from the most significant bit down, so entry i equals 1 << (7 - i); for example,
     * entry 2 is 32.
     */
    public static final int[] bitMasks = {
        128, 64, 32, 16, 8, 4, 2, 1
    };
    public static byte[] scratchBytes = null;


    /**
     * Animation counter for the trailing dots in a kind 6 dialog. It advances once per drawn line
     * and wraps back to 0 after passing 10.
     */
    private static int dotTick = 0;
    /**
     * Origin of the plain text block. paint adds paddingX and paddingY to these before clipping
     * and drawing.
     */
    public static int left;
    public static int top;


    /**
     * Wrap width in pixels for layoutLines and the width of the clip rectangle in paint. The
     * alignment offsets in setAlign are also measured against it.
     */
    public static int lineWidth;
    /**
     * Height of the visible window in pixels. When it is not smaller than contentHeight, scrolling
     * is disabled.
     */
    public static int viewHeight;


    public static int paddingX;
    public static int paddingY;

    public static int textColor = 0;
    /**
     * Text of the plain block. Only setMaxWidth (and setup through it) raises needsLayout, so
     * assigning this field directly leaves the old line table in use until the next layout.
     */
    public static String text;
    /**
     * Total laid-out height, computed as lineCount times the font height by layoutLines.
     */
    public static int contentHeight = 0;

    /**
     * Scroll position in pixels from the top of the content, kept within 0 and contentHeight -
     * viewHeight by scrollBy.
     */
    public static int scrollOffset = 0;
    // per line: start index, char count, pixel width, x offset
    protected static short[][] lines = new short[5][4];
    /**
     * Number of valid rows in lines. Rows past this index are leftovers and are never read.
     */
    protected static int lineCount = 0;
    /**
     * Current alignment: 1 centres each line, 2 right-aligns it, and any other value left-aligns
     * it.
     */
    protected static int align = 0;
    /**
     * Set by setMaxWidth and cleared by paint after it calls layoutLines, so the wrap runs lazily
     * on the next paint.
     */
    protected static boolean needsLayout = true;
    public static char[] breakChars = {
        '\n', '|', '@'
    };

    public static char[] splitChars = {
        '|', ':', '|', '.'
    };

    public static char[] punctChars = {
        ',', '?', ';', '!'
    };

    /**
     * Number of handleInput calls since the dialog was opened or closed. It drives the grow
     * animation in drawDialog (frames 0 to 4) and gates key handling until it passes 10.
     */
    public static int frame = 0;
    /**
     * Lines of the current dialog as produced by wrapText. close sets this to null, and because
     * every show method calls close first, each show re-wraps its text.
     */
    public static String[] wrappedLines = null;
    /**
     * Extra per-dialog value. drawDialog passes it to RaceGame.drawIcon for kind 4 and uses it to
     * pick sprite 55 + variant - 1 for kind 9.
     */
    public static byte variant = 0;
    /**
     * Dialog style code. It selects the box size in the show methods, the text and button drawing
     * in drawDialog, and the key handling in handleInput.
     */
    public static byte kind = 0;
    /**
     * Number of wrapped lines that fit in the box at once. It can exceed wrappedLines.length, so
     * drawDialog caps its loop with Math.min.
     */
    public static int visibleLines = 0;
    public static int boxWidth = 0;
    public static int boxHeight = 0;
    /**
     * Index of the first wrapped line shown. Scrolling kinds move it by one line, and paged kinds
     * move it by visibleLines.
     */
    public static int firstLine = 0;
    /**
     * Image drawn beside kind 7 dialogs. drawDialog uses its third sixth as the source region, so
     * it is expected to hold six equal-width frames side by side.
     */
    public static Image image = null;
    /**
     * True once the last wrapped line is visible. For kind 6 it gates the left label and the
     * accept key.
     */
    public static boolean atEnd = false;
    /**
     * Row index, relative to wrappedLines, where the kind 4 icon is drawn. drawDialog sets it from
     * a line starting with '.'.
     */
    private static int iconLine = 0;
    /**
     * Five rows of twelve colours. In each row the first six entries repeat one colour and the
     * last six repeat a second colour.
     */
    public static final int palette[][] = {
        {
            0xFFEE7E, 0xFFEE7E, 0xFFEE7E, 0xFFEE7E, 0xFFEE7E, 0xFFEE7E,
            0xFFAA25, 0xFFAA25, 0xFFAA25, 0xFFAA25, 0xFFAA25, 0xFFAA25
        }, {
            0x29D7EF, 0x29D7EF, 0x29D7EF, 0x29D7EF, 0x29D7EF, 0x29D7EF,
            0x008AFF, 0x008AFF, 0x008AFF, 0x008AFF, 0x008AFF, 0x008AFF
        }, {
            0xF9C8FF, 0xF9C8FF, 0xF9C8FF, 0xF9C8FF, 0xF9C8FF, 0xF9C8FF,
            0xEB3EFF, 0xEB3EFF, 0xEB3EFF, 0xEB3EFF, 0xEB3EFF, 0xEB3EFF
        }, {
            0x7EFF00, 0x7EFF00, 0x7EFF00, 0x7EFF00, 0x7EFF00, 0x7EFF00,
            0x5BB900, 0x5BB900, 0x5BB900, 0x5BB900, 0x5BB900, 0x5BB900
        }, {
            0x00FFFC, 0x00FFFC, 0x00FFFC, 0x00FFFC, 0x00FFFC, 0x00FFFC,
            0x39C2CE, 0x39C2CE, 0x39C2CE, 0x39C2CE, 0x39C2CE, 0x39C2CE
        }
    };

    public static final int extraIntsE[] = null;
    public static final int extraIntsF[] = null;
    public static final int extraIntsG[] = null;
    public static final String statNames[] = {
        "\u901f\u5ea6", "\u52a0\u901f", "\u7075\u6d3b",
        "\u575a\u56fa", "\u6c2e\u6c14"
    };

    public static final String itemNames[] = {
        "\u6e29\u6cc9\u56f4\u7ef3", "\u901a\u884c\u5708",
        "\u7a7a\u6c14\u7816\u5757\u5236\u9020\u673a",
        "\u5b9a\u65f6\u70b8\u5f39\u8868",
        "\u7edd\u5bf9\u5b89\u5168\u4f1e",
        "\u8d85\u7ea7\u4e07\u80fd\u7535\u6c60", "\u8ffd\u8e2a\u5bfc\u5f39",
        "\u7a7a\u6c14\u70ae", "\u6682\u505c\u8868", "\u82ad\u8549\u6247"
    };
    /**
     * Five entries, the same count as sectionTitles. Paragraphs are separated by "\n \n", so
     * wrapping on '\n' leaves a row holding a single space between them.
     */
    public static final String helpText[] = {
        "\u5927\u96c4\u5411\u4f19\u4f34\u4eec\u70ab\u8000\u81ea\u5df1\u7684\u9065\u63a7\u8f66\uff0c\u5374\u88ab\u5927\u5bb6\u5632\u7b11\u662f\u201c\u53ea\u4f1a\u73a9\u513f\u7ae5\u73a9\u5177\u7684\u5e7c\u7a1a\u5bb6\u4f19\u201d\u3002\u59d4\u5c48\u7684\u5927\u96c4\u5728\u54c6\u5566A\u68a6\u548c\u54c6\u5566\u7f8e\u7684\u5e2e\u52a9\u4e0b\uff0c\u501f\u52a9\u795e\u5947\u7684\u79d8\u5bc6\u9053\u5177\uff0c\u6210\u529f\u4e3e\u529e\u4e86\u4e00\u573a\u8f66\u8d5b\u2026\u2026\n \n\u54c6\u5566A\u68a6\u7ecf\u5178\u4eba\u7269\u5168\u805a\u9996\uff0c\u5171\u540c\u6253\u9020\u522b\u5f00\u751f\u9762\u7684\u9876\u7ea7\u8d5b\u4e8b\u3002\u591a\u79cd\u6a21\u5f0f\u5e26\u6765\u4e0d\u540c\u6311\u6218\uff0c\u5341\u79cd\u79d8\u5bc6\u9053\u5177\u8ba9\u4f60\u9886\u7565\u54c6\u5566A\u68a6\u4e16\u754c\u7684\u795e\u5947\uff0c\u516d\u79cd\u8d5b\u8f66\u4f53\u9a8c\u4e0d\u540c\u98ce\u683c\uff0c\u5347\u7ea7\u7cfb\u7edf\u8ba9\u4f60\u65e5\u8d8b\u5b8c\u7f8e\uff0c\u66f4\u6709\u6c2e\u6c14\u3001\u6f02\u79fb\u7cfb\u7edf\uff0c\u52a9\u4f60\u7eed\u5199\u6307\u95f4\u98de\u8f66\u7684\u4f20\u5947\uff01",
        "4/\u65b9\u5411\u5de6\uff1a\u5411\u5de6\u8f6c\n \n6/\u65b9\u5411\u53f3\uff1a\u5411\u53f3\u8f6c\n \n2/\u65b9\u5411\u4e0a\uff1a\u6c2e\u6c14\u52a0\u901f\n \n8/\u65b9\u5411\u4e0b\uff1a\u5239\u8f66\n \n1\uff1a\u4f7f\u7528\u9053\u5177\n \n3\uff1a\u4f7f\u7528\u9053\u5177\n \n*\uff1a\u65e0\u9650\u4f7f\u7528\u9053\u5177-\u7a7a\u6c14\u70ae\n \n#\uff1a\u65e0\u9650\u4f7f\u7528\u9053\u5177-\u7edd\u5bf9\u5b89\u5168\u4f1e\n \n\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u83dc\u5355\n \n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\n \n\u4e2d\u952e/5\u952e\uff1a\u786e\u8ba4",
        "\u54c6\u5566A\u68a6\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u6210\u500d\u589e\u957f\u6db2\u3011\uff0c\u6bd4\u8d5b\u4e2d\u6bcf\u6b21\u83b7\u5f97\u7684\u9053\u5177\u6570\u91cfX2\u3002\n \n\u5927\u96c4\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u5b89\u6170\u4eea\u3011\uff0c\u6bcf\u6b21\u53d7\u5230\u653b\u51fb\u4f24\u5bb3\u65f6\uff0c\u53ef\u83b7\u5f97\u91d1\u94b1\u5b89\u6170\u3002\n \n\u54c6\u5566\u7f8e\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u6682\u65f6\u63d0\u9ad8\u6027\u80fd\u55b7\u5242\u3011\uff0c\u4f7f\u7528\u9053\u5177\u6548\u679c\u589e\u5f3a25%\u3002\n \n\u9759\u9999\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u9a6c\u4e0a\u884c\u52a8\u67aa\u3011\uff0c\u8d5b\u8f66\u5931\u63a7\u540e\u4ee5\u6700\u5feb\u901f\u5ea6\u6062\u590d\u6b63\u5e38\u3002\n \n\u80d6\u864e\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u53cd\u4f5c\u7528\u529b\u62ab\u98ce\u3011\uff0c\u53d7\u5230\u5bf9\u624b\u51b2\u649e\u65f6\u53ef\u5c06\u6548\u679c\u53cd\u4f5c\u7528\u4e8e\u5bf9\u624b\u3002\n \n\u5c0f\u592b\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u575a\u56fa\u4e38\u3011\uff0c\u3010\u575a\u56fa\u3011\u5c5e\u6027\u6548\u679c\u52a0\u621050%\u3002",
        "\u901f\u5ea6\uff1a\u8d5b\u8f66\u6240\u80fd\u8fbe\u5230\u7684\u6700\u5927\u65f6\u901f\u3002\n \n\u52a0\u901f\uff1a\u8d5b\u8f66\u63d0\u5347\u901f\u5ea6\u7684\u80fd\u529b\u3002\n \n\u64cd\u63a7\uff1a\u8d5b\u8f66\u8f6c\u5411\u5bf9\u901f\u5ea6\u5f71\u54cd\u7684\u5f3a\u5ea6\u3002\n \n\u575a\u56fa\uff1a\u8d5b\u8f66\u8f66\u4f53\u9632\u649e\u7684\u80fd\u529b\uff0c\u540c\u65f6\u8fd8\u53ef\u589e\u5f3a\u78b0\u649e\u62a2\u9053\u7684\u80fd\u529b\u3002\n \n\u6c2e\u6c14\uff1a\u63d0\u5347\u6c2e\u6c14\u7684\u603b\u91cf\u4e0a\u9650\u4ee5\u53ca\u5728\u6bd4\u8d5b\u4e2d\u7684\u589e\u957f\u7387\u3002",
        "\u6e29\u6cc9\u56f4\u7ef3\uff1a\u5728\u8d5b\u9053\u4e0a\u5f62\u6210\u4e00\u4e2a\u6e29\u6cc9\uff0c\u8def\u8fc7\u7684\u8d5b\u8f66\u4f1a\u6389\u8fdb\u6c34\u4e2d\u3002\n \n\u7a7a\u6c14\u7816\u5757\u5236\u9020\u673a\uff1a\u53ef\u5236\u9020\u51fa\u900f\u660e\u7816\u5757\uff0c\u653e\u7f6e\u5728\u8d5b\u9053\u4e0a\u963b\u788d\u8d5b\u8f66\u524d\u8fdb\u3002\n \n\u5b9a\u65f6\u70b8\u5f39\u8868\uff1a\u5438\u9644\u5728\u8def\u8fc7\u7684\u8d5b\u8f66\u4e0a\u5e76\u5f00\u59cb\u5012\u8ba1\u65f6\uff0c\u8ba1\u65f6\u4e3a0\u65f6\u4ea7\u751f\u7206\u70b8\uff0c\u53ef\u901a\u8fc7\u63a5\u89e6\u5176\u4ed6\u8d5b\u8f66\u5c06\u8be5\u9053\u5177\u8f6c\u79fb\u51fa\u53bb\u3002\n \n\u7edd\u5bf9\u5b89\u5168\u4f1e\uff1a\u4e00\u5b9a\u65f6\u95f4\u5185\uff0c\u4fdd\u62a4\u89d2\u8272\u4e0d\u4f1a\u53d7\u5230\u4efb\u4f55\u653b\u51fb\uff0c\u3010\u6e29\u6cc9\u56f4\u7ef3\u3011\u548c\u3010\u6682\u505c\u8868\u3011\u9664\u5916\u3002\n \n\u8d85\u7ea7\u4e07\u80fd\u7535\u6c60\uff1a\u4f7f\u8d5b\u8f66\u5728\u4e00\u5b9a\u65f6\u95f4\u5185\u4ee5140%\u7684\u6700\u5927\u65f6\u901f\u524d\u8fdb\u3002\n \n\u8ffd\u8e2a\u5bfc\u5f39\uff1a\u81ea\u52a8\u8ffd\u8e2a\u5e76\u70b8\u7ffb\u7b2c\u4e00\u540d\u5bf9\u624b\u7684\u8d5b\u8f66\u3002\n \n\u7a7a\u6c14\u70ae\uff1a\u53d1\u5c04\u4e00\u9897\u7a7a\u6c14\u70ae\u5f39\uff0c\u6cbf\u76f4\u7ebf\u653b\u51fb\u524d\u65b9\u76ee\u6807\uff0c\u51fb\u4e2d\u540e\u9020\u6210\u76ee\u6807\u65f6\u901f\u77ac\u95f4\u964d\u4f4e\u4e3a0\u3002\n \n\u6682\u505c\u8868\uff1a\u4e00\u5b9a\u65f6\u95f4\u5185\uff0c\u4f7f\u5168\u90e8\u5bf9\u624b\u505c\u6b62\u884c\u52a8\u3002\n \n\u82ad\u8549\u6247\uff1a\u5236\u9020\u51fa\u65cb\u98ce\uff0c\u5c06\u6240\u6709\u5bf9\u624b\u522e\u81f3\u7a7a\u4e2d\uff0c\u4f7f\u5176\u77ed\u65f6\u95f4\u5185\u65e0\u6cd5\u524d\u8fdb\u3002"
    };
    public static final String sectionTitles[] = {
        "\u6e38\u620f\u7b80\u4ecb", "\u64cd\u4f5c\u8bf4\u660e", "\u89d2\u8272\u4ecb\u7ecd",
        "\u5c5e\u6027\u8bf4\u660e",
        "\u9053\u5177\u8bf4\u660e"
    };
    /**
     * Five entries, the same count as sectionTitles and helpText, with the same "\n \n" paragraph
     * separation.
     */
    public static final String introTexts[] = {
        "\u5927\u96c4\u5411\u4f19\u4f34\u4eec\u70ab\u8000\u81ea\u5df1\u7684\u9065\u63a7\u8f66\uff0c\u5374\u88ab\u5927\u5bb6\u5632\u7b11\u662f\u201c\u53ea\u4f1a\u73a9\u513f\u7ae5\u73a9\u5177\u7684\u5e7c\u7a1a\u5bb6\u4f19\u201d\u3002\u59d4\u5c48\u7684\u5927\u96c4\u5728\u54c6\u5566A\u68a6\u548c\u54c6\u5566\u7f8e\u7684\u5e2e\u52a9\u4e0b\uff0c\u501f\u52a9\u795e\u5947\u7684\u79d8\u5bc6\u9053\u5177\uff0c\u6210\u529f\u4e3e\u529e\u4e86\u4e00\u573a\u8f66\u8d5b\u2026\u2026\n \n\u54c6\u5566A\u68a6\u7ecf\u5178\u4eba\u7269\u5168\u805a\u9996\uff0c\u5171\u540c\u6253\u9020\u522b\u5f00\u751f\u9762\u7684\u9876\u7ea7\u8d5b\u4e8b\u3002\u591a\u79cd\u6a21\u5f0f\u5e26\u6765\u4e0d\u540c\u6311\u6218\uff0c\u79d8\u5bc6\u9053\u5177\u8ba9\u4f60\u9886\u7565\u54c6\u5566A\u68a6\u4e16\u754c\u7684\u795e\u5947\uff0c\u516d\u79cd\u8d5b\u8f66\u4f53\u9a8c\u4e0d\u540c\u98ce\u683c\uff0c\u5347\u7ea7\u7cfb\u7edf\u8ba9\u4f60\u65e5\u8d8b\u5b8c\u7f8e\uff0c\u66f4\u6709\u6c2e\u6c14\u52a0\u901f\u7cfb\u7edf\uff0c\u52a9\u4f60\u7eed\u5199\u6307\u95f4\u98de\u8f66\u7684\u4f20\u5947\u3002",
        "4/\u65b9\u5411\u5de6\uff1a\u5411\u5de6\u8f6c\n \n6/\u65b9\u5411\u53f3\uff1a\u5411\u53f3\u8f6c\n \n2/\u65b9\u5411\u4e0a\uff1a\u6c2e\u6c14\u52a0\u901f\n \n8/\u65b9\u5411\u4e0b\uff1a\u5239\u8f66\n \n1\uff1a\u4f7f\u7528\u9053\u5177\n \n3\uff1a\u4f7f\u7528\u9053\u5177\n \n*\uff1a\u65e0\u9650\u4f7f\u7528\u9053\u5177-\u7a7a\u6c14\u70ae\n \n#\uff1a\u65e0\u9650\u4f7f\u7528\u9053\u5177-\u7edd\u5bf9\u5b89\u5168\u4f1e\n \n\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a/\u83dc\u5355\n \n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\n \n\u4e2d\u952e/5\u952e\uff1a\u786e\u8ba4",
        "\u54c6\u5566A\u68a6\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u6210\u500d\u589e\u957f\u6db2\u3011\uff0c\u6bd4\u8d5b\u4e2d\u6bcf\u6b21\u83b7\u5f97\u7684\u9053\u5177\u6570\u91cfX2\u3002\n \n\u5927\u96c4\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u5b89\u6170\u4eea\u3011\uff0c\u6bcf\u6b21\u53d7\u5230\u653b\u51fb\u4f24\u5bb3\u65f6\uff0c\u53ef\u83b7\u5f97\u91d1\u94b1\u5b89\u6170\u3002\n \n\u54c6\u5566\u7f8e\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u6682\u65f6\u63d0\u9ad8\u6027\u80fd\u55b7\u5242\u3011\uff0c\u4f7f\u7528\u9053\u5177\u6548\u679c\u589e\u5f3a25%\u3002\n \n\u9759\u9999\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u9a6c\u4e0a\u884c\u52a8\u67aa\u3011\uff0c\u8d5b\u8f66\u5931\u63a7\u540e\u4ee5\u6700\u5feb\u901f\u5ea6\u6062\u590d\u6b63\u5e38\u3002\n \n\u80d6\u864e\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u53cd\u4f5c\u7528\u529b\u62ab\u98ce\u3011\uff0c\u53d7\u5230\u5bf9\u624b\u51b2\u649e\u65f6\u53ef\u5c06\u6548\u679c\u53cd\u4f5c\u7528\u4e8e\u5bf9\u624b\u3002\n \n\u5c0f\u592b\uff1a\u4e13\u5c5e\u9053\u5177\u662f\u3010\u575a\u56fa\u4e38\u3011\uff0c\u3010\u575a\u56fa\u3011\u5c5e\u6027\u6548\u679c\u52a0\u621050%\u3002",
        "\u901f\u5ea6\uff1a\u8d5b\u8f66\u6240\u80fd\u8fbe\u5230\u7684\u6700\u5927\u65f6\u901f\u3002\n \n\u52a0\u901f\uff1a\u8d5b\u8f66\u63d0\u5347\u901f\u5ea6\u7684\u80fd\u529b\u3002\n \n\u64cd\u63a7\uff1a\u8d5b\u8f66\u8f6c\u5411\u5bf9\u901f\u5ea6\u5f71\u54cd\u7684\u5f3a\u5ea6\u3002\n \n\u575a\u56fa\uff1a\u8d5b\u8f66\u8f66\u4f53\u9632\u649e\u7684\u80fd\u529b\uff0c\u540c\u65f6\u8fd8\u53ef\u589e\u5f3a\u78b0\u649e\u62a2\u9053\u7684\u80fd\u529b\u3002\n \n\u6c2e\u6c14\uff1a\u63d0\u5347\u6c2e\u6c14\u7684\u603b\u91cf\u4e0a\u9650\u4ee5\u53ca\u5728\u6bd4\u8d5b\u4e2d\u7684\u589e\u957f\u7387\u3002",
        "\u7a7a\u6c14\u7816\u5757\u5236\u9020\u673a\uff1a\u53ef\u5236\u9020\u51fa\u900f\u660e\u7816\u5757\uff0c\u653e\u7f6e\u5728\u8d5b\u9053\u4e0a\u963b\u788d\u8d5b\u8f66\u524d\u8fdb\u3002\n \n\u8d85\u7ea7\u4e07\u80fd\u7535\u6c60\uff1a\u4f7f\u8d5b\u8f66\u5728\u4e00\u5b9a\u65f6\u95f4\u5185\u4ee5140%\u7684\u6700\u5927\u65f6\u901f\u524d\u8fdb\u3002\n \n\u8ffd\u8e2a\u5bfc\u5f39\uff1a\u81ea\u52a8\u8ffd\u8e2a\u5e76\u70b8\u7ffb\u7b2c\u4e00\u540d\u5bf9\u624b\u7684\u8d5b\u8f66\u3002\n \n\u7a7a\u6c14\u70ae\uff1a\u53d1\u5c04\u4e00\u9897\u7a7a\u6c14\u70ae\u5f39\uff0c\u6cbf\u76f4\u7ebf\u653b\u51fb\u524d\u65b9\u76ee\u6807\uff0c\u51fb\u4e2d\u540e\u9020\u6210\u76ee\u6807\u65f6\u901f\u77ac\u95f4\u964d\u4f4e\u4e3a0\u3002\n \n\u6682\u505c\u8868\uff1a\u4e00\u5b9a\u65f6\u95f4\u5185\uff0c\u4f7f\u5168\u90e8\u5bf9\u624b\u505c\u6b62\u884c\u52a8\u3002"
    };
    public static final String medalTexts[] = null;
    public static final String raceDialogue[] = {
        "\u6211\u6765\u4ecb\u7ecd\u4e00\u4e0b\u6bd4\u8d5b\u7684\u57fa\u672c\u89c4\u5219\u5427\u3002\u5927\u96c4\uff0c\u4f60\u53ef\u8981\u542c\u597d\u5466\uff01",
        "\u77e5\u9053\u4e86\uff0c\u5f00\u59cb\u5427\u3002",
        "\u770b\u5230\u4e0a\u65b9\u7684\u4fe1\u53f7\u706f\u4e86\u5417\uff1f\u5f53\u4fe1\u53f7\u706f\u4e0a\u7684\u7eff\u706f\u4eae\u8d77\u65f6\uff0c\u6bd4\u8d5b\u5c31\u4f1a\u6b63\u5f0f\u5f00\u59cb\u5566\uff01",
        "\u8fd9\u6837\u554a\uff01\u548c\u9a6c\u8def\u4e0a\u7684\u4fe1\u53f7\u706f\u89c4\u5219\u5dee\u4e0d\u591a\u561b\uff01",
        "\u7684\u786e\u5982\u6b64\uff01\u5728\u7eff\u706f\u4eae\u8d77\u7684\u4e00\u5239\u90a3\u6309\u4e0b\u30102\u3011\u952e\uff0c\u5373\u53ef\u89e6\u53d1\u8d85\u7ea7\u8d77\u8dd1\u3002\u5927\u96c4\uff0c\u73b0\u5728\u5c31\u6765\u8bd5\u4e00\u8bd5\u5427\u3002",
        "\u5927\u96c4\uff0c\u6ce8\u610f\u5566\uff01\u524d\u9762\u7684\u8def\u51b5\u51fa\u73b0\u4e86\u53d8\u5316\uff0c\u5feb\u6839\u636e\u64cd\u4f5c\u63d0\u793a\uff0c\u8c03\u6574\u8d5b\u8f66\u7684\u524d\u8fdb\u65b9\u5411\u5427\uff01",
        "\u6bcf\u6b21\u524d\u65b9\u51fa\u73b0\u5f2f\u9053\u65f6\uff0c\u90fd\u4f1a\u51fa\u73b0\u8f6c\u5411\u63d0\u793a\u3002\u5927\u96c4\uff0c\u6839\u636e\u8f6c\u5411\u63d0\u793a\u8fdb\u884c\u5b9e\u9645\u64cd\u4f5c\u4e00\u4e0b\u5427\u3002",
        "\u770b\u5230\u5c4f\u5e55\u53f3\u4e0b\u65b9\u7684\u65f6\u901f\u8868\u4e86\u5417\uff1f\u5f53\u91cc\u9762\u7684\u6307\u9488\u6307\u5411\u7ea2\u8272\u533a\u57df\u65f6\uff0c\u8bf4\u660e\u4f60\u5df2\u7ecf\u8fdb\u5165\u4e86\u9ad8\u901f\u884c\u9a76\u72b6\u6001\uff0c\u6b64\u65f6\u8fdb\u5165\u5f2f\u9053\uff0c\u6309\u30105\u3011\u952e\u5373\u53ef\u89e6\u53d1\u6f02\u79fb\u3002",
        "\u5c31\u662f\u73b0\u5728\uff0c\u5927\u96c4\uff01\u5feb\u6309\u4f4f\u30105\u3011\u952e\u89e6\u53d1\u6f02\u79fb\u5427\uff01",
        "\u6b64\u65f6\u677e\u5f00\u30105\u3011\u952e\uff0c\u5373\u53ef\u5224\u5b9a\u6f02\u79fb\u6210\u529f\uff0c\u6f02\u79fb\u6210\u529f\u540e\uff0c\u53ef\u5373\u65f6\u83b7\u5f97\u901f\u5ea6\u548c\u6c2e\u6c14\u7684\u52a0\u6210\u5956\u52b1\uff01",
        "\u677e\u5f00\u30105\u3011\u952e\u7684\u65f6\u673a\u4e0d\u5bf9\u554a\uff0c\u6f02\u79fb\u5931\u8d25\u4e86\uff01\u5982\u679c\u6f02\u79fb\u6210\u529f\uff0c\u662f\u53ef\u4ee5\u83b7\u5f97\u901f\u5ea6\u548c\u6c2e\u6c14\u7684\u52a0\u6210\u5956\u52b1\u7684\uff0c\u518d\u7ee7\u7eed\u52aa\u529b\u5427\uff01",
        "\u5927\u96c4\uff0c\u8d5b\u9053\u524d\u65b9\u51fa\u73b0\u4e86\u9053\u5177\u80f6\u56ca\uff0c\u649e\u4e0a\u540e\u53ef\u968f\u673a\u5f97\u5230\u79d8\u5bc6\u9053\u5177\uff01",
        "\u5927\u96c4\uff0c\u4f60\u5f97\u5230\u4e86\u8d85\u7ea7\u4e07\u80fd\u7535\u6c60\uff0c\u6309\u4e0b\u9053\u5177\u680f\u4e0a\u5bf9\u5e941\u952e\u5373\u53ef\u4f7f\u7528\uff0c\u5feb\u6765\u8bd5\u8bd5\u5427\uff01",
        "\u5927\u96c4\uff0c\u6211\u8981\u8ffd\u4e0a\u6765\u5566\uff01\u6bcf\u5f53\u6709\u5bf9\u624b\u4ece\u540e\u9762\u63a5\u8fd1\u65f6\uff0c\u5c4f\u5e55\u4e2d\u5c31\u4f1a\u51fa\u73b0\u540e\u89c6\u955c\uff0c\u8ba9\u4f60\u4e86\u89e3\u8eab\u540e\u7684\u72b6\u51b5\u3002",
        "\u54c7\uff01\u54c6\u5566A\u68a6\uff0c\u4f60\u7684\u901f\u5ea6\u597d\u5feb\u5440\uff01",
        "\u54c8\u54c8\uff0c\u90a3\u662f\u56e0\u4e3a\u6211\u4f7f\u7528\u4e86\u6c2e\u6c14\u52a0\u901f\u5440\uff01",
        "\u6c2e\u6c14\u52a0\u901f\uff1f",
        "\u662f\u5440\uff01\u770b\u5230\u5c4f\u5e55\u4e0b\u65b9\u7684\u6c2e\u6c14\u69fd\u4e86\u5427\uff0c\u91cc\u9762\u7684\u80fd\u91cf\u6761\u4e00\u65e6\u8d85\u8fc7\u89e6\u53d1\u6807\u8bc6\u7ebf\uff0c\u5373\u53ef\u6309\u30102\u3011\u952e\u91ca\u653e\u6c2e\u6c14\u8fdb\u884c\u52a0\u901f\u4e86\u3002",
        "\u90a3\u4e48\u8bf4\u6211\u73b0\u5728\u4e5f\u53ef\u4ee5\u91ca\u653e\u6c2e\u6c14\u52a0\u901f\u4e86\uff1f",
        "\u6ca1\u9519\uff01\u4f60\u6c2e\u6c14\u69fd\u4e2d\u7684\u80fd\u91cf\u8db3\u591f\u91ca\u653e\u6c2e\u6c14\u52a0\u901f\u4e86\u3002\u73b0\u5728\u5c31\u6765\u8bd5\u8bd5\u5427\u3002",
        "\u4f60\u5b66\u7684\u5f88\u5feb\u561b\uff0c\u5927\u96c4\u3002\u57fa\u672c\u7684\u64cd\u4f5c\u5c31\u662f\u8fd9\u6837\u4e86\uff0c\u662f\u5426\u8fd8\u6709\u4e0d\u660e\u767d\u7684\u5730\u65b9\uff0c\u9700\u8981\u6211\u91cd\u65b0\u4ecb\u7ecd\u4e00\u904d\u5462\uff1f"
    };
    /**
     * Each entry holds exactly one '\n', so wrapText always yields at least two lines per entry
     * before any width wrapping.
     */
    public static final String itemHints[] = {
        "\u5f97\u5230\uff1a       \u8d85\u7ea7\u4e07\u80fd\u7535\u6c60\n\u6548\u679c\uff1a\u4e00\u5b9a\u65f6\u95f4\u5185\u8d85\u9ad8\u901f\u884c\u9a76",
        "\u5f97\u5230\uff1a       \u6e29\u6cc9\u56f4\u7ef3\n\u6548\u679c\uff1a\u5e03\u7f6e\u5728\u8d5b\u9053\u4e0a\u9677\u843d\u5bf9\u624b",
        "\u5f97\u5230\uff1a       \u901a\u884c\u5708\n\u6548\u679c\uff1a\u901a\u8fc7\u901a\u884c\u5708\u5230\u8fbe\u7b2c\u4e00\u540d\u7684\u8eab\u540e\uff0c\u5b9e\u73b0\u77ac\u95f4\u8d85\u8d8a",
        "\u5f97\u5230\uff1a       \u7a7a\u6c14\u7816\u5757\u5236\u9020\u673a\n\u6548\u679c\uff1a\u5c06\u7a7a\u6c14\u7816\u5e03\u7f6e\u5728\u8d5b\u9053\u4e0a\u963b\u788d\u5bf9\u624b",
        "\u5f97\u5230\uff1a       \u5b9a\u65f6\u70b8\u5f39\u8868\n\u6548\u679c\uff1a\u653e\u7f6e\u4e8e\u8d5b\u9053\uff0c\u5bf9\u624b\u62fe\u53d6\u540e\u5f00\u59cb\u7206\u70b8\u5012\u8ba1\u65f6",
        "\u5f97\u5230\uff1a       \u7edd\u5bf9\u5b89\u5168\u4f1e\n\u6548\u679c\uff1a\u4e00\u5b9a\u65f6\u95f4\u5185\u4e0d\u53d7\u4efb\u4f55\u653b\u51fb\uff0c\u3010\u6e29\u6cc9\u56f4\u7ef3\u3011\u548c\u3010\u6682\u505c\u8868\u3011\u9664\u5916",
        "\u5f97\u5230\uff1a       \u8ffd\u8e2a\u5bfc\u5f39\n\u6548\u679c\uff1a\u81ea\u52a8\u8ffd\u8e2a\u5e76\u70b8\u98de\u7b2c\u4e00\u540d\u5bf9\u624b\u7684\u8d5b\u8f66",
        "\u5f97\u5230\uff1a       \u7a7a\u6c14\u70ae\n\u6548\u679c\uff1a\u53d1\u5c04\u7a7a\u6c14\u70ae\u5f39\u653b\u51fb\u524d\u65b9\u8d5b\u8f66",
        "\u5f97\u5230\uff1a       \u6682\u505c\u8868\n\u6548\u679c\uff1a\u4e00\u5b9a\u65f6\u95f4\u5185\u4f7f\u5168\u90e8\u5bf9\u624b\u548c\u8ba1\u65f6\u5668\u505c\u6b62\u884c\u52a8",
        "\u5f97\u5230\uff1a       \u82ad\u8549\u6247\n\u6548\u679c\uff1a\u5236\u9020\u65cb\u98ce\u5c06\u5168\u90e8\u5bf9\u624b\u522e\u81f3\u7a7a\u4e2d"
    };
    /**
     * Entry 1 is null, so any code that indexes this table must skip or handle that slot.
     */
    public static final String resultLabels[] = {
        "\u6bd4\u8d5b\uff1a", null, "\u5956\u676f\uff1a", "\u79f0\u53f7\uff1a",
        "\u5408\u8ba1\uff1a"
    };
    public static final String effectLabels[] = {
        "\u5b89\u6170\u4eea",
        "\u6bcf\u6b21\u53d7\u5230\u653b\u51fb\u4f24\u5bb3\u65f6\uff0c\u53ef\u83b7\u5f97\u91d1\u94b1\u5b89\u6170",
        "\u6210\u500d\u589e\u957f\u6db2",
        "\u6bd4\u8d5b\u4e2d\u6bcf\u6b21\u83b7\u5f97\u7684\u9053\u5177\u6570\u91cfX2",
        "\u6682\u65f6\u63d0\u9ad8\u6027\u80fd\u55b7\u5242", "\u4f7f\u7528\u9053\u5177\u6548\u679c\u589e\u5f3a25%",
        "\u9a6c\u4e0a\u884c\u52a8\u67aa",
        "\u8d5b\u8f66\u5931\u63a7\u540e\u4ee5\u6700\u5feb\u901f\u5ea6\u6062\u590d\u6b63\u5e38",
        "\u53cd\u4f5c\u7528\u529b\u62ab\u98ce",
        "\u53d7\u5230\u5bf9\u624b\u51b2\u649e\u65f6\u53ef\u5c06\u6548\u679c\u53cd\u4f5c\u7528\u4e8e\u5bf9\u624b",
        "\u575a\u56fa\u4e38", "\u3010\u575a\u56fa\u3011\u5c5e\u6027\u6548\u679c\u52a0\u621050%"
    };
    public static final String characterNames[] = {
        "\u54c6\u5566A\u68a6", "\u5927\u96c4", "\u80d6\u864e", "\u5c0f\u592b"
    };
    public static final String unlockConditions[] = {
        "\u7b2c\u4e00\u6b21\u5b8c\u6210\u7b2c\u56db\u5173\u6bd4\u8d5b",
        "\u5927\u96c4", "\u81ea\u7531\u6a21\u5f0f\u4e2d\u83b7\u5f97\u4e00\u6b21\u4f18\u80dc",
        "\u7b2c\u4e00\u6b21\u5b8c\u6210\u7b2c\u5341\u5173\u6bd4\u8d5b"
    };
    /**
     * The second entry contains a pair of '@' markers, which drawRichText shows in the first
     * marker colour.
     */
    public static final String shopTexts[] = {
        "\u4eab\u53d7\u6fc0\u70c8\u3001\u523a\u6fc0\u7684\u5361\u4e01\u8f66\u6bd4\u8d5b\uff0c\u4f53\u9a8c\u4e0d\u540c\u89d2\u8272\u8d5b\u8f66\u7684\u7279\u6b8a\u611f\u53d7\uff0c\u5341\u79cd\u79d8\u5bc6\u9053\u5177\u7ed3\u5408\u6c2e\u6c14\u3001\u6f02\u79fb\u7cfb\u7edf\u52a9\u60a8\u6218\u80dc\u5176\u4ed6\u73a9\u5bb6\uff01\u7acb\u5373\u5f00\u542f\u6240\u6709\u6a21\u5f0f\u548c\u5173\u5361\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u9001\u4e24\u6761\u77ed\u606f\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
        "\u7acb\u5373\u83b7\u5f97@100\u4e07\u91d1\u5e01@\uff0c\u4e00\u591c\u6b65\u5165\u5bcc\u8c6a\u884c\u5217\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
        "\u7acb\u5373\u5f00\u901a\u65e0\u9650\u6c2e\u6c14\u529f\u80fd\uff0c\u5c0a\u4eabVIP\u5962\u534e\u8363\u8000\uff0c\u83b7\u8d60\u7279\u6b8a\u9053\u5177\u65e0\u9650\u4f7f\u7528\u670d\u52a1\uff0c\u52a9\u60a8\u5728\u8d5b\u8f66\u573a\u4e0a\u52bf\u4e0d\u53ef\u6321\uff01\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
        "\u7acb\u5373\u5f00\u542f\u5168\u90e8\u89d2\u8272\uff0c\u4f53\u9a8c\u4e0d\u540c\u89d2\u8272\u5e26\u6765\u7684\u4e50\u8da3\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d391\u5143\uff0c\u9700\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09"
    };

    public static final String hitMessages[] = {
        "\u6389\u5165", "\u4f7f\u7528\u4e86", "\u649e\u4e0a\u4e86", "\u88ab",
        "\u70b8\u98de", "\u53d1\u5c04\u7684", "\u51fb\u4e2d\u4e86", "\u9632\u5fa1\u4e86"
    };
    public static final String trackNames[] = {
        "\u5947\u82b1\u6797", "\u592a\u9633\u795e\u5e99", "\u592a\u7a7a\u7ad9",
        "\u6781\u5730\u51b0\u539f",
        "\u56de\u65cb\u6ed1\u5761", "\u51b0\u5cf0\u8c37", "\u6708\u5f71\u4e4b\u6bbf",
        "\u8611\u83c7\u6d1e\u7a74",
        "\u661f\u9645\u8d70\u5eca", "\u718a\u732b\u4e50\u56ed", "\u4f01\u9e45\u5c9b",
        "UFO\u5893\u573a", "\u9ec4\u91d1\u6bbf\u5802", "\u971c\u4e4b\u5ce1\u8c37", "\u677e\u6797\u8c37",
        "\u795e\u4e4b\u6bbf"
    };
    public static final String menuItems[] = {
        "\u6545\u4e8b\u6a21\u5f0f", "\u81ea\u7531\u6a21\u5f0f",
        "\u91d1\u5e01\u6a21\u5f0f", "QQ\u6311\u6218\u8d5b", "\u8363\u8a89\u6bbf\u5802",
        "\u8f66\u624b\u6392\u884c\u699c",
        "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f",
        "\u9000\u51fa\u6e38\u620f",
        "\u7ee7\u7eed\u6e38\u620f", "\u91cd\u542f\u672c\u5173", "\u56de\u4e3b\u83dc\u5355",
        "\u66f4\u591a\u6e38\u620f",
        "\u5956\u52b1\u8bc4\u5b9a", "\u5f00\u59cb\u6e38\u620f", "QQ\u5bb6\u56ed\u793e\u533a",
        "\u79ef\u5206\u699c\u5355",
        "QQ\u6e38\u620f\u4e2d\u5fc3", "1V1\u6311\u6218\u8d5b", "\u591a\u4eba\u6311\u6218\u8d5b",
        "\u73a9\u5bb6\u4fe1\u606f",
        "\u8d5b\u8f66\u5347\u7ea7", "\u6c2e\u6c14\u65e0\u9650\uff1a\u5173", "\u6c2e\u6c14\u65e0\u9650\uff1a\u5f00"
    };
    /**
     * Several labels end in a space, which takes up width when a value is drawn right after them.
     */
    public static final String statLabels[] = {
        "\u5b8c\u6210\u6bd4\u8d5b ", "\u83b7\u5f97\u51a0\u519b", "\u5b8c\u6210\u6f02\u79fb ",
        "\u4f7f\u7528\u9053\u5177 ", "\u5347\u7ea7\u6b21\u6570 ", "\u4f7f\u7528\u6c2e\u6c14 ",
        "\u91d1\u5e01\u6570 "
    };

    /**
     * Labels for kind 6 dialogs. showConfirm sets them, and drawDialog draws them at the bottom
     * corners.
     */
    public static String leftText = "";
    public static String rightText = "";
    /**
     * Scratch list used only inside wrapText. It is created on demand and set back to null at the
     * end of each call.
     */
    public static Vector segments = null;

    private static String punctuation = ".,;\u3002\uff0c\uff1b\uff1f\uff01?!\u3001)]}>\uff09'`\u201d";

    // markers in rich text toggle the highlight colour of the same index
    public static final String markers[] = {"@", "#", "$"};

    /**
     * Colour for each entry of markers, matched by index: '@' uses the first, '#' the second and
     * '$' the third.
     */
    public static final int markerColors[] = {0xFD0000, 0x05C903, 0xF58D0A};
    /**
     * Colour of the run drawRichText is currently drawing. toggleColor flips it each time a marker
     * is met.
     */
    private static int highlightColor;
    /**
     * Set by the show methods from containsMarker. When true, drawHighlightedText draws solid fill
     * text; when false, it draws white text with a fill-coloured lower half.
     */
    private static boolean outlined = false;

    /**
     * Sets the block's text and position. setMaxWidth must run here so that needsLayout is raised
     * and the next paint re-wraps. setViewHeight runs before layout, so a non-positive height
     * picks up the contentHeight of the previous layout.
     */
    public static void setup(String text, int maxWidth, int viewHeight, int left, int top, int textColor) {
        DialogBox.text = text;
        DialogBox.left = left;
        DialogBox.top = top;
        setMaxWidth(maxWidth);
        setViewHeight(viewHeight);
        setTextColor(textColor);
    }

    /**
     * Changing the width invalidates every stored line, so layout is deferred to the next paint
     * rather than done here.
     */
    public static void setMaxWidth(int width) {
        lineWidth = width;
        needsLayout = true;
    }

    /**
     * A non-positive height means "fit the content" and takes the current contentHeight, which is
     * only accurate after layoutLines. Every call also resets the scroll position to the top.
     */
    public static void setViewHeight(int height) {
        viewHeight = height > 0 ? height : contentHeight;
        scrollOffset = 0;
    }

    public static void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Does nothing when the whole content fits. Otherwise it clamps the new offset; for example,
     * with contentHeight 100, viewHeight 40 and offset 50, scrollBy(20) gives 70, which is clamped
     * to 60.
     */
    public static void scrollBy(int delta) {
        if (viewHeight > contentHeight) {
            return;
        }
        scrollOffset += delta;
        if (scrollOffset >= contentHeight - viewHeight) {
            scrollOffset = contentHeight - viewHeight;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    public static void setAlign(int mode) {
        align = mode;
        int i = lineCount;
        while (--i >= 0) {
            lines[i][3] =
                align == 1
                ? (short) ((lineWidth - lines[i][2]) / 2)
                : (align == 2 ? (short) (lineWidth - lines[i][2])
                : (short) 0);
        }
    }

    /**
     * Splits text at each '\n' (char 10) and wraps each piece separately with wrapSegment. Two
     * adjacent '\n' give an empty piece, which produces no row, so blank lines do not take up
     * height. After wrapping, the alignment offsets are reapplied and the scroll position is reset
     * through setViewHeight.
     */
    protected static void layoutLines() {
        lineCount = 0;
        int lastBreak = 0;
        int nextBreak = text.indexOf(10);
        char[] chars = text.toCharArray();
        int len = chars.length;
        // The break character itself is excluded from both neighbouring pieces because lastBreak
        // skips past it.
        for (; nextBreak != -1; nextBreak = text.indexOf(10, lastBreak)) {
            wrapSegment(chars, lastBreak, nextBreak);
            lastBreak = nextBreak + 1;
        }
        // Text after the final '\n', or the whole text if it has none, is wrapped here. A text
        // that ends in '\n' adds nothing more.
        if (lastBreak < len) {
            wrapSegment(chars, lastBreak, len);
        }
        contentHeight = lineCount * GameCanvas.fontHeight;
        setAlign(align);
        setViewHeight(viewHeight);
    }

    /**
     * Appends rows for data[start, end) to lines, each no wider than lineWidth pixels where the
     * search allows it. Start and count are stored as shorts, so this relies on positions below
     * 32768.
     */
    private static void wrapSegment(char[] data, int start, int end) {
        int width = lineWidth;
        int fitWidth = (end > start + width) ? (start + width) : end;
        int wrapEnd = end;
        int segStart = start;
        while (segStart < wrapEnd) {
            // binary search for the longest run that fits the line width
            int lo = segStart;
            // The first guess allows at most half the pixel width in characters, treating each
            // character as at least 2 px wide. For example, with a 100 px width and 80 characters
            // left, hi starts at segStart + 50.
            int hi = (end > segStart + (width >> 1)) ? (segStart + (width >> 1)) : end;
            int mid = hi;
            // A run narrower than the width moves lo up and probes between lo and hi. A run wider
            // than the width moves hi down. An exact fit stops at once. The loop ends when mid
            // falls back onto lo, leaving mid at the longest run found to fit.
            while (lo < mid && mid <= hi) {
                int measured = GameCanvas.font.charsWidth(data, segStart, mid - segStart);
                if (measured < width) {
                    lo = mid;
                    mid = (lo + hi) >> 1;
                    continue;
                }
                if (measured <= width) {
                    break;
                }
                hi = mid;
                mid = (lo + hi) >> 1;
            }
            int advanceExtra = 0;
            // A break is adjusted only when text remains after the run. The last run of a piece is
            // kept as found.
            if (mid < wrapEnd) {
                if (data[mid] != ' ') {
                    // prefer breaking at a space within the last third of the line
                    int limit = mid - ((mid - segStart) / 3);
                    int search = mid;
                    while (--search > limit) {
                        if (data[search] == ' ') {
                            mid = search + 1;
                            // The stored count is reduced by one, so the space is not drawn at the
                            // end of the row, while the next row starts just after it.
                            advanceExtra = -1;
                            break;
                        }
                    }
                } else {
                    mid += 1;
                    advanceExtra = -1;
                }
            }
            // The table doubles when full, for example from 5 to 10 rows. Only the filled rows are
            // copied, and each new row is a fresh 4-short array.
            if (lineCount == lines.length) {
                short[][] grown = new short[lineCount * 2][4];
                System.arraycopy(lines, 0, grown, 0, lineCount);
                lines = grown;
            }
            lines[lineCount][0] = (short) segStart;
            lines[lineCount][1] = (short) (mid - segStart + advanceExtra);
            // The width is measured over the final stored count, so it excludes a dropped trailing
            // space. setAlign relies on this value.
            lines[lineCount][2] = (short) GameCanvas.font.charsWidth(data, segStart, lines[lineCount][1]);
            lineCount += 1;
            segStart = mid;
        }
    }

    /**
     * Lays out lazily, then draws only the rows that intersect the window. The caller's clip is
     * saved first and restored at the end, because clipRect narrows it to the text area.
     */
    public static void paint(Graphics g) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        if (needsLayout) {
            layoutLines();
            needsLayout = false;
        }
        // clipRect intersects with the existing clip, so rows that are partly scrolled out are cut
        // at the window edges.
        g.clipRect(left + paddingX, top + paddingY, lineWidth, viewHeight);
        int startIdx = scrollOffset / GameCanvas.fontHeight;
        // Rounds up so that a partly visible bottom row is drawn. For example, with font height
        // 12, scrollOffset 30 and viewHeight 40, rows 2 to 5 are drawn (endIdx is 81 / 12 = 6),
        // and the first one starts 6 px above the window.
        int endIdx = (scrollOffset + viewHeight + GameCanvas.fontHeight - 1) / GameCanvas.fontHeight;
        if (endIdx > lineCount) {
            endIdx = lineCount;
        }
        g.setColor(textColor);
        g.setFont(GameCanvas.font);
        // Starts at the top of row startIdx in content space, shifted up by scrollOffset into
        // screen space.
        int baseY = top + paddingY - scrollOffset + startIdx * GameCanvas.fontHeight;
        char[] data = text.toCharArray();
        for (int i = startIdx; i < endIdx; i++) {
            g.drawChars(data, lines[i][0], lines[i][1], left + paddingX + lines[i][3], baseY, Graphics.TOP | Graphics.LEFT);
            baseY += GameCanvas.fontHeight;
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * False when everything fits. Otherwise true until the offset reaches the clamp limit that
     * scrollBy enforces.
     */
    public static boolean canScrollDown() {
        if (viewHeight > contentHeight) {
            return false;
        }
        return scrollOffset < contentHeight - viewHeight;
    }

    public static boolean canScrollUp() {
        if (viewHeight > contentHeight) {
            return false;
        }
        return scrollOffset > 0;
    }

    /**
     * Sums the font widths of the characters, with each marker skipped. On a marker the index
     * moves to the next character, whose width is then added. A marker at the very end stops the
     * sum, and null gives 0.
     */
    public static int measureWidth(String s) {
        int width = 0;
        if (s == null) {
            return width;
        }
        for (int i = 0; i < s.length(); i++) {
            for (int j = 0; j < markers.length; j++) {
                if (s.substring(i, i + 1).equals(markers[j])) {
                    i++;
                    if (i >= s.length()) {
                        return width;
                    }
                    break;
                }
            }
            width += GameCanvas.font.charWidth(s.charAt(i));
        }
        return width;
    }

    /**
     * Draws the string eight times, offset by one pixel in each direction, in the shadow colour,
     * then once in the centre in the fill colour, which gives a 1 px outline.
     */
    public static void drawShadowedText(Graphics g, String s, int x, int y, int anchor, int fillColor, int shadowColor) {
        g.setFont(GameCanvas.font);
        g.setColor(shadowColor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Sizes a box of fixed width and height. Text is wrapped to the width minus 20 px on '|' and
     * '\n'. Line rows are the font height plus 2, and one row is kept back for kinds other than 0,
     * 7, 8 and 9. For example, with height 100 and font height 14, 100 / 16 gives 6 rows, or 5 for
     * style 1.
     */
    public static void showBox(String text, int width, int height, byte style) {
        // close runs first so any open dialog is dropped. It also nulls wrappedLines, so the wrap
        // below always runs.
        close(true);
        if (wrappedLines == null) {
            wrappedLines = wrapText(text, '|', width - 20);
        }
        boxWidth = width;
        boxHeight = height;
        kind = style;
        // visibleLines is computed from the height given by the caller, before the extra bottom
        // height below is added.
        visibleLines = boxHeight / (GameCanvas.fontHeight + 2) - ((style == 0 || style == 7 || style == 8 || style == 9) ? 0 : 1);
        if (kind == 4) {
            boxHeight += 20;
        }
        // These kinds get room at the bottom for the sprite that drawDialog draws for exactly the
        // same set of kinds.
        if ((style == 0) || (style == 8) || (style == 9) || (style == 7) || (style == 4) || (style == 5)) {
            boxHeight += GameCanvas.fontHeight + 12;
        }
        firstLine = 0;
        variant = 0;
        if (kind == 7) {
        }
        outlined = containsMarker(text);
    }

    /**
     * Like showBox, but the height follows the wrapped line count. It is that count plus one row
     * for kinds other than 0, 8 and 9, times the font height plus 2, plus 8. For example, with 3
     * lines, font height 14 and style 1, the height is 4 * 16 + 8 = 72.
     */
    public static void showPanel(String text, int width, byte style) {
        close(true);
        if (wrappedLines == null) {
            wrappedLines = wrapText(text, '|', width - 20);
        }
        boxWidth = width;
        boxHeight = (wrappedLines.length + (((style == 0) || (style == 8) || (style == 9)) ? 0 : 1)) * (GameCanvas.fontHeight + 2) + 8;
        if ((style == 0) || (style == 8) || (style == 9) || (style == 7) || (style == 5)) {
            boxHeight += GameCanvas.fontHeight + 12;
        } else if (style == 4) {
            boxHeight += 10;
        } else if ((style == 2) && RaceGame.isTutorial) {
            boxHeight += GameCanvas.fontHeight + 2;
        }
        kind = style;
        // Computed after the extra height is added, so it can be larger than the number of lines.
        // drawDialog limits the loop with Math.min.
        visibleLines = boxHeight / (GameCanvas.fontHeight + 2) - ((style == 0 || style == 8 || style == 9) ? 0 : 1);
        firstLine = 0;
        variant = 0;
        if (kind == 7) {
        }
        outlined = containsMarker(text);
    }

    /**
     * Builds a dialog almost as wide as the screen. Its height is the line count plus two rows for
     * kinds other than 0, 8 and 9, plus 18 px, capped at the screen height. When the cap applies,
     * visibleLines is derived from the capped height and atEnd starts false, so the text has to be
     * scrolled before the left label shows.
     */
    public static void showConfirm(String text, String leftLabel, String rightLabel, byte style) {
        close(true);
        boxWidth = GameCanvas.screenWidth - 8;
        if (wrappedLines == null) {
            if (RaceGame.pendingResult == 0 && RaceGame.pendingCode == 0) {
            }
            wrappedLines = wrapText(text, '|', boxWidth - 20);
        }
        boxHeight = (wrappedLines.length + (((style == 0) || (style == 8) || (style == 9)) ? 0 : 2)) * (GameCanvas.fontHeight + 2) + 18;
        if (boxHeight > GameCanvas.screenHeight) {
            boxHeight = GameCanvas.screenHeight;
        }
        kind = style;
        if (RaceGame.pendingResult == 0 && GameCanvas.screenHeight >= 240) {
        }
        if (RaceGame.pendingResult == 0 && RaceGame.pendingCode == 0) {
        }
        // The 18 px margin added to the height is taken off again before rows are counted, and the
        // two button rows are then subtracted.
        visibleLines = (boxHeight - 18) / (GameCanvas.fontHeight + 2) - ((style == 0 || style == 8 || style == 9) ? 0 : 2);
        firstLine = 0;
        int i = 0;
        variant = (byte) i;
        // The left label is drawn only once atEnd is true. The right label is always drawn.
        leftText = leftLabel;
        rightText = rightLabel;
        if (firstLine + visibleLines < wrappedLines.length) {
            atEnd = false;
        } else {
            atEnd = true;
        }
        outlined = containsMarker(text);
    }

    /**
     * The height argument is not used. variant must be set after showPanel, because showPanel
     * resets it to 0.
     */
    public static void showWithVariant(String text, int width, int height, byte style, byte v) {
        showPanel(text, width, style);
        variant = v;
    }

    /**
     * The box is centred on halfWidth with its top at cy. Sprite 78 is drawn at the top-right
     * corner, then again with transform 3 at the bottom-left.
     */
    public static void drawFrame(Graphics g, int cy, int w, int h) {
        // The fill is drawn before the dark inner outline and the light outer outline, which is
        // one pixel larger on each side, so both borders sit on top of the fill.
        Draw.fillTranslucentRect(g, GameCanvas.halfWidth - w / 2, cy, w, h, 0x3977B4, 70);
        g.setColor(0x11527A);
        g.drawRoundRect(GameCanvas.halfWidth - w / 2, cy, w, h, 4, 4);
        g.setColor(0xACDBFA);
        g.drawRoundRect(GameCanvas.halfWidth - w / 2 - 1, cy - 1, w + 2, h + 2, 4, 4);
        g.drawImage(RaceGame.uiSprite.getImage(78), 2 + GameCanvas.halfWidth + w / 2, cy - 5, Graphics.TOP | Graphics.RIGHT);
        Draw.drawRegion(
                g,
                RaceGame.uiSprite.getImage(78),
                0,
                0,
                RaceGame.uiSprite.getFrameWidth(78),
                RaceGame.uiSprite.getFrameHeight(78),
                3,
                GameCanvas.halfWidth - w / 2 - 2,
                cy + 5 + h,
                Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * cy is the vertical centre of the box, and the box is centred horizontally on the screen.
     * Text and buttons are drawn only from frame 5 onward, because frames 0 to 4 show just the
     * growing frame. The state this reads is set by the show methods and advanced by handleInput.
     */
    public static void drawDialog(Graphics g, int cy) {
        if (kind == 6) {
        }
        if (kind == 7 && image != null) {
            // Anchored by its bottom-right corner just above the top edge of the box, at the right
            // side of the screen.
            Draw.drawRegion(g, image, (image.getWidth() / 6) * 2, 0, image.getWidth() / 6, image.getHeight(), 0, GameCanvas.screenWidth - 4, GameCanvas.halfHeight - boxHeight / 2 - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (frame <= 4) {
            // opening animation: the box grows over the first frames
            Draw.fillTranslucentRect(
                    g,
                    GameCanvas.halfWidth - frame * boxWidth / 8,
                    cy - frame * boxHeight / 8,
                    frame * boxWidth / 8 * 2,
                    frame * boxHeight / 8 * 2,
                    0x3977B4,
                    70);
            g.setColor(0x11527A);
            g.drawRoundRect(
                    GameCanvas.halfWidth - frame * boxWidth / 8,
                    cy - frame * boxHeight / 8,
                    frame * boxWidth / 8 * 2,
                    frame * boxHeight / 8 * 2,
                    4,
                    4);
            g.setColor(0xACDBFA);
            g.drawRoundRect(
                    GameCanvas.halfWidth - frame * boxWidth / 8 - 1,
                    cy - frame * boxHeight / 8 - 1,
                    frame * boxWidth / 8 * 2 + 2,
                    frame * boxHeight / 8 * 2 + 2,
                    4,
                    4);
            g.drawImage(RaceGame.uiSprite.getImage(78), 2 + GameCanvas.halfWidth + frame * boxWidth / 8, cy - 5 - frame * boxHeight / 8, Graphics.TOP | Graphics.RIGHT);
            Draw.drawRegion(
                    g,
                    RaceGame.uiSprite.getImage(78),
                    0,
                    0,
                    RaceGame.uiSprite.getFrameWidth(78),
                    RaceGame.uiSprite.getFrameHeight(78),
                    3,
                    GameCanvas.halfWidth - frame * boxWidth / 8 - 2,
                    cy + 5 + frame * boxHeight / 8,
                    Graphics.BOTTOM | Graphics.LEFT);
        } else {
            // The resting box uses a higher fill value, 90, than the growing frames, which use 70.
            Draw.fillTranslucentRect(g, GameCanvas.halfWidth - boxWidth / 2, cy - boxHeight / 2, boxWidth, boxHeight, 0x3977B4, 90);
            g.setColor(0x11527A);
            g.drawRoundRect(GameCanvas.halfWidth - boxWidth / 2, cy - boxHeight / 2, boxWidth, boxHeight, 4, 4);
            g.setColor(0xACDBFA);
            g.drawRoundRect(GameCanvas.halfWidth - boxWidth / 2 - 1, cy - boxHeight / 2 - 1, boxWidth + 2, boxHeight + 2, 4, 4);
            g.drawImage(RaceGame.uiSprite.getImage(78), 2 + GameCanvas.halfWidth + boxWidth / 2, cy - 5 - boxHeight / 2, Graphics.TOP | Graphics.RIGHT);
            Draw.drawRegion(g, RaceGame.uiSprite.getImage(78), 0, 0, RaceGame.uiSprite.getFrameWidth(78), RaceGame.uiSprite.getFrameHeight(78), 3, GameCanvas.halfWidth - boxWidth / 2 - 2, cy + 5 + boxHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
            // Kind 6 text starts 10 px lower than other kinds, which leaves space above it for the
            // up-arrow sprite.
            int startY = cy + 4 - boxHeight / 2 + ((kind == 6) ? 10 : 0);
            for (int i = firstLine; i < Math.min(wrappedLines.length, firstLine + visibleLines); i++) {
                if (kind == 6) {
                    if (RaceGame.pendingCode == 1) {
                        drawRichText(wrappedLines[i], (GameCanvas.screenWidth - boxWidth) / 2 + 5, startY + (GameCanvas.fontHeight + 2) * (i - firstLine), 0xFFFF33, Graphics.TOP | Graphics.LEFT);
                    }
                    if (RaceGame.pendingResult == 0 && RaceGame.pendingCode == 0) {
                    }
                    String buf = "发送中";
                    // While pendingCode is 1, every row shows the same label followed by dotTick /
                    // 2 dots, which is 0 to 5. For example, dotTick 7 gives three dots.
                    if (RaceGame.pendingCode == 1) {
                        int dots = 0;
                        while (dots < dotTick / 2) {
                            buf += ".";
                            dots++;
                        }
                    }
                    drawRichText(RaceGame.pendingCode == 1 ? buf : wrappedLines[i], (GameCanvas.screenWidth - boxWidth) / 2 + 5, startY + (GameCanvas.fontHeight + 2) * (i - firstLine), 0xFFFF33, Graphics.TOP | Graphics.LEFT);
                    // The counter advances once per drawn row on each paint, so a box with more
                    // visible rows cycles the dots faster.
                    dotTick++;
                    if (dotTick > 10) {
                        dotTick = 0;
                    }
                } else if (i == 0 && kind == 5) {
                    drawShadowedText(g, wrappedLines[i], GameCanvas.halfWidth, startY + (GameCanvas.fontHeight + 2) * (i - firstLine), Graphics.TOP | Graphics.HCENTER, 0xFFFF33, 0x24588D);
                } else if (kind == 4) {
                    if (i == 0) {
                        // The first five characters are drawn in yellow and the rest in green
                        // right after them. The first line must therefore hold at least five
                        // characters, or substring throws.
                        drawShadowedText(g, wrappedLines[0].substring(0, 5), GameCanvas.halfWidth - boxWidth / 2 + 10, startY + (GameCanvas.fontHeight + 2) * (i - firstLine), Graphics.TOP | Graphics.LEFT, 0xFFFF33, 0x24588D);
                        drawShadowedText(g, wrappedLines[0].substring(5, wrappedLines[0].length()), GameCanvas.halfWidth - boxWidth / 2 + 10 + GameCanvas.font.stringWidth(wrappedLines[0].substring(0, 5)), startY + (GameCanvas.fontHeight + 2) * (i - firstLine), Graphics.TOP | Graphics.LEFT, 0x00FF00, 0x24588D);
                    } else if (i == 1) {
                        drawShadowedText(g, wrappedLines[i], GameCanvas.halfWidth - boxWidth / 2 + 10, startY + (GameCanvas.fontHeight + 2) * (i - firstLine), Graphics.TOP | Graphics.LEFT, 0x00FF00, 0x24588D);
                    } else {
                        // Rows after the second one are lifted 10 px.
                        drawShadowedText(g, wrappedLines[i], GameCanvas.halfWidth - boxWidth / 2 + 10, startY + (GameCanvas.fontHeight + 2) * (i - firstLine) - 10, Graphics.TOP | Graphics.LEFT, 0xFFFF33, 0x24588D);
                    }
                    // A line starting with '.' sets iconLine, the row where case 4 below draws
                    // the slot icon. iconLine is not reset between paints. charAt(0) throws on an
                    // empty line.
                    if (wrappedLines[i].charAt(0) == '.') {
                        iconLine = i;
                    }
                } else if (kind == 9) {
                    drawShadowedText(g, wrappedLines[i], GameCanvas.halfWidth - boxWidth / 2 + 10, startY + (GameCanvas.fontHeight + 2) * (i - firstLine), Graphics.TOP | Graphics.LEFT, 0xFFFF33, 0x24588D);
                } else if (kind == 2 || kind == 4 || (wrappedLines.length == 1 && !RaceGame.isTutorial)) {
                    drawRichText(wrappedLines[i], GameCanvas.halfWidth, startY + (GameCanvas.fontHeight + 2) * (i - firstLine), 0xFFFF33, Graphics.TOP | Graphics.HCENTER);
                } else {
                    drawRichText(wrappedLines[i], (GameCanvas.screenWidth - boxWidth) / 2 + 10, startY + (GameCanvas.fontHeight + 2) * (i - firstLine), 0xFFFF33, Graphics.TOP | Graphics.LEFT);
                }
            }
            // These are the kinds that received the extra bottom height in showBox and showPanel.
            // The result of getImage(84) is discarded; uiSprite.currentImage is what gets drawn.
            if ((kind == 0) || (kind == 8) || (kind == 9) || (kind == 7) || (kind == 4) || (kind == 5)) {
                RaceGame.uiSprite.getImage(84);
                g.drawImage(RaceGame.uiSprite.currentImage, GameCanvas.halfWidth, cy + boxHeight / 2 - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (kind == 6) {
                if (firstLine > 0) {
                    // The up arrow shows while lines exist above the first visible one. It bobs 0
                    // to 2 px with tickCount % 9 / 3.
                    g.drawImage(RaceGame.uiSprite.getImage(27), GameCanvas.halfWidth, startY - 4 + GameCanvas.tickCount % 9 / 3, 33);
                }
                // The down arrow uses the same sprite drawn with transform 3 below the last
                // visible row, and it bobs in the opposite direction.
                if (firstLine < wrappedLines.length - visibleLines) {
                    Draw.drawRegion(
                            g, RaceGame.uiSprite.getImage(27),
                            0, 0,
                            RaceGame.uiSprite.getFrameWidth(27), RaceGame.uiSprite.getFrameHeight(27),
                            3,
                            GameCanvas.halfWidth,
                            startY + (GameCanvas.fontHeight + 2) * visibleLines - GameCanvas.tickCount % 9 / 3,
                            Graphics.TOP | Graphics.HCENTER);
                }
            }
            switch (kind) {
                case 1:
                    drawShadowedText(g, "\u786E\u8BA4", GameCanvas.halfWidth, startY + (GameCanvas.fontHeight + 2) * visibleLines, Graphics.TOP | Graphics.HCENTER, 0xFF0000, 0x24588D);
                    break;
                case 2:
                    // The selected choice is drawn red and the other yellow. subState 0 selects
                    // the left choice and any other value selects the right one. handleInput moves
                    // subState between 0 and 1.
                    if (RaceGame.subState == 0) {
                        drawShadowedText(g, "\u662F", GameCanvas.halfWidth - 20, startY + (GameCanvas.fontHeight + (RaceGame.isTutorial ? 3 : 2)) * visibleLines, Graphics.TOP | Graphics.RIGHT, 0xFF0000, 0x24588D);
                        drawShadowedText(g, "\u5426", GameCanvas.halfWidth + 20, startY + (GameCanvas.fontHeight + (RaceGame.isTutorial ? 3 : 2)) * visibleLines, Graphics.TOP | Graphics.LEFT, 0xFFFF33, 0x24588D);
                    } else {
                        drawShadowedText(g, "\u662F", GameCanvas.halfWidth - 20, startY + (GameCanvas.fontHeight + (RaceGame.isTutorial ? 3 : 2)) * visibleLines, Graphics.TOP | Graphics.RIGHT, 0xFFFF33, 0x24588D);
                        drawShadowedText(g, "\u5426", GameCanvas.halfWidth + 20, startY + (GameCanvas.fontHeight + (RaceGame.isTutorial ? 3 : 2)) * visibleLines, Graphics.TOP | Graphics.LEFT, 0xFF0000, 0x24588D);
                    }
                    break;
                case 3:
                    if (RaceGame.subState == 0) {
                        drawShadowedText(g, "\u786E\u8BA4", GameCanvas.halfWidth - 10, startY + (GameCanvas.fontHeight + 2) * visibleLines, Graphics.TOP | Graphics.RIGHT, 0xFF0000, 0x24588D);
                        drawShadowedText(g, "\u53D6\u6D88", GameCanvas.halfWidth + 10, startY + (GameCanvas.fontHeight + 2) * visibleLines, Graphics.TOP | Graphics.LEFT, 0xFFFF33, 0x24588D);
                    } else {
                        drawShadowedText(g, "\u786E\u8BA4", GameCanvas.halfWidth - 10, startY + (GameCanvas.fontHeight + 2) * visibleLines, Graphics.TOP | Graphics.RIGHT, 0xFFFF33, 0x24588D);
                        drawShadowedText(g, "\u53D6\u6D88", GameCanvas.halfWidth + 10, startY + (GameCanvas.fontHeight + 2) * visibleLines, Graphics.TOP | Graphics.LEFT, 0xFF0000, 0x24588D);
                    }
                    break;
                case 4:
                    // The icon row comes from iconLine, which is measured from wrappedLines index
                    // 0 and not from firstLine.
                    RaceGame.drawIcon(g, variant, (GameCanvas.screenWidth - boxWidth) / 2 - 5 + 15, startY + (GameCanvas.fontHeight + 2) * iconLine - 6, false);
                    break;
                case 6:
                    if (atEnd) {
                        drawShadowedText(g, leftText, (GameCanvas.screenWidth - boxWidth) / 2 + 5, cy + boxHeight / 2 - 5, Graphics.BOTTOM | Graphics.LEFT, 0xFF0000, 0xFFFFFF);
                    }
                    drawShadowedText(g, rightText, (GameCanvas.screenWidth + boxWidth) / 2 - 5, cy + boxHeight / 2 - 5, Graphics.BOTTOM | Graphics.RIGHT, 0x990000, 0x999999);
                    break;
                case 9:
                    g.drawImage(
                            RaceGame.uiSprite.getImage(55 + variant - 1),
                            (GameCanvas.screenWidth - boxWidth) / 2 + 10 + GameCanvas.font.stringWidth("得到："),
                            startY - 2,
                            Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
    }

    /**
     * Called once per frame while a dialog is open. It returns true when the dialog is dismissed
     * or a choice is taken, and false otherwise. Keys are ignored until the 11th call, which keeps
     * a key still held from the previous screen from closing the box at once. The key values are
     * bit masks passed to GameCanvas.isKeyHeld.
     */
    public static boolean handleInput() {
        frame++;
        if (frame == 2) {
        }
        if (frame > 10) {
            // Kinds outside 0, 8, 9, 7, 4 and 5 are interactive: they have buttons, choices or
            // line-by-line scrolling. The listed kinds are read page by page in the branch further
            // down.
            if ((kind != 0) && (kind != 8) && (kind != 9) && (kind != 7) && (kind != 4) && (kind != 5)) {
                if (kind == 6) {
                    // While pendingCode is 1, a kind 6 dialog ignores both keys, although
                    // scrolling below still works.
                    if (RaceGame.pendingCode != 1) {
                        if (GameCanvas.isKeyHeld(32768)) {
                            // Accepting is only possible once the last line has been shown. In
                            // that case the dialog is left open and the caller reads subState 0
                            // from RaceGame.
                            if (atEnd) {
                                RaceGame.subState = 0;
                                return true;
                            }
                        } else if (GameCanvas.isKeyHeld(65536)) {
                            RaceGame.subState = 1;
                            close(true);
                            RaceGame.clearPending();
                            RaceGame.refreshState();
                            return true;
                        }
                    }
                } else if (GameCanvas.isKeyHeld(49184)) {
                    close(true);
                    return true;
                }
                if (kind == 2 || kind == 3) {
                    if (GameCanvas.isKeyHeld(4112)) {
                        // Two choices wrap around, so pressing left at choice 0 moves to 1.
                        RaceGame.subState = GameCanvas.wrapPrev(RaceGame.subState, 2, false);
                    }
                    if (GameCanvas.isKeyHeld(8256)) {
                        RaceGame.subState = GameCanvas.wrapNext(RaceGame.subState, 2, false);
                    }
                }
                if (visibleLines < wrappedLines.length) {
                    if (GameCanvas.isKeyHeld(1028)) {
                        firstLine--;
                        if (firstLine <= 0) {
                            firstLine = 0;
                        }
                    }
                    if (GameCanvas.isKeyHeld(2304)) {
                        // firstLine never goes past wrappedLines.length - visibleLines. atEnd is
                        // set as soon as that bottom position is reached.
                        if (firstLine < wrappedLines.length - visibleLines) {
                            firstLine++;
                        }
                        if (firstLine >= wrappedLines.length - visibleLines) {
                            atEnd = true;
                        }
                    }
                }
            } else if (visibleLines < wrappedLines.length) {
                // paged text: each confirm shows the next page, the last one closes
                if (GameCanvas.isKeyHeld(49184)) {
                    if (firstLine >= wrappedLines.length - visibleLines) {
                        close(true);
                        return true;
                    }
                    firstLine += visibleLines;
                }
            } else if (GameCanvas.isKeyHeld(16416)) {
                close(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the dialog flag on RaceGame and resets the size, paging and animation state, so the
     * next show starts fresh with the grow animation. Kinds 6 and 8 are left in kind, while all
     * others reset to 0. Passing true also clears pending key input so the closing key does not
     * reach the next screen.
     */
    public static void close(boolean clearInput) {
        RaceGame.hasDialog = false;
        if (clearInput) {
            GameCanvas.clearInput();
        }
        frame = 0;
        if (kind != 6 && kind != 8) {
            kind = 0;
        }
        visibleLines = 0;
        boxWidth = 0;
        boxHeight = 0;
        firstLine = 0;
        wrappedLines = null;
    }

    /**
     * Returns the index of s in markers, or -1. s is expected to be a single character, because it
     * is compared as a whole string.
     */
    private static int markerIndex(String s) {
        for (int i = 0; i < markers.length; i++) {
            if (s.equals(markers[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts the marker characters in s. For example, "a@b@c#" gives 3. wrapText uses an odd count
     * to detect a run left open at the end of a line.
     */
    public static int countMarkers(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (markerIndex(s.substring(i, i + 1)) > -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Scans from the end and returns the markers index of the last marker character, or -1 if
     * there is none.
     */
    public static int lastMarkerIndex(String s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            if (markerIndex(s.substring(i, i + 1)) > -1) {
                return markerIndex(s.substring(i, i + 1));
            }
        }
        return -1;
    }

    private static boolean isLocked() {
        return false;
    }

    /**
     * True when any marker appears after the first character of text, because indexOf must be
     * greater than 0.
     */
    private static boolean containsMarker(String text) {
        boolean hit = false;
        for (int i = 0; i < markers.length; i++) {
            if (text.indexOf(markers[i]) > 0) {
                return true;
            }
        }
        return hit;
    }

    private static boolean toggleColor(String s, int fallback) {
        int i = 0;
        while (i < markers.length) {
            if (s.equals(markers[i])) {
                if (highlightColor == markerColors[i]) {
                    highlightColor = fallback;
                } else {
                    highlightColor = markerColors[i];
                }
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Walks s and draws each run between markers in one piece, starting in fillColor and switching
     * colour at each marker. For example, with a yellow fill, "ab@cd@e" draws "ab" yellow, "cd"
     * red and "e" yellow. Drawing goes to GameCanvas.currentGraphics, not to a passed Graphics.
     */
    public static void drawRichText(String s, int x, int y, int fillColor, int anchor) {
        highlightColor = fillColor;
        int i = 0;
        while (i < s.length()) {
            boolean handled = false;
            if (!toggleColor(s.substring(i, i + 1), fillColor)) {
                int j = i + 1;
                while (j <= s.length()) {
                    boolean hit = false;
                    for (int k = 0; k < markers.length; k++) {
                        // A position counts as a run end when it holds a marker or when j reaches
                        // the string length, where the substring is empty. This makes the last run
                        // close at the end of the string.
                        if (!s.substring(j, j < s.length() ? j + 1 : j).equals(markers[k]) && j != s.length()) {
                            continue;
                        }
                        hit = true;
                        break;
                    }
                    if (hit) {
                        handled = true;
                        if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
                            // For centring, every run is drawn left-anchored from x minus half the
                            // full measured width. Because x grows by each run's width, the runs
                            // line up across the centred line.
                            drawHighlightedText(GameCanvas.currentGraphics, s.substring(i, j), x - measureWidth(s) / 2, y, Graphics.TOP | Graphics.LEFT, highlightColor, 0x3D3751);
                        } else {
                            drawHighlightedText(GameCanvas.currentGraphics, s.substring(i, j), x, y, anchor, highlightColor, 0x3D3751);
                        }
                        x += measureWidth(s.substring(i, j));
                        // Resuming at j - 1 and then incrementing puts i on the marker that ended
                        // the run, so the next pass toggles the colour.
                        i = j - 1;
                        break;
                    }
                    j++;
                }
            }
            i++;
        }
    }

    /**
     * Splits s at the delimiter and at '\n' and drops those characters. It also breaks before any
     * character that would push the width past maxWidth, with marker characters counted as 0 px.
     * The final piece is always added, so an empty s gives one empty line and a trailing delimiter
     * gives an empty last line.
     */
    public static String[] wrapText(String s, char delimiter, int maxWidth) {
        int i = 0;
        int lineStart = 0;
        int currentWidth = 0;
        int length = s.length();
        if (segments == null) {
            segments = new Vector();
        }
        segments.removeAllElements();
        while (i < length) {
            char c = s.charAt(i);
            boolean isMarker = false;
            int m = 0;
            while (m < markers.length) {
                if (String.valueOf(c).equals(markers[m])) {
                    isMarker = true;
                    break;
                }
                m++;
            }
            if (!isMarker) {
                currentWidth += GameCanvas.font.charWidth(c);
            }
            if (c == delimiter || c == '\n') {
                segments.addElement(s.substring(lineStart, i));
                currentWidth = 0;
                int split = i + 1;
                lineStart = split;
                i = split;
            } else if (currentWidth > maxWidth) {
                segments.addElement(s.substring(lineStart, i));
                currentWidth = GameCanvas.font.charWidth(c);
                lineStart = i;
                i++;
            } else {
                i++;
            }
        }
        segments.addElement(s.substring(lineStart, i));
        int count = segments.size();
        String[] result = new String[count];
        for (int k = 0; k < count; k++) {
            result[k] = (String) segments.elementAt(k);
        }
        // a line with an unclosed marker is closed and the marker reopened on the next line
        for (int k = 0; k < result.length; k++) {
            if (countMarkers(result[k]) % 2 == 1) {
                // isLocked returns false, so the first clause is always true and every line with
                // an odd marker count is balanced.
                if (!isLocked() || (!markers[lastMarkerIndex(result[k])].equals("#") && !markers[lastMarkerIndex(result[k])].equals("@"))) {
                    // For example, "x@ab|cd@" splits into "x@ab" and "cd@", which become "x@ab@"
                    // and "@cd@", so each line toggles its colour on and off by itself. The
                    // appended marker is the line's last, so lastMarkerIndex below finds the same
                    // one.
                    result[k] = result[k] + markers[lastMarkerIndex(result[k])];
                    if (k < result.length - 1) {
                        result[k + 1] = markers[lastMarkerIndex(result[k])] + result[k + 1];
                    }
                }
            }
        }
        // The list is emptied and dropped after each call, and a garbage collection is requested
        // before returning.
        segments.removeAllElements();
        segments = null;
        System.gc();
        return result;
    }

    /**
     * Draws the 1 px shadow outline in the same way as drawShadowedText, then the face. The clip
     * and colour in the second branch are set on GameCanvas.currentGraphics while drawing goes to
     * g, so the two-tone face only works when g is that same object, as drawRichText passes it.
     */
    public static void drawHighlightedText(Graphics g, String s, int x, int y, int anchor, int fillColor, int shadowColor) {
        g.setFont(GameCanvas.font);
        g.setFont(GameCanvas.font);
        g.setColor(shadowColor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        if (outlined) {
            g.setColor(fillColor);
            g.drawString(s, x, y, anchor);
        } else {
            // white text with the lower half redrawn in the fill colour
            g.setColor(0xFFFFFF);
            g.drawString(s, x, y, anchor);
            // Restricts drawing to the lower half of the text row across the full screen width, so
            // the second draw recolours only the lower half of the glyphs.
            GameCanvas.currentGraphics.setClip(0, y + (GameCanvas.fontHeight / 2), GameCanvas.screenWidth, GameCanvas.fontHeight / 2);
            GameCanvas.currentGraphics.setColor(fillColor);
            g.drawString(s, x, y, anchor);
            // The clip is restored to the full screen, not to the clip in effect before the call.
            GameCanvas.currentGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

}
