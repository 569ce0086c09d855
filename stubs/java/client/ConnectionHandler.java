// Stand-in for Google Play services' Api.Client.
package client;

import account.AccountAccessor;

import java.util.Set;

public interface ConnectionHandler {
    boolean requiresSignIn();

    void getRemoteService(AccountAccessor accessor, Set scopes);

    Set getScopes();

    void disconnect(String reason);
}
