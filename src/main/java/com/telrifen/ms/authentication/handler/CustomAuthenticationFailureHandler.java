/*
 * Counts failed logins per username and keeps a list of their timestamped messages, both stored
 * with a 24-hour lifetime that restarts at each failure. When invoked as an
 * AuthenticationFailureHandler it records the failure and redirects to /index with the error text.
 * Failures that arrive as events are only recorded. AuthenticationFailureStrategyFilter reads the
 * count, and CustomAuthenticationSuccessHandler clears both records.
 */
package com.telrifen.ms.authentication.handler;

import com.goldgov.kduck.cache.CacheHelper;
import com.telrifen.ms.authentication.baseaccount.web.AccountController;
import com.telrifen.ms.authentication.cache.CacheHolder;
import com.telrifen.ms.authentication.execption.AuthenticationFailureException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.stereotype.Component;

/**
 * 登录失败：记录该用户名的失败，返回登录页并带上错误
 */
@Component
public class CustomAuthenticationFailureHandler implements AuthenticationFailureHandler {

    /**
     * 失败记录保留时间（秒）
     */
    public static final long FAIL_RECORD_SECONDS = 24 * 60 * 60L;

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception)
            throws IOException {
        recordFailure(request.getParameter("username"), exception);
        // A strategy rejection shows its notification, and String.valueOf turns a null one into
        // the text null. Any other failure shows the exception message. The text is URL-encoded as
        // UTF-8 into the error parameter.
        String error = exception instanceof AuthenticationFailureException
                ? String.valueOf(((AuthenticationFailureException) exception).getNotification()) : exception.getMessage();
        response.sendRedirect(request.getContextPath() + "/index?error=" + URLEncoder.encode(error, "UTF-8"));
    }

    /**
     * /sso/token 登录失败发布的事件（details为LoginController拼接的参数）：同样记录失败。
     * 认证管理器自身发布的失败事件（details为令牌请求的参数，含username；或表单登录的WebAuthenticationDetails）不计，以免重复
     */
    @EventListener
    public void onAuthenticationFailure(AuthenticationFailureBadCredentialsEvent event) {
        Object details = event.getAuthentication().getDetails();
        // Only Map details without a username key are counted; details of any other type,
        // including null, are ignored.
        if (details instanceof Map && !((Map<?, ?>) details).containsKey("username")) {
            recordFailure(event.getAuthentication().getName(), event.getException());
        }
    }

    @SuppressWarnings("unchecked")
    private void recordFailure(String username, AuthenticationException exception) {
        // The ConcurrentHashMap behind CacheHolder rejects null keys, so this check also keeps the
        // put below from throwing when no username was sent.
        if (username != null) {
            Integer failNum = CacheHelper.getByCacheName(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, username, Integer.class);
            // Each failure rewrites the count with FAIL_RECORD_SECONDS (86400) as its lifetime: no
            // record becomes 1, and 1 becomes 2.
            CacheHelper.put(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, username, failNum == null ? 1 : failNum + 1, FAIL_RECORD_SECONDS);
            List<String> failures = (List<String>) CacheHolder.get(username);
            failures = failures == null ? new ArrayList<>() : failures;
            failures.add(new Date() + " " + exception.getMessage());
            // The list is put back with a fresh deadline, so older messages are kept as long as
            // new failures keep coming within 24 hours.
            CacheHolder.put(username, failures, FAIL_RECORD_SECONDS);
        }
    }
}
