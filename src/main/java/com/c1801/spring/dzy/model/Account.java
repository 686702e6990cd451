/*
 * Groups a user id, its user record and its address.
 */
package com.c1801.spring.dzy.model;

import lombok.Data;

/**
 * 账户: 用户及其默认地址
 */
@Data
public class Account {
    private Integer userId;
    private User user;
    private Address address;
}
