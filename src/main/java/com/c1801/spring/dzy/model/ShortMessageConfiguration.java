/*
 * Spring Boot binds the shortmsg properties onto these fields through the Lombok setters. Relaxed
 * binding lets shortmsg.sign-name fill signName, and any property left unset stays null.
 */
package com.c1801.spring.dzy.model;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 阿里云短信配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "shortmsg")
public class ShortMessageConfiguration {
    // 用作地域id
    private String accessKey;
    private String accessId;
    private String secret;
    private String domain;
    private String version;
    private String action;
    private String signName;
    private String templateCode;
}
