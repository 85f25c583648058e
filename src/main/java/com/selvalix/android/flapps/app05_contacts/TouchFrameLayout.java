/*
 * A FrameLayout that hides itself on touch: any touch event that reaches its own onTouchEvent sets
 * it to GONE and returns true, so the event is consumed and does not pass on. The constructors
 * only forward their arguments to FrameLayout.
 */
package com.selvalix.android.flapps.app05_contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Klasa przechwytująca każde dotknięcie i ukrywająca
 * widok.
 *
 */
public class TouchFrameLayout extends FrameLayout {

	public TouchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchFrameLayout(Context context) {
		super(context);
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        setVisibility(GONE);
        // zjada event łapiąc z każdego miejsca
        return true;
    }
	
}
