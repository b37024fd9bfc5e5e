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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
    @SuppressWarnings("unchecked")
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception)
            throws IOException {
        String username = request.getParameter("username");
        if (username != null) {
            Integer failNum = CacheHelper.getByCacheName(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, username, Integer.class);
            CacheHelper.put(AccountController.AUTHENTICATION_FAIL_CAHCE_NAME, username, failNum == null ? 1 : failNum + 1, FAIL_RECORD_SECONDS);
            List<String> failures = (List<String>) CacheHolder.get(username);
            failures = failures == null ? new ArrayList<>() : failures;
            failures.add(new Date() + " " + exception.getMessage());
            CacheHolder.put(username, failures, FAIL_RECORD_SECONDS);
        }
        String error = exception instanceof AuthenticationFailureException
                ? String.valueOf(((AuthenticationFailureException) exception).getNotification()) : exception.getMessage();
        response.sendRedirect(request.getContextPath() + "/index?error=" + URLEncoder.encode(error, "UTF-8"));
    }
}
