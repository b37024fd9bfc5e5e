/*
 * Stand-in for the kduck framework (no registry serves it): written from this project's callers.
 */
package com.goldgov.kduck.module.message.sender;

import com.goldgov.kduck.module.user.service.User;

import java.util.List;
import java.util.Map;

/**
 * Sends a templated message by one way of sending.
 */
public interface MessageSender {

    boolean support(String sendWayCode);

    void send(String templateCode, Map<String, String> params, List<User> receivers, SendCallback callback);

    /**
     * Told of each receiver's result.
     */
    @FunctionalInterface
    interface SendCallback {
        void callback(boolean success, String messageContent, User receiver, String linkMessageCode, String failureRes);
    }
}
