/*
 * Measures text for a drawable and caches its width and ascent until they are marked dirty. Both
 * values come from one anti-aliased TextPaint, which updateTextAppearance configures from a
 * TextAppearance. A new appearance, a font that arrives later or a failed font load sets the dirty
 * flag and tells the owner through Callback. The owner is held only weakly, so each notification
 * first checks that it is still reachable. Callers must set the flag when the text changes,
 * because the getters ignore their argument while the cache is clean.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextDrawableHelper {
    public interface Callback {
        void onFontChanged();
        int[] getState();
        boolean onStateChange(int[] state);
    }

    private float textWidth;
    private float ascent;
    private WeakReference callbackRef;
    private TextAppearance textAppearance;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            // Handled like a completed load: measurements are marked stale and the owner is told.
            TextDrawableHelper.this.dirty = true;
            TextDrawableHelper.Callback callback = (TextDrawableHelper.Callback) TextDrawableHelper.this.callbackRef.get();
            if (callback != null) {
                callback.onFontChanged();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // A font resolved synchronously arrives during updateTextAppearance, which sets the
            // flag and notifies the owner itself, so only a late result does so here.
            if (!fontResolvedSynchronously) {
                TextDrawableHelper.this.dirty = true;
                TextDrawableHelper.Callback callback = (TextDrawableHelper.Callback) TextDrawableHelper.this.callbackRef.get();
                if (callback != null) {
                    callback.onFontChanged();
                }
            }
        }
    };

    /**
     * Starts true, so the first getter call measures.
     */
    private boolean dirty = true;

    public TextDrawableHelper(Callback callback) {
        this.callbackRef = new WeakReference<Callback>(null);
        setCallback(callback);
    }

    /**
     * Ascent depends only on the paint's font metrics, not on the text; null text gives 0.
     * Math.abs turns the negative metric into a positive height.
     */
    private float measureAscent(String text) {
        if (text == null) {
            return 0.0F;
        }
        return Math.abs(textPaint.getFontMetrics().ascent);
    }

    private float measureTextWidth(CharSequence charSequence) {
        if (charSequence == null) {
            return 0.0F;
        }
        return textPaint.measureText(charSequence, 0, charSequence.length());
    }

    /**
     * Recomputes both values together and clears the flag, so the other getter then returns its
     * cached value, even for a different text.
     */
    private void updateMeasurements(String text) {
        textWidth = measureTextWidth(text);
        ascent = measureAscent(text);
        dirty = false;
    }

    public TextAppearance getTextAppearance() {
        return textAppearance;
    }

    /**
     * While the cache is clean, the cached ascent is returned whatever text is passed.
     */
    public float getAscent(String text) {
        if (!dirty) {
            return ascent;
        }
        updateMeasurements(text);
        return ascent;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * For example, after getTextWidth("ab") measures, getTextWidth("abcdef") returns the width of
     * "ab" until the flag is set again.
     */
    public float getTextWidth(String text) {
        if (!dirty) {
            return textWidth;
        }
        updateMeasurements(text);
        return textWidth;
    }

    public void setCallback(Callback callback) {
        callbackRef = new WeakReference(callback);
    }

    /**
     * Does nothing when the same appearance object is passed again. Measure state is applied
     * first, then the owner's drawable state is copied into the paint before the draw state, so
     * the draw state is resolved against it. Passing null clears the appearance, leaves the paint
     * and flag as they were, and still notifies the owner.
     */
    public void updateTextAppearance(TextAppearance textAppearance, Context context) {
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, textPaint, fontCallback);
                TextDrawableHelper.Callback callback = (TextDrawableHelper.Callback) callbackRef.get();
                if (callback != null) {
                    textPaint.drawableState = callback.getState();
                }
                textAppearance.updateDrawState(context, textPaint, fontCallback);
                dirty = true;
            }
            TextDrawableHelper.Callback callback = (TextDrawableHelper.Callback) callbackRef.get();
            if (callback != null) {
                callback.onFontChanged();
                callback.onStateChange(callback.getState());
            }
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Same effect as setDirty.
     */
    public void setDirtyFlag(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Needs a text appearance to have been set; with none, this throws NullPointerException.
     */
    public void updateDrawState(Context context) {
        textAppearance.updateDrawState(context, textPaint, fontCallback);
    }
}
