// Stand-in for Google Play services' IAccountAccessor (a connection's account).
package account;

public interface AccountAccessor {
}
