/*
 * Copies the paging figures and the current page's rows out of a PageHelper Page into a plain
 * Lombok bean, so a response carries just these five fields.
 */
package com.c1801.spring.dzy.common;

import com.github.pagehelper.Page;

import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PageInfo {
    private Integer pageNum;
    private Integer pageSize;
    private Long total;
    private Integer pages;
    private List list;

    public static PageInfo ofPageInfo(Page page) {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNum(page.getPageNum());
        pageInfo.setPageSize(page.getPageSize());
        pageInfo.setTotal(page.getTotal());
        pageInfo.setPages(page.getPages());
        // Only the rows of the current page go into list, while total counts every matching row
        // across all pages.
        pageInfo.setList(page.getResult());
        return pageInfo;
    }
}
