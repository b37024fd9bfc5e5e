/*
 * Sets up the OAuth2 authorization server. Client registrations are read through a JDBC-backed
 * client details service. Tokens are JWTs signed and verified by one converter that holds an RSA
 * key pair made at startup, and a JwtTokenStore reads tokens back through that same converter. The
 * three configure callbacks connect these beans: clients come from the JDBC service, the token-key
 * and check-token endpoints get their access rules, and the token endpoints use the authentication
 * manager, the account user details service, the token store and the converter. A session registry
 * and an authentication details source are declared here too, but nothing in this class uses them.
 */
package com.telrifen.ms.authentication.config;

import com.telrifen.ms.authentication.jwt.CustomeJwtAccessTokenConverter;
import com.telrifen.ms.authentication.security.userdetails.AccountUserDetailsServiceImpl;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.client.JdbcClientDetailsService;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

/**
 * OAuth2认证服务：客户端信息存于oauth_client_details，令牌为RS256签名的JWT。
 * 各bean为static，其他配置（如SecurityConfig）取用时不必先创建本配置。
 */
@Configuration
@EnableAuthorizationServer
public class AuthorizationServerConfiguration extends AuthorizationServerConfigurerAdapter {

    @Autowired
    private AuthenticationManager authenticationManager;
    @Autowired
    private JdbcClientDetailsService jdbcClientDetailsService;
    @Autowired
    private AccountUserDetailsServiceImpl accountUserDetailsService;
    @Autowired
    private CustomeJwtAccessTokenConverter accessTokenConverter;
    @Autowired
    private TokenStore tokenStore;

    /**
     * Client secrets that are added or updated through this service are encoded with the
     * application's PasswordEncoder.
     */
    @Bean
    public static JdbcClientDetailsService jdbcClientDetailsService(DataSource dataSource, PasswordEncoder passwordEncoder) {
        JdbcClientDetailsService clientDetailsService = new JdbcClientDetailsService(dataSource);
        clientDetailsService.setPasswordEncoder(passwordEncoder);
        return clientDetailsService;
    }

    /**
     * 启动时生成RSA密钥对，/oauth/token_key不需认证即提供其公钥
     */
    @Bean
    public static CustomeJwtAccessTokenConverter accessTokenConverter() throws NoSuchAlgorithmException {
        // The 2048-bit key pair exists only in memory, so every restart makes a new one. Tokens
        // signed before a restart no longer verify, and separately started instances each sign
        // with their own key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        CustomeJwtAccessTokenConverter converter = new CustomeJwtAccessTokenConverter(keyPair);
        converter.setKeyPair(keyPair);
        return converter;
    }

    /**
     * JwtTokenStore keeps no tokens of its own; it reads them by decoding with the converter
     * passed in, which must be the same bean that signs them.
     */
    @Bean
    public static TokenStore tokenStore(CustomeJwtAccessTokenConverter accessTokenConverter) {
        return new JwtTokenStore(accessTokenConverter);
    }

    /**
     * SessionRegistryImpl keeps its session records in this JVM's memory only.
     */
    @Bean
    public static SessionRegistry sessionRegistry() {
        return new SessionRegistryImpl();
    }

    /**
     * WebAuthenticationDetailsSource records the remote address and session id of each request as
     * the authentication details.
     */
    @Bean
    public static AuthenticationDetailsSource<HttpServletRequest, WebAuthenticationDetails> authenticationDetailsSource() {
        return new WebAuthenticationDetailsSource();
    }

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
        // Clients are looked up in the database through the bean above for each request; nothing
        // is cached in this class.
        clients.withClientDetails(jdbcClientDetailsService);
    }

    @Override
    public void configure(AuthorizationServerSecurityConfigurer security) {
        // checkTokenAccess requires an authenticated client at /oauth/check_token.
        // allowFormAuthenticationForClients lets clients send client_id and client_secret as form
        // parameters instead of only through HTTP Basic.
        security.tokenKeyAccess("permitAll()").checkTokenAccess("isAuthenticated()").allowFormAuthenticationForClients();
    }

    /**
     * Passing the authentication manager turns on the password grant. The token store and the
     * converter are the same converter-backed beans, so tokens are issued and read with one key.
     */
    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) throws Exception {
        // 刷新令牌时按账户重新加载用户
        endpoints.authenticationManager(authenticationManager)
                .userDetailsService(accountUserDetailsService)
                .tokenStore(tokenStore)
                .accessTokenConverter(accessTokenConverter);
    }
}
