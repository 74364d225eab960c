/*
 * Shows a confirmation dialog with a message, an OK button and a cancel button. OK dismisses the
 * dialog and calls IOK.clickOk; cancel only dismisses it.
 */
package com.qw1000.popular.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qw1000.popular.R;

import me.tx.speeddev.utils.OneClicklistener;

public class YesOrNoDialog {
    public YesOrNoDialog(){

    }
    AlertDialog dialog;

    public void create(Context context, String info, final IOK iok){
        View item = LayoutInflater.from(context).inflate(R.layout.dialog_yes_or_no, null);
        TextView text=item.findViewById(R.id.text);
        TextView ok=item.findViewById(R.id.ok);
        TextView cancel=item.findViewById(R.id.cancel);
        text.setText(info);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                dialog.dismiss();
                iok.clickOk();
            }
        });
        // The caller is not notified here, so IOK never learns of a refusal.
        cancel.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                dialog.dismiss();
            }
        });
        // The default cancelability applies, so back also closes the dialog without calling
        // clickOk.
        dialog = new AlertDialog.Builder(context,R.style.dialog_parent)
                .setView(item)
                .create();
        dialog.show();
    }
    public interface IOK{
        void clickOk();
    }
}
