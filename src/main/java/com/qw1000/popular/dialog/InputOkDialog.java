/*
 * Shows a dialog with a message, a text field and an OK button; OK dismisses the dialog and passes
 * the field's text to IOK.clickOk.
 */
package com.qw1000.popular.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qw1000.popular.R;

import me.tx.speeddev.utils.OneClicklistener;

public class InputOkDialog {
    public InputOkDialog(){

    }
    AlertDialog dialog;
    public void create(Context context,String info,final IOK iok){
        // -9999 is the marker for keeping the input type set in the layout.
        create(context,info,iok,-9999);
    }
    public void create(Context context,String info, final InputOkDialog.IOK iok,int intputtype){
        View item = LayoutInflater.from(context).inflate(R.layout.dialog_input_ok, null);
        TextView text=item.findViewById(R.id.text);
        TextView ok=item.findViewById(R.id.ok);
        final EditText input=item.findViewById(R.id.input);
        // Any other value, such as an InputType constant, replaces the layout's input type.
        if(intputtype!=-9999)
            input.setInputType(intputtype);
        text.setText(info);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                dialog.dismiss();
                iok.clickOk(input.getText().toString());
            }
        });
        // This builder keeps the default cancelability, so the dialog can be closed without
        // clickOk ever running.
        dialog = new AlertDialog.Builder(context,R.style.dialog_parent)
                .setView(item)
                .create();
        dialog.show();
    }
    public interface IOK{
        void clickOk(String input);
    }
}
