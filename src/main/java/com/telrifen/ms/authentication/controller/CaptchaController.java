/*
 * Serves two verification endpoints used around login: an image captcha written straight to the
 * HTTP response, and a six-digit SMS code. For SMS, the target phone is taken from the account
 * when an account name is given (or no phone is), otherwise from the request. The code is handed
 * to the first MessageSender bean that supports "outer:sms" and cached under LOGIN_CAPTCHA, keyed
 * by account name or phone. SmsStrategyHandler later reads that same "<name>.SMS_CODE" key to
 * check a login attempt.
 */
package com.telrifen.ms.authentication.controller;

import com.goldgov.kduck.cache.CacheHelper;
import com.goldgov.kduck.module.message.exception.NotSupportSenderException;
import com.goldgov.kduck.module.message.sender.MessageSender;
import com.goldgov.kduck.module.user.service.User;
import com.goldgov.kduck.web.json.JsonObject;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.wf.captcha.utils.CaptchaUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 显示数字验证码
 *
 */
@Controller("ImgCaptchaController")
@Api(tags = "显示验证码")
public class CaptchaController {
    /**
     * One shared SecureRandom is the randomness source for every SMS code, rather than a new
     * generator per request.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final Log logger = LogFactory.getLog(this.getClass());

    /**
     * Template identifier passed to the sender together with the "code" parameter map.
     */
    @Value("${message.sms.templateCode}")
    private String templateCode;
    @Autowired
    private AccountService accountService;
    @Autowired
    private List<MessageSender> messageSenderList;


    /**
     * Picks the sender by asking each injected MessageSender, in list order, whether it supports
     * the way code; the first match wins. If none matches, NotSupportSenderException is thrown and
     * no SMS is sent.
     */
    private MessageSender getSender(String sendWayCode) {
        Optional<MessageSender> optional = messageSenderList.stream().filter((sender) -> {
            return sender.support(sendWayCode);
        }).findFirst();
        if (optional.isPresent()) {
            return optional.get();
        } else {
            throw new NotSupportSenderException(String.format("没有对应[%s]的发送方式", sendWayCode));
        }
    }

    @RequestMapping("/captcha/img")
    @ApiOperation("显示图形验证码")
    public void imgCaptcha(HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println("准备生成验证码");
        // Writes a 100x28 image with 4 characters to the response; CaptchaUtil keeps the expected
        // text so CaptchaStrategyHandler can later check it with CaptchaUtil.ver.
        CaptchaUtil.out(100, 28, 4, request, response);
    }

    @RequestMapping("/captcha/sms")
    @ResponseBody
    @ApiOperation("发送短信验证码")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "accountName", value = "帐户名", paramType = "query"),
            @ApiImplicitParam(name = "phone", value = "手机号", paramType = "query")
    })
    public JsonObject smsCaptcha(@RequestParam(value = "accountName", required = false) String accountName,
                                 @RequestParam(value = "phone", required = false) String phone) {
        // The account lookup runs when an account name is given, or when no phone is given; only a
        // request with a phone and no account name skips it and uses the phone as sent.
        if(StringUtils.hasText(accountName) || !StringUtils.hasText(phone)){
            Account account = accountService.getAccountByName(accountName);
            // Account problems come back as a JSON result with code -1 rather than an exception,
            // so the caller sees the message in the response body.
            if(account == null){
                JsonObject jsonObject = new JsonObject();
                jsonObject.setMessage("帐号不存在：" + accountName);
                jsonObject.setCode(-1);
                return jsonObject;
            }
            if(!StringUtils.hasText(account.getPhone())){
                JsonObject jsonObject = new JsonObject();
                jsonObject.setMessage("短信发送失败，帐号中未配置手机号：" + accountName);
                jsonObject.setCode(-1);
                return jsonObject;
            }
            // The account's stored phone replaces any phone sent in the request.
            phone = account.getPhone();
        }
        if(!StringUtils.hasText(phone)){
            throw new RuntimeException("请提供发短信的手机号或帐号");
        }
        Map<String, String> paramMap = new HashMap<>();
        // Count 6 with start and end 0 and numbers-only set draws six digits, e.g. "407193", from
        // SECURE_RANDOM; leading zeros are kept because the result is a string.
        String smsCode = RandomStringUtils.random(6, 0, 0, false, true, null, SECURE_RANDOM);
        //动态验证码全部大写
        smsCode = smsCode.toUpperCase();
        paramMap.put("code", smsCode);
        // The sender takes a list of User receivers, so a throwaway User carrying only the phone
        // is built.
        List<User> receiverUserList = new ArrayList<>();
        User user = new User();
        user.setPhone(phone);
        receiverUserList.add(user);
        //外部接口短信
        MessageSender sender = getSender("outer:sms");
        // Send failures are only logged in this callback; the endpoint returns SUCCESS whatever
        // the callback reports.
        sender.send(templateCode, paramMap, receiverUserList, (success, messageContent, receiver, linkMessageCode, failureRes) -> {
            if (!success) {
                this.logger.error("短信验证码发送失败。账户=" + accountName + "，手机号=" + receiver.getPhone() + "，原因：" + failureRes);
            }
        });

        if (logger.isInfoEnabled()) {
            logger.info("发送" + accountName + "账户的手机号" + phone + "短信验证码");
        }

        // Key choice: with accountName "alice" the code is stored as "alice.SMS_CODE"; with only a
        // phone it is "<phone>.SMS_CODE". SmsStrategyHandler looks up authentication.getName(), so
        // the key must match the name used at login.
        String cacheName = phone;
        if(StringUtils.hasText(accountName)){
            cacheName = accountName;
        }
        // Stored with an expiry argument of 300. A later request for the same key overwrites the
        // earlier code.
        CacheHelper.put("LOGIN_CAPTCHA", cacheName + ".SMS_CODE", smsCode, 300L);
        return JsonObject.SUCCESS;
    }
}
