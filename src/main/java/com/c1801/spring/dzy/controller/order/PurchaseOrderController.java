/*
 * Handles POST requests to /dzy/purchase whose JSON body is a list of cart ids: an empty list is
 * rejected as a missing-parameter error, and any other list gets a success result with code 0.
 */
package com.c1801.spring.dzy.controller.order;

import com.c1801.spring.dzy.common.ResData;

import java.util.List;

import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dzy/purchase")
public class PurchaseOrderController {
    @PostMapping
    public ResData purchase(@RequestBody List<Integer> cartIds) throws MissingServletRequestParameterException {
        // An empty array is reported as a missing "cartId" request parameter, so callers see the
        // same error as an absent parameter.
        if(cartIds.isEmpty()){
            throw new MissingServletRequestParameterException("cartId","请选择结算的购物车id");
        }
        return ResData.ofSuccess(0,"成功");
    }
}
