package me.tx.speeddev.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

/**
 * Stores the object as JSON in ShareGetter under its class name. No public getters here, so
 * fastjson writes only the subclass's fields.
 */
public abstract class JsonSerialize<T> {
    public abstract T instance();

    /**
     * Never null: nothing stored, or unreadable JSON, gives instance().
     */
    @SuppressWarnings("unchecked")
    public T read(Context context) {
        try {
            T t = (T) JSON.parseObject(new ShareGetter(context).Read(key()), instance().getClass());
            if (t != null) {
                return t;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance();
    }

    public void save(Context context) {
        new ShareGetter(context).Write(key(), JSON.toJSONString(this));
    }

    public void clear(Context context) {
        new ShareGetter(context).Write(key(), "");
    }

    private String key() {
        return getClass().getName();
    }
}
