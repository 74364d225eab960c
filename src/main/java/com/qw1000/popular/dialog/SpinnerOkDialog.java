/*
 * Shows a dialog with a message, a CommonSpinner filled from spinnerData, and an OK button. OK
 * dismisses the dialog and passes the selected name to IOK. The caller can read the selected id
 * through getSelectId.
 */
package com.qw1000.popular.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qw1000.popular.R;
import com.qw1000.popular.base.CommonSpinner;

import java.util.ArrayList;

import me.tx.speeddev.utils.OneClicklistener;

public class SpinnerOkDialog {
    public SpinnerOkDialog(){

    }
    AlertDialog dialog;
    /**
     * Reads the spinner that create assigns, so call it only after create.
     */
    public String getSelectId(){
        return spinner.getSelectId();
    }
    CommonSpinner spinner;
    public void create(Context context, String info, final IOK iok, final ArrayList<CommonSpinner.NameId> spinnerData){
        View item = LayoutInflater.from(context).inflate(R.layout.dialog_spinner_ok, null);
        TextView text=item.findViewById(R.id.text);
        TextView ok=item.findViewById(R.id.ok);
        spinner=item.findViewById(R.id.spinner);
        // The adapter hands back the caller's list as is and supplies a fixed default label. Its
        // click handler is empty, so the selection is read only when OK is pressed.
        spinner.setAdapter(new CommonSpinner.Adapter() {
            @Override
            public ArrayList<CommonSpinner.NameId> getData() {
                return spinnerData;
            }

            @Override
            public String defult() {
                return "请选择";
            }

            @Override
            public void click(String name, String id) {

            }
        });
        text.setText(info);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {
                dialog.dismiss();
                // Only the name reaches the callback; a caller that needs the id asks this
                // instance through getSelectId.
                iok.clickOk(spinner.getSelectName());
            }
        });
        dialog = new AlertDialog.Builder(context,R.style.dialog_parent)
                .setView(item)
                .create();
        dialog.show();
    }
    public interface IOK{
        void clickOk(String name);
    }
}
