/*
 * Builds a random password whose length falls between the configured minimum and maximum and which
 * holds at least one character of each enabled complexity type. One SecureRandom drives the choice
 * of length, the order of the types, the split of the length among them and the final character
 * shuffle. It claims only the RANDOM password mode.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.impl;

import com.telrifen.ms.authentication.baseaccount.service.config.AccountAllocateConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;
import com.telrifen.ms.authentication.baseaccount.service.credential.CredentialGenerator;
import com.telrifen.ms.authentication.baseaccount.service.credential.random.RandomChar;
import com.telrifen.ms.authentication.baseaccount.service.credential.random.impl.LowerLetterRandomChar;
import com.telrifen.ms.authentication.baseaccount.service.credential.random.impl.NumberRandomChar;
import com.telrifen.ms.authentication.baseaccount.service.credential.random.impl.SpecialRandomChar;
import com.telrifen.ms.authentication.baseaccount.service.credential.random.impl.UpperLetterRandomChar;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.springframework.stereotype.Service;

@Service
public class RandomCredentialGeneratorImpl implements CredentialGenerator {

    @Override
    public String generate(AccountAllocateConfig accountAllocateConfig, AccountSecurityConfig accountSecurityConfig) {
        // A new SecureRandom is made on each call and passed to both shuffles, so every random
        // step draws from the same source.
        Random random = new SecureRandom();
        Integer minLength = accountSecurityConfig.getPasswordStrength().getMinLength();
        Integer maxLength = accountSecurityConfig.getPasswordStrength().getMaxLength();
        List<RandomChar> randomCharRules = getRandomChar(accountSecurityConfig.getPasswordStrength().getComplexityRule());
        // Each enabled type must receive at least one character, so a minimum below the number of
        // types could not be met.
        if (minLength < randomCharRules.size()) {
            throw new RuntimeException("密码最小长度不能小于设置的规则数量");
        }
        // Picks a length from minLength to maxLength inclusive, for example 8 to 12 when min is 8
        // and max is 12. If max is below min, nextInt receives a bound that is not positive and
        // throws.
        int length = random.nextInt(maxLength - minLength + 1) + minLength;
        // Shuffling the types varies which type receives the remainder in the final step, so no
        // single type always fills out the length.
        Collections.shuffle(randomCharRules, random);
        StringBuilder builder = new StringBuilder();
        // 每种字符规则至少取一个字符，最后一种规则补足剩余长度
        for (int i = 0; i < randomCharRules.size(); i++) {
            int randomLen;
            if (i == randomCharRules.size() - 1) {
                // The last type takes whatever length remains.
                randomLen = length - builder.length();
            } else {
                // The upper bound holds back one character for each type still to come. For
                // example, with length 10 and 3 types, i=0 draws 1 to 8; if 5 are drawn, i=1 draws
                // 1 to 4; if 3 are drawn, the last type gets 2.
                randomLen = (int) (random.nextDouble() * (length - builder.length() - randomCharRules.size() + i + 1)) + 1;
            }
            builder.append(randomCharRules.get(i).getRandomChar(randomLen));
        }
        char[] chars = builder.toString().toCharArray();
        // The builder holds each type's characters in one run, and this pass scatters them so the
        // runs do not show in the result.
        shuffle(chars, random);
        return new String(chars);
    }

    public static List<RandomChar> getRandomChar(Integer[] rules) {
        List<RandomChar> randomChars = new ArrayList<>();
        List<Integer> ruleList = Arrays.asList(rules);
        // The output follows a fixed order of lower, upper, number and special, whatever the array
        // order, and a rule listed twice adds its type only once.
        if (ruleList.contains(AccountSecurityConfig.PASSWORD_COMPLEXTY_LETTER_LOWERCASE)) {
            randomChars.add(new LowerLetterRandomChar());
        }
        if (ruleList.contains(AccountSecurityConfig.PASSWORD_COMPLEXTY_LETTER_UPPER)) {
            randomChars.add(new UpperLetterRandomChar());
        }
        if (ruleList.contains(AccountSecurityConfig.PASSWORD_COMPLEXTY_NUMBER)) {
            randomChars.add(new NumberRandomChar());
        }
        if (ruleList.contains(AccountSecurityConfig.PASSWORD_COMPLEXTY_SPECIAL)) {
            randomChars.add(new SpecialRandomChar());
        }
        return randomChars;
    }

    @Override
    public boolean supported(Integer configType) {
        return CredentialGenerator.RANDOM.equals(configType);
    }

    /**
     * Fisher-Yates in place: from the end toward the front, each slot swaps with a random index at
     * or below it.
     */
    public static void shuffle(char[] arr, Random rnd) {
        int size = arr.length;
        for (int i = size; i > 1; i--)
            swap(arr, i - 1, rnd.nextInt(i));
    }

    private static void swap(char[] arr, int i, int j) {
        char tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

}
