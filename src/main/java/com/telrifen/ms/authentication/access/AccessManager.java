/*
 * Decides whether a request may go ahead. It strips the context path from the request URI. A
 * missing or anonymous authentication passes only when no registered resource's operatePath
 * pattern matches that path. Every logged-in request is handed to the subclass's matchAuthorities.
 */
package com.telrifen.ms.authentication.access;

import com.goldgov.kduck.module.resource.service.ResourceService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.util.AntPathMatcher;

/**
 * 资源访问控制：@accessManager.check(request,authentication)
 */
public abstract class AccessManager {

    private final AntPathMatcher pathMatcher = new AntPathMatcher();

    @Autowired
    private ResourceService resourceService;

    public boolean check(HttpServletRequest request, Authentication authentication) {
        // With context path "/auth" and URI "/auth/account/list", requestPath becomes
        // "/account/list", the form that is matched against the Ant-style operatePath patterns.
        String requestPath = request.getRequestURI().substring(request.getContextPath().length());
        // Every anonymous check lists all resources again from ResourceService, so any path
        // covered by some resource pattern is refused to visitors.
        if (authentication == null || authentication instanceof AnonymousAuthenticationToken) {
            // 未登录时只能访问未受保护的资源
            return resourceService.listAllResource().stream()
                    .noneMatch(resource -> pathMatcher.match(resource.getValueAsString("operatePath"), requestPath));
        }
        return matchAuthorities(request, authentication, requestPath);
    }

    /**
     * Receives the path with the context path already removed, so implementations compare against
     * the same form used above.
     */
    protected abstract boolean matchAuthorities(HttpServletRequest request, Authentication authentication, String requestPath);
}
