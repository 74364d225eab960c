/*
 * Holds key-value pairs for HttpForm, which URL-encodes them into a POST body, whereas
 * getRequestString joins them unencoded. add returns this, so calls can be chained.
 */
package me.tx.speeddev.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs are kept in insertion order; a null value is stored as "".
 */
public class ParamList {
    private ArrayList<IParam> paramList = new ArrayList<>();

    /**
     * Each pair is an anonymous IParam capturing key and value; only the value is replaced by ""
     * when null.
     */
    public ParamList add(final String key, final String value) {
        paramList.add(new IParam() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getValue() {
                return value == null ? "" : value;
            }
        });
        return this;
    }

    /**
     * A shallow copy: the new list holds the same IParam objects, so later adds to either list do
     * not affect the other.
     */
    public ParamList copy() {
        ParamList paramList = new ParamList();
        paramList.paramList.addAll(this.paramList);
        return paramList;
    }

    public List<IParam> getParamList() {
        return paramList;
    }

    /**
     * "k1=v1&k2=v2" with raw values, skipping the excluded keys; the list itself is not changed.
     */
    public String getRequestString(List<String> withOutList) {
        StringBuilder builder = new StringBuilder();
        for (IParam iParam : paramList) {
            if (withOutList.contains(iParam.getKey())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(iParam.getKey()).append("=").append(iParam.getValue());
        }
        return builder.toString();
    }

    public interface IParam {
        String getKey();

        String getValue();
    }
}
