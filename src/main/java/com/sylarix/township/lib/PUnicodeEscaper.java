package com.sylarix.township.lib;

import org.apache.commons.lang3.text.translate.UnicodeEscaper;

/**
 * Unicode escaper that writes characters above U+FFFF as a surrogate pair of \\u escapes, so that
 * StringEscapeUtils.unescapeJava gives the same text back.
 */
public class PUnicodeEscaper extends UnicodeEscaper {

    protected PUnicodeEscaper(final int below, final int above, final boolean between) {
        super(below, above, between);
    }

    public static PUnicodeEscaper outsideOf(final int codepointLow, final int codepointHigh) {
        return new PUnicodeEscaper(codepointLow, codepointHigh, false);
    }

    @Override
    protected String toUtf16Escape(final int codepoint) {
        final char[] surrogatePair = Character.toChars(codepoint);
        return "\\u" + hex(surrogatePair[0]) + "\\u" + hex(surrogatePair[1]);
    }
}
