/*
 * Provides the REST endpoints for a user's shopping cart under /dzy/cart: add, delete, change
 * condition, toggle or bulk-set selection, paged listing of in-stock and out-of-stock items, a
 * membership check and an in-stock count. Each handler takes the User from session attribute
 * "user" and passes its id to CartService along with the request data. The service's int or page
 * result is then wrapped in ResData, with cart failures using codes 3000 to 3005. Missing inputs
 * are thrown as MissingServletRequestParameterException, which ControllerAdvice turns into code
 * 1001. Only the membership check and the count handle a session without a user.
 */
package com.c1801.spring.dzy.controller.cart;

import com.c1801.spring.dzy.common.PageInfo;
import com.c1801.spring.dzy.common.ResData;
import com.c1801.spring.dzy.model.Cart;
import com.c1801.spring.dzy.model.User;
import com.c1801.spring.dzy.service.CartService;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dzy/cart")
public class CartController {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CartService cartService;

    // 添加商品到购物车
    @PostMapping
    public ResData addShopToCart(@RequestBody Cart cart, HttpSession session) throws MissingServletRequestParameterException {
        logger.info(cart + "添加到购物车");
        if (cart.getBookId() == null) {
            throw new MissingServletRequestParameterException("bookId","书籍id必须传入");
        }
        if (cart.getCondition() == null) {
            throw new MissingServletRequestParameterException("condition", "品相必须传入");
        }
        // 获得用户id
        User user = (User) session.getAttribute("user");
        // 在controller中 最终的经验都返回一个int 判断是否成功
        int result = cartService.addShopToCart(cart.getBookId(), cart.getCondition(), user.getId());
        if (result == 0) {
            return ResData.ofFail(3000,"添加购物车失败");
        }
        if (result >= 100) {
            return ResData.ofFail(3001,"购物车已满");
        }
        return ResData.ofSuccess(0,"成功",result);
    }

    // 删除商品
    @DeleteMapping("/{cartId:\\d+}")
    public ResData delShopFromCart(@PathVariable Integer cartId, HttpSession session) {
        logger.info(cartId + "从购物车删除");
        User user = (User) session.getAttribute("user");
        int result = cartService.delShopFromCart(cartId, user.getId());
        if (result == 0) {
            return ResData.ofFail(3002,"删除购物车商品失败");
        }
        return ResData.ofSuccess(0,"成功",result);
    }

    // pathcmapping 对原有的部分修改(局部修改)
    @PatchMapping
    public ResData updateConditionOfCart(@RequestBody Cart cart, HttpSession session) throws MissingServletRequestParameterException {
        logger.info(cart + "修改购物车商品品相");
        if (cart.getBookId() == null) {
            throw new MissingServletRequestParameterException("bookId","书籍id必须传入");
        }
        if (cart.getCondition() == null) {
            throw new MissingServletRequestParameterException("condition", "品相必须传入");
        }
        User user = (User) session.getAttribute("user");
        // The session user's id overwrites any userId sent in the body, so the update is always
        // made under the logged-in user.
        cart.setUserId(user.getId());
        int result = cartService.updateConditionOfCart(cart);
        if (result == 0) {
            return ResData.ofFail(3003,"修改购物车商品品相失败");
        }
        return ResData.ofSuccess(0,"成功",result);
    }

    // 选中/取消商品
    @PatchMapping("/{cartId:\\d+}")
    public ResData editSelectedCart(@PathVariable Integer cartId, HttpSession session) {
        logger.info(cartId + "选中/取消");
        User user = (User) session.getAttribute("user");
        int result = cartService.updateSelectedCart(cartId, user.getId());
        if (result == 0) {
            return ResData.ofFail(3004,"切换商品选中或取消失败");
        }
        return ResData.ofSuccess(0,"成功",result);
    }


    // 批量选中/取消
    @PutMapping
    public ResData editSelectedCarts(@RequestBody List<Integer> cartIds, @RequestParam("selected") Integer selected, HttpSession session) throws MissingServletRequestParameterException {
        logger.info(cartIds + "批量选中/取消");
        if (cartIds.isEmpty()) {
            throw new MissingServletRequestParameterException("cartIds","购物车id必须传入");
        }
        User user = (User) session.getAttribute("user");
        int result = cartService.updateSelectedCarts(cartIds, selected, user.getId());
        return ResData.ofSuccess(0,"成功",result);
    }

    // 查询购物车 - 有库存 并且 分页
    @GetMapping
    public ResData queryCarts(@RequestParam(value = "pageSize", defaultValue = "100") Integer pageSize,
                              @RequestParam(value = "pageNum", defaultValue = "1") Integer pageNum,
                              HttpSession session) {
        logger.info(pageSize + "\t" + pageNum + " 查询购物车有库存");
        User user = (User) session.getAttribute("user");
        PageInfo pageInfo = cartService.queryHasStockCarts(pageSize, pageNum, user.getId());
        return ResData.ofSuccess(0,"成功",pageInfo);
    }

    // 查询购物车没有库存
    @GetMapping("/stockout")
    public ResData queryStockoutCarts(@RequestParam(value = "pageSize", defaultValue = "10") Integer pageSize,
                                      @RequestParam(value = "pageNum", defaultValue = "1") Integer pageNum,
                                      HttpSession session) {
        logger.info(pageSize + "\t" + pageNum + "查询购物车没有库存");
        User user = (User) session.getAttribute("user");
        PageInfo pageInfo = cartService.queryStockoutCarts(pageSize, pageNum, user.getId());
        return ResData.ofSuccess(0,"成功",pageInfo);
    }

    // 查询商品是否在购物车中
    @GetMapping("/book/{bookId:\\d+}")
    public ResData queryBookInCart(@PathVariable Integer bookId, HttpSession session) {
        logger.info(bookId + "查询是否在购物车中");
        User user = (User) session.getAttribute("user");
        // An anonymous caller gets a success-style reply with code 3005 rather than a failure, so
        // clients must check the code.
        if (user == null || user.getId() == null) {
            // 没有登录 提示用户需要登录
            return ResData.ofSuccess(3005,"未登录的用户");
        }
        Cart cart = cartService.queryBookInCart(bookId, user.getId());
        // 有可能为空 也应该返回成功
        return ResData.ofSuccess(0,"成功",cart);
    }

    // 查询用户购物车有库存商品数量
    @GetMapping("/count")
    public ResData queryHasStockCartsCount(HttpSession session) {
        logger.info("查询用户购物车有库存商品数量");
        User user = (User) session.getAttribute("user");
        // Returning 0 for anonymous callers lets a page show an empty cart badge without requiring
        // a login.
        if (user == null || user.getId() == null) {
            // 没有登录 数量返回0
            return ResData.ofSuccess(0,"成功", 0);
        }
        int count = cartService.queryHasStockCartCount(user.getId());
        logger.info(count + "");
        return ResData.ofSuccess(0,"成功", count);
    }

}
