/*
 * Starts the Spring Boot authentication service, scanning components in this package tree and in
 * the com.goldgov.kduck packages it builds on.
 */
package com.telrifen.ms.authentication;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 认证服务启动类
 */
@SpringBootApplication(scanBasePackages = {"com.telrifen.ms.authentication", "com.goldgov.kduck"})
public class AuthenticationApplication {

    public static void main(String[] args) {
        SpringApplication.run(AuthenticationApplication.class, args);
    }
}
