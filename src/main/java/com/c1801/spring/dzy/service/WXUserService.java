/*
 * Handles mini program users keyed by openid: lookup, sign-up, binding to an existing account
 * found by phone, and pruning of QR login states in the shared WXAuthorizedValids map. addWXUser
 * and UserBinding both re-read the user by openid after writing and return that row with code 0.
 * On failure they return 10074 (already registered), 10073 (row not found after insert) or 10075
 * (binding failed).
 */
package com.c1801.spring.dzy.service;

import com.c1801.spring.dzy.common.ResData;
import com.c1801.spring.dzy.config.WXAuthorizedValids;
import com.c1801.spring.dzy.mapper.UserMapper;
import com.c1801.spring.dzy.model.AuthorizedValids;
import com.c1801.spring.dzy.model.User;
import com.c1801.spring.dzy.model.WXSubscription;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class WXUserService {
    RestTemplate restTemplate = new RestTemplate();

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    UserMapper userMapper;

    @Autowired
    WXSubscription wxSubscription;

    @Autowired
    WXAuthorizedValids wxAuthorizedValids;

    /**
     * 通过openid查询微信用户
     *
     * @param openid
     * @return
     */
    public User queryUserByOpenId(String openid) {
        User user = userMapper.queryUserByOpenId(openid);
        return user;
    }


    /**
     * 添加微信用户
     *
     * @param user
     * @return
     */
    public ResData addWXUser(User user) {

        // Checking first rejects an openid that already has a user, before any insert.
        User queryUserByOpenId = userMapper.queryUserByOpenId(user.getOpenId());
        if (queryUserByOpenId != null) {
            return ResData.ofFail(10074, "用户已经注册");
        }
        userMapper.addWXUser(user);
        // Success is judged by reading the row back, not by the insert's result.
        User msgUser = userMapper.queryUserByOpenId(user.getOpenId());
        if (msgUser == null) {
            return ResData.ofFail(10073, "新增失败");
        }
        return ResData.of(0, "新增成功", msgUser);
    }



    /**
     * 小程序用户和注册用户进行绑定
     *
     * @param user
     * @param phone
     * @return
     */
    public ResData UserBinding(User user, String phone) {
        User userByPhone = userMapper.getUserByPhone(phone);
        if (userByPhone == null) {
            return ResData.ofFail(10075, "绑定失败");
        }

        // The mapper's count is taken as the number of rows bound; zero or less means nothing
        // changed.
        Integer result = userMapper.UserBinding(user, userByPhone.getId());
        if (result <= 0) {
            return ResData.ofFail(10075, "绑定失败");
        }

        User msgUser = userMapper.queryUserByOpenId(user.getOpenId());

        return ResData.of(0, "绑定成功", msgUser);
    }


    /**
     * 扫码后的整理：移除当前state，并清理超过有效时间的授权记录
     *
     * @param state
     * @param validTime
     */
    public void arrangementQR(String state, long validTime) {
        // The scanned state is removed whatever its age.
        wxAuthorizedValids.getWxAuthorizedValids().remove(state);
        // An explicit iterator is needed so it.remove() can delete entries during the loop without
        // a ConcurrentModificationException.
        for (Iterator<Map.Entry<String, AuthorizedValids>> it = wxAuthorizedValids.getWxAuthorizedValids().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, AuthorizedValids> entry = it.next();
            long currTime = System.currentTimeMillis();
            // Both times are in milliseconds. For example, with updateDate 1000, now 7000 and
            // validTime 5000, the gap of 6000 exceeds 5000 and the entry is dropped. A gap exactly
            // equal to validTime is kept.
            if ((currTime - entry.getValue().getUpdateDate()) > validTime) {
                it.remove();
            }
        }
    }
}
