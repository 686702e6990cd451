package com.c1801.spring.dzy.model;

import lombok.Data;

/**
 * 购物车
 */
@Data
public class Cart {
    private Integer id;
    private Integer userId;
    /**
     * bookId plus condition picks the book_stock row that decides stock.
     */
    private Integer bookId;
    // 品相
    private Integer condition;
    // 是否选中 1 选中 0 未选中
    private Integer selected;
}
