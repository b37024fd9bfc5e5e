package com.telrifen.ms.authentication.basecore.service;

import org.springframework.stereotype.Service;

/**
 * 验证码服务：图形验证码由CaptchaUtil生成并校验，短信验证码由CaptchaController发送
 */
@Service
public class CaptchaService {
}
