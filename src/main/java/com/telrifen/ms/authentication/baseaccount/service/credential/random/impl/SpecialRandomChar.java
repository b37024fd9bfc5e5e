/*
 * Supplies a fixed set of ASCII punctuation characters as a RandomChar character set.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.random.impl;

import com.telrifen.ms.authentication.baseaccount.service.credential.random.RandomChar;

/**
 * 特殊字符
 */
public class SpecialRandomChar extends RandomChar {

    @Override
    protected String chars() {
        return "~!@#$%^&*()_+-=[]{}|;:,.<>?";
    }
}
