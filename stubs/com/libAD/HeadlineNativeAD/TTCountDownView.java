// Stand-in for the splash's skip countdown: a TextView that counts a few seconds down, showing the
// seconds left, and reports its start and end. It stops when it leaves the window.
package com.libAD.HeadlineNativeAD;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class TTCountDownView extends TextView {

    public static final int SECONDS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownTimerListener listener;
    private int secondsLeft;

    public interface CountDownTimerListener {
        void onStart();

        void onFinish();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft == 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            setText("跳过 " + secondsLeft);
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public TTCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts again from SECONDS if it is already counting. */
    public void startCountDown() {
        handler.removeCallbacks(tick);
        secondsLeft = SECONDS;
        if (listener != null) {
            listener.onStart();
        }
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }
}
