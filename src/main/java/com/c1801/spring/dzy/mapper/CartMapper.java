package com.c1801.spring.dzy.mapper;

import com.c1801.spring.dzy.model.Cart;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 购物车
 */
@Mapper
public interface CartMapper {
    /**
     * 保存商品到购物车
     *
     * @param bookId
     * @param condition
     * @param userId
     * @return int
     */
    int addShopToCart(@Param("bookId") Integer bookId, @Param("condition") Integer condition, @Param("userId") Integer userId);

    /**
     * 从购物车中删除商品
     *
     * @param cartId
     * @param userId
     * @return int
     */
    int delShopFromCart(@Param("cartId") Integer cartId, @Param("userId") Integer userId);

    /**
     * 修改购物车商品的数量
     *
     * @param cart
     * @return int
     */
    int updateConditionOfCart(@Param("cart") Cart cart);

    /**
     * 修改购物车商品的选择框
     *
     * @param cartId
     * @param userId
     * @return int
     */
    int updateSelectedCart(@Param("cartId") Integer cartId, @Param("userId") Integer userId);

    /**
     * 修改购物车选中商品
     *
     * @param list
     * @param selected
     * @param userId
     * @return int
     */
    int updateSelectedCarts(@Param("list") List<Integer> list,
                                            @Param("selected") Integer selected,
                                            @Param("userId") Integer userId);

    /**
     * 根据商品ID查询购物车内是否存在该商品
     *
     * @param bookId, userId
     * @return cart
     */
    Cart queryBookInCart(@Param("bookId") Integer bookId, @Param("userId") Integer userId);

    /**
     * 查询购物车内有货的全部商品
     *
     * @param userId
     * @return Page<Cart>
     */
    Page<Cart> queryHasStockCarts(Integer userId);

    /**
     * 查询购物车内无货的全部商品
     *
     * @param userId
     * @return Page<Cart>
     */
    Page<Cart> queryStockoutCarts(Integer userId);

    /**
     * 查询用户购物车内行数
     *
     * @param userId
     * @return int
     */
    int queryUserCartCount(Integer userId);

    /**
     * 查询购物车内有货的条数
     *
     * @param userId
     * @return int
     */
    int queryHasStockCartCount(Integer userId);

}
