/*
 * Failure strategy that blocks login for a period once the failure count reaches failNmu (default
 * 8). supports() does more than test: each time it triggers, it writes a "<name>.LIMITED"
 * timestamp into the LOGIN_CAPTCHA cache. authenticate() then refuses the attempt with error -4
 * while that entry exists. With default thresholds it begins where SmsStrategyHandler's window
 * ends.
 */
package com.telrifen.ms.authentication.filter.strategy;

import com.goldgov.kduck.cache.CacheHelper;
import com.telrifen.ms.authentication.execption.AuthenticationFailureException;
import com.telrifen.ms.authentication.filter.AuthenticationFailureStrategyFilter;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LimitedStrategyHandler implements AuthenticationFailureStrategyFilter.AuthenticationFailureStrategyHandler {
    @Value("${telrifen.authentication.strategy.limited.enabled:false}")
    private boolean enabled;

    @Value("${telrifen.authentication.strategy.limited.failNmu:8}")
    private int failNmu;

    @Value("${telrifen.authentication.strategy.limited.limitedMinutes:60}")
    private int limitedMinutes;

    @Override
    public boolean supports(AuthenticationFailureStrategyFilter.PreAuthenticationToken authentication, HttpServletRequest httpRequest) {
        if (!enabled) {
            return false;
        }
        boolean trigger = authentication.getFailNum() >= failNmu;
        if (trigger) {
            // Side effect of supports(): every triggering call rewrites the marker, restarting the
            // block. The expiry is limitedMinutes * 60, so the default 60 gives 3600.
            CacheHelper.put("LOGIN_CAPTCHA", authentication.getName() + ".LIMITED", new Date(), limitedMinutes * 60);
        }
        return trigger;
    }

    @Override
    public boolean authenticate(AuthenticationFailureStrategyFilter.PreAuthenticationToken authentication, HttpServletRequest httpRequest) throws AuthenticationFailureException {
        Date limitedDate = CacheHelper.getByCacheName("LOGIN_CAPTCHA", authentication.getName() + ".LIMITED", Date.class);
        // No marker means the block has expired or was never written, and the attempt is allowed
        // with true.
        if (limitedDate == null) {
            return true;
        }
        throw new AuthenticationFailureException(-4, "loginLimited", "帐号被锁定登录" + limitedMinutes + "分钟");
    }
}
