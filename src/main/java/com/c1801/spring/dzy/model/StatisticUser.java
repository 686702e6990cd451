/*
 * One row of the per-day new-user count, holding the day text and the count.
 */
package com.c1801.spring.dzy.model;

import lombok.Data;

/**
 * 按天统计的新增用户数
 */
@Data
public class StatisticUser {
    private String createDate;
    private Integer count;
}
