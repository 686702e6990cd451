/*
 * Unchecked exception that carries only a message, so it passes through callers without throws
 * declarations.
 */
package com.c1801.spring.dzy.common.exception;

/**
 * 请求图书api失败
 */
public class CusBookException extends RuntimeException {
    public CusBookException(String message) {
        super(message);
    }
}
