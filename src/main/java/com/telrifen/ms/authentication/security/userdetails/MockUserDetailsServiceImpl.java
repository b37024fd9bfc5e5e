/*
 * Loads user details for exactly one fixed user, gr1, whose password is also gr1, stored as a
 * BCrypt hash. Every other name is rejected with UsernameNotFoundException.
 */
package com.telrifen.ms.authentication.security.userdetails;

import com.telrifen.ms.authentication.security.CustomUserDatails;

import java.util.HashSet;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class MockUserDetailsServiceImpl implements UserDetailsService {
    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        if (!"gr1".equals(userName)) {
            throw new UsernameNotFoundException("用户不存在: " + userName);
        }
        Set<GrantedAuthority> grantedAuths = new HashSet<GrantedAuthority>();
        grantedAuths.add(new SimpleGrantedAuthority("USER"));
        // A new encoder and a new random salt are used on every call, so the hash differs each
        // time. BCrypt matching of the raw password gr1 still succeeds because the salt is kept
        // inside the hash.
        BCryptPasswordEncoder bCryptPasswordEncoder = new BCryptPasswordEncoder();
        // All status flags are true, so this user is never disabled or locked.
        return new CustomUserDatails("gr1",
                bCryptPasswordEncoder.encode("gr1"),
                true,
                true, true,
                true,
                grantedAuths);
    }
}
