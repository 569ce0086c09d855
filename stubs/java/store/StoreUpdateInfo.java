// Stand-in for Play Core's AppUpdateInfo.
package store;

public class StoreUpdateInfo {
}
