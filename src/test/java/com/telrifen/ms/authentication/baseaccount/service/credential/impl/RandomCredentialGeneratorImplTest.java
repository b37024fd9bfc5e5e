/*
 * Checks the random password generator against password-strength rules built in memory. Each case
 * gives a length range and a list of character kinds, and 200 passwords per case must stay in the
 * range, hold at least one character of every listed kind and hold no character from any other
 * kind. A second test expects a RuntimeException with an exact message when the minimum length is
 * below the number of kinds.
 */
package com.telrifen.ms.authentication.baseaccount.service.credential.impl;

import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RandomCredentialGeneratorImplTest {

    /**
     * The test's map from rule number to characters: 1 digits, 2 lowercase, 3 uppercase, 4
     * symbols. Index 0 is null, so a rule number indexes the array directly.
     */
    private static final String[] KINDS = {null, "0123456789", "abcdefghijklmnopqrstuvwxyz",
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "~!@#$%^&*()_+-=[]{}|;:,.<>?"};

    private final RandomCredentialGeneratorImpl generator = new RandomCredentialGeneratorImpl();

    /**
     * The config carries only password strength. The kinds go to setComplexityRule as the varargs
     * Integer array.
     */
    private static AccountSecurityConfig rules(int min, int max, Integer... kinds) {
        AccountSecurityConfig.PasswordStrength strength = new AccountSecurityConfig.PasswordStrength();
        strength.setMinLength(min);
        strength.setMaxLength(max);
        strength.setComplexityRule(kinds);
        AccountSecurityConfig config = new AccountSecurityConfig();
        config.setPasswordStrength(strength);
        return config;
    }

    @Test
    public void passwordsKeepLengthAndContainEveryRequiredKindOnly() {
        // {4, 4, all four kinds} leaves no spare length, so each of the four characters must be of
        // a different kind. {6, 6, {1}} must give six digits.
        Object[][] cases = {{8, 20, new Integer[]{1, 2}}, {4, 4, new Integer[]{1, 2, 3, 4}}, {6, 6, new Integer[]{1}},
                {5, 12, new Integer[]{3, 4}}};
        for (Object[] c : cases) {
            int min = (Integer) c[0], max = (Integer) c[1];
            Integer[] kinds = (Integer[]) c[2];
            // The union of the chosen kinds. For kinds {3, 4} this is uppercase plus symbols, so a
            // digit or a lowercase letter fails the check below.
            StringBuilder allowed = new StringBuilder();
            for (Integer kind : kinds) {
                allowed.append(KINDS[kind]);
            }
            // Generation is random, so each case repeats 200 times to catch a rule that breaks
            // only now and then.
            for (int i = 0; i < 200; i++) {
                String password = generator.generate(null, rules(min, max, kinds));
                assertTrue(password, password.length() >= min && password.length() <= max);
                for (Integer kind : kinds) {
                    assertTrue(password + " lacks kind " + kind, password.chars().anyMatch(ch -> KINDS[kind].indexOf(ch) >= 0));
                }
                assertTrue(password, password.chars().allMatch(ch -> allowed.indexOf(String.valueOf((char) ch)) >= 0));
            }
        }
    }

    @Test
    public void minLengthBelowNumberOfKindsIsRefused() {
        // Three kinds need at least three characters, and a minimum of 2 is below that.
        try {
            generator.generate(null, rules(2, 10, 1, 2, 3));
            fail("min length 2 with three kinds must be refused");
        } catch (RuntimeException e) {
            // The message is compared exactly, so any change to the generator's text breaks this
            // test.
            assertEquals("密码最小长度不能小于设置的规则数量", e.getMessage());
        }
    }
}
