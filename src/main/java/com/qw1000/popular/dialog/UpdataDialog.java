/*
 * Builds and shows a non-cancelable dialog with text and two buttons as soon as it is constructed.
 * Cancel calls IUpdata.cancel and OK calls IUpdata.updata. Neither button closes the dialog, so
 * the caller closes it through dismiss.
 */
package com.qw1000.popular.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.qw1000.popular.R;

import me.tx.speeddev.ui.activity.BaseActivity;
import me.tx.speeddev.utils.OneClicklistener;

public class UpdataDialog {
    BaseActivity activity;
    AlertDialog dialog;
    TextView cancel;
    TextView ok;
    TextView content;
    String contentText="";
    IUpdata iUpdata;

    public UpdataDialog(BaseActivity activity,String contentText,IUpdata iUpdata) {
        this.activity = activity;
        this.iUpdata=iUpdata;
        // contentText must be set before create runs, because create copies it into the content
        // view.
        this.contentText=contentText;
        dialog=create();
    }
    /**
     * The dialog always exists here, because the constructor has already created it.
     */
    public void dismiss(){
        dialog.dismiss();
    }
    private AlertDialog create(){
        View view=activity.getLayoutInflater().inflate(R.layout.dialog_updata,null);
        cancel=view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                iUpdata.cancel();
            }
        });
        ok=view.findViewById(R.id.ok);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                iUpdata.updata();
            }
        });
        content=view.findViewById(R.id.content);
        content.setText(contentText);
        // Uses the activity's default dialog style, not the dialog_parent style the other dialogs
        // use, and back cannot close it.
        AlertDialog dialog=new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setView(view)
                .create();
        // Shown inside create, so the dialog is already visible when the constructor returns.
        dialog.show();
        return dialog;
    }
    public interface IUpdata{
        void cancel();
        void updata();
    }
}
