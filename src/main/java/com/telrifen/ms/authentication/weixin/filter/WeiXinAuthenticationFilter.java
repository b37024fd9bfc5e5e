/*
 * Handles the WeChat login callback. Only requests to /wxlogin/callback that carry a non-blank uid
 * parameter are processed; all others pass down the filter chain untouched. The uid is resolved to
 * user details through the injected WxUserDetailsService, and the result is wrapped in an
 * already-authenticated WeiXinAuthenticationToken whose redirect target is the state parameter.
 * The base AbstractAuthenticationProcessingFilter then applies its success or failure handling to
 * the returned token or the thrown exception.
 */
package com.telrifen.ms.authentication.weixin.filter;

import com.telrifen.ms.authentication.weixin.WeiXinAuthenticationToken;
import com.telrifen.ms.authentication.weixin.WxUserDetailsService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.util.StringUtils;

/**
 * 微信登录捕获器
 * 当捕获到微信登录返回的uid时，获取用户认证信息
 */
public class WeiXinAuthenticationFilter extends AbstractAuthenticationProcessingFilter {
    private final WxUserDetailsService userDetailsService;

    public WeiXinAuthenticationFilter(WxUserDetailsService userDetailsService) {
        // The matcher limits processing to this path; the uid check in requiresAuthentication
        // narrows it further.
        super(new AntPathRequestMatcher("/wxlogin/callback"));
        this.userDetailsService = userDetailsService;
    }

    @Override
    protected boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response) {
        String uid = request.getParameter("uid");
        // For example, /wxlogin/callback?uid= or a callback with no uid fails hasText and is not
        // treated as a login attempt.
        return super.requiresAuthentication(request, response) && StringUtils.hasText(uid);
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException, IOException, ServletException {
        String uid = request.getParameter("uid");
        String state = request.getParameter("state");
        // Any UsernameNotFoundException thrown by the service propagates to the base filter's
        // failure handling.
        UserDetails userDetails = userDetailsService.loadUserByUsername(uid);
        if (userDetails != null) {
            // The principal becomes the loaded user name rather than the raw uid, and state
            // becomes the token's redirect URL.
            return new WeiXinAuthenticationToken(userDetails.getUsername(), userDetails, state);
        } else {
            throw new UsernameNotFoundException("微信用户不存在：uid=" + uid);
        }
    }
}
