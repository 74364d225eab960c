/*
 * Screen for sending feedback text of up to 100 characters with up to three images. A TextWatcher
 * cuts the text at 100 characters and updates the counter. The horizontal image list shows one
 * tile per uploaded image, plus an extra add tile while there are fewer than three. Tapping a tile
 * opens the single-image picker with a request code that onActivityResult uses to append or
 * replace. Each picked file is uploaded at once and its returned URL, not the local path, goes
 * into imgList. The submit button sends these URLs joined by commas along with the text.
 */
package com.qw1000.popular.activity.me;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.R;
import com.qw1000.popular.actionbar.BaseBackTitleActionbar;
import com.qw1000.popular.base.CommonActivity;
import com.qw1000.popular.base.IObj;
import com.qw1000.popular.model.ModelUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.utils.OneClicklistener;
import me.tx.speeddev.utils.UploadHelper;

public class SendBackActivity extends CommonActivity {
    RecyclerView img_recycler;
    EditText input;
    TextView ok, input_number, img_number;
    @Override
    public String[] startWithPermission() {
        // Permissions the base activity is asked to obtain when the screen starts: storage read
        // and write plus camera, as used by the image picker.
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    }
    BaseBackTitleActionbar actionbar;
    public static void start(Context context){
        context.startActivity(new Intent(context,SendBackActivity.class));
    }

    /**
     * URLs returned by the upload service, in tile order. The adapter keeps this to at most three
     * entries, and it is joined with commas for the feedback request.
     */
    ArrayList<String> imgList =new ArrayList<>();
    @Override
    public void setView() {
        changeStatusBarDark();
        actionbar = findViewById(R.id.actionbar);
        actionbar.init(this,"意见反馈");
        input = findViewById(R.id.input);
        input_number = findViewById(R.id.input_number);
        input_number.setText("0"+"/100字");
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Worked example: pasting text that makes 105 characters gives length 105, so the
                // field is reset to its first 100. That setText runs this watcher again with
                // length 100, which only refreshes the counter.
                int  length =editable.toString().length();
                if (length>100){
                    toast("超过字数限制");
                    input.setText(editable.toString().substring(0,100));
                }
                // Reads the field rather than the editable so that the count reflects any cut just
                // made.
                input_number.setText(input.getText().length()+"/100字");
            }
        });

        img_number = findViewById(R.id.img_number);
        img_number.setText("0"+"/3张");
        img_recycler = findViewById(R.id.img_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        img_recycler.setLayoutManager(manager);
        img_recycler.setAdapter(new RecyclerView.Adapter<ImgHolder>() {
            @NonNull
            @Override
            public ImgHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new ImgHolder(getLayoutInflater().inflate(R.layout.item_send_back_img,viewGroup,false));
            }

            @Override
            public void onBindViewHolder(@NonNull ImgHolder viewHolder, int i) {




                // Binds a picture only where the position holds an uploaded URL. With fewer than
                // three images the last position is the add tile and keeps the layout's own
                // picture.
                if (imgList.size()<3 &&imgList.size() >i){
                    loadImg(imgList.get(i),viewHolder.img);
                }else if (imgList.size()==3){
                    loadImg(imgList.get(i),viewHolder.img);
                }


                // The position equal to the list size is the add tile, and request code 1234 tells
                // onActivityResult to append. Any other tile passes its own position as the
                // request code, so the new pick replaces that entry.
                if (imgList.size()==i){
                    viewHolder.itemView.setOnClickListener(new OneClicklistener() {
                        @Override
                        public void click(View v) {
                            MultiImageSelector.create().single().showCamera(true).start(SendBackActivity.this,1234);
                        }
                    });
                }else{
                    viewHolder.itemView.setOnClickListener(new OneClicklistener() {
                        @Override
                        public void click(View v) {
                            MultiImageSelector.create().single().showCamera(true).start(SendBackActivity.this,i);//选中的
                        }
                    });
                }



            }

            @Override
            public int getItemCount() {
                // Example: two images give three items, two images plus the add tile. Three images
                // give exactly three items, so the add tile is hidden.
                return (imgList.size()<3)?imgList.size()+1:imgList.size();

            }
        });

        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new OneClicklistener() {
            @Override
            public void click(View v) {

                // Images alone cannot be submitted; the text must not be empty.
                if (input.getText().toString().isEmpty()){
                    toast("请填写反馈内容");
                    return;
                }

                // With no images, TextUtils.join gives an empty string for img.
                req("http://api.example/api.php/api/user/feedback",new ParamList()
                        .add("img", TextUtils.join(",",imgList))
                        .add("content",input.getText().toString()), new IObj(SendBackActivity.this) {
                    @Override
                    public void sucObj(JSONObject t) {
                       toast("反馈成功");
                       finish();
                    }

                    @Override
                    public void failed(int code, String msg) {
                            toast(msg);
                    }
                });


            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Cancelled picks are ignored. The picker runs in single mode, so only the first returned
        // path is uploaded.
        if (resultCode == Activity.RESULT_OK){

            List<String> mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

            new UploadHelper("http://api.example/api.php/api/user/upload").uploadImg(this, new File(mSelectPath.get(0)), new UploadHelper.IProgress() {

                @Override
                public void progress(int p) {
                    toast("上传进度" + p + "%");
                }

                @Override
                public void cancel() {

                }

                @Override
                public void suc(String jsonString) {
                    // The upload response's data.url becomes the stored reference for this tile.
                    ModelUpload upload = JSON.parseObject(jsonString, ModelUpload.class);
                    String img = upload.data.url;

                    //添加
                    if (requestCode==1234) {
                        imgList.add(img);
                    }else{
                        imgList.set(requestCode, img);
                    }

                    // The counter and list refresh are posted to the UI thread.
                    // notifyDataSetChanged rebinds every tile, which works out again which tile is
                    // the add tile.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            img_number.setText(imgList.size()+"/3张");

                            img_recycler.getAdapter().notifyDataSetChanged();
                        }
                    });





                }

                @Override
                public void fail(String message) {
                    toast(message);

                }
            });



        }
    }



    @Override
    public void load() {

    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_send_back;
    }

    /**
     * Holds the tile's ImageView, looked up once when the holder is created.
     */
    public class ImgHolder extends RecyclerView.ViewHolder{
        ImageView img;
        public ImgHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
        }
    }
}
