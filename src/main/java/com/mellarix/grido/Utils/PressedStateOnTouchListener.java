package com.mellarix.grido.Utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the view to half its alpha while pressed, and gives back the alpha it was made with on
 * release or cancel. It never consumes the touch, so clicks still fire.
 */
public class PressedStateOnTouchListener implements View.OnTouchListener {
    float alpha;

    public PressedStateOnTouchListener(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(alpha * 0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(alpha);
                break;
        }
        return false;
    }
}
