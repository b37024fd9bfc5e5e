/*
 * Produces random strings of letters and digits drawn from one shared SecureRandom.
 */
package com.telrifen.ms.authentication.basecore.utils;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

public class RandomValueUtils {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * 指定长度的随机字母和数字
     */
    public static String randomAlphanumeric(int count) {
        // With start and end both 0 the library picks the character range itself and keeps only
        // letters and digits; a count of 0 gives an empty string.
        return RandomStringUtils.random(count, 0, 0, true, true, null, SECURE_RANDOM);
    }
}
