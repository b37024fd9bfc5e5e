/*
 * Renders the "login" view. A non-empty error parameter is passed to it as a request attribute.
 * When Spring Security saved the request that led here and that request carried state and
 * redirect_uri, it also builds an original_uri attribute from them.
 */
package com.telrifen.ms.authentication.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * 显示认证页面——/index
 */
@Controller
public class IndexController {
    /**
     * Session-backed cache; it holds the request that was saved when an unauthenticated user was
     * sent to the login page.
     */
    private RequestCache requestCache = new HttpSessionRequestCache();

    @GetMapping("/index")
    public String login(HttpServletRequest request, HttpServletResponse response) {
        String error = request.getParameter("error");
        if (StringUtils.hasText(error)) {
            request.setAttribute("error", error);
        }
        SavedRequest savedRequest = requestCache.getRequest(request, response);
        if (savedRequest != null) {
            String[] states = savedRequest.getParameterValues("state");
            String[] redirectUrl = savedRequest.getParameterValues("redirect_uri");
            Object originalUri = request.getAttribute("original_uri");
            // Only the first value of each parameter is used, and an original_uri already set on
            // the request is left unchanged. Example: redirect_uri "/cb" and state "xyz" give
            // "/cb?state=xyz".
            if (states != null && redirectUrl != null && originalUri == null) {
                originalUri = redirectUrl[0] + "?state=" + states[0];
                request.setAttribute("original_uri", originalUri);
            }
        }
        return "login";
    }
}
