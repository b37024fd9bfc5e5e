/*
 * Servlet filter, run once per request, that stores the current request in the HTTP session
 * through a request cache unless the session already holds one. It then always passes the request
 * down the chain. The first request reaching it in a session therefore becomes the saved request
 * and stays so until something removes it.
 */
package com.telrifen.ms.authentication.weixin.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 保存登录前的页面，到session中；已保存的页面（如待授权的请求）不被覆盖
 */
public class SavedStateFilter extends OncePerRequestFilter {
    private RequestCache requestCache = new HttpSessionRequestCache();

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest,
                                    HttpServletResponse httpServletResponse,
                                    FilterChain filterChain) throws ServletException, IOException {
        // A committed response can no longer set headers such as the session cookie, so saving is
        // skipped in that case. Checking getRequest first keeps an earlier saved request from
        // being overwritten.
        if (!httpServletResponse.isCommitted() && requestCache.getRequest(httpServletRequest, httpServletResponse) == null) {
            requestCache.saveRequest(httpServletRequest, httpServletResponse);
        }
        filterChain.doFilter(httpServletRequest, httpServletResponse);
    }
}
