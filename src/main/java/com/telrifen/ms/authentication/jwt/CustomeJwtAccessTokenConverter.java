/*
 * Signs OAuth2 access and refresh tokens as RS256 JWS objects with the RSA private key of the
 * given key pair, and checks them against its public key. The constructor builds the signer, the
 * header and a PEM-style public key string, which getKey hands out with the algorithm name.
 * enhance sets a jti claim, re-encodes any refresh token with its own jti and an ati that points
 * at the access token id, then replaces the access token value with the signed JWT. encode gets
 * the claims from the parent's access-token converter; decode parses and verifies a token and
 * returns its claims.
 */
package com.telrifen.ms.authentication.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;


import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.security.jwt.crypto.sign.SignatureVerifier;
import org.springframework.security.oauth2.common.DefaultExpiringOAuth2RefreshToken;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.DefaultOAuth2RefreshToken;
import org.springframework.security.oauth2.common.ExpiringOAuth2RefreshToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2RefreshToken;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.common.util.JsonParser;
import org.springframework.security.oauth2.common.util.JsonParserFactory;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.util.Assert;

public class CustomeJwtAccessTokenConverter extends JwtAccessTokenConverter{
	
	private JsonParser objectMapper = JsonParserFactory.create();

	private KeyPair keyPair;
	
	private JWSSigner signer;

	private JWSHeader header;

	private String verifierKey;
	

	private SignatureVerifier verifier;
	
	private String keyId = RandomStringUtils.random(32, false, true);
	
	
	/**
	 * The LinkedHashMap keeps "alg" before "value" when the map is written out, and "value" is the
	 * PEM text built in the constructor.
	 */
	public Map<String,String> getKey(){
		Map<String,String> result = new LinkedHashMap<>();
		result.put("alg", JWSAlgorithm.RS256.getName());
		result.put("value",verifierKey);
		return result;
	}
	
	public CustomeJwtAccessTokenConverter(KeyPair keyPair) {
		this.keyPair = keyPair;
		PrivateKey privateKey = keyPair.getPrivate();
		// Assert.state throws IllegalStateException before the cast when the private key is not
		// RSA; the public key cast below has no such check and throws ClassCastException instead.
		Assert.state(privateKey instanceof RSAPrivateKey, "KeyPair must be an RSA ");
		this.signer = new RSASSASigner((RSAPrivateKey) privateKey);
		this.header = new JWSHeader.Builder(JWSAlgorithm.RS256).build();
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		// The X.509-encoded public key is Base64 encoded on a single line, with no 64-character
		// wrapping, between the PEM markers.
		verifierKey = "-----BEGIN PUBLIC KEY-----\n" + new String(Base64.getEncoder().encode(publicKey.getEncoded()))
				+ "\n-----END PUBLIC KEY-----";
	}
	
	@Override
	public OAuth2AccessToken enhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
		// The token and its additional information are copied, so the caller's token is left
		// unchanged.
		DefaultOAuth2AccessToken result = new DefaultOAuth2AccessToken(accessToken);
		Map<String, Object> additionalInformation = new LinkedHashMap<>(accessToken.getAdditionalInformation());
		String tokenId = result.getValue();
		// The current token value becomes the jti unless one is already set, in which case the
		// existing jti is used as tokenId and later written as the refresh token's ati.
		if (!additionalInformation.containsKey("jti")) {
			additionalInformation.put("jti", tokenId);
		} else {
			tokenId = (String) additionalInformation.get("jti");
		}
		OAuth2RefreshToken refreshToken = result.getRefreshToken();
		if (refreshToken != null) {
			// The refresh token is encoded as a copy of the access token that carries the refresh
			// value and has no expiration.
			DefaultOAuth2AccessToken encodedRefreshToken = new DefaultOAuth2AccessToken(accessToken);
			encodedRefreshToken.setValue(refreshToken.getValue());
			encodedRefreshToken.setExpiration(null);
			try {
				// If the refresh value is a JWT that verifies with this key pair, its jti is
				// reused, so enhancing again keeps the same refresh id. A value that fails to
				// parse throws IllegalArgumentException, which is caught, and the raw value stays
				// as the jti. A failed signature throws InvalidTokenException, which is not
				// caught.
				Map<String, Object> map = decode(refreshToken.getValue());
				if (map.containsKey("jti")) {
					encodedRefreshToken.setValue(map.get("jti").toString());
				}
			} catch (IllegalArgumentException e) {
			}
			
			Map<String, Object> refreshTokenInfo = new LinkedHashMap<>(accessToken.getAdditionalInformation());
			refreshTokenInfo.put("jti", encodedRefreshToken.getValue());
			refreshTokenInfo.put("ati", tokenId);
			encodedRefreshToken.setAdditionalInformation(refreshTokenInfo);
			// By default the refresh token does not expire; when the original one expires, it is
			// encoded a second time with its expiration set.
			OAuth2RefreshToken refreshTokenToSet= new  DefaultOAuth2RefreshToken( encode(encodedRefreshToken, authentication));
			if (refreshToken instanceof ExpiringOAuth2RefreshToken) {
				Date expiration = ((ExpiringOAuth2RefreshToken) refreshToken).getExpiration();
				encodedRefreshToken.setExpiration(expiration);
				refreshTokenToSet = new DefaultExpiringOAuth2RefreshToken(encode(encodedRefreshToken, authentication), expiration);
			} 
			result.setRefreshToken(refreshTokenToSet);
		}
		result.setAdditionalInformation(additionalInformation);
		// The access token value is replaced last, after the jti has been put into its additional
		// information.
		result.setValue(encode(result, authentication));
		return result;
	}
	
	
	protected String encode(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
		try {
			// Any failure, from building the claims through signing, is wrapped in
			// IllegalStateException.
			String content = objectMapper.formatMap(super.getAccessTokenConverter().convertAccessToken(accessToken, authentication));
			Payload payload = new Payload(content);
			JWSObject jwsObject = new JWSObject(header,payload);
			jwsObject.sign(signer);
			return jwsObject.serialize();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot convert access token to JSON", e);
		}
	}

	protected Map<String, Object> decode(String token) {
		try {
		    // Only the RS256 signature is checked against the public key. A parse error becomes
		    // IllegalArgumentException, which enhance relies on, and a failed or erroring
		    // verification becomes InvalidTokenException.
		    JWSObject parseJWS = JWSObject.parse(token);
		    RSAPublicKey publicKey = (RSAPublicKey) this.keyPair.getPublic();
		    JWSVerifier verifier = new RSASSAVerifier(publicKey);
		    boolean verify = parseJWS.verify(verifier);
		    if(!verify) {
		    	throw new InvalidTokenException("TOKEN已过期");
		    }
		    return parseJWS.getPayload().toJSONObject();
		}catch (ParseException e) {
			throw new IllegalArgumentException("Cannot convert access token to JSON");
		} catch (JOSEException ex) {
			throw new InvalidTokenException("token 签名验证失败");
		}
	}
}
