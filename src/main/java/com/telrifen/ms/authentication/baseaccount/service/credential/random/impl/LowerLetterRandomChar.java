/*
 * Supplies the 26 lowercase ASCII letters as a RandomChar character set.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.random.impl;

import com.telrifen.ms.authentication.baseaccount.service.credential.random.RandomChar;

/**
 * 小写字母
 */
public class LowerLetterRandomChar extends RandomChar {

    @Override
    protected String chars() {
        return "abcdefghijklmnopqrstuvwxyz";
    }
}
