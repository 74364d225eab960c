package me.tx.speeddev.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * Starts a 60 s countdown on the clicked TextView, then calls click(v); clicks during the
 * countdown are ignored. reset() stops it and restores the text.
 */
public abstract class MinuteClicklistener implements View.OnClickListener {
    private Activity activity;
    private TextView textView;
    private CharSequence text;
    private CountDownTimer timer;

    public MinuteClicklistener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (timer != null) {
            return;
        }
        textView = (TextView) v;
        text = textView.getText();
        textView.setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
        click(v);
    }

    public abstract void click(View v);

    public void reset() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timer == null) {
                    return;
                }
                timer.cancel();
                timer = null;
                textView.setText(text);
                textView.setEnabled(true);
            }
        });
    }
}
