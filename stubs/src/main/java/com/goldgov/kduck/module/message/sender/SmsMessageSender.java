/*
 * Stand-in for the SMS gateway (a server that can't be had here): logs each message instead of
 * sending it.
 */
package com.goldgov.kduck.module.message.sender;

import com.goldgov.kduck.module.user.service.User;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

/**
 * The "outer:sms" sender: logs phone, template and parameters and reports success.
 */
@Component
public class SmsMessageSender implements MessageSender {

    private final Log logger = LogFactory.getLog(getClass());

    @Override
    public boolean support(String sendWayCode) {
        return "outer:sms".equals(sendWayCode);
    }

    @Override
    public void send(String templateCode, Map<String, String> params, List<User> receivers, SendCallback callback) {
        for (User receiver : receivers) {
            String content = "template=" + templateCode + ", params=" + params;
            logger.info("SMS to " + receiver.getPhone() + ": " + content);
            callback.callback(true, content, receiver, null, null);
        }
    }
}
