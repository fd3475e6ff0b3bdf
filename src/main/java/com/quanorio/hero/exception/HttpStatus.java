package com.quanorio.hero.exception;

/**
 * The HTTP status codes that the app's callers compare with
 * {@link HttpStatusCodeException#getStatusCode()}.
 */
public final class HttpStatus {
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int UNPROCESSABLE_ENTITY = 422;
    public static final int SERVICE_UNAVAILABLE = 503;

    private HttpStatus() {
    }
}
