/*
 * Supplies the 26 uppercase ASCII letters as a RandomChar character set.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.random.impl;

import com.telrifen.ms.authentication.baseaccount.service.credential.random.RandomChar;

/**
 * 大写字母
 */
public class UpperLetterRandomChar extends RandomChar {

    @Override
    protected String chars() {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    }
}
