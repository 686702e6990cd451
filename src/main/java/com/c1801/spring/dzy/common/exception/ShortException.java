/*
 * Extends the Aliyun SDK's checked ClientException, so callers must declare it or catch it, and it
 * carries an error code plus a message.
 */
package com.c1801.spring.dzy.common.exception;

import com.aliyuncs.exceptions.ClientException;

/**
 * 短信发送失败
 */
public class ShortException extends ClientException {
    public ShortException(String code, String message) {
        super(code, message);
    }
}
