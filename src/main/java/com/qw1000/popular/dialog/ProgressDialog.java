/*
 * Shows a cancelable progress dialog. create inflates and shows it, and setProgress updates the
 * bar and the percentage text. Any dismissal, whether by the user, by dismiss or by reaching 100,
 * calls IDismiss.cancel.
 */
package com.qw1000.popular.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qw1000.popular.R;

public class ProgressDialog {
    AlertDialog dialog;
    ProgressBar progressBar;
    TextView info;
    IDismiss iDismiss;

    public void create(Context context,IDismiss iDismiss){
        this.iDismiss=iDismiss;
        View view  = LayoutInflater.from(context).inflate(R.layout.dialog_leadout_progress, null);
        progressBar = view.findViewById(R.id.progress);
        info=view.findViewById(R.id.info);
        dialog=new AlertDialog.Builder(context,R.style.dialog_parent).
                setView(view).
                setCancelable(true).create();
        // The listener fires on every dismissal, so cancel() also runs after a normal finish at
        // 100.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ProgressDialog.this.iDismiss.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Safe to call before create; with no dialog it does nothing.
     */
    public void dismiss(){
        if(dialog!=null)
            dialog.dismiss();
    }
    public void setProgress(int pr){
        // Before create these views are null, and the update is skipped.
        if(progressBar!=null&&info!=null) {
            info.setText("进度:"+pr+"%");
            progressBar.setProgress(pr);
            // Example: setProgress(100) sets the text to the 100% label, fills the bar and closes
            // the dialog, and that close triggers cancel().
            if(pr==100) {
                dialog.dismiss();
            }
        }
    }
    public interface IDismiss {
        public void cancel();
    }
}
