/*
 * Spring Security User with three mutable extras: a client string, an opaque extended-account
 * object, and the password as presented at login, which CustomAuthenticationProvider sets after
 * its checks pass.
 */
package com.telrifen.ms.authentication.security;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class CustomUserDatails extends User {
	
	private static final long serialVersionUID = 7396402600368515367L;
	
	private Object extendAccountInfo; //扩展账号信息
	
	private String client;

	
	
	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	/**
	 * Through User's three-argument constructor, enabled and the three non-expired and non-locked
	 * flags all default to true.
	 */
	public CustomUserDatails(String username, String password, Collection<? extends GrantedAuthority> authorities) {
		super(username, password, authorities);
	}

	public CustomUserDatails(String username, String password, boolean enabled, boolean accountNonExpired,
			boolean credentialsNonExpired, boolean accountNonLocked, Collection<? extends GrantedAuthority> authorities) {
		super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
	}
	
	
	/**
	 * Holds the presented credentials as plain text, not the encoded password that User keeps.
	 */
	private String orgPassword;

	public String getOrgPassword() {
		return orgPassword;
	}

	public void setOrgPassword(String orgPassword) {
		this.orgPassword = orgPassword;
	}

	public Object getExtendAccountInfo() {
		return extendAccountInfo;
	}

	public void setExtendAccountInfo(Object extendAccountInfo) {
		this.extendAccountInfo = extendAccountInfo;
	}


	
	
	
}
