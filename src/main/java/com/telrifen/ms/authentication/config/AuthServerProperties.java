/*
 * Binds the telrifen.authentication.* settings and turns the configured UserDetailsService classes
 * into usable instances. Spring fills session and authenticateActions through the setters.
 * getAuthenticateAction then maps each class, in list order, to the container's bean when one of
 * that type exists, and otherwise to a freshly constructed instance.
 */
package com.telrifen.ms.authentication.config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Component;

/**
 * 认证服务配置：telrifen.authentication.*
 */
@Component
@ConfigurationProperties(prefix = "telrifen.authentication")
public class AuthServerProperties {

    private final ApplicationContext applicationContext;

    /**
     * Starts with an empty Session object, so getSession is non-null even when nothing is
     * configured; maxSession itself stays null unless it is set.
     */
    private Session session = new Session();

    /**
     * 认证使用的UserDetailsService实现类，依次尝试
     */
    private List<Class<? extends UserDetailsService>> authenticateActions = new ArrayList<>();

    /**
     * The context is injected through the constructor so that getAuthenticateAction can look up
     * beans by type.
     */
    public AuthServerProperties(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public List<Class<? extends UserDetailsService>> getAuthenticateActions() {
        return authenticateActions;
    }

    public void setAuthenticateActions(List<Class<? extends UserDetailsService>> authenticateActions) {
        this.authenticateActions = authenticateActions;
    }

    /**
     * 已配置的UserDetailsService：容器中有该类的bean时用bean，否则新建实例
     */
    public List<UserDetailsService> getAuthenticateAction() {
        // getBean(type) fails when more than one bean matches the type. BeanUtils.instantiateClass
        // needs an instantiable class with a no-argument constructor. Classes that are not beans
        // get a new, unwired instance on every call.
        return authenticateActions.stream()
                .map(type -> applicationContext.getBeanNamesForType(type).length > 0
                        ? applicationContext.getBean(type) : BeanUtils.instantiateClass(type))
                .collect(Collectors.toList());
    }

    public static class Session {
        /**
         * 同一用户的最大会话数，0为1个，-1为不限
         */
        private Integer maxSession;

        public Integer getMaxSession() {
            return maxSession;
        }

        public void setMaxSession(Integer maxSession) {
            this.maxSession = maxSession;
        }
    }
}
