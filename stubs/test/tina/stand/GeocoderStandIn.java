// Stand-in for the device's geocoding service behind android.location.Geocoder: a Robolectric shadow that answers every Geocoder from the device's one list of places.
package tina.stand;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {
  /** The addresses the service knows, each at its latitude and longitude. */
  public static final List<Address> places = Collections.synchronizedList(new ArrayList<>());

  @Implementation
  protected static boolean isPresent() {
    return true;
  }

  /** The known addresses within about 100 m of the point, at most maxResults. */
  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
    List<Address> found = new ArrayList<>();
    synchronized (places) {
      for (Address a : places) {
        if (found.size() < maxResults && Math.abs(a.getLatitude() - latitude) < 0.001 && Math.abs(a.getLongitude() - longitude) < 0.001) found.add(a);
      }
    }
    return found;
  }
}
