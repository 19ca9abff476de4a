package com.obtabex.roadinventory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The condition picked by a panel's inner buttons 1 to 5; count is the code written for an active
 * panel in each ocular line.
 */
public enum RoadPanelHost implements Parcelable {
    VGOOD(1), GOOD(2), FAIR(3), POOR(4), BAD(5);

    public final int count;

    RoadPanelHost(int count) {
        this.count = count;
    }

    public static final Creator<RoadPanelHost> CREATOR = new Creator<RoadPanelHost>() {
        @Override
        public RoadPanelHost createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public RoadPanelHost[] newArray(int size) {
            return new RoadPanelHost[size];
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
