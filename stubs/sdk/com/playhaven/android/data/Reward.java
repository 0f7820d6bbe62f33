// Stand-in for the PlayHaven (Upsight) SDK: a reward a placement hands back, carried in a Bundle.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Reward implements Parcelable {
    private final String tag;
    private final int quantity;

    public Reward(String tag, int quantity) {
        this.tag = tag;
        this.quantity = quantity;
    }

    public String getTag() { return tag; }
    public int getQuantity() { return quantity; }

    @Override
    public String toString() {
        return quantity + " x " + tag;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tag);
        out.writeInt(quantity);
    }

    public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in.readString(), in.readInt());
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };
}
