package reporting;

/**
 * The SDK's event entry, created once by MainActivity before its first event.
 */
public final class EventReporter {
    public static volatile EventReporter instance;
}
