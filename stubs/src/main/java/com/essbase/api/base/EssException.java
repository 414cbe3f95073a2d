// Stand-in for the OLAP server API's checked exception, carrying the server's native error code
// (0 when there is none).
package com.essbase.api.base;

public class EssException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int nativeCode;

    public EssException(String message) {
        this(message, 0);
    }

    public EssException(String message, int nativeCode) {
        super(message);
        this.nativeCode = nativeCode;
    }

    public EssException(Throwable cause) {
        super(cause);
        this.nativeCode = cause instanceof EssException ? ((EssException) cause).getNativeCode() : 0;
    }

    public int getNativeCode() {
        return nativeCode;
    }
}
