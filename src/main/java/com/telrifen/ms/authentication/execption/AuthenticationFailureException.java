/*
 * Authentication failure that carries a numeric error code and a notification object next to the
 * message. The strategy handlers use -2/"captchaRequired", -3/"smsCodeRequired" and
 * -4/"loginLimited".
 */
package com.telrifen.ms.authentication.execption;

import org.springframework.security.core.AuthenticationException;

public class AuthenticationFailureException extends AuthenticationException {
    private final int errorCode;
    private final Object notification;

    public AuthenticationFailureException(int errorCode, Object notification, String msg) {
        super(msg);
        this.errorCode = errorCode;
        this.notification = notification;
    }

    public Object getNotification() {
        return notification;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
