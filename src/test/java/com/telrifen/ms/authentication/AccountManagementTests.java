/*
 * Drives the account, credential, relation and login-config endpoints through MockMvc, using an
 * admin bearer token taken before each test. Each outcome is checked in the JSON answers (code 0
 * for success, -1 with a message for refusal) and directly through AccountService,
 * AccountConfigService and sign-in attempts. Helpers build JSON bodies, attach the token, collect
 * one field from each row of a data array, and build xlsx workbooks in memory for import. Tests
 * that change LoginConfig save it back in finally, so later tests start from the same unlock
 * settings. Each test uses its own acm6- names and phone numbers, so uniqueness checks and name
 * filters meet only its own rows.
 */
package com.telrifen.ms.authentication;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountConfigService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountCredentialConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.LoginConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

public class AccountManagementTests extends WebTestSupport {

    /**
     * Password given to every account built by account(); signsIn always tries this one.
     */
    private static final String PW = "Pass6word1";

    @Autowired
    private AccountService accountService;
    @Autowired
    private AccountConfigService accountConfigService;
    @Autowired
    private PasswordEncoder passwordEncoder;

    private String admin;

    @Before
    public void signIn() throws Exception {
        // A fresh admin token is fetched before each test method and used by every call.
        admin = adminToken();
    }

    private JsonNode call(MockHttpServletRequestBuilder request) throws Exception {
        // Every endpoint call carries the admin token, and the answer comes back as a parsed
        // JsonNode.
        return json(request.header("Authorization", "Bearer " + admin));
    }

    private JsonNode send(MockHttpServletRequestBuilder request, ObjectNode body) throws Exception {
        return call(request.contentType(MediaType.APPLICATION_JSON).content(body.toString()));
    }

    private ObjectNode account(String name, String phone, String email) {
        // The display name is always D plus the account name, which the list-filter and export
        // tests expect; accountState 1 is the enabled state that the sign-in checks need.
        return JSON.createObjectNode().put("displayName", "D" + name).put("accountName", name).put("phone", phone)
                .put("email", email).put("password", PW).put("accountState", 1);
    }

    /** Adds the account and answers its id. */
    private String add(ObjectNode account) throws Exception {
        // Asserts success before looking the account up, so a refused add fails the test here
        // instead of surfacing later as a missing id.
        assertEquals(0, send(post("/account/add"), account).path("code").asInt());
        return accountService.getAccountByName(account.path("accountName").asText()).getAccountId();
    }

    private String add(String name, String phone, String email) throws Exception {
        return add(account(name, phone, email));
    }

    private boolean signsIn(String name) throws Exception {
        // A sign-in counts as successful when token() returns a non-empty string.
        return !token(name, PW).isEmpty();
    }

    private List<String> names(JsonNode answer, String field) {
        List<String> names = new ArrayList<>();
        // A missing data node yields an empty list, because iterating a missing JsonNode visits
        // nothing.
        answer.path("data").forEach(row -> names.add(row.path(field).asText()));
        return names;
    }

    private List<String> accountNames(String query) throws Exception {
        return names(call(get("/account/list?currentPage=1&pageSize=10&" + query)), "accountName");
    }

    private JsonNode credentials(String accountId, String query) throws Exception {
        return call(get("/credential/list?accountId=" + accountId + "&" + query)).path("data");
    }

    private String credentialId(String accountId, int type) throws Exception {
        // Takes the first credential of the given type; as credentialListFilters shows, type 2 is
        // the phone credential and type 3 the email credential.
        return credentials(accountId, "credentialType=" + type).get(0).path("credentialId").asText();
    }

    private JsonNode relations(String accountId) throws Exception {
        return call(get("/relation/get?accountId=" + accountId)).path("data");
    }

    private JsonNode addRelation(String accountId, String name, String systemCode) throws Exception {
        return send(post("/relation/relation/add"), JSON.createObjectNode().put("accountId", accountId)
                .put("accountName", name).put("systemCode", systemCode).put("systemName", "S" + systemCode));
    }

    private JsonNode setState(String accountId, int state) throws Exception {
        // accountIds and state go in the query string; state 2 disables and state 1 enables, as
        // stateUpdateDisablesAndEnablesAccountAndCredentials shows.
        return call(put("/account/state/update?accountIds=" + accountId + "&state=" + state));
    }

    private void lock(String accountId) {
        // Puts the account into the locked state directly through AccountService, with only the id
        // and state filled in, rather than through an HTTP endpoint.
        Account lock = new Account();
        lock.setAccountId(accountId);
        lock.setAccountState(Account.ACCOUNT_STATE_LOCKING);
        accountService.update(lock);
    }

    private LoginConfig loginConfig() {
        return accountConfigService.loadConfig(LoginConfig.CONFIG_CODE, LoginConfig.class);
    }

    private void saveConfig(LoginConfig config) {
        // The callback passed to updateConfig does nothing.
        accountConfigService.updateConfig(LoginConfig.CONFIG_CODE, config, c -> { });
    }

    /**
     * In these tests 1 turns an unlock mode on and 2 turns it off: with manual unlock at 2,
     * re-enabling a locked account is refused.
     */
    private void setUnlock(int manually, int auto) {
        LoginConfig config = loginConfig();
        config.getLoginSecurity().setManuallyUnlock(manually);
        config.getLoginSecurity().setAutoUnlock(auto);
        saveConfig(config);
    }

    private byte[] sheet(String[]... rows) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("sheet");
            String[] title = {"序号", "显示名", "登录名", "手机号", "邮箱", "账户状态", "账号名（必填）"};
            // Row 0 holds the title and the given rows follow from row 1, so two data rows fill
            // sheet rows 0 to 2; every cell is written as a string.
            String[][] all = new String[rows.length + 1][];
            all[0] = title;
            System.arraycopy(rows, 0, all, 1, rows.length);
            for (int r = 0; r < all.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < all[r].length; c++) {
                    row.createCell(c).setCellValue(all[r][c]);
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    private JsonNode importFile(byte[] content, String systemCode) throws Exception {
        // Sent as the part multipartFile with no content type; systemCode and systemName go as
        // plain parameters, with the name again prefixed by S.
        return call(multipart("/account/account/import").file(new MockMultipartFile("multipartFile", "a.xlsx", null, content))
                .param("systemCode", systemCode).param("systemName", "S" + systemCode));
    }

    @Test
    public void addedAccountSignsInByNamePhoneAndEmailAndItsNameIsUnique() throws Exception {
        // One add creates three credentials, for the name, the phone and the email, and each of
        // them signs in with the same password.
        add("acm6-add", "15960000101", "acm6-add@t6.cn");
        assertTrue(signsIn("acm6-add"));
        assertTrue(signsIn("15960000101"));
        assertTrue(signsIn("acm6-add@t6.cn"));
        // The same account name with a new phone and email is refused, so the refusal comes from
        // the name alone.
        JsonNode again = send(post("/account/add"), account("acm6-add", "15960000102", "acm6-add2@t6.cn"));
        assertEquals(-1, again.path("code").asInt());
        assertTrue(again.path("message").asText().contains("acm6-add"));
    }

    @Test
    public void listFiltersByEachFieldNewestFirst() throws Exception {
        add(account("acm6-list-a", "15960000201", "acm6-lista@t6.cn").put("secretLevel", 2));
        // Added after a, so it must be listed first: the list is newest first.
        add(account("acm6-list-b", "15960000202", "acm6-listb@t6.cn").put("secretLevel", 1).put("accountState", 2));
        JsonNode page = call(get("/account/list?accountName=acm6-list&currentPage=1&pageSize=10"));
        assertEquals(0, page.path("code").asInt());
        assertEquals(Arrays.asList("acm6-list-b", "acm6-list-a"), names(page, "accountName"));
        // page.count reports all matches, while pageSize on the next request limits how many rows
        // come back.
        assertEquals(2, page.path("page").path("count").asInt());
        assertEquals(1, call(get("/account/list?accountName=acm6-list&currentPage=1&pageSize=1")).path("data").size());
        assertEquals(Arrays.asList("acm6-list-a"), accountNames("displayName=Dacm6-list-a"));
        // Partial phone and email values match, so these filters match fragments; adding
        // accountName=acm6-list keeps other tests' rows out.
        assertEquals(Arrays.asList("acm6-list-b"), accountNames("phone=0000202&accountName=acm6-list"));
        assertEquals(Arrays.asList("acm6-list-a"), accountNames("email=acm6-lista&accountName=acm6-list"));
        assertEquals(Arrays.asList("acm6-list-b"), accountNames("accountState=2&accountName=acm6-list"));
        assertEquals(Arrays.asList("acm6-list-a"), accountNames("secretLevel=2&accountName=acm6-list"));
    }

    @Test
    public void updateChangesTheRowAndThePhoneCredential() throws Exception {
        String id = add("acm6-upd", "15960000301", "acm6-upd@t6.cn");
        JsonNode answer = send(put("/account/update"), JSON.createObjectNode().put("accountId", id)
                .put("accountName", "acm6-upd").put("displayName", "acm6 new").put("phone", "15960000302"));
        assertEquals(0, answer.path("code").asInt());
        Account row = accountService.getAccount(id);
        assertEquals("acm6 new", row.getDisplayName());
        assertEquals("15960000302", row.getPhone());
        // The new phone signs in and the old one no longer does, so the phone credential was
        // changed rather than a second one added.
        assertTrue(signsIn("15960000302"));
        assertFalse(signsIn("15960000301"));
    }

    @Test
    public void stateUpdateDisablesAndEnablesAccountAndCredentials() throws Exception {
        String id = add("acm6-state", "15960000401", "acm6-state@t6.cn");
        assertEquals(0, setState(id, 2).path("code").asInt());
        assertFalse(signsIn("acm6-state"));
        // Disabling the account also disables all three of its credentials, and re-enabling it
        // restores all three.
        assertEquals(3, credentials(id, "state=2").size());
        assertEquals(0, setState(id, 1).path("code").asInt());
        assertTrue(signsIn("acm6-state"));
        assertEquals(3, credentials(id, "state=1").size());
    }

    @Test
    public void lockedAccountCannotBeDisabledNorUnlockedWithoutManualUnlock() throws Exception {
        String id = add("acm6-lock", "15960000501", "acm6-lock@t6.cn");
        lock(id);
        // A locked account cannot be disabled; the exact message is asserted.
        JsonNode disable = setState(id, 2);
        assertEquals(-1, disable.path("code").asInt());
        assertEquals("账户 acm6-lock 处于锁定状态，不可禁用", disable.path("message").asText());
        LoginConfig saved = loginConfig();
        try {
            setUnlock(2, 1);
            // With manual unlock off (2), enabling the locked account is refused; with it on (1),
            // the same call succeeds.
            JsonNode enable = setState(id, 1);
            assertEquals(-1, enable.path("code").asInt());
            assertEquals("当前未开启手动解锁", enable.path("message").asText());
            setUnlock(1, 2);
            assertEquals(0, setState(id, 1).path("code").asInt());
        } finally {
            saveConfig(saved);
        }
        // After it is enabled, the account is in the enabled state and its password signs in
        // again.
        assertEquals(Account.ACCOUNT_STATE_ENABLED, accountService.getAccount(id).getAccountState());
        assertTrue(signsIn("acm6-lock"));
    }

    @Test
    public void getConfigIsTrueOnlyForAutoUnlock() throws Exception {
        // Relies on the stored default leaving auto unlock off; of the settings tried, only manual
        // 2 with auto 1 gives true.
        assertFalse(call(get("/account/account/getConfig")).path("data").asBoolean());
        LoginConfig saved = loginConfig();
        try {
            setUnlock(2, 1);
            assertTrue(call(get("/account/account/getConfig")).path("data").asBoolean());
            setUnlock(2, 2);
            assertFalse(call(get("/account/account/getConfig")).path("data").asBoolean());
        } finally {
            saveConfig(saved);
        }
    }

    @Test
    public void exportWritesTitleAndOneRowPerAccount() throws Exception {
        String a = add("acm6-exp-a", "15960000601", "acm6-expa@t6.cn");
        String b = add("acm6-exp-b", "15960000602", "acm6-expb@t6.cn");
        // Called through mvc directly because the body is xlsx bytes rather than JSON, so the
        // token header is added by hand.
        byte[] xlsx = mvc.perform(get("/account/account/export?accountIds=" + a + "&accountIds=" + b)
                .header("Authorization", "Bearer " + admin)).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Sheet sheet = workbook.getSheetAt(0);
            List<String> title = new ArrayList<>();
            sheet.getRow(0).forEach(cell -> title.add(cell.getStringCellValue()));
            assertEquals(Arrays.asList("序号", "显示名", "登录名", "手机号", "邮箱", "账户状态", "账号名（必填）"), title);
            // getLastRowNum is zero-based, so 2 means the title row plus one row per exported
            // account.
            assertEquals(2, sheet.getLastRowNum());
            List<String> rows = new ArrayList<>();
            for (int r = 1; r <= 2; r++) {
                StringBuilder row = new StringBuilder();
                // Columns 1 to 5 hold the display name, login name, phone, email and state; the
                // serial number and the last column are skipped.
                for (int c = 1; c <= 5; c++) {
                    row.append(sheet.getRow(r).getCell(c).getStringCellValue()).append(' ');
                }
                rows.add(row.toString().trim());
            }
            // Sorted so that the assertion does not depend on the order in which the rows were
            // exported.
            rows.sort(null);
            // Account state 1 is exported as the text 启用.
            assertEquals(Arrays.asList("Dacm6-exp-a acm6-exp-a 15960000601 acm6-expa@t6.cn 启用",
                    "Dacm6-exp-b acm6-exp-b 15960000602 acm6-expb@t6.cn 启用"), rows);
        }
    }

    @Test
    public void importSavesAccountsAndRelationsAndReportsErrors() throws Exception {
        // The last column becomes the relation's account name in the given system, and the 禁用
        // state cell imports as the disabled state.
        JsonNode ok = importFile(sheet(new String[] {"1", "Imp A", "acm6-imp-a", "15960000701", "acm6-impa@t6.cn", "启用", "ext-a"},
                new String[] {"2", "Imp B", "acm6-imp-b", "15960000702", "acm6-impb@t6.cn", "禁用", ""}), "acm6-sys");
        assertEquals(0, ok.path("code").asInt());
        Account a = accountService.getAccountByName("acm6-imp-a");
        assertEquals("15960000701", a.getPhone());
        assertEquals(Account.ACCOUNT_STATE_DISABLED, accountService.getAccountByName("acm6-impb@t6.cn").getAccountState());
        JsonNode relations = relations(a.getAccountId());
        assertEquals(1, relations.size());
        assertEquals("ext-a", relations.get(0).path("accountName").asText());
        assertEquals("acm6-sys", relations.get(0).path("systemCode").asText());

        // Importing a login name that already exists fails the whole import with -1 and a message
        // that names it.
        JsonNode taken = importFile(sheet(new String[] {"1", "Imp A", "acm6-imp-a", "", "", "启用", ""}), "acm6-sys");
        assertEquals(-1, taken.path("code").asInt());
        assertTrue(taken.path("message").asText().contains("acm6-imp-a"));

        // Bytes that are not an xlsx workbook give a fixed conversion-failure message in the
        // answer rather than an exception.
        JsonNode notExcel = importFile("not an excel file".getBytes(), "acm6-sys");
        assertEquals(-1, notExcel.path("code").asInt());
        assertEquals("excel转换失败，请核对参数", notExcel.path("message").asText());
    }

    @Test
    public void deleteRemovesAccountCredentialsAndRelations() throws Exception {
        String id = add("acm6-del", "15960000801", "acm6-del@t6.cn");
        assertEquals(0, addRelation(id, "ext-del", "acm6-sys-del").path("code").asInt());
        // Deleting the account also removes its credentials and relations, and its name no longer
        // signs in.
        assertEquals(0, call(delete("/account/delete?accountIds=" + id)).path("code").asInt());
        assertNull(accountService.getAccount(id));
        assertEquals(0, credentials(id, "").size());
        assertEquals(0, relations(id).size());
        assertFalse(signsIn("acm6-del"));
    }

    @Test
    public void relationUpdateRenamesIt() throws Exception {
        String id = add("acm6-rel-upd", "15960000901", "acm6-relupd@t6.cn");
        addRelation(id, "ext-old", "acm6-sys-upd");
        String relationId = relations(id).get(0).path("relationId").asText();
        // The relationId and the new accountName go in the query; the systemCode is kept, as the
        // last assertion checks.
        JsonNode answer = call(put("/account/relation/update?relationId=" + relationId + "&accountName=ext-new"));
        assertEquals(0, answer.path("code").asInt());
        JsonNode relation = relations(id).get(0);
        assertEquals("ext-new", relation.path("accountName").asText());
        assertEquals("acm6-sys-upd", relation.path("systemCode").asText());
    }

    @Test
    public void credentialListFilters() throws Exception {
        String id = add("acm6-crd", "15960001001", "acm6-crd@t6.cn");
        // A new account starts with exactly three credentials.
        assertEquals(3, credentials(id, "").size());
        // credentialName matches the fragment crd@, so only the email credential is returned, not
        // the name or phone credential.
        assertEquals(Arrays.asList("acm6-crd@t6.cn"), names(call(get("/credential/list?accountId=" + id + "&credentialName=crd@")), "credentialName"));
        assertEquals("15960001001", credentials(id, "credentialType=2").get(0).path("credentialName").asText());
        assertEquals(1, credentials(id, "credentialType=2").size());
        // Disabling the email credential (type 3) leaves the other two enabled.
        call(put("/credential/state/update?credentialIds=" + credentialId(id, 3) + "&state=2"));
        assertEquals("acm6-crd@t6.cn", credentials(id, "state=2").get(0).path("credentialName").asText());
        assertEquals(2, credentials(id, "state=1").size());
    }

    @Test
    public void credentialStateFollowsToAccountState() throws Exception {
        String id = add("acm6-cst", "15960001101", "acm6-cst@t6.cn");
        String[] ids = {credentialId(id, 1), credentialId(id, 2), credentialId(id, 3)};
        // Disabling one of the three credentials leaves the account enabled.
        assertEquals(0, call(put("/credential/state/update?credentialIds=" + ids[0] + "&state=2")).path("code").asInt());
        assertEquals(Account.ACCOUNT_STATE_ENABLED, accountService.getAccount(id).getAccountState());
        // Once its remaining enabled credentials are disabled, the account itself becomes
        // disabled.
        call(put("/credential/state/update?credentialIds=" + ids[1] + "&credentialIds=" + ids[2] + "&state=2"));
        assertEquals(Account.ACCOUNT_STATE_DISABLED, accountService.getAccount(id).getAccountState());
        // A credential of a disabled account cannot be re-enabled on its own; the account state
        // must change first.
        JsonNode refused = call(put("/credential/state/update?credentialIds=" + ids[0] + "&state=1"));
        assertEquals(-1, refused.path("code").asInt());
        assertEquals("该账户已被禁用，请先更新账户状态", refused.path("message").asText());
        // Enabling the account again re-enables all three credentials.
        setState(id, 1);
        assertEquals(3, credentials(id, "state=1").size());
        lock(id);
        // Enabling a credential of a locked account sets the account back to enabled.
        call(put("/credential/state/update?credentialIds=" + ids[0] + "&state=1"));
        assertEquals(Account.ACCOUNT_STATE_ENABLED, accountService.getAccount(id).getAccountState());
        // a batch with a credential of a disabled account changes none
        String other = add("acm6-cst2", "15960001102", "acm6-cst2@t6.cn");
        setState(other, 2);
        // A single credential of a disabled account makes the whole batch fail; ids[0] stays
        // enabled afterwards, so no part of the batch was applied.
        assertEquals(-1, call(put("/credential/state/update?credentialIds=" + ids[0] + "&credentialIds=" + credentialId(other, 1)
                + "&state=2")).path("code").asInt());
        assertEquals(3, credentials(id, "state=1").size());
    }

    @Test
    public void accountConfigLoadsMissingAndSavedRows() {
        // Before any save the ACCOUNT_CONFIG entry is null, so this test depends on no earlier
        // test having saved that config.
        assertNull(accountConfigService.loadConfig().get("ACCOUNT_CONFIG"));
        AccountConfig config = new AccountConfig();
        config.setEnableWeiXin(true);
        // Saving with a default AccountCredentialConfig is enough for ACCOUNT_ASSIGN_RULE to be
        // present when the config is loaded again.
        accountConfigService.saveConfig(config, new AccountCredentialConfig());
        Map<String, Object> saved = accountConfigService.loadConfig();
        assertTrue(((AccountConfig) saved.get("ACCOUNT_CONFIG")).getEnableWeiXin());
        assertNotNull(saved.get("ACCOUNT_ASSIGN_RULE"));
    }

    @Test
    public void addedCredentialSignsIn() throws Exception {
        String id = add("acm6-cadd", "15960001201", "acm6-cadd@t6.cn");
        // A credential added with type 1 and state 1 signs in with the account's password PW, so
        // the new credential uses the account's password.
        JsonNode answer = send(post("/credential/add"), JSON.createObjectNode().put("accountId", id)
                .put("credentialName", "acm6-cadd-alias").put("credentialType", 1).put("state", 1));
        assertEquals(0, answer.path("code").asInt());
        assertTrue(signsIn("acm6-cadd-alias"));
    }

    @Test
    public void addToAddsCredentialToTheUsersAccount() throws Exception {
        String id = add(account("acm6-addto", "15960001301", "acm6-addto@t6.cn").put("userId", "u6-1"));
        // addTo finds the account by userId u6-1, which was set when the account was added.
        JsonNode answer = call(post("/credential/addTo/add?userId=u6-1&credentialName=acm6-addto-x&credentialType=1"));
        assertEquals(0, answer.path("code").asInt());
        assertEquals(id, credentials(id, "credentialName=acm6-addto-x").get(0).path("accountId").asText());
        assertTrue(signsIn("acm6-addto-x"));
        try {
            // For a user without an account, the endpoint gives no coded answer: the call throws,
            // and the message sits on the exception's cause.
            call(post("/credential/addTo/add?userId=u6-none&credentialName=acm6-addto-y&credentialType=1"));
            fail("a user without account was given a credential");
        } catch (Exception e) {
            assertNotNull(e.getCause());
            assertEquals("添加失败，该用户没有账号", e.getCause().getMessage());
        }
    }

    @Test
    public void encodeAnswersWhatThePasswordEncoderMatches() throws Exception {
        String encoded = call(get("/credential/encode?credential=acm6-secret")).path("data").asText();
        // The encoded text is checked with the application's PasswordEncoder, which must match the
        // original value and reject a different one.
        assertTrue(passwordEncoder.matches("acm6-secret", encoded));
        assertFalse(passwordEncoder.matches("acm6-other", encoded));
    }

    @Test
    public void relationAddIsOnePerSystemAndNeedsNameAndCode() throws Exception {
        String id = add("acm6-rel", "15960001501", "acm6-rel@t6.cn");
        assertEquals(0, addRelation(id, "ext-1", "acm6-sys-a").path("code").asInt());
        // A second relation for the same account and system is refused, while a different system
        // is accepted.
        JsonNode again = addRelation(id, "ext-2", "acm6-sys-a");
        assertEquals(-1, again.path("code").asInt());
        assertEquals("此账户在该系统中已有账号", again.path("message").asText());
        assertEquals(0, addRelation(id, "ext-2", "acm6-sys-b").path("code").asInt());
        // An empty account name or an empty system code is refused with the same message, and
        // neither creates a row, so two relations remain.
        for (JsonNode empty : new JsonNode[] {addRelation(id, "", "acm6-sys-c"), addRelation(id, "ext-3", "")}) {
            assertEquals(-1, empty.path("code").asInt());
            assertEquals("信息不能为空", empty.path("message").asText());
        }
        assertEquals(2, relations(id).size());
    }

    @Test
    public void relationsAreListedAndDeletedByIdOrSystem() throws Exception {
        String a = add("acm6-rl-a", "15960001601", "acm6-rla@t6.cn");
        String b = add("acm6-rl-b", "15960001602", "acm6-rlb@t6.cn");
        addRelation(a, "ext-a1", "acm6-sys-x");
        addRelation(a, "ext-a2", "acm6-sys-y");
        addRelation(b, "ext-b1", "acm6-sys-x");
        // Passes explicit paging parameters; relations() calls the same endpoint without them.
        JsonNode page = call(get("/relation/get?accountId=" + a + "&currentPage=1&pageSize=10"));
        assertEquals(0, page.path("code").asInt());
        List<String> names = names(page, "accountName");
        names.sort(null);
        assertEquals(Arrays.asList("ext-a1", "ext-a2"), names);
        // names was sorted in place, so the index is taken from a fresh, unsorted list that
        // follows the order of data.
        String x = page.path("data").get(names(page, "accountName").indexOf("ext-a1")).path("relationId").asText();
        assertEquals(0, call(delete("/relation/delete?relationIds=" + x)).path("code").asInt());
        assertEquals(Arrays.asList("ext-a2"), names(call(get("/relation/get?accountId=" + a)), "accountName"));
        // Adding ext-a1 to system x again gives two relations in x, one for each account, before
        // the delete by system code.
        addRelation(a, "ext-a1", "acm6-sys-x");
        assertEquals(0, call(delete("/relation/deleteBySystemCode?systemCode=acm6-sys-x")).path("code").asInt());
        assertEquals(Arrays.asList("ext-a2"), names(call(get("/relation/get?accountId=" + a)), "accountName"));
        // deleteBySystemCode removes the relation of every account in that system, including b's.
        assertEquals(0, relations(b).size());
    }
}
