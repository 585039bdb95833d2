// Stand-in for the Facebook SDK's FacebookRequestError: the error a stand-in Graph request answers with.
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;
    private final FacebookException exception;

    public FacebookRequestError(int errorCode, String errorMessage, Throwable cause) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.exception = new FacebookException(errorMessage, cause);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FacebookException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
