/*
 * Renders a string to an ARGB_8888 pixel buffer, or only measures it, using Android text APIs,
 * with process-wide font and emoji settings held in static fields. The public entry points
 * drawTextToImage and measureTextImage both go through drawTextToImageInt. That method builds a
 * TextPaint from the alignment, size, typeface and stroke arguments, then sends the text either to
 * a single-line path (clip, then measure ink bounds) or to a multi-line path (StaticLayout). Each
 * path may shrink the text size by binary search to fit the height, compute a cursor position, and
 * apply box alignment offsets. When drawing, each path paints an optional stroke pass, then the
 * fill, and copies the pixels into TextImage.data. The setters fill the static flags and cached
 * Typefaces that loadTypeface and getLayoutForText read, so they should run before drawing.
 */
package com.sylarix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.nio.ByteBuffer;

public class SystemDraw {

  /**
   * File names tried in order under /system/fonts by loadSystemTtf for NORMAL style while the
   * theme font override is on; the first file that loads is used.
   */
  static final String[] NORMAL_SS_FONT_LIST = {
    "Roboto-Regular.ttf",
    "DroidSans.ttf"
  };
  /**
   * Same search as the normal list, used for BOLD style.
   */
  static final String[] BOLD_SS_FONT_LIST = {
    "Amazon-Light-Bold.ttf",
    "Roboto-Bold.ttf",
    "DroidSans-Bold.ttf"
  };
  /**
   * Asset names tried by loadAssetTtf when setOverrideEmoji enables font mode.
   */
  static final String[] EMOJI_FONT_LIST = {
    "NotoEmoji-Regular.ttf",
  };

  /**
   * Result of one measure or draw call; data is left null unless pixels were drawn. The draw code
   * places the text origin at (-xOffset, -yOffset), so the offsets are the image's top-left corner
   * relative to the text origin.
   */
  public static class TextImage
  {
    public TextImage(int width,
                     int height,
                     int xOffset,
                     int yOffset)
    {
      this.width = width;
      this.height = height;
      this.xOffset = xOffset;
      this.yOffset = yOffset;
      this.data = null;
      this.cursorX = 0;
      this.cursorY = 0;
    }

    /**
     * Clamps the cursor into [0,width] x [0,height]; callers run it after align_left and align_top
     * have set the final size.
     */
    public void normalizeCursor()
    {
      if (cursorX < 0)
        cursorX = 0;
      if (cursorX > width)
        cursorX = width;
      if (cursorY < 0)
        cursorY = 0;
      if (cursorY > height)
        cursorY = height;
    }

    /**
     * Places the cursor after the text. For LTR text it goes at the text's end minus the space
     * width that the callers added for the cursor; for RTL text it goes at the text's left edge
     * within alignWidth. Example: LEFT, LTR, textWidth 100, space 5 gives ceil(95) = 95, then +2 =
     * 97. RIGHT, RTL, alignWidth 200, textWidth 100 gives 100.
     */
    public void updateCursorPos(Paint.Align origAlignment, float singleSpaceWidth, float textWidth, int alignWidth, int descent, boolean rtl)
    {
      switch (origAlignment) {
        case LEFT:
          if (rtl) {
            cursorX = (int)Math.ceil(alignWidth - textWidth);
          } else {
            cursorX = (int)Math.ceil(textWidth - singleSpaceWidth);
          }
          break;
        case RIGHT:
          if (rtl) {
            cursorX = (int)Math.ceil(alignWidth - textWidth);
          } else {
            cursorX = (int)Math.ceil(alignWidth - singleSpaceWidth);
          }
          break;
        case CENTER:
          if (rtl) {
            cursorX = (int)Math.ceil((alignWidth - textWidth) / 2f);
          } else {
            cursorX = (int)Math.ceil((alignWidth + textWidth) / 2f - singleSpaceWidth);
          }
          break;
      }
      // Callers pass the bottom of the line here: the full line height for one line, or the last
      // line's bottom in a layout.
      cursorY = descent;
      // The 2-pixel nudge applies to LTR text only; RTL positions are used as computed.
      if (!rtl) {
        cursorX += 2;
      }
    }

    public int width;
    public int height;
    public int xOffset;
    public int yOffset;
    public int cursorX;
    public int cursorY;
    public byte[] data;
  }

  /**
   * Mapped to Paint.Align in drawTextToImageInt; any other value logs an error and keeps LEFT.
   */
  static final int NATIVE_ALIGN_LEFT = 0;
  static final int NATIVE_ALIGN_RIGHT = 1;
  static final int NATIVE_ALIGN_CENTER = 2;

  /**
   * MULTILINE and MULTILINE_EDIT go to the StaticLayout path and every other mode goes to
   * clipText. MULTILINE_EDIT also turns on high-quality breaking and hyphenation on API 23+.
   */
  public static final int CLIP_START     = 0;
  public static final int CLIP_START_ELL = 1;
  public static final int CLIP_END       = 2;
  public static final int CLIP_END_ELL   = 3;
  public static final int CLIP_MULTILINE = 4;
  public static final int CLIP_NONE      = 5;
  public static final int CLIP_MULTILINE_EDIT = 6;

  /**
   * Mapped by loadTypeface; DEFAULT and SANS_SERIF both resolve to Typeface.SANS_SERIF, so both
   * are open to the theme font override.
   */
  public static final int FAMILY_DEFAULT = 0;
  public static final int FAMILY_MONOSPACE = 1;
  public static final int FAMILY_SANS_SERIF = 2;
  public static final int FAMILY_SERIF = 3;

  /**
   * Replaces a non-positive align_width; an image larger than this is only logged, not reduced.
   */
  static final int MAX_DIM = 4096;

  /**
   * Draws with draw=true. adjust_text_size_to_height shrinks the font to fit align_height, and
   * align_left and align_top stretch the image to the full align width and height. With a stroke,
   * the outline is drawn in stroke_color first and the fill in color on top of it.
   */
  public static TextImage drawTextToImage(String text,
                                          int family,
                                          int style,
                                          float textSize,
                                          int align_width,
                                          int align_height,
                                          boolean adjust_text_size_to_height,
                                          int color,
                                          float stroke_width,
                                          int stroke_color,
                                          boolean gradient,
                                          int gradient_color,
                                          boolean align_left,
                                          boolean align_top,
                                          int clip_method,
                                          boolean need_cursor_pos,
                                          int native_align)
  {
    return drawTextToImageInt(text, family, style, textSize, align_width, align_height,
                              adjust_text_size_to_height, true, color, stroke_width, stroke_color,
                              gradient, gradient_color, align_left, align_top, clip_method,
                              need_cursor_pos, native_align);
  }

  /**
   * Runs the same computation with draw=false, so data stays null. Size fitting, box alignment and
   * gradient are off and alignment is LEFT, but stroke_width is still applied so the size matches
   * a stroked draw.
   */
  public static TextImage measureTextImage(String text,
                                           int family,
                                           int style,
                                           float textSize,
                                           int align_width,
                                           int align_height,
                                           int clip_method,
                                           float stroke_width,
                                           boolean need_cursor_pos)
  {
    return drawTextToImageInt(text, family, style, textSize, align_width, align_height,
                              false, false, 0, stroke_width, 0,
                              false, 0, false, false, clip_method,
                              need_cursor_pos, NATIVE_ALIGN_LEFT);
  }

  /**
   * Debug overlay drawn before the text when mDebug is set. It fills the whole image rectangle
   * and, with a cursor, a one-space-wide box that rises from cursorY by the font's line height.
   */
  private static void debugDraw(Canvas canvas,
                                TextImage image,
                                Paint paint,
                                boolean need_cursor_pos)
  {
    // A fresh Paint, so the caller's text paint keeps its state.
    Paint debugPaint = new Paint();
    debugPaint.setTextAlign(Paint.Align.LEFT);
    debugPaint.setAlpha(128);
    debugPaint.setColor(Color.RED);
    canvas.drawRect(0, 0, image.width, image.height, debugPaint);
    if (need_cursor_pos) {
      debugPaint.setColor(Color.BLUE);
      canvas.drawRect(image.cursorX, image.cursorY + paint.ascent() - paint.descent(),
              image.cursorX + getSpaceWidth(paint), image.cursorY, debugPaint);
    }
  }

  /**
   * Static settings shared by every call; mDebug adds log lines and debugDraw overlays.
   */
  static boolean mDebug = false;
  static boolean mOverrideThemeFont = false;
  static boolean mOverrideEmoji = false;
  static boolean mEmojiAlias = false;
  /**
   * Normal and bold are filled lazily by loadTypeface and cleared when the theme override is
   * turned off; the emoji font is set by setOverrideEmoji.
   */
  static Typeface mCachedNormalFont = null;
  static Typeface mCachedBoldFont   = null;
  static Typeface mCachedEmojiFont   = null;
  static final String TAG = "SystemDraw";

  /**
   * Counted by countSpaces along with Character.isSpaceChar matches.
   */
  static final char NBSP = '\u00A0';

  /**
   * Vertical gradient from the paint's current color at y=0 to gradient_color at y=height, clamped
   * beyond. Callers apply it after switching the paint to the fill color, so the gradient starts
   * at the fill color.
   */
  private static void applyGradient(TextPaint paint, int gradient_color, int height)
  {
    paint.setShader(new LinearGradient(0, 0, 0, height,
                                paint.getColor(), gradient_color,
                                Shader.TileMode.CLAMP));
  }

  // Returns the number of code points that fit into max_width
  private static int breakTextCp(Paint paint, String text, boolean measure_forwards, float max_width)
  {
    // Null, empty text or a negative width fits nothing.
    if (text == null || text.isEmpty() || max_width < 0) {
      return 0;
    }

    // Some implementations of breakText() count code points instead of chars
    boolean counts_code_points = paint.breakText("\uD83D\uDE0D", true, 1024f, null) == 1;
    int count = paint.breakText(text, measure_forwards, max_width, null);
    if (!counts_code_points) {
      // A char count is turned into code points taken from the front, or from the tail when
      // measuring backwards. Example: one ASCII char followed by a surrogate pair, measured
      // backwards with 2 chars fitting, gives codePointCount(1,3) = 1.
      int char_count = count;
      if (char_count > text.length()) {
        char_count = text.length();
      }
      if (measure_forwards) {
        return text.codePointCount(0, char_count);
      }
      return text.codePointCount(text.length() - char_count, text.length());
    }

    // A code-point count is clamped to the number of code points in the text.
    int cp_count = text.codePointCount(0, text.length());
    if (count > cp_count) {
      return cp_count;
    }
    return count;
  }

  /**
   * Returns the part of t kept within max_width according to clip_method. CLIP_NONE returns t
   * unchanged, and unknown modes are ellipsized at the end. The multiline modes are routed to
   * drawTextLinesToImage by drawTextToImageInt and do not come here from it.
   */
  private static String clipText(String t, TextPaint paint, int max_width, int clip_method, boolean need_cursor_pos)
  {
    String result = t;

    // Reserves one space width for the cursor, matching the extra width getLineDims adds when
    // need_cursor_pos is set. The compound assignment truncates: 100 - 6.3 gives 93.
    if (need_cursor_pos) {
      max_width -= getSpaceWidth(paint);
      if (max_width < 0) {
        Log.e(TAG, "max_width < getSpaceWidth, set to 0");
        max_width = 0;
      }
    }

    switch (clip_method) {
      case CLIP_NONE: {
        break;
      }
      case CLIP_END_ELL:
        result = TextUtils.ellipsize(t, paint, max_width, TextUtils.TruncateAt.END).toString();
        break;
      // Keeps the tail of the text. breakText's backward estimate is checked with getLineDims,
      // which also counts edge spaces.
      case CLIP_START: {
        int char_count = t.codePointCount(0, t.length());
        int clipped_cp_len = breakTextCp(paint, t, false, max_width);
        // Starts the substring at the first code point that is kept. Example: 10 code points with
        // 4 fitting starts at code point 6.
        String substr = t.substring(t.offsetByCodePoints(0, char_count - clipped_cp_len));
        int str_width = getLineDims(substr, paint, false).width;
        // paint.breakText() may be inaccurate, so correct its result by measuring
        if (str_width > max_width) {
          // Too wide: drops one leading code point at a time until the text fits or is empty.
          while ((substr.length() > 0) && (str_width > max_width)) {
            substr = substr.substring(Character.charCount(substr.codePointAt(0)));
            str_width = getLineDims(substr, paint, false).width;

            if (mDebug) {
              Log.d(TAG, "invalid result from paint.breakText, trimming string to <" + substr + ">");
            }
          }
          result = substr;
          break;
        }

        // Fits: grows one code point at a time to the left and stops at the first length that
        // would exceed max_width.
        result = substr;
        while ((char_count > clipped_cp_len) && (max_width > str_width)) {
          int new_cp_len = clipped_cp_len + 1;
          String new_substr = t.substring(t.offsetByCodePoints(0, char_count - new_cp_len));

          int new_str_width = getLineDims(new_substr, paint, false).width;
          if (new_str_width > max_width) {
            break;
          }
          result = new_substr;
          str_width = new_str_width;
          clipped_cp_len = new_cp_len;
          if (mDebug) {
            Log.d(TAG, "invalid result from paint.breakText, expanding string to <" + new_substr + ">");
          }
        }
        break;
      }
      case CLIP_END:
        // Keeps the prefix that breakTextCp reports as fitting, without measuring it again.
        result = t.substring(0, t.offsetByCodePoints(0, breakTextCp(paint, t, true, max_width)));
        break;
      case CLIP_START_ELL:
        result = TextUtils.ellipsize(t, paint, max_width, TextUtils.TruncateAt.START).toString();
        break;
      default: {
        Log.e(TAG, "Unknown mode for clipText(): " + clip_method);
        result = TextUtils.ellipsize(t, paint, max_width, TextUtils.TruncateAt.END).toString();
        break;
      }
    }
    return result;
  }

  /**
   * Walks back from the end over space characters, one code point at a time. If the first
   * non-space code point found is RTL, returns how many chars follow it; otherwise returns 0.
   * Example: length 7 with the last non-space char at index 4 returns 2. The loop stops before
   * index 0, so a single-char string gives 0.
   */
  private static int countRtlTrailingSpaces(String text)
  {
    if (text == null || text.isEmpty()) {
      return 0;
    }

    int chPos;
    int cp;
    int charsSize;

    for (chPos = text.length() - 1; chPos > 0; chPos -= charsSize) {
      cp = text.codePointBefore(chPos+1);
      if (!Character.isSpaceChar(cp)) {
        if (isRtl(Character.toChars(cp))) {
          return text.length() - 1 - chPos;
        }
        return 0;
      }
      charsSize = Character.charCount(cp);
    }

    return 0;
  }

  /**
   * Counts the leading run of spaces plus the trailing run, e.g. "  ab " gives 3. An all-space
   * string is counted once because the second scan is skipped. getLineDims widens the ink bounds
   * by one space per counted space, since spaces add no ink to getTextBounds.
   */
  private static int countSpaces(String s)
  {
    if (s == null || s.isEmpty()) {
      return 0;
    }

    int result = 0;
    int i = 0;
    int i_end = s.length();
    while((i < i_end) && (Character.isSpaceChar(s.charAt(i)) || (s.charAt(i) == NBSP))) {
      i++; result++;
    }
    if (i != i_end) {
      i = i_end;
      while(i > 0 && (Character.isSpaceChar(s.charAt(i-1)) || (s.charAt(i-1) == NBSP))) {
        result++; i--;
      }
    }
    return result;
  }

  /**
   * Half the width of two spaces is used as one space width everywhere in this class.
   */
  private static float getSpaceWidth(Paint paint)
  {
    return paint.measureText("  ")/2.0f;
  }

  /**
   * The first strong directional character decides; text with none counts as LTR.
   */
  private static boolean isRtl(String text)
  {
    if (text == null || text.isEmpty()) {
      return false;
    }
    return TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR.isRtl(text, 0, text.length());
  }

  /**
   * Same test on a char array; countRtlTrailingSpaces passes it a single code point.
   */
  private static boolean isRtl(char[] pchars)
  {
    if (pchars == null || pchars.length == 0) {
      return false;
    }
    return TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR.isRtl(pchars, 0, pchars.length);
  }

  /**
   * Single-line path: resolve the cursor alignment, clip, measure, optionally shrink to fit the
   * height, place the cursor, size the image and offsets, then draw if requested.
   */
  private static TextImage drawTextLineToImage(
          String text,
          TextPaint paint,
          int align_width,
          int align_height,
          boolean adjust_text_size_to_height,
          boolean draw,
          int color,
          boolean gradient,
          int gradient_color,
          boolean align_left,
          boolean align_top,
          int clip_method,
          boolean need_cursor_pos)
  {
    final boolean isRtl = isRtl(text);
    Paint.Align origAlignment = paint.getTextAlign();
    Paint.Align dbgAlignment = origAlignment;
    final int initial_align_width = align_width;
    // Without align_left the image is only as wide as the text, so CENTER is replaced by the
    // reading-direction side for the cursor and offset logic.
    if (!align_left && (origAlignment == Paint.Align.CENTER)) {
      origAlignment = isRtl ? Paint.Align.RIGHT : Paint.Align.LEFT;
      dbgAlignment = origAlignment;
      Log.w(TAG, "Cursor alignment changed to " + dbgAlignment);
    }

    // All measuring and drawing use a left origin; the requested alignment survives in
    // origAlignment and is applied through xOffset.
    paint.setTextAlign(Paint.Align.LEFT);

    final String initialText = text;
    text = clipText(text, paint, align_width, clip_method, need_cursor_pos);

    TextImage image = getLineDims(text, paint, need_cursor_pos);
    int text_dim_y = image.height;
    // Binary search for a size whose line height fits align_height. Each probe clips the original
    // text again at the new size. Example: size 40, measured height 50, box 30 gives low =
    // 30*40/50 - 1 = 23 and high = 39. A fitting probe raises low to mid + 0.5, a tall one lowers
    // high to mid - 0.5, and the search ends once the range is 1 or less.
    if (adjust_text_size_to_height && (text_dim_y > align_height)) {
      // Sizes of 4 or below are not shrunk.
      if (paint.getTextSize() > 4.0f) {
        TextPaint lowerPaint = new TextPaint(paint);
        TextPaint good_paint = paint;
        String good_text = text;
        String last_text = text;
        TextImage last_image = image;
        final float initialTextSize = paint.getTextSize();
        float low_size = (float) align_height * initialTextSize / text_dim_y - 1f;
        float high_size = initialTextSize - 1f;
        if (low_size < 4f) low_size = 4f;
        float cur_size = 0;
        boolean success = false;
        while ((high_size - low_size) > 1f) {
          cur_size = (low_size + high_size) / 2.0f;
          lowerPaint = new TextPaint(paint);
          lowerPaint.setTextSize(cur_size);
          last_text = clipText(initialText, lowerPaint, initial_align_width, clip_method, need_cursor_pos);
          last_image = getLineDims(last_text, lowerPaint, need_cursor_pos);
          if (last_image.height > align_height) {
            high_size = cur_size - 0.5f;
          } else {
            good_paint = lowerPaint;
            good_text = last_text;
            image = last_image;
            low_size  = cur_size + 0.5f;
            success = true;
          }
        }
        // No probe fitted, so the last probe's text and size are used. If the loop never ran (for
        // example size 5 gives low 4, high 4), lowerPaint is a copy at the original size and
        // last_text and last_image are the unshrunk values.
        if (!success) {
          good_paint = lowerPaint;
          image = last_image;
          Log.w(TAG, "Can't adjust text size for " + initialText + ": " + image.height + "/" + align_height);
          good_text = last_text;
        }
        paint = good_paint;
        text = good_text;
      }
    }

    // For RTL text, lowering xOffset shifts the drawn text right by the reserved cursor space plus
    // one space per trailing space, where countRtlTrailingSpaces finds any. The float subtraction
    // is truncated into the int.
    if (need_cursor_pos) {
      float singleSpaceWidth = getSpaceWidth(paint);
      if (isRtl) {
        image.xOffset -= singleSpaceWidth;
        int spacesCount = countRtlTrailingSpaces(text);
        if (spacesCount > 0) {
          image.xOffset -= spacesCount * singleSpaceWidth;
        }
      }
      // The cursor aligns within the full box when align_left is set, otherwise within the text
      // width. Its y is the full font line height, rounded up.
      image.updateCursorPos(origAlignment, singleSpaceWidth, image.width, align_left ? initial_align_width : image.width, (int) Math.ceil(paint.descent() - paint.ascent()), isRtl);
    }

    // Oversized images are only logged; the width clamp below limits width to the box.
    if (image.width > MAX_DIM || image.height > MAX_DIM) {
      Log.e(TAG, "Size too large (will be discarded or truncated on drawing) <" + text + "> size=" + image.width + "x" + image.height + "; paramMaxSize=" + align_width + "x" + align_height + "; draw=" + draw);
    }
    if (image.width > initial_align_width) {
      image.width = initial_align_width;
    }

    // The image spans the whole box and xOffset moves the text inside it. Example: box 200, text
    // 120, RIGHT lowers xOffset by 80 so the text starts 80 pixels in; CENTER lowers it by 40.
    if (align_left) {
      switch(origAlignment) {
        case LEFT:
          break;
        case RIGHT:
          image.xOffset -= initial_align_width - image.width;
          break;
        case CENTER:
          image.xOffset -= (initial_align_width - image.width) / 2;
          break;
      }
      image.width = initial_align_width;
    }
    // The height is forced to the box; the baseline keeps its place, so extra space falls below
    // the text.
    if (align_top) {
      image.height = align_height;
    }

    // Clamped only after width and height are final.
    if (need_cursor_pos) {
      image.normalizeCursor();
    }

    if (mDebug) {
      Log.d(TAG, "<" + initialText + "> -> <" + text + ">"
              + " draw=" + draw
              + " align=" + paint.getTextAlign()
              + " oalign=" + dbgAlignment
              + " fw=" + align_left
              + " fh=" + align_top
              + " multi=false"
              + " clip=" + clip_method
              + " rtl=" + isRtl
              + " w=" + image.width
              + " h=" + image.height
              + " sw=" + paint.getStrokeWidth()
              + " cur=" + need_cursor_pos
              + " cx=" + image.cursorX
              + " cy=" + image.cursorY
      );
    }

    // The baseline sits at -yOffset and the ink's left edge at x=0, so the ink fills the bitmap
    // from the top-left.
    if (draw && image.width > 0 && image.height > 0) {
      final float top =  -image.yOffset;
      final float left = -image.xOffset;
      Bitmap imgBmp = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(imgBmp);
      if (mDebug) {
        debugDraw(canvas, image, paint, need_cursor_pos);
      }

      // Outline pass first, in the stroke color already on the paint. The same paint is then
      // switched to a fill in the text color and drawn on top.
      if (paint.getStrokeWidth() > 0.1) {
        canvas.drawText(text, left, top, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
      }

      // Applied after the color switch, so the gradient runs from the fill color.
      if (gradient) {
        applyGradient(paint, gradient_color, image.height);
      }
      canvas.drawText(text, left, top, paint);

      // Sized as row bytes times height; data is the raw pixel copy from copyPixelsToBuffer.
      ByteBuffer byteBuffer = ByteBuffer.allocate(imgBmp.getRowBytes() * imgBmp.getHeight());
      imgBmp.copyPixelsToBuffer(byteBuffer);
      image.data = byteBuffer.array();
    }

    return image;
  }

  // Detects broken StaticLayout measurement of styled mixed-direction text with emoji.
  private static boolean checkForLayoutBug()
  {
    // This release string is treated as affected without running the test.
    if (Build.VERSION.RELEASE.equals("4.1.1")) {
      return true;
    }

    try {
      // Builds a mixed-direction string with emoji, doubles it and bolds the second copy. It then
      // lays the result out narrower than one copy (lim - 10) to force wrapping.
      String line = "טטטtest\uD83D\uDE35\uD83D\uDE0F\uD83D\uDE2A\uD83D\uDE0F\uD83D\uDE17\uD83D\uDE0B";
      String text = line + line;

      SpannableStringBuilder ssb = new SpannableStringBuilder(text);
      ssb.setSpan(new StyleSpan(Typeface.BOLD), line.length(), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

      TextPaint paint = new TextPaint();
      paint.setTextAlign(Paint.Align.LEFT);
      paint.setTypeface(Typeface.SANS_SERIF);
      paint.setTextSize(20f);

      int lim = (int) paint.measureText(line, 0, line.length());
      StaticLayout layout = new StaticLayout(ssb, 0, ssb.length(), paint, lim - 10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true);

      float total_width = 0;
      // A line whose end is before its start, or a negative total width, counts as the bug; so
      // does any exception in the test.
      for (int i = layout.getLineCount() - 1; i >= 0; i--) {
        int start = layout.getLineStart(i);
        int end = layout.getLineEnd(i);
        if (end < start) {
          Log.d(TAG, "Invalid line range");
          return true;
        }
        total_width += layout.getLineWidth(i);
      }
      if (total_width < 0) {
        return true;
      }
    } catch (Exception e) {
      return true;
    }
    return false;
  }

  /**
   * Starts from the layout height and adds how far the last line's ink bounds exceed its line box.
   * Example: a 24-pixel line box with 28-pixel ink adds 4. full_text must be the layout's own text
   * so the line offsets index it correctly.
   */
  private static int getLayoutHeight(StaticLayout sl, String full_text)
  {
    int text_dim_y = sl.getHeight();

    if (sl.getLineCount() > 0) {
      int last_line = sl.getLineCount() - 1;
      final Rect bounds = new Rect();
      sl.getPaint().getTextBounds(full_text, sl.getLineStart(last_line), sl.getLineEnd(last_line), bounds);
      int last_line_height = sl.getLineBottom(last_line) - sl.getLineTop(last_line);
      if (bounds.height() > last_line_height) {
        text_dim_y += bounds.height() - last_line_height;
      }
    }

    return text_dim_y;
  }

  /**
   * Ink bounds from getTextBounds, widened by edge spaces and by half the stroke on each side. The
   * height is the larger of the ink height and the font line height; empty text gives a zero-sized
   * image.
   */
  private static TextImage getLineDims(String text, TextPaint paint, boolean need_cursor_pos)
  {
    if (text.isEmpty()) {
      return (new TextImage(0, 0, 0, 0));
    }

    final Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);

    float singleSpaceWidth = getSpaceWidth(paint);
    final int spacesCount = countSpaces(text);
    if (spacesCount > 0) {
      // The float product is truncated when added to the int bound.
      bounds.right += spacesCount * singleSpaceWidth;
    }

    float descent = paint.descent();
    float ascent = paint.ascent();
    if (paint.getStrokeWidth() > 0.1) {
      // Stroke 3 gives ceil(1.5) = 2 pixels added on every side, and the font metrics are widened
      // by the same amount.
      int widths = (int) Math.ceil(paint.getStrokeWidth() / 2f);
      bounds.left -= widths;
      bounds.right += widths;
      bounds.top -= widths;
      bounds.bottom += widths;
      descent += widths;
      ascent -= widths;
    }
    int final_height = Math.max(bounds.height(), (int) Math.ceil(descent - ascent));
    int yOffset = bounds.top;
    // When the font's ascent and descent cover the ink, the image uses font metrics. Example:
    // ascent -30, descent 8, height 38 gives yOffset -30, so the baseline lies 30 pixels from the
    // top.
    if ((descent >= bounds.bottom) && (ascent <= bounds.top)) {
      yOffset = -(int) Math.ceil(final_height - descent);
    }
    // One space width is added on the right when a cursor position is needed.
    return (new TextImage(bounds.width() + (int) (need_cursor_pos ? singleSpaceWidth : 0),
            final_height,
            bounds.left,
            yOffset));
  }

  /**
   * Applies the emoji setting, then builds the layout. Alias mode replaces emoji with text
   * aliases, and a loaded emoji font returns a span-wrapped layout right away, skipping the
   * edit-mode builder. Otherwise emoji are removed. On API 23+ edit mode uses the Builder with
   * high-quality breaking and full hyphenation; other cases use the classic constructor. Both use
   * spacing 1.0/0 and include padding.
   */
  private static StaticLayout getLayoutForText(String text, TextPaint paint, Layout.Alignment alignment, int align_width, boolean multiline_edit_mode)
  {
    if (mOverrideEmoji) {
      String pieces;
      if (mEmojiAlias) {
        pieces = EmojiParser.parseToAliases(text);
      } else if (mCachedEmojiFont != null) {
        SpannableStringBuilder ssb = EmojiTypefaceSpan.ensure(text, mCachedEmojiFont);
        return new StaticLayout(ssb, 0, ssb.length(), paint, align_width, alignment, 1.0f, 0f, true);
      } else {
        pieces = EmojiParser.removeAllEmojis(text);
      }
      // The text is replaced only when the parser changed it.
      if (pieces != null && !pieces.equals(text)) {
        if (mDebug) {
          Log.d(TAG, "Emoji subst: <" + text + "> -> <" + pieces + ">");
        }
        text = pieces;
      }
    }

    if (multiline_edit_mode && Build.VERSION.SDK_INT >= 23) {
      StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, align_width);

      builder
          .setAlignment(alignment)
          .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
          .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
          .setLineSpacing(0f, 1.0f)
          .setIncludePad(true)
          ;

      return builder.build();
    } else {
      return new StaticLayout(text, 0, text.length(), paint, align_width, alignment, 1.0f, 0f, true);
    }
  }

  /**
   * Multi-line path over a StaticLayout of width align_width: map alignment, build the layout,
   * optionally shrink to fit, size the image from the widest line, place the cursor after the last
   * line, then draw if requested.
   */
  private static TextImage drawTextLinesToImage(
          String text,
          TextPaint paint,
          int align_width,
          int align_height,
          boolean adjust_text_size_to_height,
          boolean draw,
          int color,
          boolean gradient,
          int gradient_color,
          boolean align_left,
          boolean align_top,
          boolean need_cursor_pos,
          boolean multiline_edit_mode)
  {
    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    final boolean defaultRtl = isRtl(text);
    {
      // RIGHT maps to ALIGN_OPPOSITE and LEFT to ALIGN_NORMAL, so both follow the paragraph
      // direction rather than fixed screen sides.
      switch (paint.getTextAlign()) {
        case CENTER:
          alignment = Layout.Alignment.ALIGN_CENTER;
          break;
        case RIGHT:
          alignment = Layout.Alignment.ALIGN_OPPOSITE;
          break;
        case LEFT:
          alignment = Layout.Alignment.ALIGN_NORMAL;
          break;
      }
    }
    final Paint.Align origAlign = paint.getTextAlign();
    // The paint is set to LEFT so only the layout's own alignment positions the lines.
    paint.setTextAlign(Paint.Align.LEFT);

    final String initialText = text;

    StaticLayout sl = getLayoutForText(text, paint, alignment, align_width, multiline_edit_mode);
    // Includes any ink overflow of the last line.
    float text_dim_y = getLayoutHeight(sl, sl.getText().toString());

    // Same binary search as the single-line path, except probes compare the plain layout height
    // without last-line ink overflow. If no probe fits, the last probe's paint and layout are
    // kept. If the loop never runs, the original layout stays and lowerPaint is a copy at the same
    // size.
    if (adjust_text_size_to_height && text_dim_y > align_height) {
      if (paint.getTextSize() > 4.0f) {
        StaticLayout new_sl = sl;
        TextPaint lowerPaint = new TextPaint(paint);
        TextPaint good_paint = paint;
        StaticLayout good_sl = null;
        final float initialTextSize = paint.getTextSize();
        float low_size = (float) align_height * initialTextSize / text_dim_y - 1f;
        float high_size = initialTextSize - 1f;
        if (low_size < 4f) low_size = 4f;
        float cur_size = 0;
        while ((high_size - low_size) > 1f) {
          cur_size = (low_size + high_size) / 2.0f;
          lowerPaint = new TextPaint(paint);
          lowerPaint.setTextSize(cur_size);
          new_sl = getLayoutForText(initialText, lowerPaint, alignment, align_width, multiline_edit_mode);
          if (new_sl.getHeight() > align_height) {
            high_size = cur_size - 0.5f;
          } else {
            good_paint = lowerPaint;
            good_sl = new_sl;
            low_size = cur_size + 0.5f;
          }
        }
        if (good_sl != null) {
          new_sl = good_sl;
        } else  {
          good_paint = lowerPaint;
        }
        paint = good_paint;
        sl = new_sl;
      } // except too small size
    }

    // The height is measured again against the final layout, with the text it holds (an emoji
    // substitution is applied only inside getLayoutForText()).
    text_dim_y = getLayoutHeight(sl, sl.getText().toString());

    // Only a warning; an oversized result is still returned and drawn.
    if (adjust_text_size_to_height && text_dim_y > align_height) {
      Log.w(TAG, "Can't adjust text size for " + initialText + ": " + text_dim_y + "/" + align_height);
    }

    float text_dim_x = 0;
    // The image width comes from the widest line.
    for (int i = sl.getLineCount() - 1; i >= 0; i--) {
      text_dim_x = Math.max(text_dim_x, sl.getLineWidth(i));
    }

    final int initial_align_width = align_width;
    TextImage image = new TextImage((int) Math.ceil(text_dim_x), (int) Math.ceil(text_dim_y), 0, 0);
    // Stroke padding: stroke 3 adds 4 to the width and 3 to the height, and sets both offsets to
    // -2. The translation below then shifts the drawing right and down by 2.
    if (paint.getStrokeWidth() > 0.1) {
      image.width += Math.ceil(paint.getStrokeWidth()) + 1;
      image.height += Math.ceil(paint.getStrokeWidth());
      image.xOffset -= (int) Math.ceil(paint.getStrokeWidth() / 2f);
      image.yOffset -= (int) Math.ceil(paint.getStrokeWidth() / 2f);
    }

    // The cursor goes after the last line, whose width includes one space for the cursor; cursorY
    // is that line's bottom.
    if (need_cursor_pos) {
      float last_line_width = sl.getLineWidth(sl.getLineCount() - 1);
      float one_space_width = getSpaceWidth(paint);
      last_line_width += one_space_width;
      image.updateCursorPos(origAlign, one_space_width, last_line_width, align_left ? initial_align_width : (int) Math.ceil(last_line_width), sl.getLineBottom(sl.getLineCount() - 1), defaultRtl);
    }

    if (image.width > MAX_DIM || image.height > MAX_DIM) {
      Log.e(TAG, "Size too large (maybe be discarded or truncated on drawing) <" + text + "> size=" + image.width + "x" + image.height + "; paramMaxSize=" + align_width + "x" + align_height + "; draw=" + draw);
    }
    // The width is forced to the box when align_left is set or when the widest line exceeds it.
    if (align_left || (image.width > initial_align_width)) {
      image.width = initial_align_width;
    }
    if (align_top) {
      image.height = align_height;
    }

    if (need_cursor_pos) {
      image.normalizeCursor();
    }

    if (mDebug) {
      Log.d(TAG, "<" + text + ">"
              + " draw=" + draw
              + " salign=" + alignment
              + " palign=" + paint.getTextAlign()
              + " fw=" + align_left
              + " fh=" + align_top
              + " multi=true"
              + " rtl=" + defaultRtl
              + " w=" + image.width
              + " h=" + image.height
              + " cur=" + need_cursor_pos
              + " cx=" + image.cursorX
              + " cy=" + image.cursorY
      );
    }

    if (draw && image.width > 0 && image.height > 0) {
      Bitmap imgBmp = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(imgBmp);

      // -1 is Layout.DIR_RIGHT_TO_LEFT, taken from the first paragraph.
      boolean slRtl = (sl.getLineCount() > 0) ? ((sl.getParagraphDirection(0) == -1)) : false;

      if (mDebug) {
        Log.d(TAG, " sl.Paragraph.rtl=" + slRtl);
        debugDraw(canvas, image, paint, need_cursor_pos);
      }
      // The layout places lines within align_width, but an image without align_left is only as
      // wide as the text. xOffset is moved so that region lands at x=0. Example: box 300, image
      // 120, ALIGN_OPPOSITE in LTR adds 180, and the -180 translation maps x 180..300 to 0..120.
      // CENTER adds (300-120)/2 = 90.
      if (!align_left) {
        switch (alignment) {
          case ALIGN_NORMAL:
            if (slRtl) {
              image.xOffset += (align_width - image.width);
            }
            break;
          case ALIGN_OPPOSITE:
            if (!slRtl) {
              image.xOffset += (align_width - image.width);
            }
            break;
          case ALIGN_CENTER:
            image.xOffset += (int) Math.ceil((align_width - image.width) / 2);
            break;
        }
      }

      if (image.xOffset != 0 || image.yOffset != 0) {
        canvas.translate(-image.xOffset, -image.yOffset);
      }
      StaticLayout useSl = sl;
      // Outline pass with the current layout, then the paint is switched to the fill color and
      // style. The fill layout is rebuilt from initialText with that paint at the fitted size.
      if (paint.getStrokeWidth() > 0.1) {
        sl.draw(canvas);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        useSl = getLayoutForText(initialText, paint, alignment, align_width, multiline_edit_mode);
      }

      if (gradient) {
        applyGradient(paint, gradient_color, image.height);
      }

      useSl.draw(canvas);

      ByteBuffer byteBuffer = ByteBuffer.allocate(imgBmp.getRowBytes() * imgBmp.getHeight());
      imgBmp.copyPixelsToBuffer(byteBuffer);
      image.data = byteBuffer.array();
    }

    return image;
  }

  /**
   * mDebug is set only when Sylarix.isDebugBuild() returns true and enabled is true.
   */
  public static void setDebug(boolean enabled)
  {
    mDebug = Sylarix.isDebugBuild() && enabled;
  }

  /**
   * The cached emoji font is reset on every call. Font mode on API 16+ loads the emoji asset and
   * discards it if checkForLayoutBug reports the bug. Without a font, getLayoutForText removes
   * emoji instead of using the span.
   */
  public static void setOverrideEmoji(boolean override, boolean alias)
  {
    mOverrideEmoji = override;
    mEmojiAlias = alias;
    mCachedEmojiFont = null;

    if (mOverrideEmoji && !mEmojiAlias) {
      if (Build.VERSION.SDK_INT < 16) {
        Log.d(TAG, "Bad API, Emoji font override disabled");
        return;
      }
      mCachedEmojiFont = loadAssetTtf(EMOJI_FONT_LIST);
      if (checkForLayoutBug()) {
        mCachedEmojiFont = null;
        Log.d(TAG, "MetricAffectingSpans bug detected, Emoji font override disabled");
        return;
      }
      Log.d(TAG, "Emoji font override enabled");
    } else {
      Log.d(TAG, "Emoji font override disabled");
    }
  }

  /**
   * Turning the override off clears both cached fonts, so turning it on again reloads them from
   * disk.
   */
  public static void setOverrideThemeFont(boolean overrideThemeFont)
  {
    mOverrideThemeFont = overrideThemeFont;
    if (!mOverrideThemeFont) {
      mCachedNormalFont = null;
      mCachedBoldFont = null;
      Log.d(TAG, "Font override disabled");
    } else {
      Log.d(TAG, "Font override enabled");
    }
  }

  /**
   * Shared worker for both public methods: handles empty text, builds the paint, and chooses the
   * single-line or multi-line path.
   */
  private static TextImage drawTextToImageInt(String text,
                                              int family,
                                              int style,
                                              float textSize,
                                              int align_width,
                                              int align_height,
                                              boolean adjust_text_size_to_height,
                                              boolean draw,
                                              int color,
                                              float stroke_width,
                                              int stroke_color,
                                              boolean gradient,
                                              int gradient_color,
                                              boolean align_left,
                                              boolean align_top,
                                              int clip_method,
                                              boolean need_cursor_pos,
                                              int native_align)
  {
    // Empty text without a cursor skips layout. The blank image takes each dimension from the box
    // only when its align flag is set, and a missing dimension becomes 1. Example: align_left with
    // width 50 gives 50x1 and 200 zero bytes. With neither flag, a 0x0 image with null data is
    // returned.
    if (text.isEmpty() && !need_cursor_pos) {
      int width = (align_left && align_width > 0) ? align_width : 0;
      int height = (align_top && align_height > 0) ? align_height : 0;
      if (width > 0 || height > 0) {
        if (width <= 0) {
          width = 1;
        }
        if (height <= 0) {
          height = 1;
        }
        TextImage image = new TextImage(width, height, 0, 0);
        image.data = ByteBuffer.allocate(image.width * image.height * 4).array();
        return image;
      } else {
        return (new TextImage(0, 0, 0, 0));
      }
    }

    // A non-positive width becomes MAX_DIM and is used as the clip width and the layout width.
    if (align_width <= 0) {
      align_width = MAX_DIM;
    }

    TextPaint paint = new TextPaint();
    Paint.Align align = Paint.Align.LEFT;
    switch(native_align) {
      case NATIVE_ALIGN_LEFT:
        align = Paint.Align.LEFT;
        break;
      case NATIVE_ALIGN_RIGHT:
        align = Paint.Align.RIGHT;
        break;
      case NATIVE_ALIGN_CENTER:
        align = Paint.Align.CENTER;
        break;
      default:
        Log.e(TAG, "Unknown align type " + native_align);
    }
    paint.setTextAlign(align);

    // The size is truncated to an int, and 0 or less becomes 20; for example 0.7 gives 20.
    int textSize_int = (int)textSize;
    if (textSize_int <= 0) {
      textSize_int = 20;
    }

    paint.setTypeface(loadTypeface(family, style));
    paint.setAntiAlias(true);
    paint.setColor(color);
    paint.setTextSize(textSize_int);

    // The paint starts as a stroke in stroke_color; the draw code later switches it to a fill in
    // color.
    if (stroke_width > 0.1) {
      paint.setStrokeWidth(stroke_width);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(stroke_color);
    }

    if (clip_method == CLIP_MULTILINE || clip_method == CLIP_MULTILINE_EDIT) {
      return drawTextLinesToImage(text,
              paint,
              align_width,
              align_height,
              adjust_text_size_to_height,
              draw,
              color,
              gradient,
              gradient_color,
              align_left,
              align_top, need_cursor_pos, clip_method == CLIP_MULTILINE_EDIT);
    } else {
      return drawTextLineToImage(text,
              paint,
              align_width,
              align_height,
              adjust_text_size_to_height,
              draw,
              color,
              gradient,
              gradient_color,
              align_left,
              align_top,
              clip_method,
              need_cursor_pos);
    }
  }

  /**
   * Returns the first asset that loads; a RuntimeException moves on to the next name. A null
   * application context skips every name, and the method returns null.
   */
  private static Typeface loadAssetTtf(String[] fontPaths)
  {
    if (fontPaths == null || fontPaths.length == 0) {
      Log.e(TAG, "Invalid file list");
      return null;
    }

    for (String fontPath : fontPaths) {
      Context context = Sylarix.getApplicationContext();
      if (context != null) {
        try {
          Log.d(TAG, "Trying to load asset font file " + fontPath);
          return Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (RuntimeException e) {
          Log.d(TAG, "Can't load asset font file " + fontPath + ": " + e.getMessage());
          continue;
        }
      }
    }
    return null;
  }

  /**
   * Tries each name under /system/fonts that exists and is a readable file, returning the first
   * that loads; it returns null if none load or the directory is missing.
   */
  private static Typeface loadSystemTtf(String[] fontPaths)
  {
    if (fontPaths == null || fontPaths.length == 0) {
      Log.e(TAG, "Invalid file list");
      return null;
    }

    File dir = new File("/system/fonts");
    if (!dir.exists() || !dir.isDirectory()) {
      Log.e(TAG, "System fonts directory unavailable");
      return null;
    }

    for (String fontPath : fontPaths) {
      File file = new File(dir, fontPath);
      if (!file.exists() || !file.isFile() || !file.canRead()) {
        Log.d(TAG, "Font file " + fontPath + " unavailable");
        continue;
      }

      try {
        Log.d(TAG, "Trying to load font file " + fontPath);
        return Typeface.createFromFile(file);
      } catch (RuntimeException e) {
        Log.d(TAG, "Can't load font file " + fontPath + ": " + e.getMessage());
        continue;
      }
    }

    return null;
  }

  /**
   * Picks a base family and checks the style, unknown values falling back to DEFAULT or NORMAL.
   * The theme override applies only when the base is SANS_SERIF. BOLD and NORMAL are cached after
   * a system file search, with a named-family fallback, while italic styles are created on each
   * call. A null result falls back to the plain base family.
   */
  private static Typeface loadTypeface(int family, int style)
  {
    Typeface basefont;

    switch (family) {
      case FAMILY_DEFAULT:
        basefont = Typeface.SANS_SERIF;
        break;
      case FAMILY_MONOSPACE:
        basefont = Typeface.MONOSPACE;
        break;
      case FAMILY_SANS_SERIF:
        basefont = Typeface.SANS_SERIF;
        break;
      case FAMILY_SERIF:
        basefont = Typeface.SERIF;
        break;
      default:
        Log.e(TAG, "Unknown typeface family (will use default): " + family);
        basefont = Typeface.DEFAULT;
        break;
    }

    switch (style) {
      case Typeface.BOLD:
      case Typeface.BOLD_ITALIC:
      case Typeface.ITALIC:
      case Typeface.NORMAL:
        break;
      default:
        Log.e(TAG, "Unknown typeface style (will use normal): " + style);
        style = Typeface.NORMAL;
    }

    // Reference comparison with the Typeface.SANS_SERIF constant chosen above.
    if (basefont == Typeface.SANS_SERIF && mOverrideThemeFont) {
      Typeface buffered;

      switch (style) {
        case Typeface.BOLD:
          if (mCachedBoldFont == null) {
            mCachedBoldFont = loadSystemTtf(BOLD_SS_FONT_LIST);
            if (mCachedBoldFont == null) {
              mCachedBoldFont = Typeface.create("Droid Sans", Typeface.BOLD);
            }
          }
          buffered = mCachedBoldFont;
          break;
        case Typeface.NORMAL:
          if (mCachedNormalFont == null) {
            mCachedNormalFont = loadSystemTtf(NORMAL_SS_FONT_LIST);
            if (mCachedNormalFont == null) {
              mCachedNormalFont = Typeface.create("Droid Sans", Typeface.NORMAL);
            }
          }
          buffered = mCachedNormalFont;
          break;
        default:
          buffered = Typeface.create("Droid Sans", style);
          break;
      }

      Typeface newTypeFace = buffered;
      // Reached when the cache and its fallback both yielded null.
      if (newTypeFace == null) {
        Log.e(TAG, "Can't load font");
        newTypeFace = Typeface.create(basefont, style);
      }

      return newTypeFace;
    } else {
      return Typeface.create(basefont, style);
    }
  }
}
