// Stand-in for the Capacitor FileViewer plugin's error (code, message).
package app.fileviewer;

public final class ErrorInfo {
    public final String code;
    public final String message;

    public ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
