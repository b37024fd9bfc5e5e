/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.module.message.exception;

public class NotSupportSenderException extends RuntimeException {

    public NotSupportSenderException(String message) {
        super(message);
    }
}
