package http;

/**
 * One HTTP exchange: the status code (2 until a response is read), the body of a success, the
 * message of a failure (error body or exception message) and the exception itself.
 */
public final class HttpResult {
    public int code;
    public Object body;
    public Object error;
    public Object message;

    public HttpResult(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", body=" + body + ", error=" + error + ", message=" + message + "}";
    }
}
