/*
 * Tests a JWT converter built from an RSA key pair. A refresh token the converter has already
 * encoded must keep its original jti when it is enhanced again. A converter with a different key
 * pair must refuse a foreign token with InvalidTokenException. Helpers build the key pair, an
 * authentication for client "client" and user "admin", and a fresh access token carrying a given
 * refresh value.
 */
package com.telrifen.ms.authentication.jwt;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.DefaultOAuth2RefreshToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;

import static org.junit.Assert.assertEquals;

public class CustomeJwtAccessTokenConverterTest {

    /**
     * Each call makes a new 2048-bit pair, so two converters never share keys.
     * tokenOfAnotherKeyPairIsRefused relies on this.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static OAuth2Authentication authentication() {
        // The client is "client", the request is approved and the scope is user_info. The resource
        // ids, redirect URI, response types and extensions are null.
        OAuth2Request request = new OAuth2Request(Collections.emptyMap(), "client", Collections.emptyList(), true,
                Collections.singleton("user_info"), null, null, null, null);
        // The principal is "admin" with placeholder credentials and no authorities.
        return new OAuth2Authentication(request, new UsernamePasswordAuthenticationToken("admin", "n/a", Collections.emptyList()));
    }

    private static OAuth2AccessToken enhance(CustomeJwtAccessTokenConverter converter, String refreshValue) {
        // A new token on every call, so the two enhancements in one test share no token object.
        DefaultOAuth2AccessToken token = new DefaultOAuth2AccessToken("access-id");
        token.setRefreshToken(new DefaultOAuth2RefreshToken(refreshValue));
        return converter.enhance(token, authentication());
    }

    @Test
    public void refreshTokenEnhancedAgainKeepsItsJti() throws Exception {
        CustomeJwtAccessTokenConverter converter = new CustomeJwtAccessTokenConverter(keyPair());
        // The first pass starts from the plain value "refresh-id", which must come back as the jti
        // of the encoded refresh token.
        String refresh = enhance(converter, "refresh-id").getRefreshToken().getValue();
        assertEquals("refresh-id", converter.decode(refresh).get("jti"));
        // Feeds the encoded refresh token back in as the refresh value, as a later refresh would.
        // The jti must still be "refresh-id".
        String again = enhance(converter, refresh).getRefreshToken().getValue();
        assertEquals("refresh-id", converter.decode(again).get("jti"));
    }

    @Test(expected = InvalidTokenException.class)
    public void tokenOfAnotherKeyPairIsRefused() throws Exception {
        // The access token value is signed with the first converter's private key.
        String foreign = enhance(new CustomeJwtAccessTokenConverter(keyPair()), "r").getValue();
        // A second converter with its own new pair must fail verification. Any exception other
        // than InvalidTokenException fails the test.
        new CustomeJwtAccessTokenConverter(keyPair()).decode(foreign);
    }
}
