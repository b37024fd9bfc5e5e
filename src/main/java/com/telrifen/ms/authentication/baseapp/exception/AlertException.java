/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.telrifen.ms.authentication.baseapp.exception;

/**
 * 提示给调用者的业务异常
 */
public class AlertException extends RuntimeException {

    public AlertException(String message) {
        super(message);
    }
}
