package com.c1801.spring.dzy.mapper;

import com.c1801.spring.dzy.model.Address;

import org.apache.ibatis.annotations.Mapper;

/**
 * 地址
 */
@Mapper
public interface AddrMapper {
    /**
     * 根据地址id查询地址
     *
     * @param id
     * @return Address
     */
    Address getAddrById(Integer id);
}
