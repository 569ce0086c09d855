// Stand-in for Google Play services' launch parameters, as TaskRunnable's branch 9 takes them.
package connection;

public final class LaunchParams {
}
