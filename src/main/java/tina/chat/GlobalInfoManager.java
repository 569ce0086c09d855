/*
 * Holds process-wide login state in memory: tokens, user info, phone number and the registration
 * flag. Nothing here is persisted, so values vanish with the process. FusionAuthPlugin reloads the
 * Casdoor token and the registration flag from preferences.
 */
package tina.chat;

public class GlobalInfoManager {
    private static GlobalInfoManager instance;
    private String token;
    private String userInfo;
    private String phoneNumber;
    private String casdoorToken; // Casdoor token
    /**
     * Defaults to false until it is set from storage or from JS.
     */
    private boolean registered;

    private GlobalInfoManager() {}

    /**
     * Created lazily on the first call and then reused for the lifetime of the process.
     */
    public static GlobalInfoManager getInstance() {
        if (instance == null) {
            synchronized (GlobalInfoManager.class) {
                if (instance == null) {
                    instance = new GlobalInfoManager();
                }
            }
        }
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setCasdoorToken(String token) {
        this.casdoorToken = token;
    }

    public String getCasdoorToken() {
        return casdoorToken;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isRegistered() {
        return registered;
    }
}
