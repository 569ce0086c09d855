// Stand-in for the AMap location SDK's service-side option.
package app.location;

public class LocationOption {
}
