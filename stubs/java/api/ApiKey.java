// Stand-in for Google Play services' ApiKey (names one API of a client).
package api;

public final class ApiKey {
}
