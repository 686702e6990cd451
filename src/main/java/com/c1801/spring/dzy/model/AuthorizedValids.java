/*
 * Pairs the WeChat profile map with the matching local user, if any, and a millisecond timestamp.
 */
package com.c1801.spring.dzy.model;

import java.util.LinkedHashMap;

import lombok.Data;

/**
 * 微信扫码授权记录
 */
@Data
public class AuthorizedValids {
    // 微信用户信息
    private LinkedHashMap linkedHashMap;
    private User user;
    // 更新时间(毫秒)
    private Long updateDate;
}
