// Stand-in for the picture picker's engine task runner.
package app.engine;

public final class TaskRunner {
}
