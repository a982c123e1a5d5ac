// Stand-in for the host installer's type: an extended feature failure with an int code.
package com.bea.cie.gpr.api;

public class ExtendedFeatureException extends Exception {

    private int _code;

    public ExtendedFeatureException(int code, String message) {
        super(message);
        _code = code;
    }

    public ExtendedFeatureException(int code, Throwable cause) {
        super(cause);
        _code = code;
    }

    public ExtendedFeatureException(int code, String message, Throwable cause) {
        super(message, cause);
        _code = code;
    }

    public int getCode() {
        return _code;
    }
}
