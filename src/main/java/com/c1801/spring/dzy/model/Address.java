/*
 * Lombok data holder for a delivery address that belongs to a user.
 */
package com.c1801.spring.dzy.model;

import lombok.Data;

/**
 * 收货地址
 */
@Data
public class Address {
    private Integer id;
    private Integer userId;
    private String name;
    private String phone;
    private String detail;
}
