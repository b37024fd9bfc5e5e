/*
 * Exercises the admin-only app endpoints under /app: creating, reading, updating, listing and
 * deleting apps, and managing the OAuth client that each app gets. Most tests create a fresh app
 * through addApp, whose answer supplies the appId, appKey and appSecret. The appKey serves as the
 * client id for the client-details lookups and for HTTP Basic at /oauth/token. Password sign-in
 * works only after allowPassword widens the client's grant types. Every app name starts with "p7"
 * and differs per test, so the name, id and key filters only match rows the test created itself.
 */
package com.telrifen.ms.authentication;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Client apps and their OAuth clients: /app/* as the admin.
 */
public class AppManagementTests extends WebTestSupport {

    /**
     * Bearer token for admin requests, fetched on first use by admin(). JUnit 4 makes a new
     * instance for each test method, so it is fetched at most once per test.
     */
    private String adminToken;

    /**
     * Adds the admin's Bearer header to any request builder and returns the same builder, so
     * callers can keep chaining params, content type and body.
     */
    private MockHttpServletRequestBuilder admin(MockHttpServletRequestBuilder request) throws Exception {
        if (adminToken == null) {
            adminToken = adminToken();
        }
        return request.header("Authorization", "Bearer " + adminToken);
    }

    private JsonNode addApp(String appName) throws Exception {
        // Sends appType "pc-server" and status 0 beside the name; tests such as getAnswersTheRow
        // and updateChangesTheRowAndTheClientInformation expect that appType to come back
        // unchanged.
        String body = JSON.createObjectNode().put("appName", appName).put("appType", "pc-server").put("status", 0).toString();
        // Only the "data" object of the answer is returned; it holds appId, appKey and appSecret.
        return json(admin(post("/app/add")).contentType(MediaType.APPLICATION_JSON).content(body)).path("data");
    }

    private JsonNode client(String clientId) throws Exception {
        return json(admin(get("/app/viewClientDetailsByClientId")).param("clientId", clientId)).path("data");
    }

    private JsonNode allowPassword(String appId, String clientId) throws Exception {
        return json(admin(post("/app/updateClientDetails")).param("appId", appId).param("clientId", clientId)
                .param("grantTypes", "password,refresh_token").param("scopes", "user_info")
                .param("redirectUris", "http://localhost:9000/cb")).path("data");
    }

    /** The access token /oauth/token issues to the client authenticated with HTTP Basic. */
    private String clientToken(String clientId, String secret) throws Exception {
        // HTTP Basic credentials are "clientId:secret", UTF-8 bytes, standard Base64.
        String basic = Base64.getEncoder().encodeToString((clientId + ":" + secret).getBytes(StandardCharsets.UTF_8));
        // No admin header is sent here; the client authenticates itself with Basic, and the
        // request asks for the admin user's token with the password grant, which must answer 200.
        String body = mvc.perform(post("/oauth/token").header("Authorization", "Basic " + basic)
                .param("grant_type", "password").param("username", "admin").param("password", "admin123"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // asText on a missing node gives an empty string, so callers check isEmpty() to tell that
        // no token came back.
        return JSON.readTree(body).path("access_token").asText();
    }

    private JsonNode ssoToken(String appId) throws Exception {
        // Sent without any Authorization header; the answer is the whole envelope, so callers read
        // "code", "message" and "data" themselves.
        return json(post("/sso/token").param("username", "admin").param("password", "admin123").param("appId", appId));
    }

    /** The exception an endpoint lets out (the running service answers it through its error page). */
    private Throwable thrown(MockHttpServletRequestBuilder request) throws Exception {
        try {
            // MockMvc rethrows an exception that no handler turns into a response, wrapped by the
            // servlet layer; the cause is the exception the controller raised.
            mvc.perform(request);
        } catch (Exception e) {
            // Unwraps exactly one level; an exception with no cause is returned as is.
            return e.getCause() == null ? e : e.getCause();
        }
        // Reaching here means the request did not throw, which fails the test; the return after it
        // is never reached because fail throws.
        fail("no exception");
        return null;
    }

    @Test
    public void addAnswersTheAppAndRegistersItsClient() throws Exception {
        JsonNode app = addApp("p7 add");
        assertFalse(app.path("appId").asText().isEmpty());
        // The generated appKey is 24 characters long and the appSecret 32.
        assertEquals(24, app.path("appKey").asText().length());
        assertEquals(32, app.path("appSecret").asText().length());

        JsonNode client = client(app.path("appKey").asText());
        // A new client defaults to the user_info scope, 7200 and 604800 for access and refresh
        // token validity, and carries the app's name.
        assertEquals("[\"user_info\"]", client.path("scope").toString());
        assertEquals("[\"authorization_code\",\"refresh_token\"]", client.path("authorized_grant_types").toString());
        assertEquals(7200, client.path("access_token_validity").asInt());
        assertEquals(604800, client.path("refresh_token_validity").asInt());
        assertEquals("p7 add", client.path("appName").asText());
        // The client view carries the app name but must not expose the app's key or secret fields.
        assertTrue(client.path("appSecret").isMissingNode());
        assertTrue(client.path("appKey").isMissingNode());
    }

    @Test
    public void addWithoutAppNameAnswers400WithTheFieldErrors() throws Exception {
        String body = JSON.createObjectNode().put("appType", "pc-server").put("status", 0).toString();
        // A missing appName answers HTTP 400 with code 1, a fixed message and a data array of
        // field errors whose first entry names appName.
        mvc.perform(admin(post("/app/add")).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(1))
                .andExpect(jsonPath("$.message").value("必填属性错误。"))
                .andExpect(jsonPath("$.data[0].field").value("appName"));
    }

    @Test
    public void secretOfAnAddedAppAuthenticatesItsClient() throws Exception {
        JsonNode app = addApp("p7 secret");
        // The secret from addApp only authenticates at /oauth/token once the client allows the
        // password grant.
        allowPassword(app.path("appId").asText(), app.path("appKey").asText());
        assertFalse(clientToken(app.path("appKey").asText(), app.path("appSecret").asText()).isEmpty());
    }

    @Test
    public void getAnswersTheRow() throws Exception {
        JsonNode app = addApp("p7 get");
        JsonNode row = json(admin(get("/app/get")).param("appId", app.path("appId").asText())).path("data");
        assertEquals(app.path("appId").asText(), row.path("appId").asText());
        assertEquals(app.path("appKey").asText(), row.path("appKey").asText());
        assertEquals("p7 get", row.path("appName").asText());
        assertEquals("pc-server", row.path("appType").asText());
    }

    @Test
    public void updateChangesTheRowAndTheClientInformation() throws Exception {
        JsonNode app = addApp("p7 update");
        String appId = app.path("appId").asText();
        String body = JSON.createObjectNode().put("appId", appId).put("appName", "p7 new").toString();
        mvc.perform(admin(put("/app/update")).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.code").value(0));
        JsonNode row = json(admin(get("/app/get")).param("appId", appId)).path("data");
        assertEquals("p7 new", row.path("appName").asText());
        assertEquals("pc-server", row.path("appType").asText());
        // The renamed app name also shows up in the client details, so an update writes both
        // records.
        assertEquals("p7 new", client(app.path("appKey").asText()).path("appName").asText());
    }

    @Test
    public void updateStatusTakesTheAppOffline() throws Exception {
        String appId = addApp("p7 status").path("appId").asText();
        // Status 1 takes the app offline; the answer echoes the appId and the new status.
        mvc.perform(admin(put("/app/updateStatus")).param("appId", appId).param("status", "1"))
                .andExpect(jsonPath("$.data.appId").value(appId))
                .andExpect(jsonPath("$.data.status").value(1));
        // Once the app is offline, /sso/token answers code 1 with the offline message for it.
        JsonNode answer = ssoToken(appId);
        assertEquals(1, answer.path("code").asInt());
        assertEquals("该应用已处于离线状态。", answer.path("message").asText());
    }

    @Test
    public void listFiltersByNameIdAndKeyNewestFirst() throws Exception {
        JsonNode first = addApp("p7 list part one");
        JsonNode second = addApp("p7 list part two");
        addApp("p7 list other");
        // "p7 list part" matches the first two names and not "p7 list other", so the appName
        // filter matches part of a name.
        JsonNode page = json(admin(get("/app/list")).param("appName", "p7 list part"));
        assertEquals(2, page.path("data").size());
        // The newer app comes first: second is at index 0 and first at index 1, and the page count
        // reports both matches.
        assertEquals(second.path("appId").asText(), page.path("data").path(0).path("appId").asText());
        assertEquals(first.path("appId").asText(), page.path("data").path(1).path("appId").asText());
        assertEquals(2, page.path("page").path("count").asInt());

        // The appId and appKey filters each narrow the list to exactly one row.
        JsonNode byId = json(admin(get("/app/list")).param("appId", first.path("appId").asText())).path("data");
        assertEquals(1, byId.size());
        assertEquals("p7 list part one", byId.path(0).path("appName").asText());
        JsonNode byKey = json(admin(get("/app/list")).param("appKey", second.path("appKey").asText())).path("data");
        assertEquals(1, byKey.size());
        assertEquals("p7 list part two", byKey.path(0).path("appName").asText());
    }

    @Test
    public void updateClientDetailsStoresTheValuesAndAllowsPasswordSignIn() throws Exception {
        JsonNode app = addApp("p7 client");
        String appId = app.path("appId").asText();
        // Before allowPassword the client lacks the password grant, so /sso/token for this app
        // answers code 1.
        assertEquals(1, ssoToken(appId).path("code").asInt());

        JsonNode client = allowPassword(appId, app.path("appKey").asText());
        // updateClientDetails answers the stored client, whose client_id is the appKey and whose
        // lists match the values sent by allowPassword, while the access token validity stays
        // 7200.
        assertEquals(app.path("appKey").asText(), client.path("client_id").asText());
        assertEquals("[\"password\",\"refresh_token\"]", client.path("authorized_grant_types").toString());
        assertEquals("[\"user_info\"]", client.path("scope").toString());
        assertEquals("[\"http://localhost:9000/cb\"]", client.path("redirect_uri").toString());
        assertEquals(7200, client.path("access_token_validity").asInt());

        // After the update, the same /sso/token call answers code 0 with a non-empty access_token.
        JsonNode answer = ssoToken(appId);
        assertEquals(0, answer.path("code").asInt());
        assertFalse(answer.path("data").path("access_token").asText().isEmpty());
    }

    @Test
    public void clientDetailsAnswerByAppIdAndByClientId() throws Exception {
        JsonNode app = addApp("p7 view");
        String appKey = app.path("appKey").asText();
        JsonNode byAppId = json(admin(get("/app/viewClientDetailsByAppId")).param("appId", app.path("appId").asText())).path("data");
        assertEquals(appKey, byAppId.path("client_id").asText());
        assertEquals("p7 view", byAppId.path("appName").asText());
        // Both lookups answer the same JSON tree, compared node for node.
        assertEquals(byAppId, client(appKey));
    }

    @Test
    public void restSecretAnswersASecretTheClientAuthenticatesWith() throws Exception {
        JsonNode app = addApp("p7 rest");
        String appId = app.path("appId").asText();
        String appKey = app.path("appKey").asText();
        // restSecret answers the new secret as a plain string in "data": 32 characters and
        // different from the one given at creation.
        String secret = json(admin(post("/app/restSecret")).param("appId", appId)).path("data").asText();
        assertEquals(32, secret.length());
        assertFalse(secret.equals(app.path("appSecret").asText()));
        allowPassword(appId, appKey);
        // The new secret must authenticate the client at /oauth/token.
        assertFalse(clientToken(appKey, secret).isEmpty());
    }

    @Test
    public void restSecretRefusesOfflineAndUnknownApps() throws Exception {
        String appId = addApp("p7 rest offline").path("appId").asText();
        // Takes the app offline first; the answer is not checked here.
        mvc.perform(admin(put("/app/updateStatus")).param("appId", appId).param("status", "1"));
        // restSecret on an offline app throws, with the expected message, instead of answering an
        // envelope.
        Throwable offline = thrown(admin(post("/app/restSecret")).param("appId", appId));
        assertEquals("已作废数据,不允许修改", offline.getMessage());
        // An unknown appId throws too, and its message starts with that id.
        Throwable unknown = thrown(admin(post("/app/restSecret")).param("appId", "p7none"));
        assertEquals("p7none应用不存在!", unknown.getMessage());
    }

    @Test
    public void deleteRemovesTheAppAndItsClientAndArchivesTheRows() throws Exception {
        JsonNode app = addApp("p7 delete");
        String appId = app.path("appId").asText();
        String appKey = app.path("appKey").asText();
        // The endpoint writes to standard output, so System.out is swapped for a UTF-8 buffer for
        // the duration of the request.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            // The appIds list mixes a real id with "p7none", and the call still answers code 0.
            mvc.perform(admin(delete("/app/delete")).param("appIds", appId + ",p7none"))
                    .andExpect(jsonPath("$.code").value(0));
        } finally {
            // Restored in finally so a failing request cannot leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        String printed = captured.toString("UTF-8");
        // The printout holds the marker "=====>[{" followed by data that includes the app's key;
        // the printout is used as the assertion message.
        assertTrue(printed, printed.contains("=====>[{"));
        assertTrue(printed, printed.contains(appKey));
        // After deletion /app/get answers a null "data", and looking up the client by the appKey
        // throws NoSuchClientException.
        assertTrue(json(admin(get("/app/get")).param("appId", appId)).path("data").isNull());
        assertEquals("NoSuchClientException", thrown(admin(get("/app/viewClientDetailsByClientId")).param("clientId", appKey))
                .getClass().getSimpleName());
    }
}
