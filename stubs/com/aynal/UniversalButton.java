// Stand-in for the maker's own button library, which no registry serves: a plain button with the
// one member the app calls.
package com.aynal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class UniversalButton extends AppCompatButton {

    public UniversalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a loading state (disabled, "…") for ms milliseconds, then restores it and runs action. */
    public void executeWithLoading(long ms, Runnable action) {
        CharSequence label = getText();
        setEnabled(false);
        setText("…");
        postDelayed(() -> {
            setText(label);
            setEnabled(true);
            action.run();
        }, ms);
    }
}
