/*
 * Wraps the user mapper calls for login and sign-up, account lookup, per-user category records,
 * sign-up statistics and paged user lists. userLogin looks the user up from the submitted data. If
 * none is found, it creates the user. Otherwise it stamps the login date and loads the user's
 * default address. Either way it returns an Account holding the id, the user and a non-null
 * Address. The paged query works only because PageHelper.startPage runs just before the mapper
 * query.
 */
package com.c1801.spring.dzy.service;

import com.c1801.spring.dzy.common.PageInfo;
import com.c1801.spring.dzy.common.RandomIdCreate;
import com.c1801.spring.dzy.mapper.AddrMapper;
import com.c1801.spring.dzy.mapper.CategoryMapper;
import com.c1801.spring.dzy.mapper.UserMapper;
import com.c1801.spring.dzy.mapper.UserOperationRecordMapper;
import com.c1801.spring.dzy.model.Account;
import com.c1801.spring.dzy.model.Address;
import com.c1801.spring.dzy.model.Category;
import com.c1801.spring.dzy.model.StatisticUser;
import com.c1801.spring.dzy.model.User;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private UserMapper userMapper;

    @Autowired
    private AddrMapper addrMapper;

    @Autowired
    private CategoryMapper categoryMapper;

    @Autowired
    private UserOperationRecordMapper userOperationRecordMapper;

    @Autowired
    private RandomIdCreate randomIdCreate;

    /**
     * 用户登录
     *
     * @param user
     * @return Account
     */
    public Account userLogin(User user) {
        User tempUser = userMapper.getUser(user);
        Account account = new Account();
        if (tempUser == null) {
            logger.info("tempUser = " + user);
            // The id comes from RandomIdCreate before the insert, so the new row is stored under
            // that generated id.
            user.setId(randomIdCreate.getNewUserId());
            userMapper.addUser(user);
            // Reassigns user to the row read back after the insert, so the account holds the
            // stored record rather than the submitted object.
            user = userMapper.getUser(user);
            account.setUserId(user.getId());
            account.setUser(user);
            // A freshly created user has no default address, so an empty Address is returned
            // rather than null.
            account.setAddress(new Address());
        } else {
            // The date is set on the loaded object first, because updateLoginDate writes from that
            // object.
            tempUser.setLoginDate(new Date());
            userMapper.updateLoginDate(tempUser);
            // The address is found through the user's stored addrId, which is the default address
            // kept by updateUserAddr.
            Address addr = addrMapper.getAddrById(tempUser.getAddrId());
            account.setUserId(tempUser.getId());
            account.setUser(tempUser);
            // When addrId matches no address, an empty Address keeps this path's result shaped
            // like the new-user path.
            if (addr == null) {
                addr = new Address();
            }
            account.setAddress(addr);
        }
        return account;
    }

    /**
     * 根据用户Id查询用户数据
     *
     * @param id
     * @return Account
     */
    public Account getAccountById(Integer id) {
        return userMapper.getAccount(id);
    }

    /**
     * 根据商品记录用户操作过的分类，未记录的分类才新增
     *
     * @param userId, bookId
     * @return void
     */
    public void UserOperationRecordByBooks(Integer userId, List<Integer> bookId) {
        // The books are first turned into their categories. A category is added only when
        // IsUserHasCategory returns null, so calling again for the same books adds no second
        // record for a category already held.
        List<Integer> categorys = categoryMapper.getCategoryMapByBooksId(bookId);

        for (Integer category : categorys) {
            Category temp = userOperationRecordMapper.IsUserHasCategory(userId, category);
            if (temp == null) {
                userOperationRecordMapper.UserRecordAdd(userId, category);
            }
        }
    }

    /**
     * 根据用户Id获取用户列表
     *
     * @param userIds
     * @return List<User>
     */
    public List<User> getUserListByUserIds(List<Integer> userIds) {
        List<User> userList = userMapper.getUserListByUserIds(userIds);
        return userList;
    }

    /**
     * 根据创建时间分组统计用户人数
     *
     * @param minDate
     * @param maxDate
     * @return
     */
    public List<StatisticUser> getStatisticUserByCreateDate(String minDate, String maxDate) {
        List<StatisticUser> statisticUserMap = userMapper.statisticUserByCreateDate(minDate, maxDate);
        return statisticUserMap;
    }

    /**
     * 添加翻页查询
     *
     * @param name
     * @param pageSize
     * @param pageNum
     * @param minDate
     * @param maxDate
     * @return
     */
    public PageInfo getUserListOfPage(String name, Integer pageSize, Integer pageNum, String minDate, String maxDate) {
        // PageHelper applies to the next query run on this thread, so startPage must come right
        // before queryUserListOfPage. The returned Page then carries the total count that PageInfo
        // reports.
        PageHelper.startPage(pageNum, pageSize);
        Page<User> userList = userMapper.queryUserListOfPage(name, minDate, maxDate);
        PageInfo pageInfo = PageInfo.ofPageInfo(userList);
        logger.info("userList.getTotal() = " + userList.getTotal() );
        logger.info("pageInfo = " + pageInfo);
        return pageInfo;
    }

    /**
     * 查询用户表中的enabled字段来校验用户是否可用
     *
     * @param id
     * @return
     */
    public Integer queryUserEnabled(Integer id) {
        return userMapper.queryUserEnabled(id);
    }
}
