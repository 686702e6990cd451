package com.c1801.spring.dzy.mapper;

import com.c1801.spring.dzy.model.Category;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 用户操作过的分类记录
 */
@Mapper
public interface UserOperationRecordMapper {
    /**
     * 查询用户是否操作过该分类
     *
     * @param userId, category
     * @return Category
     */
    Category IsUserHasCategory(@Param("userId") Integer userId, @Param("category") Integer category);

    /**
     * 记录用户操作过的分类
     *
     * @param userId, category
     * @return int
     */
    int UserRecordAdd(@Param("userId") Integer userId, @Param("category") Integer category);
}
