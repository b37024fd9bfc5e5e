/*
 * Authenticates a username either with a password or with an SMS code, chosen by the loginMode
 * request parameter. retrieveUser first checks that the credential and the account exist and are
 * not disabled. For SmsLogin it compares the password parameter with the MD5 hex of the cached
 * code, then loads the user through the UserDetailsService. additionalAuthenticationChecks then
 * skips password matching for SmsLogin and stores the presented password on the user. Both methods
 * read the servlet request from RequestContextHolder, so a request must be bound to the calling
 * thread.
 */
package com.telrifen.ms.authentication.security;

import com.goldgov.kduck.cache.CacheHelper;
import com.goldgov.kduck.utils.SpringBeanUtils;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.baseaccount.service.impl.AccountCredentialServiceImpl;
import com.telrifen.ms.authentication.baseaccount.service.impl.AccountServiceImpl;
import com.telrifen.ms.authentication.execption.AuthenticationFailureException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.DigestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class CustomAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider{

	private UserDetailsService userService;
	
	private PasswordEncoder passwordEncoder;

	

	public CustomAuthenticationProvider(UserDetailsService userService,PasswordEncoder passwordEncoder) {
		this.userService = userService;
		this.passwordEncoder=passwordEncoder;
		
	}
	  @Override
	  protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication)
	      throws AuthenticationException {
	    // A null credential is rejected in both login modes.
	    if (authentication.getCredentials() == null) {
	    logger.debug("Authentication failed: no credentials provided");

	    throw new BadCredentialsException(messages.getMessage(
	        "AbstractUserDetailsAuthenticationProvider.badCredentials",
	        "Bad credentials"));
	    }

	    String presentedPassword = authentication.getCredentials().toString();

	    // The raw presented password is compared with the stored encoded one by the configured
	    // encoder. An SmsLogin was judged by its code in retrieveUser.
	    boolean smsLogin = "SmsLogin".equals(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getParameter("loginMode"));
	    // For SmsLogin, the code check already done in retrieveUser stands in for the password
	    // match.
	    if (!smsLogin && !passwordEncoder.matches(presentedPassword, userDetails.getPassword())) {
	    logger.debug("Authentication failed: password does not match stored value");

	    throw new BadCredentialsException(messages.getMessage(
	        "AbstractUserDetailsAuthenticationProvider.badCredentials",
	        "Bad credentials"));
	    }
	    //将原始密码保存到用户信息中
	    ((CustomUserDatails)userDetails).setOrgPassword(presentedPassword);
	  }
 
	//按用户名凭证更新对应账户的状态
	private AccountCredential updateStatus(String username,Integer state){
		// The beans are looked up on each call. Only the account id and state are set on a fresh
		// Account before it is passed to update.
		AccountService accountBean = SpringBeanUtils.getBean(AccountService.class);
		AccountCredentialService accountCredentialBean = SpringBeanUtils.getBean(AccountCredentialService.class);
		
		//根据用户名获取用户名凭证
		AccountCredential accountCredential = accountCredentialBean.getCredentialByName(username);
		if(accountCredential==null){
			throw new UsernameNotFoundException("用户名不存在");
		}
	
		Account account  = new Account();
		account.setAccountId(accountCredential.getAccountId());
		account.setAccountState(state);
		accountBean.update(account);
		return accountCredential;
	}

	/**
	 * The checks run in order: the credential exists, the credential is not disabled, the account
	 * exists, and the account is not disabled. The first failure throws, with
	 * UsernameNotFoundException for a missing record and DisabledException for a disabled one.
	 */
	private void checkAccountAndAccountCredential(String userName){
		AccountCredentialServiceImpl accountCredentialService = SpringBeanUtils.getBean(AccountCredentialServiceImpl.class);
		AccountServiceImpl accountService = SpringBeanUtils.getBean(AccountServiceImpl.class);
		
		
		AccountCredential accountCredential = accountCredentialService.getCredentialByName(userName);
		if(accountCredential==null){
			throw new UsernameNotFoundException("该账号不存在："+userName);
		}
		
		if(accountCredential.getState().equals(AccountCredential.STATE_DISABLE)){
			throw new DisabledException("该账号已被禁用：" + userName);
		}
		
		Account account = accountService.getAccount(accountCredential.getAccountId());
		if(account==null){
			throw new UsernameNotFoundException("该账号不存在账户："+userName);
		}
		
		
		if(account.getAccountState().equals(Account.ACCOUNT_STATE_DISABLED)){
			throw new DisabledException("该账户已被禁用：" + userName);
		}
	}
	

	
	@Override
	protected UserDetails retrieveUser(String username,UsernamePasswordAuthenticationToken authentication)throws AuthenticationException {
		
		// Runs before the SMS check, so missing or disabled accounts fail before the cache is
		// read.
		checkAccountAndAccountCredential(username);

		
		ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = servletRequestAttributes.getRequest();
		String loginMode = request.getParameter("loginMode");
		
		
		if("SmsLogin".equals(loginMode)) {	
			String password = request.getParameter("password");
			
			// The key is the login name plus ".SMS_CODE" in cache LOGIN_CAPTCHA; for user "alice"
			// that is "alice.SMS_CODE". The client must send the 32-character lowercase MD5 hex of
			// the code as password. A missing code and a mismatch raise the same error with code
			// -3.
			String smsCodeCached = CacheHelper.getByCacheName("LOGIN_CAPTCHA", authentication.getName()+".SMS_CODE", String.class); 
			if(smsCodeCached==null) throw new AuthenticationFailureException(-3,"smsCodeRequired","验证短信验证码不正确");
			String md5smsCode = DigestUtils.md5DigestAsHex(smsCodeCached.getBytes());
			if(!md5smsCode.equals(password)) throw new AuthenticationFailureException(-3,"smsCodeRequired","验证短信验证码不正确");
			
		}else 
			loginMode="PasswordLogin";
		
		UserDetails loadedUser;
		// UsernameNotFoundException and InternalAuthenticationServiceException pass through
		// unchanged; any other exception is wrapped with its message.
		try {
			loadedUser = this.userService.loadUserByUsername(username);
		} catch (UsernameNotFoundException notFound) {
			throw notFound;
		} catch (InternalAuthenticationServiceException internalProblem) {
			throw internalProblem;
		} catch (Exception repositoryProblem) {
			throw new InternalAuthenticationServiceException(repositoryProblem.getMessage(), repositoryProblem);
		}

		// A null result breaks the UserDetailsService contract and is turned into an internal
		// error rather than returned.
		if (loadedUser == null) {
			throw new InternalAuthenticationServiceException(
					"UserDetailsService returned null, which is an interface contract violation");
		}
		return loadedUser;
	}
	
	@Override
	public boolean supports(Class<?> authentication) {
		return true;
	}


}
