package app.eventlog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recording session or an event: where and when it started and ended, the files it writes to and
 * what the user noted. Parcelable, so a form's event survives in saved state.
 */
public class EventData implements Parcelable {
    public Location location;
    public float distanceKm;
    public String label;
    public String note;
    /** The comment typed when the session starts; UeidWriter writes it in the session line. */
    public String userId;
    public String startTime;
    public String endTime;
    /** The stamp shared by a data file and its ueid file. */
    public String fileStamp;
    public String rotationTime;

    public EventData() {
    }

    protected EventData(Parcel in) {
        location = in.readParcelable(Location.class.getClassLoader());
        distanceKm = in.readFloat();
        label = in.readString();
        note = in.readString();
        userId = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        fileStamp = in.readString();
        rotationTime = in.readString();
    }

    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
        dest.writeFloat(distanceKm);
        dest.writeString(label);
        dest.writeString(note);
        dest.writeString(userId);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(fileStamp);
        dest.writeString(rotationTime);
    }
}
