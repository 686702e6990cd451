/*
 * Keeps a pool of random eight-digit user ids that are neither already pooled nor found by
 * UserMapper. Spring fills the pool to 20 after injection, and getNewUserId hands out the front id
 * and refills the pool to 20 once fewer than 10 remain. Both methods lock the same instance, so a
 * refill never interleaves with a take.
 */
package com.c1801.spring.dzy.common;

import com.c1801.spring.dzy.mapper.UserMapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户id池: 随机生成且未被使用的用户id
 */
@Component
public class RandomIdCreate {
    private static final SecureRandom secureRandom = new SecureRandom();

    @Autowired
    private UserMapper userMapper;

    @Getter
    private final List<Integer> userId = new ArrayList<>();

    // 启动时填充id池
    @PostConstruct
    public synchronized void addUserId() {
        while (userId.size() < 20) {
            // 八位数id, 范围 [10000000, 99999999]
            Integer id = 10000000 + secureRandom.nextInt(90000000);
            // A repeated or already-owned id is simply dropped and another one is drawn, so the
            // loop ends only when 20 distinct ids are collected.
            if (!userId.contains(id) && userMapper.getUserById(id) == null) {
                userId.add(id);
            }
        }
    }

    // 取出一个新用户id, 池中不足10个时补充
    public synchronized Integer getNewUserId() {
        // Every call leaves at least 10 ids behind, so after startup remove(0) always finds an
        // element.
        Integer id = userId.remove(0);
        if (userId.size() < 10) {
            addUserId();
        }
        return id;
    }
}
