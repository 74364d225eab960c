// A small stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves.
package com.bigkoo.pickerview.builder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Hands the choice on to the platform's DatePickerDialog, opened on today; the listener gets the
 * picked day at 00:00.
 */
public class TimePickerBuilder {
    private Context context;
    private OnTimeSelectListener listener;
    private String title;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public TimePickerView build() {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                // This stub passes the DatePicker as the view. Android-PickerView passes the view
                // given to show(View), or null after show().
                listener.onTimeSelect(picked.getTime(), view);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        return new TimePickerView(dialog);
    }
}
