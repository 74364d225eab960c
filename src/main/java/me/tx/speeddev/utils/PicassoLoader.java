package me.tx.speeddev.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class PicassoLoader {
    private Context context;
    private int loading;
    private int error;

    private PicassoLoader(Context context, int loading, int error) {
        this.context = context;
        this.loading = loading;
        this.error = error;
    }

    /**
     * The context must implement IDefult (every BaseActivity does); only its application context
     * is kept.
     */
    public static PicassoLoader getInstance(Context context) {
        IDefult iDefult = (IDefult) context;
        return new PicassoLoader(context.getApplicationContext(), iDefult.defultLoading(), iDefult.defultError());
    }

    public void loadImg(String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(error);
            return;
        }
        into(Picasso.with(context).load(url), imageView);
    }

    public void loadImg(File file, ImageView imageView) {
        into(Picasso.with(context).load(file), imageView);
    }

    public void loadImg(int res, ImageView imageView) {
        into(Picasso.with(context).load(res), imageView);
    }

    public void loadImg(Uri uri, ImageView imageView) {
        into(Picasso.with(context).load(uri), imageView);
    }

    private void into(RequestCreator requestCreator, ImageView imageView) {
        requestCreator.placeholder(loading).error(error).into(imageView);
    }

    public interface IDefult {
        int defultLoading();

        int defultError();
    }
}
