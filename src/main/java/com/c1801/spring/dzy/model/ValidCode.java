package com.c1801.spring.dzy.model;

import lombok.Data;

/**
 * 短信验证码记录
 */
@Data
public class ValidCode {
    // 验证码
    private String code;
    // 发送时间(毫秒)
    private Long updateDate;
}
