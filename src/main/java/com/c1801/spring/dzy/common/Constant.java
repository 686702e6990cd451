package com.c1801.spring.dzy.common;

/**
 * 常量
 */
public class Constant {
    // 需要登录的路径
    public static final String URL = "/dzy/**";
    // 不需要登录的路径
    public static final String[] IGNORE_URL = {"/dzy/captcha/**", "/dzy/wx/**", "/dzy/cart/book/**", "/dzy/cart/count"};
}
