/*
 * Encodes a credential with the application's PasswordEncoder bean, so the result is in the same
 * format as stored passwords.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * 凭证预编码：按系统的PasswordEncoder编码
 */
@Service
public class CredentialPrecodingService {

    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * With a salted encoder, two calls on the same input give different strings, so compare with
     * the encoder's matches rather than by equality.
     */
    public String encode(String credential) {
        return passwordEncoder.encode(credential);
    }
}
