/*
 * Supplies the ten ASCII digits as a RandomChar character set.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.random.impl;

import com.telrifen.ms.authentication.baseaccount.service.credential.random.RandomChar;

/**
 * 数字
 */
public class NumberRandomChar extends RandomChar {

    @Override
    protected String chars() {
        return "0123456789";
    }
}
