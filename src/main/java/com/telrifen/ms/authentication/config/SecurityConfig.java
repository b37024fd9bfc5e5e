/*
 * Builds the main web security chain: form login posted to /security_check, HTTP Basic, logout,
 * session limits and an optional WeChat login filter. One authentication provider is registered
 * per UserDetailsService listed in authServerProperties, each using a BCrypt encoder. Static
 * assets and the patterns from kduck.security.ignored bypass Spring Security entirely.
 * configure(HttpSecurity) inserts the failure-strategy filter that the
 * authenticationFailureStrategyFilter bean method stores in a field, so that bean must be created
 * before the chain is built.
 */
package com.telrifen.ms.authentication.config;

import com.telrifen.ms.authentication.basecore.service.CaptchaService;
import com.telrifen.ms.authentication.filter.AuthenticationFailureStrategyFilter;
import com.telrifen.ms.authentication.filter.CorsFilter;
import com.telrifen.ms.authentication.handler.CustomAuthenticationFailureHandler;
import com.telrifen.ms.authentication.handler.CustomAuthenticationSuccessHandler;
import com.telrifen.ms.authentication.security.CustomAuthenticationProvider;
import com.telrifen.ms.authentication.weixin.WxUserDetailsService;
import com.telrifen.ms.authentication.weixin.filter.SavedStateFilter;
import com.telrifen.ms.authentication.weixin.filter.WeiXinAuthenticationFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.channel.ChannelProcessingFilter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.web.filter.GenericFilterBean;

/**
 * spring secirity 配置管理
 *
 */
@Configuration
public class SecurityConfig extends WebSecurityConfigurerAdapter {
    @Autowired
    CaptchaService captchaService;
    @Autowired
    CustomAuthenticationFailureHandler customAuthenticationFailureHandler;
    @Autowired
    CustomAuthenticationSuccessHandler customAuthenticationSuccessHandler;
    @Autowired
    AuthenticationDetailsSource<HttpServletRequest, WebAuthenticationDetails> authenticationDetailsSource;
    @Autowired
    AuthServerProperties authServerProperties;
    @Autowired
    SessionRegistry sessionRegistry;
    /**
     * Optional: when no WxUserDetailsService bean exists, the WeChat filters are not added.
     */
    @Autowired(required = false)
    private WxUserDetailsService userDetailsService;

    /**
     * Every entry of this property becomes an extra ignoring pattern in configure(WebSecurity).
     */
    @Value("${kduck.security.ignored:}")
    private String[] ignored;

    /**
     * Publishes the manager built from the providers registered in
     * configure(AuthenticationManagerBuilder) as an injectable bean.
     */
    @Override
    @Bean
    public AuthenticationManager authenticationManagerBean() throws Exception {
        return super.authenticationManagerBean();
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        http.csrf().disable();
        // Placing the CORS filter before ChannelProcessingFilter puts it ahead of the
        // authentication filters.
        http.addFilterBefore(new CorsFilter(), ChannelProcessingFilter.class);
        // Matchers are tried in order and the first match wins, so anyRequest().authenticated()
        // must stay last.
        http.authorizeRequests()
                .antMatchers(  "/favicon.ico", "/404",
                        "/captcha/**", "/client/**", "/app/**", "/route/**", "/sso/**","/logout/**", "/index").permitAll()
                .antMatchers("/static/**", "/actuator/**").permitAll()
                .antMatchers("/**/swagger-resources/**", "/**/v2/api-docs-ext/**", "/**/v2/api-docs/**", "/swagger-ui.html", "/doc.html", "**/webjars/**").permitAll()
                .anyRequest().authenticated()
                .and()
                .formLogin().loginPage("/index").permitAll()
                .loginProcessingUrl("/security_check").permitAll()
                .authenticationDetailsSource(authenticationDetailsSource)
                .successHandler(customAuthenticationSuccessHandler)
                .failureHandler(customAuthenticationFailureHandler)
                .and()
                .httpBasic()
                .and()
                .logout()
                .clearAuthentication(true)
                .logoutSuccessUrl("/sso/logout")
                .and()
                .sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.IF_REQUIRED)
                .sessionFixation().newSession();
        if (userDetailsService != null) {//微信登录服务存在时，注册微信登录过滤器
            WeiXinAuthenticationFilter weiXinAuthenticationFilter = new WeiXinAuthenticationFilter(userDetailsService);
            weiXinAuthenticationFilter.setAuthenticationSuccessHandler(customAuthenticationSuccessHandler);
            weiXinAuthenticationFilter.setAuthenticationFailureHandler(customAuthenticationFailureHandler);
            // The WeChat filter runs ahead of form login and shares its success and failure
            // handlers; SavedStateFilter runs right after the form-login filter.
            http.addFilterBefore(weiXinAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);

            http.addFilterAfter(new SavedStateFilter(), UsernamePasswordAuthenticationFilter.class);
        }

        // Reads the field set by authenticationFailureStrategyFilter; the filter sits ahead of
        // form-login processing.
        http.addFilterBefore(failureStrategyFilter, UsernamePasswordAuthenticationFilter.class);


        // A configured maximum of 0 is turned into 1 concurrent session per user; any other value,
        // such as 3, is passed through unchanged.
        if (!ObjectUtils.isEmpty(authServerProperties.getSession().getMaxSession()) && authServerProperties.getSession().getMaxSession() == 0) {
            http
                .sessionManagement()
                .maximumSessions(1).sessionRegistry(sessionRegistry);
        }else {
            http.sessionManagement()
                    .maximumSessions(authServerProperties.getSession().getMaxSession()).sessionRegistry(sessionRegistry);
        }
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {

        // The action list must be non-null; an empty list registers no providers.
        Assert.notNull(authServerProperties.getAuthenticateAction(), "A AuthenticateAction is required");
        for (int i = 0; i < authServerProperties.getAuthenticateAction().size(); i++) {
            UserDetailsService newInstance = authServerProperties.getAuthenticateAction().get(i);
            // Calling the static method directly builds a new encoder for each provider instead of
            // reusing the bean instance.
            CustomAuthenticationProvider customAuthenticationProvider = new CustomAuthenticationProvider(newInstance, passwordEncoder());
            auth.authenticationProvider(customAuthenticationProvider);
        }
    }

    // static: the beans this configuration autowires need the encoder before the configuration exists
    @Bean
    static PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Override
    public void configure(WebSecurity web) throws Exception {
        // Ignored patterns skip the security filter chain completely, so no authentication or
        // security context applies to them.
        web.ignoring().antMatchers("*.ico", "/**/*.js", "/**/*.css", "/**/*.png", "/v2/**/*.*");
        web.ignoring().antMatchers("/enableLoginMode");
        if(ignored != null && ignored.length >0) {
            for(String i :ignored) {
                web.ignoring().antMatchers(i);
            }
        }
    }

    /**
     * Assigned only inside the authenticationFailureStrategyFilter bean method;
     * configure(HttpSecurity) reads it.
     */
    private AuthenticationFailureStrategyFilter failureStrategyFilter;

    @Bean
    public GenericFilterBean authenticationFailureStrategyFilter(ObjectProvider<AuthenticationFailureStrategyFilter.AuthenticationFailureStrategyHandler> objectProvider) {
        // Gathers every registered handler bean, in the provider's stream order; with none, the
        // filter gets an empty list.
        List<AuthenticationFailureStrategyFilter.AuthenticationFailureStrategyHandler> list = objectProvider.stream().collect(Collectors.toList());
        // The filter receives a read-only copy, so later changes to the collected list cannot
        // reach it.
        List<AuthenticationFailureStrategyFilter.AuthenticationFailureStrategyHandler> failureStrategyHandlerList = Collections.unmodifiableList(new ArrayList<>(list));


        this.failureStrategyFilter = new AuthenticationFailureStrategyFilter(failureStrategyHandlerList);
        return failureStrategyFilter;
    }

}
