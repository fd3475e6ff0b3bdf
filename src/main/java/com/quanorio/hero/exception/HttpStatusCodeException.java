package com.quanorio.hero.exception;

/**
 * Raised by {@link com.quanorio.hero.util.WebServiceUtil} when the server answers with a
 * status other than 2xx.
 */
public class HttpStatusCodeException extends Exception {
    private final int statusCode;

    public HttpStatusCodeException(int statusCode, String body) {
        super("HTTP " + statusCode + ": " + body);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
