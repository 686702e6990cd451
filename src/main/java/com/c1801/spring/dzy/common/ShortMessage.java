/*
 * Sends an SMS verification code through the Alibaba Cloud SDK's generic request API and returns
 * that code to the caller. Each call builds a new client from the credentials in the
 * ShortMessageConfiguration and fills the request from that configuration plus the phone number.
 * It then draws a random six-digit code and posts it as the template parameter. The JSON reply is
 * parsed, and any `Code` other than "OK" becomes a ShortException.
 */
package com.c1801.spring.dzy.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.c1801.spring.dzy.common.exception.ShortException;
import com.c1801.spring.dzy.model.ShortMessageConfiguration;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortMessage {
    private static final Logger logger = LoggerFactory.getLogger(ShortMessage.class);
    /**
     * One shared SecureRandom supplies the digits for every code, across all calls.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * SDK failures propagate as ClientException or ServerException. A reply the provider rejects
     * becomes ShortException "1007" carrying the provider's Message.
     */
    public static String getVerCode(String phone, ShortMessageConfiguration smc) throws ClientException, ServerException {
        DefaultProfile profile = DefaultProfile.getProfile(smc.getAccessKey(), smc.getAccessId(), smc.getSecret());
        IAcsClient client = new DefaultAcsClient(profile);
        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.POST);
        request.setDomain(smc.getDomain());
        request.setVersion(smc.getVersion());
        request.setAction(smc.getAction());
        request.putQueryParameter("RegionId", smc.getAccessKey());
        request.putQueryParameter("PhoneNumbers", phone);
        request.putQueryParameter("SignName", smc.getSignName());
        request.putQueryParameter("TemplateCode", smc.getTemplateCode());
        // 六位验证码, 范围 [100000, 999999)
        String verCode = String.valueOf(100000 + secureRandom.nextInt(899999));
        // The code is embedded as the JSON variable `code`, so the configured template must use
        // that name. For example, verCode 482913 gives {"code":"482913"}.
        request.putQueryParameter("TemplateParam", "{\"code\":\"" + verCode + "\"}");
        CommonResponse response = client.getCommonResponse(request);
        logger.info(response.getData());
        JSONObject jsonObject = JSON.parseObject(response.getData());
        // Putting the literal first avoids a NullPointerException when the reply has no Code; a
        // missing Code is treated as a failure and throws.
        if (!"OK".equals(jsonObject.getString("Code"))) {
            throw new ShortException("1007", jsonObject.getString("Message"));
        }
        return verCode;
    }
}
