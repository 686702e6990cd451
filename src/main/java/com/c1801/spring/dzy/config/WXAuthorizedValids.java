/*
 * Application-wide map from QR state to its AuthorizedValids record. It is a plain HashMap with no
 * locking of its own, and it accepts null keys and values.
 */
package com.c1801.spring.dzy.config;

import com.c1801.spring.dzy.model.AuthorizedValids;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.springframework.stereotype.Component;

/**
 * 微信扫码授权记录, 按二维码state存放
 */
@Component
public class WXAuthorizedValids {
    @Getter
    private final Map<String, AuthorizedValids> wxAuthorizedValids = new HashMap<>();
}
