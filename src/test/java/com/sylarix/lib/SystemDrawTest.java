/*
 * Tests that render text into RGBA byte images and measure it, covering natural size, width limits
 * and clip modes, shrinking to a height, line breaking, the cursor position in right-to-left text,
 * stroke, gradient, emoji and right alignment. `draw` and `measure` fix the font, style and the
 * 20-pixel size, so each test varies only the text, box and mode. `colours` gathers the opaque
 * pixels of a band of rows, and `blue` reduces such a set to its largest low byte. `tearDown`
 * undoes the emoji override that one test turns on.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;

import com.sylarix.lib.SystemDraw.TextImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Text drawn into pixels for the engine (real drawing: Robolectric's native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemDrawTest {

    private static TextImage draw(String text, int width, int height, boolean shrink, int clip, float stroke, boolean gradient) {
        // Only the text, box width and height, shrink flag, clip mode, stroke width and gradient
        // flag vary. The fill is white, the stroke black and the gradient's second colour green. A
        // width or height of 0 leaves that side at the text's natural size.
        return SystemDraw.drawTextToImage(text, SystemDraw.FAMILY_DEFAULT, Typeface.NORMAL, 20, width, height, shrink,
                Color.WHITE, stroke, Color.BLACK, gradient, Color.GREEN, false, false, clip, false, 0);
    }

    private static TextImage measure(String text, int width, int clip, boolean cursor) {
        // Measuring returns a size and a cursor position but no pixel data, as the first test
        // checks.
        return SystemDraw.measureTextImage(text, SystemDraw.FAMILY_DEFAULT, Typeface.NORMAL, 20, width, 0, clip, 0, cursor);
    }

    /** The opaque pixels' colours (RGB; BGR on hosts whose Skia keeps BGRA) in the rows [from, to). */
    private static java.util.Set<Integer> colours(TextImage img, int from, int to) {
        // The data is row-major with four bytes per pixel, so row `r` starts at byte `r * width *
        // 4`. For example, rows [2, 4) of a 50-pixel-wide image cover bytes 400 to 799. Only
        // pixels with alpha 0xff count, which leaves out the half-transparent anti-aliased edges.
        // Each colour is packed into one int, so white is 0xffffff and black is 0.
        java.util.Set<Integer> found = new java.util.HashSet<Integer>();
        for (int i = from * img.width * 4; i < to * img.width * 4; i += 4)
            if ((img.data[i + 3] & 0xff) == 0xff)
                found.add(((img.data[i] & 0xff) << 16) | ((img.data[i + 1] & 0xff) << 8) | (img.data[i + 2] & 0xff));
        return found;
    }

    private static int blue(java.util.Set<Integer> colours) {
        // The low byte is blue in RGB order but red in BGR order. Either serves the gradient test:
        // white has both channels at 0xff and green has neither, so the byte falls down the image
        // in both layouts.
        int max = 0;
        for (int c : colours)
            max = Math.max(max, c & 0xff);
        return max;
    }

    @After
    public void tearDown() {
        SystemDraw.setOverrideEmoji(false, false);
    }

    @Test
    public void drawsAndMeasuresText() {
        TextImage img = draw("Township", 0, 0, false, SystemDraw.CLIP_NONE, 0, false);
        assertTrue(img.width > 40 && img.height >= 20);
        // Four bytes per pixel, with no padding at row ends.
        assertEquals(img.width * img.height * 4, img.data.length);
        assertTrue(colours(img, 0, img.height).contains(0xffffff));
        TextImage size = measure("Township", 0, SystemDraw.CLIP_NONE, false);
        assertEquals(img.width, size.width);
        assertEquals(img.height, size.height);
        assertNull(size.data);
    }

    @Test
    public void clipsToTheWidth() {
        int full = measure("Hello world", 0, SystemDraw.CLIP_NONE, false).width;
        int half = full / 2;
        // With `CLIP_NONE`, a width limit simply cuts the image to that width. Every real clip
        // mode instead yields something narrower than the limit.
        assertEquals(half, measure("Hello world", half, SystemDraw.CLIP_NONE, false).width); // cut, not clipped
        for (int clip : new int[] { SystemDraw.CLIP_START, SystemDraw.CLIP_START_ELL, SystemDraw.CLIP_END, SystemDraw.CLIP_END_ELL }) {
            int w = measure("Hello world", half, clip, false).width;
            assertTrue("clip " + clip + ": " + w, w > 0 && w < half);
        }
        // the cursor's room is kept free
        TextImage cursor = measure("Hello world", half, SystemDraw.CLIP_END, true);
        // With the cursor requested, both the cursor's x and the total width stay within the
        // limit.
        assertTrue(cursor.cursorX <= half && cursor.width <= half);
    }

    @Test
    public void shrinksToTheHeightAndBreaksLines() {
        // At size 20 the text does not fit a height of 12 unless shrinking is allowed.
        assertTrue(draw("Tall text", 0, 12, false, SystemDraw.CLIP_NONE, 0, false).height > 12);
        assertTrue(draw("Tall text", 0, 12, true, SystemDraw.CLIP_NONE, 0, false).height <= 12);

        // The height of a single line is the unit here. Four words in a 60-pixel box wrap to at
        // least three lines, and with shrink on they are scaled to fit two lines' height.
        int line = draw("one", 60, 0, false, SystemDraw.CLIP_MULTILINE, 0, false).height;
        TextImage lines = draw("one two three four", 60, 0, false, SystemDraw.CLIP_MULTILINE, 0, false);
        assertTrue(lines.width <= 60 && lines.height >= 3 * line);
        assertTrue(draw("one two three four", 60, 2 * line, true, SystemDraw.CLIP_MULTILINE, 0, false).height <= 2 * line);
    }

    @Test
    public void rightToLeftTextHasItsCursorOnTheLeft() {
        TextImage ltr = measure("abcd", 0, SystemDraw.CLIP_NONE, true);
        TextImage rtl = measure("\u05E9\u05DC\u05D5\u05DD", 0, SystemDraw.CLIP_NONE, true);
        // The cursor sits after the last character: in the right half for left-to-right text, in
        // the left half for the right-to-left letters.
        assertTrue(ltr.cursorX > ltr.width / 2);
        assertTrue(rtl.cursorX < rtl.width / 2);
    }

    @Test
    public void strokeAndGradient() {
        TextImage plain = draw("HHH", 0, 0, false, SystemDraw.CLIP_NONE, 0, false);
        TextImage stroked = draw("HHH", 0, 0, false, SystemDraw.CLIP_NONE, 4, false);
        // A 4-pixel stroke widens the image by at least 4. It leaves both black stroke pixels (0)
        // and white fill pixels (0xffffff).
        assertTrue(stroked.width >= plain.width + 4);
        assertTrue(colours(stroked, 0, stroked.height).contains(0));
        assertTrue(colours(stroked, 0, stroked.height).contains(0xffffff));

        TextImage gradient = draw("HHH", 0, 0, false, SystemDraw.CLIP_NONE, 0, true);
        int half = gradient.height / 2;
        // white at the top, turning green: less and less blue (and red) towards the bottom
        assertTrue(blue(colours(gradient, 0, half)) > blue(colours(gradient, half, gradient.height)) + 40);
    }

    @Test
    public void emojiAsAliasesOrWithTheEmojiFont() {
        SystemDraw.setOverrideEmoji(true, true);
        // With both override flags on, the alias and the emoji character measure the same width.
        assertEquals(measure(":grinning:", 0, SystemDraw.CLIP_MULTILINE, false).width,
                measure("\uD83D\uDE00", 0, SystemDraw.CLIP_MULTILINE, false).width);

        SystemDraw.setOverrideEmoji(true, false);
        // With the second flag off, an emoji font is loaded and cached. The emoji then draws with
        // white opaque pixels.
        assertNotNull(SystemDraw.mCachedEmojiFont);
        TextImage emoji = draw("\uD83D\uDE00", 0, 0, false, SystemDraw.CLIP_MULTILINE, 0, false);
        assertTrue(colours(emoji, 0, emoji.height).contains(0xffffff));
    }

    @Test
    public void rightAlignedTextInAFixedWidthBoxIsDrawnOnTheRight() {
        // A fixed 200×40 box with the native right-align value is used. The pixel's column is `(i
        // / 4) % width`; for instance column 99 counts as the left half and column 100 as the
        // right half. Right-aligned text must leave every pixel of the left half transparent.
        TextImage img = SystemDraw.drawTextToImage("Right", SystemDraw.FAMILY_DEFAULT, Typeface.NORMAL, 20, 200, 40, false,
                Color.WHITE, 0, Color.BLACK, false, Color.GREEN, true, false, SystemDraw.CLIP_NONE, false, SystemDraw.NATIVE_ALIGN_RIGHT);
        assertEquals(200, img.width);
        int[] opaque = new int[2]; // left half, right half
        for (int i = 0; i < img.data.length; i += 4)
            if ((img.data[i + 3] & 0xff) != 0)
                opaque[(i / 4) % img.width < img.width / 2 ? 0 : 1]++;
        assertEquals(0, opaque[0]);
        assertTrue(opaque[1] > 0);
    }
}
