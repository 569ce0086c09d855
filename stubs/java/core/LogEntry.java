// Stand-in for the AMap location SDK's log line.
package core;

public class LogEntry {
    public String text = "";

    public String format() {
        return text;
    }
}
