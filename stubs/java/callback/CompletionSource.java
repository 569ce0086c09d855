// Stand-in for Play services tasks' TaskCompletionSource.
package callback;

public class CompletionSource {
    public Object result;
    public Exception exception;

    public void setResult(Object result) {
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
