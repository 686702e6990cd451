/*
 * Lombok data holder for a coupon with a name and an amount.
 */
package com.c1801.spring.dzy.model;

import lombok.Data;

/**
 * 优惠券
 */
@Data
public class Coupon {
    private Integer id;
    private String name;
    private Double amount;
    // 发放给的用户
    private Integer userId;
}
