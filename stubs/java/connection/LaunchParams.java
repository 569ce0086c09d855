// Stand-in for the launch parameters the decompiled launcher passes.
package connection;

public final class LaunchParams {
}
