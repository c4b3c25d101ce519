package com.minonor.mahua.network.bean;

/**
 * One item of a 422 answer's list.
 */
public class ErrorMessage {
    private String message;

    public String getMessage() {
        return message;
    }
}
