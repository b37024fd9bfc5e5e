/*
 * A class of characters used to build random credentials. A subclass supplies the character set,
 * and this class picks characters from it uniformly with a shared SecureRandom. It also tests
 * whether a string contains any character of the set.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.random;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 一类随机字符（小写字母、大写字母、数字、特殊字符）
 */
public abstract class RandomChar {

    /**
     * Static, so one SecureRandom is shared by all subclasses and instances.
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * 该类字符的全部字符
     */
    protected abstract String chars();

    public char getChar() {
        // With the set "0123456789", nextInt(10) picks an index from 0 to 9, so each digit is
        // equally likely.
        return chars().charAt(RANDOM.nextInt(chars().length()));
    }

    /**
     * 该类字符中随机取length个
     */
    public String getRandomChar(int length) {
        // A length of zero or less gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(getChar());
        }
        return builder.toString();
    }

    /**
     * 字符串中是否含有该类字符
     */
    public boolean isType(String characters) {
        // True as soon as one character is in the set: for digits, "ab3" is true and "abc" is
        // false; an empty string is false.
        return characters.chars().anyMatch(c -> chars().indexOf(c) >= 0);
    }
}
