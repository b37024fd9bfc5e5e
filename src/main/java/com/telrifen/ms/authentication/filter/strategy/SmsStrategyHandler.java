/*
 * Failure strategy requiring an SMS code once the failure count is in [failNmu, limitedFailNmu),
 * default 5 to 7. The expected code is the one CaptchaController's /captcha/sms cached under
 * "<name>.SMS_CODE". It is compared with the captchaCode request parameter, and any missing value
 * or mismatch ends the attempt with error -3.
 */
package com.telrifen.ms.authentication.filter.strategy;

import com.goldgov.kduck.cache.CacheHelper;
import com.telrifen.ms.authentication.execption.AuthenticationFailureException;
import com.telrifen.ms.authentication.filter.AuthenticationFailureStrategyFilter;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SmsStrategyHandler implements AuthenticationFailureStrategyFilter.AuthenticationFailureStrategyHandler {
    @Value("${telrifen.authentication.strategy.smsCaptcha.enabled:false}")
    private boolean enabled;

    @Value("${telrifen.authentication.strategy.smsCaptcha.failNmu:5}")
    private int failNmu;

    /**
     * Read from the limited strategy's property so this window stops where LimitedStrategyHandler
     * starts.
     */
    @Value("${telrifen.authentication.strategy.limited.failNmu:8}")
    private int limitedFailNmu;

    @Override
    public boolean supports(AuthenticationFailureStrategyFilter.PreAuthenticationToken authentication, HttpServletRequest httpRequest) {
        if (!enabled) {
            return false;
        }

        return authentication.getFailNum() >= failNmu && authentication.getFailNum() < limitedFailNmu;
    }

    @Override
    public boolean authenticate(AuthenticationFailureStrategyFilter.PreAuthenticationToken authentication, HttpServletRequest httpRequest) throws AuthenticationFailureException {
        // Keyed by the login name, so it finds the code only if /captcha/sms was called with that
        // same account name, or with a phone equal to it.
        Object smsCodeCached = CacheHelper.getByCacheName("LOGIN_CAPTCHA", authentication.getName() + ".SMS_CODE");
        String smsCode = httpRequest.getParameter("captchaCode");
        // Case-insensitive match against the cached value turned to a string; an expired or
        // never-sent code fails like a wrong one.
        if (smsCode == null || smsCodeCached == null || !smsCode.equalsIgnoreCase(smsCodeCached + "")) {
            throw new AuthenticationFailureException(-3, "smsCodeRequired", "验证短信验证码不正确");
        }
        return false;
    }
}
