/*
 * Clears a user's failure records after a successful login and decides where the browser goes
 * next. The handler method and the InteractiveAuthenticationSuccessEvent listener both call
 * clearFailures. That empties the count read by AuthenticationFailureStrategyFilter and the
 * message list kept by CustomAuthenticationFailureHandler. After clearing, a redirect URL on a
 * WeiXinAuthenticationToken is used first, then a request saved before login, and otherwise a JSON
 * success answer.
 */
package com.telrifen.ms.authentication.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.goldgov.kduck.cache.CacheHelper;
import com.goldgov.kduck.web.json.JsonObject;
import com.telrifen.ms.authentication.baseaccount.web.AccountController;
import com.telrifen.ms.authentication.cache.CacheHolder;
import com.telrifen.ms.authentication.weixin.WeiXinAuthenticationToken;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.event.EventListener;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 登录成功：清除失败记录，跳转到微信授权的目标地址或登录前的请求，否则返回成功
 */
@Component
public class CustomAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    private final RequestCache requestCache = new HttpSessionRequestCache();
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication)
            throws IOException {
        clearFailures(authentication.getName());
        // A non-blank redirect URL on a WeiXinAuthenticationToken wins over any saved request; a
        // blank one falls through to the checks below.
        if (authentication instanceof WeiXinAuthenticationToken
                && StringUtils.hasText(((WeiXinAuthenticationToken) authentication).getRedirectUrl())) {
            response.sendRedirect(((WeiXinAuthenticationToken) authentication).getRedirectUrl());
            return;
        }
        // HttpSessionRequestCache returns the request saved in the HTTP session when login was
        // demanded, or null when there is none or no session exists.
        SavedRequest savedRequest = requestCache.getRequest(request, response);
        if (savedRequest != null) {
            response.sendRedirect(savedRequest.getRedirectUrl());
            return;
        }
        // With no redirect target, the answer is JsonObject.SUCCESS written as JSON with charset
        // UTF-8.
        response.setContentType(MediaType.APPLICATION_JSON_UTF8_VALUE);
        objectMapper.writeValue(response.getWriter(), JsonObject.SUCCESS);
    }

    /**
     * 登录成功（表单登录，或/sso/token发布的事件）：清除该用户名的失败记录
     */
    @EventListener
    public void onAuthenticationSuccess(InteractiveAuthenticationSuccessEvent event) {
        // For a form login this may run as well as the handler method, which clears the same
        // records twice.
        clearFailures(event.getAuthentication().getName());
    }

    private void clearFailures(String username) {
        // Both records are keyed by Authentication.getName(), so they are cleared only when that
        // equals the username string the failure side stored.
        CacheHelper.evict(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, username);
        CacheHolder.remove(username);
    }
}
