package com.c1801.spring.dzy.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 分类
 */
@Mapper
public interface CategoryMapper {
    /**
     * 查询书籍所属的分类
     *
     * @param bookIds
     * @return List<Integer>
     */
    List<Integer> getCategoryMapByBooksId(List<Integer> bookIds);
}
