// Stand-in for the AMap location SDK's location extras.
package app.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationEntity implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
