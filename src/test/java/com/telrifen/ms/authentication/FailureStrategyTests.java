/*
 * Runs with its own in-memory H2 database and all three failure strategies on, checking how the
 * login redirect changes as failed sign-ins pile up for a user. Failures are counted in a cache
 * keyed by username, filled either by real wrong logins or directly by recordFailures to reach a
 * higher threshold quickly. The image captcha is kept in the HTTP session and the SMS code in a
 * cache, so each test reads the expected code from there before a retry. A null redirect URL is
 * what each test expects from an accepted login.
 */
package com.telrifen.ms.authentication;

import com.goldgov.kduck.cache.CacheHelper;
import com.telrifen.ms.authentication.baseaccount.web.AccountController;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.TestPropertySource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * The image captcha, SMS code and limited-login strategies, on (thresholds 3, 5 and 8 failures).
 */
@TestPropertySource(properties = {"spring.datasource.url=jdbc:h2:mem:strategy",
        "telrifen.authentication.strategy.imgCaptcha.enabled=true",
        "telrifen.authentication.strategy.smsCaptcha.enabled=true",
        "telrifen.authentication.strategy.limited.enabled=true"})
public class FailureStrategyTests extends WebTestSupport {

    // Writes the failure count straight into the same cache and key that AccountController reads,
    // with a lifetime argument of 600, so a test can jump to 5 or 8 failures.
    private static void recordFailures(String username, int failures) {
        CacheHelper.put(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, username, failures, 600);
    }

    @Test
    public void imageCaptchaRequiredAfterFailures() throws Exception {
        addAccount("fs1", null, null, "fs123456");
        // Three wrong passwords reach the image captcha threshold.
        for (int i = 0; i < 3; i++) {
            login(new MockHttpSession(), "fs1", "wrong");
        }
        // The right password alone is now answered with the captchaRequired redirect.
        assertEquals("/index?error=captchaRequired", login(new MockHttpSession(), "fs1", "fs123456").getResponse().getRedirectedUrl());

        // /captcha/img stores the code under the "captcha" attribute of the session it is called
        // with, so the login must reuse that same session.
        MockHttpSession session = new MockHttpSession();
        mvc.perform(get("/captcha/img").session(session));
        String captcha = (String) session.getAttribute("captcha");
        assertEquals(null, login(session, "fs1", "fs123456", "captchaCode", captcha).getResponse().getRedirectedUrl());
    }

    @Test
    public void smsCodeRequiredAfterMoreFailures() throws Exception {
        addAccount("fs2", "13900000202", null, "fs223456");
        // Five failures move past the image captcha to the SMS code step.
        recordFailures("fs2", 5);
        assertEquals("/index?error=smsCodeRequired", login(new MockHttpSession(), "fs2", "fs223456").getResponse().getRedirectedUrl());
        // The text "null" as captchaCode is still refused with smsCodeRequired.
        assertEquals("/index?error=smsCodeRequired", login(new MockHttpSession(), "fs2", "fs223456", "captchaCode", "null")
                .getResponse().getRedirectedUrl());
        // The SMS code is stored in the LOGIN_CAPTCHA cache under the account name plus
        // ".SMS_CODE", where the test reads it back.
        mvc.perform(get("/captcha/sms").param("accountName", "fs2"));
        String code = CacheHelper.getByCacheName("LOGIN_CAPTCHA", "fs2.SMS_CODE", String.class);
        assertEquals(null, login(new MockHttpSession(), "fs2", "fs223456", "captchaCode", code).getResponse().getRedirectedUrl());
    }

    @Test
    public void loginLimitedEvenWithTheRightPassword() throws Exception {
        addAccount("fs3", "13900000203", null, "fs323456");
        // Eight failures block login even with the correct password.
        recordFailures("fs3", 8);
        assertEquals("/index?error=loginLimited", login(new MockHttpSession(), "fs3", "fs323456").getResponse().getRedirectedUrl());
        // an SMS code sent meanwhile does not lift the limit
        mvc.perform(get("/captcha/sms").param("accountName", "fs3"));
        assertEquals("/index?error=loginLimited", login(new MockHttpSession(), "fs3", "fs323456").getResponse().getRedirectedUrl());
    }

    @Test
    public void ssoTokenFailuresCountOnceLikeFormLogin() throws Exception {
        addAccount("fs4", null, null, "fs423456");
        login(new MockHttpSession(), "fs4", "wrong");
        // One form login failure records a count of exactly 1.
        assertEquals(Integer.valueOf(1), CacheHelper.getByCacheName(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, "fs4", Integer.class));
        // Each failed /sso/token call adds one to the same counter, so the two calls bring it to 3
        // and trigger the captcha redirect.
        token("fs4", "wrong");
        token("fs4", "wrong");
        assertEquals("/index?error=captchaRequired", login(new MockHttpSession(), "fs4", "fs423456").getResponse().getRedirectedUrl());
        // After a successful token call, /sso/code/check for the user answers false.
        token("fs4", "fs423456");
        assertFalse(json(get("/sso/code/check").param("userName", "fs4")).path("data").asBoolean());
    }
}
