/*
 * Lombok data holder for a user row with contact details, WeChat identity, balance, default
 * address id, enabled flag and timestamps.
 */
package com.c1801.spring.dzy.model;

import java.util.Date;

import lombok.Data;

/**
 * 用户
 */
@Data
public class User {
    private Integer id;
    private String name;
    private String phone;
    private String wxName;
    private String openId;
    private String cover;
    private Double balance;
    private Integer addrId;
    private Integer enabled;
    private Date createDate;
    private Date loginDate;
}
