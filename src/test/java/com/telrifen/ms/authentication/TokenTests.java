/*
 * Exercises token issuing and use through MockMvc. It covers the SSO password grant, key
 * publication and signature checks, session-to-token exchange, refresh and logout, and the OAuth
 * authorization-code flow. It also checks bearer access to user info, grant-based access and the
 * API docs. Tokens are RS256 JWTs, which the tests recognise by the "ey" prefix of a
 * base64url-encoded JSON header. Failures surface as a nonzero code field, and for a bad password
 * also as HTTP 401.
 */
package com.telrifen.ms.authentication;

import com.fasterxml.jackson.databind.JsonNode;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.RSASSAVerifier;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.util.UriComponentsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

public class TokenTests extends WebTestSupport {

    /**
     * Unlike the token helper in WebTestSupport, this returns the whole response, so callers can
     * read data, code or message.
     */
    private JsonNode ssoToken(String username, String password, String appId) throws Exception {
        return json(post("/sso/token").param("username", username).param("password", password).param("appId", appId));
    }

    @Test
    public void ssoTokenIssuesSignedJwt() throws Exception {
        JsonNode data = ssoToken("admin", "admin123", APP_ID).path("data");
        // The access token is parsed only as a JWS to read its header. Its signature is verified
        // in tokenKeyVerifiesIssuedTokens.
        assertEquals("RS256", JWSObject.parse(data.path("access_token").asText()).getHeader().getAlgorithm().getName());
        assertTrue(data.has("refresh_token") && data.has("expires_in"));

        // A wrong password gives HTTP 401, and its body still holds the usual JSON with code 1.
        MvcResult wrong = mvc.perform(post("/sso/token").param("username", "admin").param("password", "bad").param("appId", APP_ID)).andReturn();
        assertEquals(401, wrong.getResponse().getStatus());
        assertEquals(1, JSON.readTree(wrong.getResponse().getContentAsString()).path("code").asInt());
        // An appId with no matching app returns a message about the application being offline, not
        // a token.
        assertEquals("该应用已处于离线状态。", ssoToken("admin", "admin123", "no-such-app").path("message").asText());
    }

    @Test
    public void tokenKeyVerifiesIssuedTokens() throws Exception {
        JsonNode key = json(get("/oauth/token_key"));
        assertEquals("RS256", key.path("alg").asText());
        String pem = key.path("value").asText();
        assertTrue(pem.startsWith("-----BEGIN PUBLIC KEY-----"));
        // Removes the PEM armor lines and all whitespace, then base64-decodes the rest into the
        // DER bytes of an X.509 public key.
        byte[] der = Base64.getDecoder().decode(pem.replaceAll("-----[A-Z ]+-----|\\s", ""));
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        // The published key verifies a freshly issued admin token, so tokens are signed with the
        // matching private key.
        assertTrue(JWSObject.parse(adminToken()).verify(new RSASSAVerifier(publicKey)));
    }

    @Test
    public void sessionUserGetsToken() throws Exception {
        MockHttpSession session = sessionOf(login(new MockHttpSession(), "admin", "admin123"));
        // A session from form login is exchanged for a token for the given app, with no password
        // sent again.
        JsonNode answer = json(post("/sso/user").session(session).param("appId", APP_ID));
        assertEquals(0, answer.path("code").asInt());
        assertTrue(answer.path("data").path("access_token").asText().startsWith("ey"));
    }

    @Test
    public void refreshAndLogout() throws Exception {
        String refreshToken = ssoToken("admin", "admin123", APP_ID).path("data").path("refresh_token").asText();
        JsonNode refreshed = json(post("/sso/refreshToken").param("appId", APP_ID).param("refreshToken", refreshToken));
        // The refresh response carries access_token at its top level, not under data as /sso/token
        // does.
        assertTrue(refreshed.path("access_token").asText().startsWith("ey"));

        assertEquals(0, json(post("/sso/logout").param("refreshToken", refreshToken)).path("code").asInt());
        // Logging out with a string that is not a token gives code 1 and a non-empty message, not
        // an exception.
        JsonNode notToken = json(post("/sso/logout").param("refreshToken", "not-a-token"));
        assertEquals(1, notToken.path("code").asInt());
        assertTrue(notToken.path("message").asText().length() > 0);
    }

    @Test
    public void authorizationCodeFlow() throws Exception {
        MockHttpSession session = new MockHttpSession();
        String authorize = "/oauth/authorize?response_type=code&client_id=WdLSIvzIebZkHxml5XSPYeEu&redirect_uri=http://localhost:9000/cb&state=s";
        // First request: there is no user in the session, so the authorize call is redirected to
        // the login page and saved in the session.
        mvc.perform(get(authorize).session(session).accept(MediaType.TEXT_HTML)).andExpect(status().is3xxRedirection());
        // Login on that same session redirects back to the saved authorize request. The next
        // request has to use the session from the login result.
        MvcResult signedIn = login(session, "admin", "admin123");
        assertTrue(signedIn.getResponse().getRedirectedUrl().contains("/oauth/authorize"));
        session = sessionOf(signedIn);
        // Second request, now signed in: it redirects straight to redirect_uri with a code and the
        // original state, so no approval page is shown for this client.
        String callback = mvc.perform(get(authorize).session(session)).andReturn().getResponse().getRedirectedUrl();
        assertTrue(callback.startsWith("http://localhost:9000/cb?code=") && callback.endsWith("state=s"));

        String code = UriComponentsBuilder.fromUriString(callback).build().getQueryParams().getFirst("code");
        // The code is traded at /oauth/token with the client id and secret sent as HTTP Basic
        // credentials. The redirect_uri must match the one used in the authorize call.
        String client = Base64.getEncoder().encodeToString("WdLSIvzIebZkHxml5XSPYeEu:LFD1kSdJz1RJVYTqAuFSBdAobE1R0Uh6".getBytes());
        JsonNode token = json(post("/oauth/token").header("Authorization", "Basic " + client)
                .param("grant_type", "authorization_code").param("code", code).param("redirect_uri", "http://localhost:9000/cb"));
        assertTrue(token.path("access_token").asText().startsWith("ey"));
    }

    @Test
    public void userinfoOfBearer() throws Exception {
        // User info for the admin's bearer token lists the client, the USER authority and the
        // user_info scope, and marks it accessible.
        JsonNode info = json(get("/userinfo").header("Authorization", "Bearer " + adminToken()));
        assertEquals("admin", info.path("username").asText());
        assertEquals("WdLSIvzIebZkHxml5XSPYeEu", info.path("client_id").asText());
        assertTrue(info.path("accessible").asBoolean());
        assertEquals("[\"USER\"]", info.path("authorities").toString());
        assertEquals("[\"user_info\"]", info.path("scope").toString());
    }

    @Test
    public void accessFollowsGrants() throws Exception {
        // The admin token may list accounts, but a new account's token is forbidden there while it
        // may still reach /hello. No token at all is refused, and the captcha image stays open.
        mvc.perform(get("/account/list").header("Authorization", "Bearer " + adminToken())).andExpect(status().isOk());
        addAccount("tk1", null, null, "tk123456");
        String token = token("tk1", "tk123456");
        mvc.perform(get("/account/list").header("Authorization", "Bearer " + token)).andExpect(status().isForbidden());
        mvc.perform(get("/hello").header("Authorization", "Bearer " + token)).andExpect(status().isOk());
        assertNotEquals(200, mvc.perform(get("/account/list")).andReturn().getResponse().getStatus());
        mvc.perform(get("/captcha/img")).andExpect(status().isOk());
    }

    @Test
    public void apiDocsListTheControllers() throws Exception {
        JsonNode docs = json(get("/v2/api-docs"));
        JsonNode paths = docs.path("paths");
        assertTrue(paths.has("/account/list") && paths.has("/app/add"));
        // the dynamic parameters of /account/add's map body make its model
        String model = paths.path("/account/add").path("post").path("parameters").path(0).path("schema").path("$ref").asText();
        // The reference ends in the definition's name, for example "#/definitions/X" gives "X".
        // That name is looked up among the definitions.
        assertTrue(docs.path("definitions").path(model.substring(model.lastIndexOf('/') + 1)).path("properties").has("secretLevel"));
        mvc.perform(get("/doc.html")).andExpect(status().isOk());
    }
}
