/*
 * Serves the login, token, verification-code and password-reset endpoints for accounts, backed by
 * OAuth2 token and account services. Password login checks that the requested app exists and is
 * online, then uses that app's key and secret to call the in-process OAuth2 token endpoint through
 * getToken; refresh works the same way with a refresh-token grant. Verification codes and reset
 * links are sent by SMS through sendSms, and codes are held in CacheHolder under keys built from
 * the phone or email. A reset link is signed by getUrl, and resetPage and resetpassword check it
 * with verifySignature and verifyTime. Each reset endpoint needs the call before it to have
 * happened first.
 */
package com.telrifen.ms.authentication.controller;

import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.module.message.exception.NotSupportSenderException;
import com.goldgov.kduck.module.message.sender.MessageSender;
import com.goldgov.kduck.module.resource.service.ResourceOperate;
import com.goldgov.kduck.module.user.service.User;
import com.goldgov.kduck.service.ValueMap;
import com.goldgov.kduck.web.json.JsonObject;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountConfigService;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.LoginConfig;
import com.telrifen.ms.authentication.baseaccount.service.credential.impl.RandomCredentialGeneratorImpl;
import com.telrifen.ms.authentication.baseaccount.service.credential.random.RandomChar;
import com.telrifen.ms.authentication.baseapp.service.BaseAppBean;
import com.telrifen.ms.authentication.baseapp.service.BaseAppServiceImpl;
import com.telrifen.ms.authentication.cache.CacheHolder;
import com.telrifen.ms.authentication.security.CustomUserDatails;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiOperationSupport;
import io.swagger.annotations.DynamicParameter;
import io.swagger.annotations.DynamicResponseParameters;

import java.security.Principal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidClientException;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerEndpointsConfiguration;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 登录controller
 *
 */
@RestController
public class LoginController implements ApplicationContextAware {
	
	/**
	 * Used only by logout, which reads the refresh token by its value and then deletes it.
	 */
	@Autowired
	private TokenStore tokenStore;
	
	/**
	 * Gives direct access to the OAuth2 token endpoint, so getToken and refreshToken get tokens by
	 * a method call rather than an HTTP request.
	 */
	@Autowired
    AuthorizationServerEndpointsConfiguration endpoints;
	
	/**
	 * Looks up apps by appId in "BASE_APP"; the returned map supplies the appKey, appSecret and
	 * status fields that the token methods read.
	 */
	@Autowired
	BaseAppServiceImpl baseappService;
	
	@Autowired AccountService accountService;
	
	@Autowired AccountCredentialService accountCredentialService;
	
	@Autowired AccountConfigService accountConfigService;
	
	/**
	 * Filled in by setApplicationContext and used only by form login to publish authentication
	 * success and failure events.
	 */
	private ApplicationContext applicationContext;
	
	@Autowired RandomCredentialGeneratorImpl generator;
	
	@Autowired
	PasswordEncoder passwordEncoder;
	
	/**
	 * sendSms searches this list for the first sender that supports "outer:sms".
	 */
	@Autowired
	private List<MessageSender> messageSenderList;
	
	/**
	 * SMS template for both verification-code endpoints; the code is passed as the "code"
	 * parameter.
	 */
	@Value("${message.sms.templateCode}")
	private String templateCode;
	
	/**
	 * SMS template for the password-reset link; the link is passed as the "url" parameter.
	 */
	@Value("${message.sms.resetTemplateCode}")
	private String resetTemplateCode;
	
	//重置链接的签名密钥，未配置时每次启动随机生成
	@Value("${telrifen.authentication.sign-key:${random.value}}")
	private String signKey;
	
	/**
	 * 登录获取用户令牌
	 *
	 * @param username 用户名
	 * @param password 密码
	 * @return response
	 */
	@ApiOperation(value = "登录获取用户访问令牌",tags ="登录登出",notes = "基于oauth2密码模式登录,返回access_token,用于内部平台登录使用")
	@ApiImplicitParams({ 
	@ApiImplicitParam(name="username",required=true,value="登录名",paramType = "form"),
	@ApiImplicitParam(name="password",required=true,value="登录密码",paramType = "form"),
	})
	@PostMapping("/sso/token")
	@ResponseBody
	public JsonObject getLoginToken(@RequestParam("username") String username,
						@RequestParam("password") String password,
						@RequestParam("appId")String appId,
						@ApiIgnore HttpServletRequest request,
						@ApiIgnore HttpServletResponse response) {
		
		// Clears this user's cached entry, keyed by username plus "." plus the ResourceOperate
		// class name, before anything else runs, so it is dropped even if the login fails.
		CacheHolder.remove(username+"."+ResourceOperate.class.getName());
		
		// The app must be found and not offline before any token is requested; the same check
		// appears in the header-based login below.
		ValueMap valueMap = baseappService.get("BASE_APP", appId);
		JsonObject reback = new JsonObject();
		
		// A null or empty map (unknown appId) is treated the same as an app with offline status,
		// and both get the same FAIL message.
		if(ObjectUtils.isEmpty(valueMap) ||BaseAppBean.STATUS_OFFLINE==valueMap.getValueAsInt("status") ) {
			
			//返回信息，表明应用已处于离线状态。
			reback.setCode(JsonObject.FAIL.getCode());
			reback.setMessage("该应用已处于离线状态。");
			
			return reback;
		}
		
		// This token is never authenticated; it only carries the username and details into the
		// success or failure event for listeners.
		UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(username, password);
		
		//拼接参数用以发布事件
		Map<String,String> map = new LinkedHashMap<String, String>();
		// The details map copies the grant type, and graphId when the request sends one, so event
		// listeners can read them.
		map.put("grant_type","password");
		
		// Read straight from the servlet request because graphId is not a declared parameter of
		// this endpoint.
		String graphId = request.getParameter("graphId");
		
		if(graphId != null) {
			map.put("graphId",graphId);
		}
		
		authentication.setDetails(map);
		OAuth2AccessToken result;
		
		try {
			// Any exception from getToken, including a failed Assert on a missing client key or
			// secret, falls through to the failure branch below.
			result = getToken(username, password, valueMap);
			
			reback.setCode(JsonObject.SUCCESS.getCode());
			reback.setData(result);
			
			//成功发布事件
			InteractiveAuthenticationSuccessEvent successEvent = 
					new InteractiveAuthenticationSuccessEvent(authentication, this.getClass());
			// The success event is published only after the response data is set.
			applicationContext.publishEvent(successEvent);
			
			
		} catch (Exception e) {
			
			//异常发布事件
			BadCredentialsException authenticationException = new BadCredentialsException(username + " login fail.");
			// Every failure is reported as bad credentials, whatever the real exception was; the
			// original message still goes back to the client in the response body.
			AuthenticationFailureBadCredentialsEvent event = new AuthenticationFailureBadCredentialsEvent(authentication, authenticationException);
			applicationContext.publishEvent(event);
			
			//response 401
			response.setStatus(HttpStatus.UNAUTHORIZED.value());
			reback.setCode(JsonObject.FAIL.getCode());
			// The HTTP status is set to 401 here, unlike the header-based login, which returns
			// FAIL with the default status.
			reback.setMessage(e.getMessage());
			
			return reback;
		}
		
		
		
		return reback;

	}
	
	/**
	 * 基于单点的登录获取token
	 * @Title getLoginToken
	 * @param user
	 * @param appId
	 * @return
	 */
	@ApiOperation(value = "登录获取用户访问令牌",tags ="登录登出",notes = "基于oauth2密码模式登录,返回access_token。接口需要设置header头")
	@ApiOperationSupport(
			responses = @DynamicResponseParameters(properties = {
					@DynamicParameter(name = "code", value = "状态码 0为成功，1为失败", dataTypeClass = Integer.class),
					@DynamicParameter(name = "data", value = "数据集"),
					@DynamicParameter(name = "message", value = "失败信息")
			})
			)
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="appId",required=true,value="应用ID")
	})
	@PostMapping("/sso/user")
	@ResponseBody
	public JsonObject getLoginToken(@ApiIgnore Principal user,@RequestParam("appId")String appId) {
		
		// Uses the same app lookup and offline check as form login, but the user comes from the
		// authenticated Principal instead of form fields.
		ValueMap valueMap = baseappService.get("BASE_APP", appId);
		
		JsonObject reback = new JsonObject();
		
		if(ObjectUtils.isEmpty(valueMap) ||BaseAppBean.STATUS_OFFLINE==valueMap.getValueAsInt("status") ) {
			
			//返回信息，表明应用已处于离线状态。
			reback.setCode(JsonObject.FAIL.getCode());
			reback.setMessage("该应用已处于离线状态。");
			
			return reback;
		}
		OAuth2AccessToken result;
		try {
			// Expects the Principal to be a UsernamePasswordAuthenticationToken whose principal is
			// a CustomUserDatails; any other type throws ClassCastException, which the catch turns
			// into a FAIL result.
			CustomUserDatails customUserDatails = (CustomUserDatails)((UsernamePasswordAuthenticationToken)user).getPrincipal();
			// The user's plaintext password is read from getOrgPassword because the password grant
			// in getToken needs it again.
			result = getToken(user.getName(), customUserDatails.getOrgPassword(), valueMap);
			
			reback.setCode(JsonObject.SUCCESS.getCode());
			reback.setData(result);
			// The stored plaintext password is cleared only after a token is issued; on failure it
			// stays in place.
			customUserDatails.setOrgPassword(null);
			
		} catch (Exception e) {
			
			// There is no event and no 401 here; a failure is reported only through the FAIL code
			// and the exception message.
			reback.setCode(JsonObject.FAIL.getCode());
			reback.setMessage(e.getMessage());
		}
		
		
		return reback;
		
	}
	
	/**
	 * 退出并移除令牌
	 *
	 * @param refreshToken refreshToken
	 * @return
	 */
	@ApiOperation(value = "退出并移除令牌",tags ="登录登出",notes = "退出并移除令牌,令牌将失效")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="refreshToken",required=true,value="刷新令牌",paramType = "form"),
		})
	@PostMapping("/sso/logout")
	@ResponseBody
	public JsonObject removeToken(@RequestParam String refreshToken) {

		JsonObject json = new JsonObject();
		
		json.setCode(JsonObject.SUCCESS.getCode());
	    try {
	        // The refresh token is looked up by its value and the stored token is removed; any
	        // exception becomes FAIL with its message instead of being thrown.
	        tokenStore.removeRefreshToken(tokenStore.readRefreshToken(refreshToken));
	    } catch (Exception ex) {
	    	json.setCode(JsonObject.FAIL.getCode());
	    	json.setMessage(ex.getMessage());
	    }
	    
	    return json;
		
	}
	
	/**
	 * Builds the form parameters of a password grant and sends them to the token endpoint as the
	 * app's OAuth2 client, returning the token body. The caller must pass a non-null app map;
	 * failures show up as exceptions for the caller to handle.
	 */
	public OAuth2AccessToken getToken(String userName,String password,ValueMap valueMap) throws Exception {
		Map<String, String> postParameters = new HashMap<>();
		postParameters.put("username", userName);
		postParameters.put("password", password);
		postParameters.put("client_id", valueMap.getValueAsString("appKey"));
		postParameters.put("client_secret", valueMap.getValueAsString("appSecret"));
		postParameters.put("grant_type", "password");

		// Assert throws IllegalArgumentException when the app record has no key or secret, before
		// the token endpoint is ever called.
		Assert.notNull(postParameters.get("client_id"), "client_id not null");
		Assert.notNull(postParameters.get("client_secret"), "client_secret not null");

		// The three-argument constructor gives an already-authenticated token with no authorities,
		// standing in for client authentication that would normally come from the HTTP filter
		// chain.
		UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(postParameters.get("client_id"),postParameters.get("client_secret"),Collections.emptyList());
		// postAccessToken checks the grant and user credentials; bad credentials surface as
		// exceptions, not as an error body.
		ResponseEntity<OAuth2AccessToken> responseEntity= endpoints.tokenEndpoint().postAccessToken(auth,postParameters);
		return responseEntity.getBody();
	}
	
	/**
	 * 刷新令牌
	 * 
	 * @Title RefreshToken
	 * @param refreshToken
	 * @return
	 */
	@ApiOperation(value = "刷新令牌",tags ="登录登出",notes = "access_token过期后使用refreshToken进行刷新。")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="appId",required=true,value="应用ID",paramType = "form"),
		@ApiImplicitParam(name="refreshToken",required=true,value="刷新令牌",paramType = "form"),
		})
	@PostMapping("/sso/refreshToken")
	@ResponseBody
	public OAuth2AccessToken refreshToken(@RequestParam("appId")String appId,@RequestParam("refreshToken") String refreshToken) throws Exception {
		// Only a missing app is rejected here; the status field is not read, so an app that exists
		// gets past this check whatever its status.
		ValueMap valueMap = baseappService.get("BASE_APP", appId);
		if(ObjectUtils.isEmpty(valueMap)) {
			throw new InvalidClientException("该应用已处于离线状态。");
		}
		
		// Uses the same client credentials as getToken but with the refresh_token grant, so the
		// caller needs only appId and the refresh token.
		Map<String, String> postParameters = new HashMap<>();
		postParameters.put("client_id", valueMap.getValueAsString("appKey"));
		postParameters.put("client_secret", valueMap.getValueAsString("appSecret"));
		postParameters.put("grant_type", "refresh_token");
		postParameters.put("refresh_token", refreshToken);
		
		UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(postParameters.get("client_id"),postParameters.get("client_secret"),Collections.emptyList());
		
		// Exceptions are not caught here; they leave the method under its throws clause and reach
		// Spring's exception handling.
		ResponseEntity<OAuth2AccessToken> responseEntity= endpoints.tokenEndpoint().postAccessToken(auth,postParameters);
		
		return responseEntity.getBody();
		
	}	
	
	@ApiOperation(value = "获取登录方式及验证码有无",tags ="登录登出",notes = "获取登录方式及验证码有无。")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="userName",required=true,value="账号名"),
		})
	@GetMapping("/sso/code/check")
	@ResponseBody
	public JsonObject getVerificationCode(String userName) {
		// The value cached under the bare user name is read as a list of strings; a missing entry
		// gives null, and the method then returns false.
		List<String> list = (List<String>)CacheHolder.get(userName);
		LoginConfig loginConfig =  accountConfigService.loadConfig("LOGIN_CONFIG", LoginConfig.class);
		JsonObject jsonObject = new JsonObject();
		// Returns true once the cached list has at least one less entry than the configured
		// threshold. Example: with addFailTimesForCheck 3, a list of 2 entries gives true and a
		// list of 1 gives false.
		if (list != null && !list.isEmpty() && list.size() >= loginConfig.getLoginSecurity().getAddFailTimesForCheck()-1) {
			jsonObject.setData(true);
			return jsonObject;
		}
		jsonObject.setData(false);
		return jsonObject;
	}
	
	@ApiOperation(value = "手机号登陆获得验证码",tags ="登录登出",notes = "手机号登陆获得验证码")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="phone",required=true,value="手机号"),
		})
	@GetMapping("/sso/phoneLogin")
	@ResponseBody
	public JsonObject phoneLogin(String phone) {
		AccountCredential finObj = accountCredentialService.getCredentialByName(phone);
		if (finObj == null || finObj.equals("")) {
			return new JsonObject(null,-1,"没有找到该用户");
		}
		// The loaded security config is changed in place to a minimum length of 6 with digits
		// only, so the generator produces a short numeric code instead of a full password.
		AccountSecurityConfig securityConfig = accountConfigService.loadConfig("ACCOUNT_SECURITY_CONFIG", AccountSecurityConfig.class);
		securityConfig.getPasswordStrength().setMinLength(6);
		securityConfig.getPasswordStrength().setComplexityRule(new Integer[]{AccountSecurityConfig.PASSWORD_COMPLEXTY_NUMBER});
		// The code is cached under phone plus "_verification" with a lifetime of 90; login checks
		// it against that key.
		String password =  generator.generate(null, securityConfig);
		//把验证码存入缓存，用于登录的时候调用验证
		CacheHolder.put(phone+"_verification",password,90L);
		// The code goes to the phone number given in the request, not to a number read from the
		// account.
		return sendSms(phone, templateCode, "code", password);
	}
	
	@GetMapping("/sso/getVerification")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="phoneOrEmail",value="手机或邮箱号码"),
	})
	@ResponseBody
	@ApiOperation(value = "手机或邮箱获取验证码",tags ="登录登出",notes = "手机或邮箱获取验证码")
	public JsonObject getVerification(String phoneOrEmail) {
		// Only an unregistered phone or email is rejected; the code is sent to the phone stored on
		// the account, whichever identifier the caller gave.
		AccountCredential finObj = accountCredentialService.getCredentialByName(phoneOrEmail);
		if (finObj == null) {
			return new JsonObject(null,-1,"未在系统中注册");
		}
		//6位数字验证码
		List<RandomChar> randomList = RandomCredentialGeneratorImpl.getRandomChar(new Integer[] {AccountSecurityConfig.PASSWORD_COMPLEXTY_NUMBER});
		StringBuilder stringBuffer = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			// Picks a random index in [0, size) for each of the 6 characters. Example: with 10
			// digit characters and nextDouble 0.73, (int)(7.3) gives index 7.
			stringBuffer.append(randomList.get((int)(random.nextDouble() * randomList.size())).getChar());
		}
		//把验证码存入缓存，并发送到账户的手机号
		CacheHolder.put(phoneOrEmail+"_verifyCode", stringBuffer.toString(), 90L);
		// If the account has no phone, sendSms returns -1, but the code is already cached by then.
		return sendSms(accountService.getAccount(finObj.getAccountId()).getPhone(), templateCode, "code", stringBuffer.toString());
	}
	
	@GetMapping("/sso/checkverifyCode")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="phoneOrEmail",value="手机或邮箱号码"),
		@ApiImplicitParam(name="verifyCode",value="验证码"),
	})
	@ResponseBody
	@ApiOperation(value = "确认码验证",tags ="登录登出",notes = "确认码验证返回密码重置链接")
	public JsonObject checkVerifyCode(String phoneOrEmail,String verifyCode) {
		// Reads the code cached by getVerification under the same phoneOrEmail key; after it
		// expires the lookup gives null and the result is false.
		String verification = (String)CacheHolder.get(phoneOrEmail+"_verifyCode");
		// The code is not removed after a match, so the same code checks out again until the cache
		// entry expires.
		if (verification != null && verification.equals(verifyCode)) {
			//验证成功后--》查找是否存在该用户
			//未查询到账号则返回错误信息，否则返回true
			AccountCredential finObj = accountCredentialService.getCredentialByName(phoneOrEmail);
			if (finObj == null) {
				return new JsonObject(null,-1,"未找到账号");
			}
			accountService.getAccount(finObj.getAccountId());
			
			return new JsonObject(true);
		} else {
			return new JsonObject(false);
		}
	}
	
	@GetMapping("/sso/emailgeturl")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="phoneOrEmail",value="手机或邮箱号码"),
		@ApiImplicitParam(name="",value="手机或邮箱号码"),
	})
	@ResponseBody
	@ApiOperation(value = "邮箱获得链接",tags ="登录登出",notes = "邮箱获得链接")
	public JsonObject emailGetUrl(HttpServletRequest request,String phoneOrEmail) {
		// The account is found through its credential name, so a phone number or an email address
		// both work.
		AccountCredential finObj = accountCredentialService.getCredentialByName(phoneOrEmail);
		if (finObj == null) {
			return new JsonObject(null,-1,"未找到账号");
		}
		// Despite the endpoint name, the reset link is sent by SMS to the account's phone.
		Account account = accountService.getAccount(finObj.getAccountId());
		//发送用于密码重置的链接到账户的手机号，含时间戳、accountid和签名
		String url = getUrl(request.getServerName(),account.getAccountId());
		
		return sendSms(account.getPhone(), resetTemplateCode, "url", url);
		
	}
	
	/**
	 * Returns a text line holding the account's display and account name, then the reset page
	 * address with accountId, timeStamp and an HMAC-SHA256 signature of
	 * "accountId/timeStamp/abcdefg". Example: account a1 at 1000 signs "a1/1000/abcdefg", the same
	 * string verifySignature rebuilds.
	 */
	private String getUrl(String domainName,String accountid) {
		long time = System.currentTimeMillis();
		Map<String,Object> allParam = new LinkedHashMap<>();
		allParam.put("accountId",accountid);
		allParam.put("timeStamp",time);
		//加盐
		allParam.put("saltValue", "abcdefg");
		Account account = accountService.getAccount(accountid);
		// The leading name part is plain text before the address; the query string is built after
		// the "?".
		StringBuilder param = new StringBuilder(account.getDisplayName()+"("+account.getAccountName()+")"+"  "+domainName+"/login"+"/sso"+"/#"+"/admin/resetPassword?");
		//拼接账号id和时间戳,签名避免篡改账号id
		param.append("accountId=");
		param.append(allParam.get("accountId"));
		param.append("&timeStamp=");
		param.append(allParam.get("timeStamp"));
		StringBuilder allParamString = new StringBuilder();
		// The LinkedHashMap keeps insertion order, so values are joined as accountId, timeStamp,
		// salt with "/" between them; the trailing "/" is cut off before signing.
		allParam.forEach((k,v)->{
			allParamString.append(v);
			allParamString.append('/');
		});
		// The key is signKey, which is random at each start when not configured, so links made
		// before a restart fail verifySignature afterwards.
		String sign = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, signKey).hmacHex(allParamString.substring(0, allParamString.length()-1));
		param.append("&sign=");
		param.append(sign);
		return param.toString();
	}
	
	
	@PostMapping("/sso/resetpassword")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="accountId",value="账户id"),
		@ApiImplicitParam(name="timeStamp",value="时间戳"),
		@ApiImplicitParam(name="sign",value="签名"),
		@ApiImplicitParam(name="password",value="密码"),
	})
	@ApiOperation(value = "重置密码",tags ="登录登出",notes = "凭重置链接的签名重置密码")
	public JsonObject resetpassword(String accountId,String timeStamp,String sign,String password) {
		//与重置页面相同地验证签名、时间和账户
		JsonObject link = resetPage(accountId,timeStamp,sign);
		// Any non-success result from the link check (bad signature, expired, or unknown account)
		// is returned as is, and the password stays unchanged.
		if (link.getCode() != JsonObject.SUCCESS.getCode()) {
			return link;
		}
		// Only the id and the encoded password are set on the Account passed to update.
		Account account = new Account();
		account.setAccountId(accountId);
		// The new password is encoded but not checked against verifyCharacters here.
		account.setPassword(passwordEncoder.encode(password));
		accountService.update(account);
		return JsonObject.SUCCESS;
	}
	
	@GetMapping("/sso/verifyAccountName")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="accountName",value="账户名"),
	})
	@ApiOperation(value = "验证账户是否存在",tags ="登录登出")
	@ResponseBody
	public JsonObject verifyAccountName(String accountName) {
		// Returns true or false only; the account itself is not returned.
		Account account = accountService.getAccountByName(accountName);
		if (account != null) {
			return new JsonObject(true);					
		} else {
			return new JsonObject(false);
		}		
	}
	
	@GetMapping("/sso/verifyAccountBind")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="accountName",value="账户名"),
		@ApiImplicitParam(name="credentialType",value="手机为2，邮箱为3"),
	})
	@ResponseBody
	@ApiOperation(value = "验证账户是否绑定手机或邮箱",tags ="登录登出")
	public JsonObject verifyAccountBind(String accountName,Integer credentialType) {
		// An unknown account name gets the same "not bound" message as an account without a
		// matching credential.
		Account account = accountService.getAccountByName(accountName);
		if (account == null) {
			return new JsonObject(null,-1,"该用户未绑定");
		}
		AccountCredential accountCredential = new AccountCredential();
		accountCredential.setAccountId(account.getAccountId());
		// Lists every credential of the account, searching by account id alone.
		List<AccountCredential> accountcredentials = accountCredentialService.listAccountCredential(accountCredential);
		for (AccountCredential accountCredential2 : accountcredentials) {
			Integer type = accountCredential2.getCredentialType();
			// Returns the first credential whose type equals the requested one, such as 2 for
			// phone or 3 for email; Integer.equals never matches a null credentialType.
			if (type.equals(credentialType)) {
				Map<String,String> data = new HashMap<>();
				data.put("accountid",account.getAccountId());
				data.put("credentialName",accountCredential2.getCredentialName());
				return new JsonObject(data);
			}
		}
		return new JsonObject(null,-1,"该用户未绑定");
	}

	@GetMapping("/sso/getPasswordDeploy")
	@ApiOperation(value = "获取密码强度",tags ="登录登出",notes = "获取密码强度")
	public JsonObject getPasswordDeploy() {
		
		// Builds a readable rule text from the configured minimum and maximum length and the
		// complexity rules.
		AccountSecurityConfig passwordDeploy = accountConfigService.loadConfig("ACCOUNT_SECURITY_CONFIG", AccountSecurityConfig.class);
		StringBuilder result = new StringBuilder("密码长度");
		result.append(passwordDeploy.getPasswordStrength().getMinLength());
		result.append("到");
		result.append(passwordDeploy.getPasswordStrength().getMaxLength());
		result.append("位");
		// A null or empty rule array leaves only the length part of the text.
		Integer[] rules = passwordDeploy.getPasswordStrength().getComplexityRule();
		if (rules != null && rules.length > 0) {
			result.append("，应包含");
			// Each rule code is mapped to a label and the labels are joined with ",".
			String rulesString = Stream.of(rules).map((item)->{
				if (item.equals(AccountSecurityConfig.PASSWORD_COMPLEXTY_LETTER_UPPER)) {
					return "大写字母";
				} else if (item.equals(AccountSecurityConfig.PASSWORD_COMPLEXTY_LETTER_LOWERCASE)) {
					return "小写字母";
				} else if (item.equals(AccountSecurityConfig.PASSWORD_COMPLEXTY_NUMBER)) {
					return "数字";
				} else if (item.equals(AccountSecurityConfig.PASSWORD_COMPLEXTY_SPECIAL)) {
					return "特殊字符";
				}
				// An unknown rule code maps to an empty string, which leaves an empty slot between
				// commas.
				return "";
			}).collect(Collectors.joining(","));
			result.append(rulesString);
		}
		return new JsonObject(result.toString());
	}
	
	@GetMapping("/sso/charactersstrength")
	@ApiOperation(value = "验证字符串强度",tags ="登录登出",notes = "验证字符串强度")
	@ApiImplicitParam(name="characters",value="字符串")
	public JsonObject charactersstrength(String characters) {
		//获取密码强度
		boolean isok = verifyCharacters(characters);
		// Checks the given string against the current security config; any failure returns -1.
		if (!isok) {
			return new JsonObject(null,-1,"强度不符合规格");
		}
		return JsonObject.SUCCESS;
	}
	
	/**
	 * Returns true only if the length lies within [minLength, maxLength], both ends included, and
	 * every character class required by the complexity rules reports a match. Example: with min 8
	 * and max 16, a 7-character string returns false before any class is checked.
	 */
	private boolean verifyCharacters(String characters) {
		AccountSecurityConfig passwordDeploy = accountConfigService.loadConfig("ACCOUNT_SECURITY_CONFIG", AccountSecurityConfig.class);
		//验证长度
		if (characters.length() >= passwordDeploy.getPasswordStrength().getMinLength() && characters.length() <= passwordDeploy.getPasswordStrength().getMaxLength()) {
			// Turns the configured complexity rules into the same character classes the code
			// generator uses.
			List<RandomChar> randomChars = RandomCredentialGeneratorImpl.getRandomChar(passwordDeploy.getPasswordStrength().getComplexityRule());
			for (RandomChar randomChar : randomChars) {
				// isType decides whether the string satisfies one class; the first class that
				// fails ends the check.
				boolean isok = randomChar.isType(characters);				
				if (!isok) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	
	
	@GetMapping("/sso/resetPage")
	@ApiOperation(value = "忘记密码页面",tags ="登录登出",notes = "账户密码重置流程")
	@ApiImplicitParams({ 
		@ApiImplicitParam(name="accountId",value="账户id"),
		@ApiImplicitParam(name="timeStamp",value="时间戳"),
		@ApiImplicitParam(name="sign",value="签名"),
	})
	public JsonObject resetPage(String accountId,String timeStamp,String sign) {
		
		//一。验证签名
		boolean result = verifySignature(accountId,timeStamp,sign);
		if (result) {
			//2.验证时间是否有效
			boolean isok = verifyTime(timeStamp);
			if (isok) {
				//3.验证accountid是否有效
				Map<String,Object> queryMap = ParamMap.create("accountId",accountId).toMap();
				// The account must still exist; a count of 0 returns the "no such person" message.
				Long count = accountService.getCount(queryMap);
				// The checks run in order: signature, then age, then account. Only strings whose
				// signature matched reach Long.parseLong in verifyTime.
				if (count > 0) {
					return new JsonObject(true);
				} else {
					return new JsonObject(null,-1,"查无此人");
				}
			} else {
				return new JsonObject(null,-1,"签名已过期");
			}
		} else {
			return new JsonObject(null,-1,"签名错误");
		}
	}
	
	//查看当前启用的登录方式
		@GetMapping("/enableLoginMode")
		@ApiOperation(value = "获取当前启用的登录方式",tags ="登录登出",notes = "获取当前启用的登录方式")
		public JsonObject getEnableLoginMode() {
			// Builds a list of labels for the enabled login modes; with no LoginMode in the config
			// the list is empty.
			LoginConfig loginConfig =  accountConfigService.loadConfig("LOGIN_CONFIG", LoginConfig.class);
			List<String> enableLoginModeList = new ArrayList<>();
			LoginConfig.LoginMode loginMode = loginConfig.getLoginMode();
			// Each mode is checked on its own, so the list can hold any combination of the five
			// labels.
			if(loginMode != null) {
				if(loginMode.getEnablePasswordLogin() == LoginConfig.STATUS_ENABLE_YES) {
					Integer[] loginUseAccount = loginMode.getPasswordLoginUseAccount();
					// The password mode carries the account types it allows, joined by commas.
					// Example: types 1 and 2 give "PasswordLogin:1,2".
					enableLoginModeList.add("PasswordLogin:"+StringUtils.arrayToDelimitedString(loginUseAccount, ","));
				}
				if(loginMode.getEnableSmsLogin() == LoginConfig.STATUS_ENABLE_YES) {
					enableLoginModeList.add("SmsLogin");
				}
				if(loginMode.getEnableThirdPartyLogin() == LoginConfig.STATUS_ENABLE_YES) {
					enableLoginModeList.add("ThirdPartyLogin");
				}
				if(loginMode.getEnableWeixinLogin() == LoginConfig.STATUS_ENABLE_YES) {
					enableLoginModeList.add("WeixinLogin");
				}
				if(loginMode.getEnableDingtalkLogin() == LoginConfig.STATUS_ENABLE_YES) {
					enableLoginModeList.add("DingtalkLogin");
				}
			}			
			return new JsonObject(enableLoginModeList);
		}
	
	
	
	//验证签名
	private boolean verifySignature(String ... args) {
		// Expects args in the order accountId, timeStamp, sign and rebuilds
		// "accountId/timeStamp/abcdefg", exactly the string getUrl signs.
		StringBuilder param = new StringBuilder(args[0]);
		param.append("/");
		param.append(args[1]);
		param.append("/");
		//盐
		param.append("abcdefg");
		// The same signKey must be in use as when the link was made.
		String sign = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, signKey).hmacHex(param.toString());
		// Compares the signature as a case-sensitive hex string.
		return sign.equals(args[2]);
	}
	
	//验证时间，15分钟内有效
	private boolean verifyTime(String timeStamp) {
		// A non-numeric timestamp throws NumberFormatException.
		long oldTimeStamp = Long.parseLong(timeStamp);
		//当前时间
		long nowTimeStamp = System.currentTimeMillis();
		// Integer division counts whole minutes. Example: 14 min 59 s gives 14 and is valid;
		// exactly 15 minutes gives 15 and is expired.
		long intervalTime = (nowTimeStamp - oldTimeStamp) / 60000L;
		return intervalTime < 15L;
	}
	
	
	//以短信发送到手机号
	private JsonObject sendSms(String phone,String template,String paramName,String paramValue) {
		// A blank or null phone returns -1 without sending.
		if (!StringUtils.hasText(phone)) {
			return new JsonObject(null,-1,"短信发送失败，帐号中未配置手机号");
		}
		User user = new User();
		user.setPhone(phone);
		// Uses the first sender that supports "outer:sms"; if none does, NotSupportSenderException
		// is thrown to the caller.
		MessageSender sender = messageSenderList.stream().filter(s -> s.support("outer:sms")).findFirst()
				.orElseThrow(() -> new NotSupportSenderException("没有对应[outer:sms]的发送方式"));
		// The only recipient is a User object holding just the phone; the one template parameter
		// is passed as a singleton map.
		sender.send(template, Collections.singletonMap(paramName, paramValue), Collections.singletonList(user),
				(success, messageContent, receiver, linkMessageCode, failureRes) -> { });
		// The send callback is empty, so SUCCESS means only that send returned without throwing.
		return JsonObject.SUCCESS;
	}
	
	/**
	 * Spring calls this at startup, so applicationContext is set before any request reaches form
	 * login.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		
	}
	

}
