/*
 * Exposes a plain text test endpoint and a /userinfo endpoint for callers holding an OAuth2 access
 * token. /userinfo takes the token value from the authentication details and reloads the token
 * from the TokenStore. It then returns the user name and authorities from the token's additional
 * information, plus the client id and scope.
 */
package com.telrifen.ms.authentication.controller;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UIController {
    @Autowired
    TokenStore tokenStore;
    @RequestMapping("/hello")
    @ResponseBody
    public String endpoint() {
        return "Hello Word !!!";
    }

    @ResponseBody
    @RequestMapping("/userinfo")
    public Map<String, Object> userinfo(Principal principal, Authentication authentication) {
        Map<String, Object> result = new HashMap<>(16);
        // Precondition: the principal must be an OAuth2Authentication whose details are
        // OAuth2AuthenticationDetails, as for bearer-token requests; any other principal fails
        // with ClassCastException.
        OAuth2Authentication p = (OAuth2Authentication) principal;
        OAuth2AuthenticationDetails details = (OAuth2AuthenticationDetails) p.getDetails();
        // The token is re-read from the store by value, because user_name and authorities come
        // from its additional information, not from the principal.
        OAuth2AccessToken oAuth2AccessToken = tokenStore.readAccessToken(details.getTokenValue());
        result.put("username", oAuth2AccessToken.getAdditionalInformation().get("user_name"));
        result.put("client_id", p.getOAuth2Request().getClientId());
        // Always true for any request that gets this far.
        result.put("accessible", true);
        result.put("authorities", oAuth2AccessToken.getAdditionalInformation().get("authorities"));
        result.put("scope", oAuth2AccessToken.getScope());
        return result;
    }
}
