/*
 * Failure strategy that locks the stored account once the failure count reaches failNmu (default
 * 10). authenticate() looks the account up by the login name. If the account exists, it passes
 * updateAccount an Account holding only that name and the locking state. It returns true after the
 * update, or false when no such account exists.
 */
package com.telrifen.ms.authentication.filter.strategy;

import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.execption.AuthenticationFailureException;
import com.telrifen.ms.authentication.filter.AuthenticationFailureStrategyFilter;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LockStrategyHandler implements AuthenticationFailureStrategyFilter.AuthenticationFailureStrategyHandler {
    @Autowired
    private AccountService accountService;

    @Value("${telrifen.authentication.strategy.lock.enabled:false}")
    private boolean enabled;

    @Value("${telrifen.authentication.strategy.lock.failNmu:10}")
    private int failNmu;

    @Override
    public boolean supports(AuthenticationFailureStrategyFilter.PreAuthenticationToken authentication, HttpServletRequest httpRequest) {
        if (!enabled) {
            return false;
        }

        // No upper bound: every count from failNmu on matches, including counts that also match
        // LimitedStrategyHandler with defaults.
        return authentication.getFailNum() >= failNmu;
    }

    @Override
    public boolean authenticate(AuthenticationFailureStrategyFilter.PreAuthenticationToken authentication, HttpServletRequest httpRequest) throws AuthenticationFailureException {
        //锁定账户
        System.out.println("TODO 锁定账户" + authentication.getName());

        Account existAccount = accountService.getAccountByName(authentication.getName());
        if (existAccount != null) {
            // A fresh Account is sent instead of existAccount, carrying only the name and state.
            Account account = new Account();
            account.setAccountName(authentication.getName());
            account.setAccountState(Account.ACCOUNT_STATE_LOCKING);
            accountService.updateAccount(account);
            return true;
        }
        return false;
    }
}
