/*
 * Uniform response envelope of a code, a message and a payload. Every factory goes through of, so
 * ofSuccess and ofFail differ only in name, and the two-argument forms leave data null.
 */
package com.c1801.spring.dzy.common;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 统一返回结果
 */
@Data
@AllArgsConstructor
public class ResData {
    private Integer code;
    private String msg;
    private Object data;

    public static ResData of(Integer code, String msg, Object data) {
        return new ResData(code, msg, data);
    }

    public static ResData ofSuccess(Integer code, String msg) {
        return of(code, msg, null);
    }

    public static ResData ofSuccess(Integer code, String msg, Object data) {
        return of(code, msg, data);
    }

    /**
     * Success or failure shows only in the code and msg the caller passes; nothing here sets or
     * checks them.
     */
    public static ResData ofFail(Integer code, String msg) {
        return of(code, msg, null);
    }

    public static ResData ofFail(Integer code, String msg, Object data) {
        return of(code, msg, data);
    }
}
