/*
 * Read-only view of one alert rule passed in as "at". setView fills the labels and gives the rule
 * to the action bar. When a child started with request code 4000 returns 200 with an edited "at"
 * extra, as AttentionChangeActivity does, the labels and action bar are refreshed from it. This
 * screen then sets result 200 for its own caller.
 */
package com.qw1000.popular.activity.attention;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.AttentionChangeActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.model.ModelAttention;

public class AttentionDetailActivity extends CommonActivity {
    AttentionChangeActionbar attentionChangeActionbar;
    TextView attention_name;
    TextView day;
    TextView type;
    TextView number;

    public static void start(Activity activity, ModelAttention attention) {
        Intent intent = new Intent(activity, AttentionDetailActivity.class);
        intent.putExtra("at", attention);
        activity.startActivityForResult(intent, 4000);
    }

    @Override
    public void setView() {
        changeStatusBarDark();
        ModelAttention attention = getIntent().getParcelableExtra("at");
        attentionChangeActionbar = findViewById(R.id.actionbar);
        attentionChangeActionbar.setModelAttention(attention);
        attentionChangeActionbar.init(this, "预警配置详情");
        attention_name = findViewById(R.id.attention_name);
        day = findViewById(R.id.day);
        type = findViewById(R.id.type);
        number = findViewById(R.id.number);
        attention_name.setText(attention.name);
        // Cycle "1" is shown as one hour, and every other code as five hours. Type "0" is a count
        // shown as typed; any other type is a percentage, so a line of 20 shows as "20%".
        day.setText(attention.zhouqi.equals("1") ? "一小时" : "五小时");
        type.setText(attention.type.equals("0") ? "舆情数量在本监控周期内达到的条数":"舆情较上监控周期内达到的百分比");
        number.setText(attention.type.equals("0") ? attention.line : attention.line + "%");
    }

    @Override
    public void load() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only when resultCode is 200, the code the edit screen sets together with
        // its "at" extra.
        if (requestCode == 4000 && resultCode == 200) {
            ModelAttention attention = data.getParcelableExtra("at");
            attentionChangeActionbar.setModelAttention(attention);
            attention_name.setText(attention.name);
            day.setText(attention.zhouqi.equals("1") ? "一小时" : "五小时");
            type.setText(attention.type.equals("0") ? "舆情数量在本监控周期内达到的条数":"舆情较上监控周期内达到的百分比");
            number.setText(attention.type.equals("0") ? attention.line : attention.line + "%");
            // Passes the change on, as result 200 without data, to whichever screen started this
            // one.
            setResult(200);
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_attention_detail;
    }
}
