/*
 * Boots the whole Spring Boot service once per test class, on an H2 in-memory database, and drives
 * it through MockMvc with the security filters in place. The helpers build on each other: json
 * sends a request and parses its body. token and adminToken use json against the SSO token
 * endpoint, and asAdmin adds the admin's bearer token to any request, which is what addAccount
 * relies on. login performs form login, and sessionOf pulls the possibly renewed session out of
 * the result for later requests. Subclasses can override the database URL, as SettingsTests does,
 * to get a separate database and settings.
 */
package com.telrifen.ms.authentication;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The whole service on an in-memory database with the seed data, called through MockMvc and the
 * security filter chains. Each test class gets a context of its own, since SpringBeanUtils holds
 * the last one started.
 */
@RunWith(SpringRunner.class)
@DirtiesContext
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:default")
@AutoConfigureMockMvc
public abstract class WebTestSupport {

    /**
     * The appId sent with every SSO token request the helpers make. The admin token is issued for
     * this app.
     */
    protected static final String APP_ID = "1";
    /**
     * A plain ObjectMapper used both to parse responses and to build JSON request bodies.
     */
    protected static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    protected MockMvc mvc;

    protected JsonNode json(MockHttpServletRequestBuilder request) throws Exception {
        // Parses the body whatever the HTTP status, so callers check code or message fields
        // instead of the status.
        return JSON.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    protected String token(String username, String password) throws Exception {
        // For a failed login the path chain ends in a missing node, which asText turns into an
        // empty string, not null.
        return json(post("/sso/token").param("username", username).param("password", password).param("appId", APP_ID))
                .path("data").path("access_token").asText();
    }

    protected String adminToken() throws Exception {
        // A new admin token is requested on every call. Nothing is cached between calls.
        return token("admin", "admin123");
    }

    protected MockHttpServletRequestBuilder asAdmin(MockHttpServletRequestBuilder request) throws Exception {
        return request.header("Authorization", "Bearer " + adminToken());
    }

    /**
     * Form login at /security_check; the result's session (a new one on success) carries the user.
     */
    protected MvcResult login(MockHttpSession session, String username, String password, String... more) throws Exception {
        MockHttpServletRequestBuilder request = post("/security_check").session(session)
                .param("username", username).param("password", password);
        // Extra arguments are read as name-value pairs: {"loginMode", "SmsLogin"} adds one
        // parameter. A trailing odd element is ignored, because i + 1 must stay below the length.
        for (int i = 0; i + 1 < more.length; i += 2) {
            request.param(more[i], more[i + 1]);
        }
        return mvc.perform(request).andReturn();
    }

    protected static MockHttpSession sessionOf(MvcResult result) {
        // Reads the session from the request the result was made with. After login this is the
        // session the security filters left in place.
        return (MockHttpSession) result.getRequest().getSession();
    }

    /**
     * Adds an account through POST /account/add as the admin.
     */
    protected JsonNode addAccount(String accountName, String phone, String email, String password) throws Exception {
        // A null phone or email is written as a JSON null, not left out. Every account is created
        // with accountState 1 and the same display and account name.
        String body = JSON.createObjectNode().put("displayName", accountName).put("accountName", accountName)
                .put("phone", phone).put("email", email).put("password", password).put("accountState", 1).toString();
        return json(asAdmin(post("/account/add")).contentType(MediaType.APPLICATION_JSON).content(body));
    }
}
