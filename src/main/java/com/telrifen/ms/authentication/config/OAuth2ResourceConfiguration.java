/*
 * Sets up the OAuth2 resource-server filter chain and supplies the default bean that decides, per
 * request, whether an authenticated caller may proceed. The chain takes every request except a
 * fixed set of login, token, health and index URIs, requires authentication, then evaluates
 * "@accessManager.check(request,authentication)" against the accessManager bean. The anonymous
 * AccessManager overrides matchAuthorities. It loads the caller's granted operations, caching them
 * per principal, and grants access when one matches both path and HTTP method. Failing that, it
 * grants access only when no registered resource path covers the request.
 */
package com.telrifen.ms.authentication.config;

import com.goldgov.kduck.module.authority.service.AuthorityService;
import com.goldgov.kduck.module.resource.service.ResourceOperate;
import com.goldgov.kduck.module.resource.service.ResourceService;
import com.goldgov.kduck.service.ValueMap;
import com.goldgov.kduck.service.ValueMapList;
import com.telrifen.ms.authentication.access.AccessManager;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.cache.CacheHolder;
import com.telrifen.ms.authentication.security.CustomUserDatails;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.expression.OAuth2WebSecurityExpressionHandler;
import org.springframework.util.AntPathMatcher;

@Configuration
public class OAuth2ResourceConfiguration {

	public static final String RESOURCE_ID = "userinfo-resource";

	/**
	 * Defaults to true; when false, matchAuthorities still does every lookup and denial log but
	 * returns true.
	 */
	@Value("${telrifen.authentication.access.enabled:true}")
	private boolean accessEnabled;
	
	@Bean(name = "accessManager")
	@ConditionalOnMissingBean(name = "accessManager")
	public AccessManager accessManager() {
		
		return new AccessManager() {
			
			private final Log logger = LogFactory.getLog(this.getClass());
			private AntPathMatcher matcher = new AntPathMatcher();
			@Autowired
			private AuthorityService authorityService;
			@Autowired
			private AccountService accountService;
			@Autowired
			private ResourceService resourceService;
			
			@Override
			protected boolean matchAuthorities(HttpServletRequest request,Authentication authentication, String requestPath){
				
				Object principal = authentication.getPrincipal();
				// The cache key is the principal's toString plus the ResourceOperate class name,
				// so principal "alice" gives "alice." followed by that name.
				List<ResourceOperate> resourceOperates = (List<ResourceOperate>) CacheHolder.get(principal.toString()+"."+ResourceOperate.class.getName());
				
				if(resourceOperates == null) {
					String username =principal.toString();
					// A CustomUserDatails principal is looked up by getUsername, but the cache key
					// above still uses its toString.
					if(principal instanceof CustomUserDatails) {
						CustomUserDatails customUserDatails=(CustomUserDatails) principal;
						username=customUserDatails.getUsername();
					}
					Account account = accountService.getAccountByName(username);
					
					// An unknown account throws instead of returning false, so the check ends in
					// an exception.
					if(account == null) {
						throw new RuntimeException("账户不存在："+principal.toString());
					}
					resourceOperates = authorityService.listAuthOperate(account.getUserId());
					
					// A freshly loaded list is stored with lifetime 2*60L = 120 in CacheHolder's
					// unit, and expired entries are purged only on a cache miss.
					CacheHolder.put(principal.toString()+"."+ResourceOperate.class.getName(), resourceOperates,2*60L);
					CacheHolder.clearExpired();
				}
				// The full resource list is fetched on every call, even when a granted operation
				// will match.
				ValueMapList valueMaps = resourceService.listAllResource();
				//是否验证通过
				boolean isAllowAccess =false;
				String method = request.getMethod();
				for (ResourceOperate resourceOperate : resourceOperates) {
					
					if(matcher.match(resourceOperate.getOperatePath(), requestPath) && method.equals(resourceOperate.getValueAsString("method").toUpperCase())){
						isAllowAccess =true;
						break;
					}
				}
				// Fallback: a path that no registered resource covers, such as "/ping" with no
				// "/ping" resource, is open to any authenticated caller.
				if(!isAllowAccess) {
					//资源是否受保护
					boolean isProtectedResource =false;
					for(ValueMap valueMap:valueMaps) {
						String operatePath = valueMap.getValueAsString("operatePath");
						if(matcher.match(operatePath, requestPath)){
							isProtectedResource =true;
							break;
						}
					}
					//若资源未受保护则允许访问
					isAllowAccess=!isProtectedResource;
				}
				if (!isAllowAccess) {
					logger.info("请求被拦截，user=" + principal + "，requestPath=" + requestPath);
				}
				// 返回是否验证通过
				return accessEnabled?isAllowAccess:true;
			}
		};
	}
	
	@Bean
	public OAuth2WebSecurityExpressionHandler oAuth2WebSecurityExpressionHandler(ApplicationContext applicationContext) {
		OAuth2WebSecurityExpressionHandler expressionHandler = new OAuth2WebSecurityExpressionHandler();
		// Without the context, bean references such as "@accessManager" in access expressions
		// cannot be resolved.
		expressionHandler.setApplicationContext(applicationContext);
		return expressionHandler;
	}
	
	@Configuration
	@EnableResourceServer
	protected static class UnityResourceServerConfiguration extends ResourceServerConfigurerAdapter{
		
		@Autowired
        SessionRegistry sessionRegistry;
		
		@Autowired
		private OAuth2WebSecurityExpressionHandler expressionHandler;
		
		@Override
		public void configure(ResourceServerSecurityConfigurer resources) {
			// Incoming tokens are checked against this resource id.
			resources.resourceId(RESOURCE_ID)
				.stateless(false);
			resources.expressionHandler(expressionHandler);
		}
		
		@Override
		public void configure(HttpSecurity http) throws Exception {
			http.requestMatchers()
				.requestMatchers(request -> {
					// URIs are compared exactly after the context path, except the "/oauth/"
					// prefix. A variant such as "/sso/token/" therefore still falls into this
					// chain.
					String requestURI = request.getRequestURI();
					return !requestURI.equals(request.getContextPath()+"/")&&
						!requestURI.equals(request.getContextPath()+"/sso/token")&&
						!requestURI.equals(request.getContextPath()+"/security_check")&&
						!requestURI.equals(request.getContextPath()+"/actuator/health")&&
						!requestURI.equals(request.getContextPath()+"/sso/phoneLogin")&&
						!requestURI.equals(request.getContextPath()+"/sso/getVerification")&&
						!requestURI.equals(request.getContextPath()+"/sso/verifyAccountName")&&
						!requestURI.equals(request.getContextPath()+"/sso/verifyAccountBind")&&
						!requestURI.equals(request.getContextPath()+"/sso/resetpassword")&&
						!requestURI.equals(request.getContextPath()+"/sso/emailgeturl")&&
						!requestURI.equals(request.getContextPath()+"/sso/checkverifyCode")&&
						!requestURI.startsWith(request.getContextPath()+"/oauth/")&&
						!requestURI.equals(request.getContextPath()+"/index")&&
						!requestURI.equals(request.getContextPath()+"/wxlogin/callback");
				})
				.and().authorizeRequests()
				.anyRequest().authenticated()
				.anyRequest()
				.access("@accessManager.check(request,authentication)");
			// CSRF protection is off for this chain, so non-GET calls need no CSRF token.
			http.csrf().disable();
			// stateless(false)：会话中已登录的用户在资源链中同样有效
			http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.IF_REQUIRED);
		}
	}
	
}
