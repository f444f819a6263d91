/*
 * Text field that hides the system soft keyboard whenever it gains focus or is touched, and turns
 * off input suggestions. It also rewrites its accessibility events so each text change is reported
 * as a single character.
 */
package com.taltevio.mobilepstn.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DigitsEditText extends EditText {

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Adds the no-suggestions flag to whatever input type the layout attributes set, keeping
        // the other flags.
        this.setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after the default handling, so focus and cursor still move. The keyboard is hidden
        // again when this view is the active input target.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive(this)) {
            inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean touch = super.onTouchEvent(event);
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive(this)) {
            inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
        return touch;
    }

    @Override
    public void sendAccessibilityEventUnchecked(final AccessibilityEvent event) {
        // Each text change becomes one character added at, or removed from, the end of the
        // previous text, whatever the real counts were: pasting three characters into "55" is sent
        // as one added from index 2. Changes with equal counts, and all focus events, are not
        // sent.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            final int added = event.getAddedCount();
            final int removed = event.getRemovedCount();
            final int beforeTextLength = event.getBeforeText().length();

            if (added > removed) {
                event.setRemovedCount(0);
                event.setAddedCount(1);
                event.setFromIndex(beforeTextLength);
            } else if (removed > added) {
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(beforeTextLength - 1);
            } else {
                return;
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            return;
        }

        super.sendAccessibilityEventUnchecked(event);
    }
}
