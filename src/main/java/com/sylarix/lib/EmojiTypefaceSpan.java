package com.sylarix.lib;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.vdurmont.emoji.EmojiParser;

/**
 * Draws and measures its text with the emoji font, keeping bold and italic of the text around it
 * (faked where the font lacks them).
 */
public class EmojiTypefaceSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    public EmojiTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    /**
     * Returns the text with each emoji (with its skin tone modifier, if any) in a span of this
     * class.
     */
    public static SpannableStringBuilder ensure(final String text, final Typeface emojiFont) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        EmojiParser.parseFromUnicode(text, new EmojiParser.EmojiTransformer() {
            public String transform(EmojiParser.UnicodeCandidate candidate) {
                int start = candidate.getEmojiStartIndex();
                int end = candidate.getFitzpatrickEndIndex();
                ssb.setSpan(new EmojiTypefaceSpan(emojiFont), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return text.substring(start, end);
            }
        });
        return ssb;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        apply(tp);
    }

    private void apply(Paint paint) {
        Typeface old = paint.getTypeface();
        int fake = (old == null ? 0 : old.getStyle()) & ~mTypeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(mTypeface);
    }
}
