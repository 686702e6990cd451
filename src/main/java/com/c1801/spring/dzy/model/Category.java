/*
 * Lombok data holder for a category, made of an id and a name.
 */
package com.c1801.spring.dzy.model;

import lombok.Data;

/**
 * 分类
 */
@Data
public class Category {
    private Integer id;
    private String name;
}
