/*
 * Spring Boot binds wx.appid, wx.appsecret and wx.api-url (or wx.apiUrl) onto this bean through
 * the Lombok setters, and any absent property stays null.
 */
package com.c1801.spring.dzy.model;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 微信公众号配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "wx")
public class WXSubscription {
    private String appid;
    private String appsecret;
    // 微信接口地址
    private String apiUrl;
}
