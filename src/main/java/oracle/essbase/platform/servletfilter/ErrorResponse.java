package oracle.essbase.platform.servletfilter;

/**
 * Error body written as JSON or XML when a REST request is refused.
 */
public class ErrorResponse {

    private final int code;
    private final String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
