package com.c1801.spring.dzy.mapper;

import com.c1801.spring.dzy.model.Account;
import com.c1801.spring.dzy.model.StatisticUser;
import com.c1801.spring.dzy.model.User;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 账户
 */
@Mapper
public interface UserMapper {
    /**
     * 通过用户登录数据
     *
     * @param user
     * @return User
     */
    User getUser(@Param("user") User user);

    /**
     * 增加新用户
     *
     * @param user
     * @return int
     */
    int addUser(User user);

    /**
     * 根据用户名查询用户
     *
     * @param name
     * @return user
     */
    User queryUserByName(String name);

    /**
     * 修改用户余额
     *
     * @param id, total
     */
    void updateUserBalance(@Param("id") Integer id, @Param("total") Double total);

    /**
     * 修改用户默认地址
     *
     * @param addrId, userId
     */
    void updateUserAddr(@Param("addrId") Integer addrId, @Param("userId") Integer userId);

    /**
     * 更新登录时间
     *
     * @param user
     * @return int
     */
    int updateLoginDate(User user);

    /**
     * 根据用户ID查询用户
     *
     * @param id
     * @return user
     */
    User getUserById(Integer id);

    /**
     * 根据用户Id获取用户的所有数据, 包括其他表中内容
     *
     * @param id
     * @return Account
     */
    Account getAccount(Integer id);

    /**
     * 根据用户Id列表获取用户列表
     *
     * @param userIds
     * @return List<User>
     */
    List<User> getUserListByUserIds(List<Integer> userIds);


    /**
     * 根据用户Id修改用户信息
     *
     * @param id state
     * @return User
     */
    User updateUserByState(Integer id, Integer state);


    /**
     * 根据创建时间分组查询出时间和人数
     *
     * @param minDate
     * @param maxDate
     * @return
     */
    List<StatisticUser> statisticUserByCreateDate(@Param("minCreateDate") String minDate, @Param("maxCreateDate") String maxDate);


    /**
     * 分页查询用户列表
     *
     * @param name
     * @param minDate
     * @param maxDate
     * @return
     */
    Page<User> queryUserListOfPage(@Param("name") String name, @Param("minDate") String minDate, @Param("maxDate") String maxDate);


    /**
     * 查询用户表中的可用状态
     *
     * @param id
     * @return Integer
     */
    Integer queryUserEnabled(@Param("id") Integer id);

    /**
     * 根据手机号查询用户
     *
     * @param phone
     * @return User
     */
    User getUserByPhone(String phone);

    /**
     * 根据openid查询用户
     *
     * @param openId
     * @return User
     */
    User queryUserByOpenId(String openId);

    /**
     * 添加微信用户
     *
     * @param user
     */
    void addWXUser(User user);

    /**
     * 绑定小程序和web
     *
     * @param user
     * @param id
     * @return
     */
    Integer UserBinding(@Param("user") User user, @Param("id") Integer id);
}
