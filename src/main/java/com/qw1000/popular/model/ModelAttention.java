/*
 * Holds one attention record as ten string fields and lets it travel between Android components as
 * a Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR is how the platform rebuilds instances from a parcel. Adding, removing or
 * reordering a field therefore means changing both methods together, or values land in the wrong
 * fields.
 */
package com.qw1000.popular.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAttention implements Parcelable {
    public String id = "";
    public String plan_id = "";
    public String plan_name = "";
    public String last_count = "";
    public String zhouqi = "";
    public String last_time = "";
    public String type = "";
    public String line = "";
    public String name = "";
    public String company_id = "";

    /**
     * No-arg constructor leaves every field at its empty-string default.
     */
    public ModelAttention() {
    }

    /**
     * Values read here replace the empty defaults, so a field that was written as null comes back
     * as null.
     */
    protected ModelAttention(Parcel in) {
        id = in.readString();
        plan_id = in.readString();
        plan_name = in.readString();
        last_count = in.readString();
        zhouqi = in.readString();
        last_time = in.readString();
        type = in.readString();
        line = in.readString();
        name = in.readString();
        company_id = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, since no contents need special handling such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(plan_id);
        dest.writeString(plan_name);
        dest.writeString(last_count);
        dest.writeString(zhouqi);
        dest.writeString(last_time);
        dest.writeString(type);
        dest.writeString(line);
        dest.writeString(name);
        dest.writeString(company_id);
    }

    public static final Creator<ModelAttention> CREATOR = new Creator<ModelAttention>() {
        @Override
        public ModelAttention createFromParcel(Parcel source) {
            return new ModelAttention(source);
        }

        @Override
        public ModelAttention[] newArray(int size) {
            return new ModelAttention[size];
        }
    };
}
