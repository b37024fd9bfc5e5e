/*
 * Runs the failure-strategy handlers before form-login credentials are checked. For a POST to
 * /security_check it reads how many times the submitted username has failed from the shared
 * failure cache. It wraps the name and count in a PreAuthenticationToken and passes it, in list
 * order, to every handler that supports it. A handler that throws AuthenticationFailureException
 * ends the request through CustomAuthenticationFailureHandler, so the login is never attempted.
 * Every other request goes on down the chain unchanged.
 */
package com.telrifen.ms.authentication.filter;

import com.goldgov.kduck.cache.CacheHelper;
import com.telrifen.ms.authentication.baseaccount.web.AccountController;
import com.telrifen.ms.authentication.execption.AuthenticationFailureException;
import com.telrifen.ms.authentication.handler.CustomAuthenticationFailureHandler;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 登录失败策略：表单登录前，按该用户名已失败的次数执行各失败策略（验证码、短信、限制登录、锁定）
 */
public class AuthenticationFailureStrategyFilter extends OncePerRequestFilter {

    private final List<AuthenticationFailureStrategyHandler> handlers;

    /**
     * This is field-injected, while the handlers come through the constructor. If the filter is
     * created without autowiring, this stays null and the first strategy rejection throws a
     * NullPointerException.
     */
    @Autowired
    private CustomAuthenticationFailureHandler failureHandler;

    public AuthenticationFailureStrategyFilter(List<AuthenticationFailureStrategyHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // Strips the context path so the match works under any deployment path; for example, URI
        // /auth/security_check with context /auth gives /security_check.
        String path = request.getRequestURI().substring(request.getContextPath().length());
        if ("POST".equals(request.getMethod()) && "/security_check".equals(path)) {
            String username = request.getParameter("username");
            Integer failNum = CacheHelper.getByCacheName(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, username, Integer.class);
            // A missing count becomes 0. This is the case on a first attempt, after the record
            // expires, or after a successful login clears it.
            PreAuthenticationToken token = new PreAuthenticationToken(username, failNum == null ? 0 : failNum);
            try {
                for (AuthenticationFailureStrategyHandler handler : handlers) {
                    if (handler.supports(token, request)) {
                        // The boolean result is ignored. Only the exception stops the loop, and
                        // every later handler is then skipped.
                        handler.authenticate(token, request);
                    }
                }
            } catch (AuthenticationFailureException e) {
                // The failure handler also adds one to this username's failure count, so a
                // rejection by a strategy counts as a failed attempt.
                failureHandler.onAuthenticationFailure(request, response, e);
                return;
            }
        }
        filterChain.doFilter(request, response);
    }

    /**
     * 登录失败策略
     */
    public interface AuthenticationFailureStrategyHandler {

        boolean supports(PreAuthenticationToken authentication, HttpServletRequest httpRequest);

        boolean authenticate(PreAuthenticationToken authentication, HttpServletRequest httpRequest) throws AuthenticationFailureException;
    }

    /**
     * 认证前的用户名及其已失败次数
     */
    public static class PreAuthenticationToken {
        private final String name;
        private final int failNum;

        public PreAuthenticationToken(String name, int failNum) {
            this.name = name;
            this.failNum = failNum;
        }

        public String getName() {
            return name;
        }

        public int getFailNum() {
            return failNum;
        }
    }
}
