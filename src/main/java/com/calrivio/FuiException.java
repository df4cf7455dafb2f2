package com.calrivio;

/**
 * Thrown when a node tree or a package is used against its rules.
 */
public class FuiException extends RuntimeException {
    public FuiException(String message) {
        super(message);
    }
}
