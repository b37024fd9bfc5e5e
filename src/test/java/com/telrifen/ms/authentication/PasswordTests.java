/*
 * Covers the password paths: verification codes, signed reset links and the pages and buttons that
 * check them, the password strength rule, and admin resets under each password init mode. The SMS
 * sender is a Spring spy, so sms() reads the parameters of messages actually sent, such as the
 * verification code or the reset link. The sign key is fixed by a test property so sign() can
 * recompute the HMAC-SHA256 a link carries and build both valid and forged signatures. resetParams
 * splits a link into accountId, timeStamp and sign, which later requests send back.
 */
package com.telrifen.ms.authentication;

import com.fasterxml.jackson.databind.JsonNode;
import com.goldgov.kduck.module.message.sender.SmsMessageSender;
import com.goldgov.kduck.module.user.service.User;
import com.telrifen.ms.authentication.baseaccount.service.AccountConfigService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountAllocateConfig;
import com.telrifen.ms.authentication.cache.CacheHolder;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.test.context.TestPropertySource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Verification codes, password reset links and pages, password rules and password resets by mode.
 */
@TestPropertySource(properties = "telrifen.authentication.sign-key=" + PasswordTests.SIGN_KEY)
public class PasswordTests extends WebTestSupport {

    /**
     * Used both in the TestPropertySource and in sign(); the two must stay equal for recomputed
     * signatures to match the service's.
     */
    static final String SIGN_KEY = "test-sign-key";
    /**
     * Anchored at the end of the link; the sign is 64 lowercase hex digits, the hex form of a
     * 32-byte SHA-256 HMAC.
     */
    private static final Pattern RESET_PARAMS = Pattern.compile("accountId=(\\w+)&timeStamp=(\\d+)&sign=([0-9a-f]{64})$");

    /**
     * A spy keeps the real sender working while recording each send call; Spring Boot resets it
     * after each test, so captures do not leak between tests.
     */
    @SpyBean
    private SmsMessageSender smsMessageSender;

    @Autowired
    private AccountService accountService;
    @Autowired
    private AccountConfigService accountConfigService;

    /**
     * Fails unless the add answers code 0, then looks the new account up by name to get its id.
     */
    private String addAccountId(String name, String phone, String email, String password) throws Exception {
        assertEquals(0, addAccount(name, phone, email, password).path("code").asInt());
        return accountService.getAccountByName(name).getAccountId();
    }

    /**
     * Answers {accountId, timeStamp, sign} from the link; when the pattern does not match, the
     * assertion fails with the link as message.
     */
    private static String[] resetParams(String url) {
        Matcher m = RESET_PARAMS.matcher(url);
        assertTrue(url, m.find());
        return new String[]{m.group(1), m.group(2), m.group(3)};
    }

    private static String sign(String accountId, long timeStamp, String salt) {
        return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, SIGN_KEY).hmacHex(accountId + "/" + timeStamp + "/" + salt);
    }

    /**
     * The parameter of the last SMS sent to that phone.
     */
    @SuppressWarnings("unchecked")
    private String sms(String phone, String param) {
        ArgumentCaptor<Map<String, String>> params = ArgumentCaptor.forClass(Map.class);
        ArgumentCaptor<List<User>> receivers = ArgumentCaptor.forClass(List.class);
        // Captures the parameter map and receiver list of every send call so far; it fails if
        // nothing was sent.
        verify(smsMessageSender, atLeastOnce()).send(anyString(), params.capture(), receivers.capture(), any());
        String value = null;
        // Walks the calls in order and keeps overwriting the value, so the last message to that
        // phone wins; only the first receiver of each call is compared, and null comes back when
        // none matches.
        for (int i = 0; i < params.getAllValues().size(); i++) {
            if (phone.equals(receivers.getAllValues().get(i).get(0).getPhone())) {
                value = params.getAllValues().get(i).get(param);
            }
        }
        return value;
    }

    private JsonNode ssoResetPage(String accountId, String timeStamp, String sign) throws Exception {
        return json(get("/sso/resetPage").param("accountId", accountId).param("timeStamp", timeStamp).param("sign", sign));
    }

    private static void assertFailure(String message, JsonNode answer) {
        // Failures answer code -1; the whole answer is the assertion message, so a failing check
        // shows what came back.
        assertEquals(answer.toString(), -1, answer.path("code").asInt());
        assertEquals(message, answer.path("message").asText());
    }

    @Test
    public void getVerificationSendsSixDigitCodeToThePhone() throws Exception {
        addAccount("p5ver", "13955500001", "p5ver@example.com", "pass1234");
        // Asking by phone or by email sends the code by SMS to the account's phone, and the code
        // is cached under the credential given plus "_verifyCode".
        for (String credential : new String[]{"13955500001", "p5ver@example.com"}) {
            JsonNode answer = json(get("/sso/getVerification").param("phoneOrEmail", credential));
            assertEquals(0, answer.path("code").asInt());
            assertTrue(answer.toString(), answer.path("data").isNull());
            String code = sms("13955500001", "code");
            assertTrue(code, code.matches("\\d{6}"));
            assertEquals(code, CacheHolder.get(credential + "_verifyCode"));
        }
        assertFailure("未在系统中注册", json(get("/sso/getVerification").param("phoneOrEmail", "13955509999")));
    }

    @Test
    public void checkVerifyCodeAcceptsOnlyTheIssuedCode() throws Exception {
        addAccount("p5chk", "13955500002", "p5chk@example.com", "pass1234");
        json(get("/sso/getVerification").param("phoneOrEmail", "p5chk@example.com"));
        String code = sms("13955500002", "code");
        // Picks a six-digit code sure to differ from the issued one: 111111 when the issued code
        // is 000000, otherwise 000000.
        String other = code.equals("000000") ? "111111" : "000000";
        assertTrue(json(get("/sso/checkverifyCode").param("phoneOrEmail", "p5chk@example.com").param("verifyCode", code))
                .path("data").asBoolean());
        assertFalse(json(get("/sso/checkverifyCode").param("phoneOrEmail", "p5chk@example.com").param("verifyCode", other))
                .path("data").asBoolean(true));
    }

    @Test
    public void emailGetUrlSendsSignedResetLink() throws Exception {
        String id = addAccountId("p5url", "13955500003", "p5url@example.com", "pass1234");
        JsonNode answer = json(get("/sso/emailgeturl").param("phoneOrEmail", "p5url@example.com"));
        assertTrue(answer.toString(), answer.path("data").isNull());
        // The reset link is read from the SMS captured for the account's phone, even though the
        // request named the email.
        String url = sms("13955500003", "url");
        // The message starts with the account name, that name again in parentheses, two spaces,
        // then the reset link for that account id.
        assertTrue(url, url.startsWith("p5url(p5url)  localhost/login/sso/#/admin/resetPassword?accountId=" + id + "&timeStamp="));
        String[] p = resetParams(url);
        // The link's sign equals the HMAC recomputed with the salt "abcdefg" and the link's own
        // timestamp.
        assertEquals(sign(id, Long.parseLong(p[1]), "abcdefg"), p[2]);
        assertFailure("未找到账号", json(get("/sso/emailgeturl").param("phoneOrEmail", "p5nobody@example.com")));
    }

    @Test
    public void ssoResetPageChecksSignTimeAndAccount() throws Exception {
        addAccount("p5page", "13955500004", "p5page@example.com", "pass1234");
        // A phone number works as the credential for the reset link too.
        json(get("/sso/emailgeturl").param("phoneOrEmail", "13955500004"));
        String[] p = resetParams(sms("13955500004", "url"));
        assertTrue(ssoResetPage(p[0], p[1], p[2]).path("data").asBoolean());
        // A sign made with another salt is refused as a wrong sign.
        assertFailure("签名错误", ssoResetPage(p[0], p[1], sign(p[0], Long.parseLong(p[1]), "other")));
        // A timestamp 16 minutes old is refused as expired even with a correctly built sign.
        long old = System.currentTimeMillis() - 16 * 60 * 1000L;
        assertFailure("签名已过期", ssoResetPage(p[0], String.valueOf(old), sign(p[0], old, "abcdefg")));
        long now = System.currentTimeMillis();
        // A correctly signed request for an unknown account id fails with its own message.
        assertFailure("查无此人", ssoResetPage("p5unknown", String.valueOf(now), sign("p5unknown", now, "abcdefg")));
    }

    @Test
    public void ssoResetPasswordNeedsTheLinkAndSetsNewPassword() throws Exception {
        String id = addAccountId("p5rst", "13955500005", "p5rst@example.com", "pass1234");
        assertFailure("签名错误", json(post("/sso/resetpassword").param("accountId", id).param("password", "forged99")));
        assertTrue(token("p5rst", "forged99").isEmpty());
        json(get("/sso/emailgeturl").param("phoneOrEmail", "13955500005"));
        String[] p = resetParams(sms("13955500005", "url"));
        // With the parameters from a fresh link the reset answers code 0; afterwards only the new
        // password gets a token.
        assertEquals(0, json(post("/sso/resetpassword").param("accountId", p[0]).param("timeStamp", p[1]).param("sign", p[2])
                .param("password", "newpass99")).path("code").asInt());
        assertFalse(token("p5rst", "newpass99").isEmpty());
        assertTrue(token("p5rst", "pass1234").isEmpty());
    }

    @Test
    public void verifyAccountNameAnswersWhetherNameExists() throws Exception {
        assertTrue(json(get("/sso/verifyAccountName").param("accountName", "admin")).path("data").asBoolean());
        // asBoolean(true) makes a missing "data" fail the check rather than read as false.
        assertFalse(json(get("/sso/verifyAccountName").param("accountName", "p5missing")).path("data").asBoolean(true));
    }

    @Test
    public void verifyAccountBindAnswersPhoneCredential() throws Exception {
        String id = addAccountId("p5bind", "13955500007", null, "pass1234");
        // credentialType "2" selects the phone credential; the answer's field names, such as
        // "accountid", are spelled as the service writes them.
        JsonNode data = json(get("/sso/verifyAccountBind").param("accountName", "p5bind").param("credentialType", "2")).path("data");
        assertEquals(id, data.path("accountid").asText());
        assertEquals("13955500007", data.path("credentialName").asText());
        addAccount("p5nophone", null, "p5nophone@example.com", "pass1234");
        assertFailure("该用户未绑定", json(get("/sso/verifyAccountBind").param("accountName", "p5nophone").param("credentialType", "2")));
    }

    @Test
    public void getPasswordDeployAnswersRuleText() throws Exception {
        // The rule text the service answers: 8 to 20 characters containing digits and lowercase
        // letters.
        assertEquals("密码长度8到20位，应包含数字,小写字母", json(get("/sso/getPasswordDeploy")).path("data").asText());
    }

    @Test
    public void charactersStrengthChecksLengthAndKinds() throws Exception {
        // The admin header is needed only by the POST under /account; the GET under /sso is sent
        // without it.
        String admin = "Bearer " + adminToken();
        for (String path : new String[]{"/sso/charactersstrength", "/account/charactersstrength"}) {
            String method = path.startsWith("/sso") ? "GET" : "POST";
            // 8 and 20 characters are the bounds that pass.
            assertEquals(path, 0, strength(method, path, admin, "abcd1234").path("code").asInt());
            assertEquals(path, 0, strength(method, path, admin, "abcdefghij0123456789").path("code").asInt());
            // Each weak sample breaks one rule: 7 characters, 21 characters, letters only, digits
            // only, and uppercase letters with digits.
            for (String weak : new String[]{"abc1234", "abcdefghij01234567890", "abcdefgh", "12345678", "ABCD1234"}) {
                assertFailure("强度不符合规格", strength(method, path, admin, weak));
            }
        }
    }

    private JsonNode strength(String method, String path, String admin, String characters) throws Exception {
        return json(("GET".equals(method) ? get(path) : post(path).header("Authorization", admin)).param("characters", characters));
    }

    @Test
    public void accountResetLinkPageAndButton() throws Exception {
        String a = addAccountId("p5lnka", "13955500010", "p5lnka@example.com", "pass1234");
        String b = addAccountId("p5lnkb", "13955500011", "p5lnkb@example.com", "pass1234");
        // Repeating the accountIds parameter yields one link per id, in the order given.
        JsonNode urls = json(asAdmin(get("/account/account/resetPassword")).param("accountIds", a).param("accountIds", b)).path("data");
        assertEquals(urls.toString(), 2, urls.size());
        assertTrue(urls.get(1).asText().contains("accountId=" + b + "&"));
        String[] p = resetParams(urls.get(0).asText());
        assertEquals(a, p[0]);
        // A valid sign answers a fixed text in "data" rather than a page.
        assertEquals("此处为重置页面url地址", json(asAdmin(get("/account/account/resetPage"))
                .param("accountId", p[0]).param("timeStamp", p[1]).param("sign", p[2])).path("data").asText());
        String badSign = sign(p[0], Long.parseLong(p[1]), "other");
        assertFailure("签名错误", json(asAdmin(get("/account/account/resetPage"))
                .param("accountId", p[0]).param("timeStamp", p[1]).param("sign", badSign)));
        assertFailure("签名错误", json(asAdmin(post("/account/account/resetButton")).param("accountId", p[0]).param("timeStamp", p[1])
                .param("sign", badSign).param("password", "forged99")));
        assertTrue(token("p5lnka", "forged99").isEmpty());
        assertEquals(0, json(asAdmin(post("/account/account/resetButton")).param("accountId", p[0]).param("timeStamp", p[1])
                .param("sign", p[2]).param("password", "button99")).path("code").asInt());
        assertFalse(token("p5lnka", "button99").isEmpty());
        assertTrue(token("p5lnka", "pass1234").isEmpty());
    }

    @Test
    public void resetPasswordUsesGeneratorOfInitMode() throws Exception {
        String id = addAccountId("p5mode", "13955500012", "p5mode@example.com", "pass1234");
        // Keeps the config loaded before the test so the finally block can restore it and other
        // tests see the initial settings.
        AccountAllocateConfig seeded = accountConfigService.loadConfig(AccountAllocateConfig.CONFIG_CODE, AccountAllocateConfig.class);
        try {
            // Under the loaded init mode a reset gives the password "init1234".
            assertEquals(0, resetPassword(id).path("code").asInt());
            assertFalse("fixed", token("p5mode", "init1234").isEmpty());

            // Mode 2 ignores the fixed password, so "init1234" no longer signs in after the reset.
            setAllocate(2, "init1234", null);
            resetPassword(id);
            assertTrue("random", token("p5mode", "init1234").isEmpty());

            // Mode 20 delegates to the named bean; with this one the reset password signs in as
            // "custom99".
            setAllocate(20, "custom99", "sampleCustomCredentialGeneratorImpl");
            resetPassword(id);
            assertFalse("custom", token("p5mode", "custom99").isEmpty());

            setAllocate(20, "self9999", "customCredentialGeneratorImpl");
            try {
                resetPassword(id);
                fail("the custom generator naming itself must be refused");
            } catch (Exception e) {
                assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().startsWith("生成策略不是CredentialGenerator的实现类"));
            }
            assertFalse(token("p5mode", "custom99").isEmpty());
        } finally {
            accountConfigService.updateConfig(AccountAllocateConfig.CONFIG_CODE, seeded, c -> { });
        }
    }

    private JsonNode resetPassword(String accountId) throws Exception {
        return json(asAdmin(put("/account/resetPassword")).param("accountIds", accountId));
    }

    private void setAllocate(int initMode, String fixedPassword, String customBeanName) {
        // Loads the current config, changes only the three password-allocation fields and saves it
        // back with a callback that does nothing.
        AccountAllocateConfig config = accountConfigService.loadConfig(AccountAllocateConfig.CONFIG_CODE, AccountAllocateConfig.class);
        config.getPasswordAllocate().setInitMode(initMode);
        config.getPasswordAllocate().setInitFixedPassword(fixedPassword);
        config.getPasswordAllocate().setCustomBeanName(customBeanName);
        accountConfigService.updateConfig(AccountAllocateConfig.CONFIG_CODE, config, c -> { });
    }
}
