/*
 * Checks how sign-in behaves once the property overrides on this class are applied. Each test
 * first creates its own account through the admin API that WebTestSupport provides. Each one then
 * signs in by form or by token and reads the outcome from the redirect, the response status or the
 * stored account state. The separate in-memory database keeps these accounts apart from the other
 * test classes.
 */
package com.telrifen.ms.authentication;

import com.fasterxml.jackson.databind.JsonNode;
import com.goldgov.kduck.cache.CacheHelper;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.baseaccount.web.AccountController;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.TestPropertySource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Settings other than the defaults, in one context to save start-up time: the lock strategy on,
 * access control off, and MockUserDetailsServiceImpl among the authenticate actions.
 */
@TestPropertySource(properties = {"spring.datasource.url=jdbc:h2:mem:settings",
        "telrifen.authentication.strategy.lock.enabled=true",
        "telrifen.authentication.access.enabled=false",
        "telrifen.authentication.authenticate-actions=com.telrifen.ms.authentication.security.userdetails.AccountUserDetailsServiceImpl,"
                + "com.telrifen.ms.authentication.security.userdetails.MockUserDetailsServiceImpl"})
public class SettingsTests extends WebTestSupport {

    // Reads the account state straight from the service, so the lock set during the refused login
    // can be checked without going through the web API.
    @Autowired
    private AccountService accountService;

    @Test
    public void lockedAfterFailuresAndManuallyUnlocked() throws Exception {
        addAccount("st1", null, null, "st123456");
        // Preloads the failure cache entry for st1 with 10 (lifetime 600). With the lock strategy
        // on, the next login is refused even with the right password, and the account is moved to
        // the locking state.
        CacheHelper.put(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, "st1", 10, 600);
        assertTrue(login(new MockHttpSession(), "st1", "st123456").getResponse().getRedirectedUrl().startsWith("/index?error="));
        Account account = accountService.getAccountByName("st1");
        assertEquals(Account.ACCOUNT_STATE_LOCKING, account.getAccountState());

        // Sending state 1 through the admin endpoint unlocks the account. A code of 0 is success,
        // and the same credentials then log in with no error redirect.
        JsonNode unlocked = json(asAdmin(put("/account/state/update")).param("accountIds", account.getAccountId()).param("state", "1"));
        assertEquals(0, unlocked.path("code").asInt());
        assertNull(login(new MockHttpSession(), "st1", "st123456").getResponse().getRedirectedUrl());
    }

    @Test
    public void accessControlOffLetsAnyAccountThrough() throws Exception {
        // With access control off, the token of a fresh account with no grants reaches
        // /account/list. In TokenTests, with the default settings, the same call is forbidden.
        addAccount("st2", null, null, "st223456");
        mvc.perform(get("/account/list").header("Authorization", "Bearer " + token("st2", "st223456")))
                .andExpect(org.springframework.test.web.servlet.result.MockMvcResultMatchers.status().isOk());
    }

    @Test
    public void mockUserSignsIn() throws Exception {
        // The stored password is other123, yet the account signs in with its own name as password.
        // That is accepted through MockUserDetailsServiceImpl, the second authenticate action
        // configured above.
        addAccount("gr1", null, null, "other123");
        assertNull(login(new MockHttpSession(), "gr1", "gr1").getResponse().getRedirectedUrl());
    }
}
