package ui;

import android.app.Activity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** UI-thread step of an event the launcher injects: kind 3 a key, kind 2 a touch, into the activity's window. */
public final class InputEventTask implements Runnable {
    private final Activity activity;
    private final InputEvent event;
    private final int kind;

    public InputEventTask(Activity activity, InputEvent event, int kind) {
        this.activity = activity;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            activity.dispatchKeyEvent((KeyEvent) event);
        } else {
            activity.dispatchTouchEvent((MotionEvent) event);
        }
    }
}
