/*
 * Failure strategy requiring an image captcha once the login failure count reaches failNmu. It
 * stops applying when the count reaches the SMS threshold, so with defaults it covers failures 3
 * and 4. The captcha checked is the one produced by CaptchaController's /captcha/img. A wrong or
 * missing code ends the attempt with error -2.
 */
package com.telrifen.ms.authentication.filter.strategy;

import com.telrifen.ms.authentication.execption.AuthenticationFailureException;
import com.telrifen.ms.authentication.filter.AuthenticationFailureStrategyFilter;
import com.wf.captcha.utils.CaptchaUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CaptchaStrategyHandler implements AuthenticationFailureStrategyFilter.AuthenticationFailureStrategyHandler {
    @Value("${telrifen.authentication.strategy.imgCaptcha.enabled:false}")
    private boolean enabled;

    @Value("${telrifen.authentication.strategy.imgCaptcha.failNmu:3}")
    private int failNmu;

    /**
     * Read from the SMS strategy's property so this window ends exactly where SmsStrategyHandler's
     * begins.
     */
    @Value("${telrifen.authentication.strategy.smsCaptcha.failNmu:5}")
    private int smsFailNmu;

    @Override
    public boolean supports(AuthenticationFailureStrategyFilter.PreAuthenticationToken authentication, HttpServletRequest httpRequest) {
        if (!enabled) {
            return false;
        }

        // Half-open range [failNmu, smsFailNmu): with defaults 3 and 5, counts 3 and 4 match and 5
        // does not.
        return authentication.getFailNum() >= failNmu && authentication.getFailNum() < smsFailNmu;
    }

    @Override
    public boolean authenticate(AuthenticationFailureStrategyFilter.PreAuthenticationToken authentication, HttpServletRequest httpRequest) {
        String captcha = httpRequest.getParameter("captchaCode");
        System.out.println("验证码参数："+ captcha +"验证结果：" + CaptchaUtil.ver(captcha, httpRequest));
        // A missing captchaCode parameter fails the same way as a wrong one.
        if (captcha == null || !CaptchaUtil.ver(captcha, httpRequest)) {
            throw new AuthenticationFailureException(-2, "captchaRequired", "验证码输入不正确");
        }
        // Clears the stored captcha after a correct answer, so each image can pass only one
        // attempt.
        CaptchaUtil.clear(httpRequest);
        return false;
    }
}
