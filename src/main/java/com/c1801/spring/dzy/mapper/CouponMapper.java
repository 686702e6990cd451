package com.c1801.spring.dzy.mapper;

import com.c1801.spring.dzy.model.Coupon;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 优惠券
 */
@Mapper
public interface CouponMapper {
    /**
     * 增加优惠券
     *
     * @param coupon
     * @return boolean
     */
    Boolean addCoupon(Coupon coupon);

    /**
     * 管理员发放优惠券
     *
     * @param coupon
     * @return boolean
     */
    Boolean sendCoupon(Coupon coupon);

    /**
     * 查询所有优惠券
     *
     * @return List<Coupon>
     */
    List<Coupon> queryCoupon();
}
