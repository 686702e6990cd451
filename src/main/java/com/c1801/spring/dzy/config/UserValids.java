/*
 * Application-wide map from phone number to its ValidCode, shared by every bean that injects it.
 * Concurrent requests can read and write it without outside locking, and it rejects null keys and
 * values.
 */
package com.c1801.spring.dzy.config;

import com.c1801.spring.dzy.model.ValidCode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.springframework.stereotype.Component;

/**
 * 短信验证码, 按手机号存放
 */
@Component
public class UserValids {
    @Getter
    private final Map<String, ValidCode> userValidsList = new ConcurrentHashMap<>();
}
