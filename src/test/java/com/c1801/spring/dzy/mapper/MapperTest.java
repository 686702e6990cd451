/*
 * Runs user and coupon mapper calls against the test database and checks the rows they change.
 */
package com.c1801.spring.dzy.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.c1801.spring.dzy.DzyTest;
import com.c1801.spring.dzy.model.Coupon;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MapperTest extends DzyTest {
    @Autowired
    private CouponMapper couponMapper;

    @Test
    void userUpdates() {
        addUser(1, "13800138000", 1);
        // updateUserByState returns the updated user, and its enabled field already reads 0.
        assertThat(userMapper.updateUserByState(1, 0).getEnabled()).isZero();
        userMapper.updateUserBalance(1, 12.5);
        // The arguments are the address id and then the user id, so addr_id becomes 3 for user 1.
        userMapper.updateUserAddr(3, 1);
        assertThat(userMapper.getUserById(1)).satisfies(user -> {
            assertThat(user.getBalance()).isEqualTo(12.5);
            assertThat(user.getAddrId()).isEqualTo(3);
            assertThat(user.getEnabled()).isZero();
        });
    }

    @Test
    void couponIsAddedSentAndListed() {
        Coupon coupon = new Coupon();
        coupon.setName("满50减5");
        coupon.setAmount(5.0);
        // After addCoupon, coupon holds its generated id, which sendCoupon and the check below
        // use.
        assertThat(couponMapper.addCoupon(coupon)).isTrue();
        coupon.setUserId(1);
        assertThat(couponMapper.sendCoupon(coupon)).isTrue();
        // sendCoupon writes a user_coupon row linking the coupon's userId to its id.
        assertThat(jdbc.queryForMap("SELECT user_id, coupon_id FROM user_coupon"))
                .containsEntry("user_id", 1).containsEntry("coupon_id", coupon.getId());
        assertThat(couponMapper.queryCoupon()).extracting(Coupon::getName).containsExactly("满50减5");
    }
}
