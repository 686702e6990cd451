package com.c1801.spring.dzy.service;

import com.c1801.spring.dzy.common.PageInfo;
import com.c1801.spring.dzy.mapper.CartMapper;
import com.c1801.spring.dzy.model.Cart;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in one transaction, so the row count check and the insert in
 * addShopToCart share it.
 */
@Service
@Transactional
public class CartService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private CartMapper cartMapper;

    /**
     * 保存商品到购物车
     *
     * @param bookId
     * @param condition
     * @param userId
     * @return int
     */
    public int addShopToCart(Integer bookId, Integer condition, Integer userId) {
        // A cart holds at most 100 rows. When it is full, nothing is inserted and the current
        // count (100 or more) is returned instead of the insert result.
        int count = cartMapper.queryUserCartCount(userId);
        if (count >= 100) {
            return count;
        }

        int result = cartMapper.addShopToCart(bookId, condition, userId);
        return result;
    }

    /**
     * 从购物车中删除商品
     *
     * @param cartId
     * @param userId
     * @return int
     */
    public int delShopFromCart(Integer cartId, Integer userId) {
        int result = cartMapper.delShopFromCart(cartId, userId);
        return result;
    }

    /**
     * 修改购物车商品的数量
     *
     * @param cart
     * @return int
     */
    public int updateConditionOfCart(Cart cart) {
        int result = cartMapper.updateConditionOfCart(cart);
        return result;
    }

    /**
     * 修改购物车商品的选择框
     *
     * @param cartId
     * @param userId
     * @return int
     */
    public int updateSelectedCart(Integer cartId, Integer userId) {
        int result = cartMapper.updateSelectedCart(cartId, userId);
        return result;
    }

    /**
     * 修改购物车选中商品
     *
     * @param cartIds
     * @param selected
     * @param userId
     * @return int
     */
    public int updateSelectedCarts(List<Integer> cartIds, Integer selected, Integer userId) {
        // cartIds must not be null, because its size is compared with the affected-row count. A
        // larger count is only logged, and the method still returns it.
        int result = cartMapper.updateSelectedCarts(cartIds, selected, userId);

        if (result > cartIds.size()) {
            logger.info("数据回滚");
        }

        return result;
    }

    /**
     * 根据商品ID查询购物车内是否存在该商品
     *
     * @param bookId, userId
     * @return cart
     */
    public Cart queryBookInCart(Integer bookId, Integer userId) {
        return cartMapper.queryBookInCart(bookId, userId);
    }

    /**
     * 查询购物车内有货的全部商品
     *
     * @param pageSize
     * @param pageNum
     * @param userId
     * @return PageInfo
     */
    public PageInfo queryHasStockCarts(Integer pageSize, Integer pageNum, Integer userId) {
        // startPage applies to the next query on this thread, so it must stay directly before the
        // mapper call.
        PageHelper.startPage(pageNum, pageSize);
        Page<Cart> carts = cartMapper.queryHasStockCarts(userId);
        PageInfo pageInfo = PageInfo.ofPageInfo(carts);
        return pageInfo;
    }

    /**
     * 查询购物车内无货的全部商品
     *
     * @param pageSize
     * @param pageNum
     * @param userId
     * @return PageInfo
     */
    public PageInfo queryStockoutCarts(Integer pageSize, Integer pageNum, Integer userId) {
        // The same paging rule as queryHasStockCarts applies here.
        PageHelper.startPage(pageNum, pageSize);
        Page<Cart> carts = cartMapper.queryStockoutCarts(userId);
        PageInfo pageInfo = PageInfo.ofPageInfo(carts);
        return pageInfo;
    }


    /**
     * 查询具有库存的条数
     * @param userId
     * @return
     */
    public int queryHasStockCartCount(Integer userId) {
        return cartMapper.queryHasStockCartCount(userId);
    }
}
