package com.minonor.mahua.network.bean;

/**
 * The body of a 400, 401, 403, 404, 410 or 500 answer.
 */
public class ErrorMessage2 {
    private String message;

    public String getMessage() {
        return message;
    }
}
