// Stand-in for Fast Android Networking's error (see AndroidNetworking): the reply's body.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String mErrorBody;

    public ANError(Throwable cause, String errorBody) {
        super(cause);
        mErrorBody = errorBody;
    }

    /** The body of the error reply; null when no reply came. */
    public String getErrorBody() {
        return mErrorBody;
    }
}
