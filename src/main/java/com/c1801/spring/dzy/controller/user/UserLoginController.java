/*
 * Sends an SMS verification code to a registered phone number and records it for a later WeChat
 * binding step. getValidCode rejects the request unless the number has 11 digits, matches a
 * mobile-number pattern, belongs to an existing user, that user is enabled and no openId is bound
 * yet. It then calls ShortMessage.getVerCode and stores the code with a timestamp in the shared
 * UserValids map, keyed by phone. UserBinding in UserWXLoginController reads and removes that
 * entry.
 */
package com.c1801.spring.dzy.controller.user;

import com.aliyuncs.exceptions.ClientException;
import com.c1801.spring.dzy.common.ResData;
import com.c1801.spring.dzy.common.shortmsg.ShortMessage;
import com.c1801.spring.dzy.config.UserValids;
import com.c1801.spring.dzy.mapper.UserMapper;
import com.c1801.spring.dzy.model.ShortMessageConfiguration;
import com.c1801.spring.dzy.model.User;
import com.c1801.spring.dzy.model.ValidCode;
import com.c1801.spring.dzy.service.UserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Transactional
@RequestMapping("/dzy/captcha")
public class UserLoginController{

    @Autowired
    private UserService userService;
    @Autowired
    private UserMapper userMapper;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private UserValids userValid;
    @Autowired
    ShortMessageConfiguration smc;

    // 获取验证码
    @GetMapping("/{phone}")
    public ResData getValidCode(@PathVariable("phone") String phone) throws ClientException {
        logger.info("获取短信验证码" + "phone = " + phone);
        // Accepts 11 digits: a listed three-digit prefix followed by 8 digits, so "13812345678"
        // matches but "16012345678" does not.
        String regexMobile = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(17[013678])|(18[0,5-9]))\\d{8}$";
        // The length check runs first so a wrong length gets its own code, 10062, instead of the
        // generic 10064.
        if (phone.length() != 11) {
            // Rejections are built with ofSuccess and carry nonzero codes; only code 0 means an
            // SMS was sent.
            return ResData.ofSuccess(10062, "手机号应为11位数");
        }
        /*判断手机格式不正确*/
        if (!phone.matches(regexMobile)) {
            return ResData.ofSuccess(10064, "请不要输入无效手机号");
        }

        User user = userMapper.queryUserByName(phone);
        if (user == null) {
            return ResData.ofSuccess(10065, "手机号未注册");
        }
        // A result of 0 from queryUserEnabled means the account is disabled.
        if(userMapper.queryUserEnabled(user.getId())==0){
            return ResData.ofSuccess(2003,"该账户已被禁用");
        }
        if(user.getOpenId()!=null){
            return ResData.ofSuccess(2004,"该手机号已经被绑定");
        }
        String verCode = ShortMessage.getVerCode(phone, smc);
        ValidCode validCode = new ValidCode();
        validCode.setCode(verCode);
        validCode.setUpdateDate(System.currentTimeMillis());
        logger.info("手机号：" + phone + "验证码 = " + validCode);
        // Keyed by phone, so a repeated request replaces the earlier code and its timestamp, which
        // restarts the expiry window that UserBinding checks.
        userValid.getUserValidsList().put(phone, validCode);
        return ResData.of(0, "请注意查看验证码", null);
    }

}
