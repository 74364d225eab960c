package me.tx.speeddev.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.tx.speeddev.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    public abstract int getViewId();

    public abstract void setView(View rootView);

    public abstract void load();

    /**
     * Order matters: inflate, then setView (which finds the views), and load last.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getViewId(), container, false);
        setView(rootView);
        load();
        return rootView;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void toast(String text) {
        getBaseActivity().toast(text);
    }

    public void showLoad() {
        getBaseActivity().showLoad();
    }

    public void dismissLoad() {
        getBaseActivity().dismissLoad();
    }

    public void loadImg(String url, ImageView imageView) {
        getBaseActivity().loadImg(url, imageView);
    }

    public void loadImg(int res, ImageView imageView) {
        getBaseActivity().loadImg(res, imageView);
    }

    /**
     * First view of the given type, depth first, the view itself included; null if none.
     */
    static <V> V findByType(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findByType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
