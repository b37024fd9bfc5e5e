/*
 * Drives every browser-facing way of signing in through MockMvc: the login page, form login with
 * password, SMS code or phone code, the WeChat Work callback, logout and CORS. Success is judged
 * by whether the request's session holds a Spring Security context, so the outcome does not depend
 * on where the response redirects. Side channels are read straight from the caches that the
 * endpoints fill, such as failure counts and issued codes. This lets a test complete a flow
 * without a real phone or user.
 */
package com.telrifen.ms.authentication;

import com.goldgov.kduck.cache.CacheHelper;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.cache.CacheHolder;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.util.DigestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

public class SignInTests extends WebTestSupport {

    /**
     * A login counts as successful only when the security context has been saved in the request's
     * session. A redirect alone does not prove it, because failures redirect too.
     */
    private static boolean signedIn(MvcResult result) {
        return result.getRequest().getSession().getAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY) != null;
    }

    @Test
    public void loginPageShowsErrorAndSavedOAuthRequest() throws Exception {
        // The error query parameter is rendered into the login view, so its code appears in the
        // page body.
        mvc.perform(get("/index").param("error", "captchaRequired"))
                .andExpect(view().name("login"))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("captchaRequired")));
        MockHttpSession session = new MockHttpSession();
        // An anonymous HTML request to the authorize endpoint is sent to the login page. The same
        // session then shows the saved request's redirect_uri with its state appended as the
        // original_uri attribute.
        mvc.perform(get("/oauth/authorize").session(session).accept(MediaType.TEXT_HTML)
                .param("response_type", "code").param("client_id", "WdLSIvzIebZkHxml5XSPYeEu")
                .param("redirect_uri", "http://localhost:9000/cb").param("state", "s1"))
                .andExpect(redirectedUrl("http://localhost/index"));
        mvc.perform(get("/index").session(session))
                .andExpect(request().attribute("original_uri", "http://localhost:9000/cb?state=s1"));
    }

    @Test
    public void formLoginSignsInRecordsFailuresAndRefusesDisabled() throws Exception {
        String accountId = addAccount("si1", "13900000101", "si1@example.com", "si123456").path("data").asText();
        MvcResult ok = login(new MockHttpSession(), "si1", "si123456");
        assertTrue(signedIn(ok));

        // A wrong password redirects to /index with an error parameter. It also leaves a count of
        // 1 for the account under the failure cache name.
        MvcResult bad = login(new MockHttpSession(), "si1", "wrong");
        assertTrue(bad.getResponse().getRedirectedUrl().startsWith("/index?error="));
        assertFalse(signedIn(bad));
        assertEquals(1, CacheHelper.getByCacheName("TELRIFEN_AUTHENTICATION_FAIL_CAHCE_NAME ", "si1"));

        // The account id is looked up through the admin list filtered by name, which takes the
        // first match. State 2 is then set, after which the correct password no longer signs in.
        String id = json(asAdmin(get("/account/list")).param("accountName", "si1")).path("data").get(0).path("accountId").asText();
        mvc.perform(asAdmin(put("/account/state/update")).param("accountIds", id).param("state", "2"));
        assertFalse(signedIn(login(new MockHttpSession(), "si1", "si123456")));
        assertNotNull(accountId);
    }

    @Test
    public void captchaImageIsPngForAnonymous() throws Exception {
        byte[] image = mvc.perform(get("/captcha/img")).andReturn().getResponse().getContentAsByteArray();
        // A PNG file begins with one non-text byte followed by the ASCII letters PNG, so bytes 1
        // to 3 identify the format. Anonymous access is also shown, since no token or session is
        // sent.
        assertEquals("PNG", new String(image, 1, 3, "ISO-8859-1"));
    }

    @Test
    public void smsCodeSignsIn() throws Exception {
        addAccount("si2", "13900000102", null, "si223456");
        // Requesting an SMS code stores it in the LOGIN_CAPTCHA cache under the account name plus
        // ".SMS_CODE". The test reads it back there instead of receiving a message.
        assertEquals(0, json(get("/captcha/sms").param("accountName", "si2")).path("code").asInt());
        String code = CacheHelper.getByCacheName("LOGIN_CAPTCHA", "si2.SMS_CODE", String.class);
        assertEquals(6, code.length());

        // In SmsLogin mode, the password field carries the MD5 hex of the code, not the code
        // itself. A digest of any other text redirects with the smsCodeRequired error.
        assertTrue(signedIn(login(new MockHttpSession(), "si2", DigestUtils.md5DigestAsHex(code.getBytes()), "loginMode", "SmsLogin")));
        MvcResult wrong = login(new MockHttpSession(), "si2", DigestUtils.md5DigestAsHex("000000x".getBytes()), "loginMode", "SmsLogin");
        assertEquals("/index?error=smsCodeRequired", wrong.getResponse().getRedirectedUrl());
    }

    @Test
    public void smsCodeNeedsAnAccountWithPhone() throws Exception {
        // An unknown account name comes back as a message that contains the name. An account with
        // no phone gets code -1.
        assertEquals("帐号不存在：nobody", json(get("/captcha/sms").param("accountName", "nobody")).path("message").asText());
        addAccount("si3", null, null, "si323456");
        assertEquals(-1, json(get("/captcha/sms").param("accountName", "si3")).path("code").asInt());
    }

    @Test
    public void phoneCodeSignsIn() throws Exception {
        addAccount("si4", "13900000104", null, "si423456");
        // The phone login endpoint returns null data and keeps the verification code in
        // CacheHolder under the phone number plus "_verification".
        assertTrue(json(get("/sso/phoneLogin").param("phone", "13900000104")).path("data").isNull());
        String code = (String) CacheHolder.get("13900000104_verification");
        assertTrue(code.matches("[0-9]{6,}"));
        // Form login then takes the phone number as username and the plain code as password. An
        // unregistered number gets the not-found message.
        assertTrue(signedIn(login(new MockHttpSession(), "13900000104", code)));
        assertEquals("没有找到该用户", json(get("/sso/phoneLogin").param("phone", "13900000199")).path("message").asText());
    }

    @Test
    public void codeCheckFollowsFailures() throws Exception {
        addAccount("si5", null, null, "si523456");
        // The check starts false for a fresh account and turns true after two failed logins, so it
        // follows the recorded failure count.
        assertFalse(json(get("/sso/code/check").param("userName", "si5")).path("data").asBoolean());
        login(new MockHttpSession(), "si5", "bad");
        login(new MockHttpSession(), "si5", "bad");
        assertTrue(json(get("/sso/code/check").param("userName", "si5")).path("data").asBoolean());
    }

    @Test
    public void enabledLoginModes() throws Exception {
        // The order and text of the modes are asserted exactly, so any change to the login-mode
        // configuration changes this string.
        assertEquals("[\"PasswordLogin:1,2,3\",\"SmsLogin\"]", json(get("/enableLoginMode")).path("data").toString());
    }

    @Test
    public void weChatWorkCallbackSignsInAndRedirects() throws Exception {
        addAccount("si6", null, null, "si623456");
        String accountId = json(asAdmin(get("/account/list")).param("accountName", "si6")).path("data").get(0).path("accountId").asText();
        // Binds a WXCP credential named wx-si6 to the account. The callback's uid is matched
        // against that credential name to load the user.
        String credential = JSON.createObjectNode().put("accountId", accountId).put("credentialName", "wx-si6")
                .put("credentialType", AccountCredential.CREDENTIALTYPE_WXCP).put("state", 1).toString();
        mvc.perform(asAdmin(post("/credential/add")).contentType(MediaType.APPLICATION_JSON).content(credential));

        // The state parameter of the callback is used as the redirect target after the user is
        // signed in.
        MvcResult result = mvc.perform(get("/wxlogin/callback").param("uid", "wx-si6").param("state", "http://app.example/home")).andReturn();
        assertEquals("http://app.example/home", result.getResponse().getRedirectedUrl());
        assertTrue(signedIn(result));
        MvcResult unknown = null;
        try {
            // An unknown uid may throw out of MockMvc instead of returning a response. Either a
            // thrown error or a result without a security context passes.
            unknown = mvc.perform(get("/wxlogin/callback").param("uid", "wx-nobody").param("state", "http://app.example/home")).andReturn();
        } catch (Exception refused) {
            // an unknown uid fails in the user loading
        }
        assertTrue(unknown == null || !signedIn(unknown));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        // The session is taken from the login result, not the one passed in, because a successful
        // login may issue a new session.
        MockHttpSession session = sessionOf(login(new MockHttpSession(), "admin", "admin123"));
        assertFalse(session.isInvalid());
        mvc.perform(get("/logout").session(session));
        assertTrue(session.isInvalid());
    }

    @Test
    public void corsAnswersTheOrigin() throws Exception {
        // The CORS handling echoes the request's Origin back in Access-Control-Allow-Origin.
        mvc.perform(get("/index").header("Origin", "http://web.example"))
                .andExpect(header().string("Access-Control-Allow-Origin", "http://web.example"));
        // A preflight OPTIONS request is answered with 200 directly. It is not redirected to the
        // login page as an unauthenticated request.
        MvcResult preflight = mvc.perform(options("/index").header("Origin", "http://web.example")).andReturn();
        assertEquals(200, preflight.getResponse().getStatus());
        assertNull(preflight.getResponse().getRedirectedUrl());
    }
}
