package com.sylarix.lib;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Hidden edit box that takes the soft keyboard's input for the engine's text fields. Each change
 * of the text goes to nativeTextFieldChanged and Enter (or the keyboard's action key) to
 * nativeTextFieldOnEnter, both on the GL thread. Text set by the engine is not echoed back.
 */
public class DummyEdit extends EditText {
    private static final String TAG = "DummyEdit";

    // Bits of the engine's input flags (Sylarix.setInputFlags).
    public static final int INPUT_NUMBER = 1;         // digits only
    public static final int INPUT_PASSWORD = 2;       // hidden characters
    public static final int INPUT_EMAIL = 4;          // e-mail address keyboard
    public static final int INPUT_MULTILINE = 8;      // Enter starts a new line instead of confirming
    public static final int INPUT_NO_SUGGESTIONS = 16;
    public static final int INPUT_CAP_SENTENCES = 32;

    private boolean mSettingText = false;

    /**
     * Used when filters are enabled: drops what the engine's fonts can't show, i.e. characters
     * outside the Basic Multilingual Plane (emoji and other surrogate pairs) and control
     * characters other than a new line.
     */
    private static final InputFilter KBD_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean drop = Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n');
                if (drop && kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                } else if (!drop && kept != null) {
                    kept.append(c);
                }
            }
            // null keeps the source as it is
            return kept;
        }
    };

    public DummyEdit(Context context) {
        super(context);
        setInputFlags(0);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSettingText) {
                    return;
                }
                final String text = s.toString();
                Sylarix.runOnGLThread(new Runnable() {
                    public void run() {
                        Sylarix.nativeTextFieldChanged(text);
                    }
                });
            }
        });

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // In a multi-line field a hardware Enter is typed as a new line.
                if (event != null && (getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
                    return false;
                }
                // A hardware Enter arrives twice (down and up); only the down counts.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                Sylarix.runOnGLThread(new Runnable() {
                    public void run() {
                        Sylarix.nativeTextFieldOnEnter();
                    }
                });
                return true;
            }
        });
    }

    public void enableFilters(boolean enable) {
        setFilters(enable ? new InputFilter[] { KBD_FILTER } : new InputFilter[0]);
    }

    /**
     * Maps the INPUT_* bits to the input type; the keyboard's action key is always "Done" and the
     * full-screen landscape editor is off, since this box is not visible.
     */
    public void setInputFlags(int nativeFlags) {
        int type;
        if ((nativeFlags & INPUT_NUMBER) != 0) {
            type = InputType.TYPE_CLASS_NUMBER;
            if ((nativeFlags & INPUT_PASSWORD) != 0)
                type |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        } else {
            type = InputType.TYPE_CLASS_TEXT;
            if ((nativeFlags & INPUT_PASSWORD) != 0)
                type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            else if ((nativeFlags & INPUT_EMAIL) != 0)
                type |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            if ((nativeFlags & INPUT_MULTILINE) != 0)
                type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            if ((nativeFlags & INPUT_NO_SUGGESTIONS) != 0)
                type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            if ((nativeFlags & INPUT_CAP_SENTENCES) != 0)
                type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setInputType(type);
    }

    /**
     * Sets the text without reporting it back to the engine and puts the cursor at its end.
     */
    public void setInputText(String text) {
        mSettingText = true;
        try {
            setText(text);
            setSelection(getText().length());
        } finally {
            mSettingText = false;
        }
    }

    /**
     * Back closes the keyboard before the activity sees it; the game is told the keyboard is gone.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Sylarix.notifyKeyboardChange(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
