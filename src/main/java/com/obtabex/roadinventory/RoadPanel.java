package com.obtabex.roadinventory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether a parameter panel of page 1 is recorded. Parcelable, since the panels travel in fragment
 * arguments.
 */
public enum RoadPanel implements Parcelable {
    ACTIVE, INACTIVE;

    public static final Creator<RoadPanel> CREATOR = new Creator<RoadPanel>() {
        @Override
        public RoadPanel createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public RoadPanel[] newArray(int size) {
            return new RoadPanel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
