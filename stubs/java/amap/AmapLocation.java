// Stand-in for the AMap location SDK's result type (AMapLocation): an android.location.Location plus error code and address fields.
package amap;

import android.location.Location;

public class AmapLocation extends Location {
    public int errorCode;
    public String errorInfo = "success";
    public String city, province, district, street, streetNum, address, country, cityCode, adCode;

    public AmapLocation(String provider) {
        super(provider);
    }

    public AmapLocation(Location fix) {
        super(fix);
    }

    public void setErrorCode(int code) {
        errorCode = code;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
