/*
 * Drives the cart and purchase endpoints through MockMvc as user 1. Stock rows decide which cart
 * entries count as in stock. Checks cover listing split by stock, condition change, deleting only
 * one's own rows, selection updates, input refusals, the cart size limit and the login guard, each
 * by its response code.
 */
package com.c1801.spring.dzy.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.c1801.spring.dzy.DzyTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class CartControllerTest extends DzyTest {
    /**
     * Built fresh before each test, because the user row it holds is truncated between tests.
     */
    private MockHttpSession session;

    @BeforeEach
    void userWithBooks() {
        addUser(1, "13800138000", 1);
        // 书1品相1有货, 书2品相1无货
        jdbc.update("INSERT INTO book_stock VALUES (1, 1, 5), (2, 1, 0), (2, 2, 1)");
        // Must come after addUser, because sessionOf reads the user back from the database.
        session = sessionOf(1);
    }

    /**
     * Every JSON request goes out as user 1 with a JSON content type.
     */
    private ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        return mvc.perform(request.session(session).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Assumes exactly one cart row for the book. queryForObject throws if there is none or more
     * than one.
     */
    private int cartId(int bookId) {
        return jdbc.queryForObject("SELECT id FROM cart WHERE book_id = ?", Integer.class, bookId);
    }

    @Test
    void addedBooksAreListedByStock() throws Exception {
        send(post("/dzy/cart"), "{\"bookId\":1,\"condition\":1}").andExpect(jsonPath("$.code").value(0));
        send(post("/dzy/cart"), "{\"bookId\":2,\"condition\":1}").andExpect(jsonPath("$.code").value(0));
        // Only book 1 has stock in condition 1, so the main list holds just that book.
        mvc.perform(get("/dzy/cart?pageSize=10&pageNum=1").session(session))
                .andExpect(jsonPath("$.data.total").value(1)).andExpect(jsonPath("$.data.list[0].bookId").value(1));
        // Book 2 in condition 1 has zero stock, so it appears only in the out-of-stock list.
        mvc.perform(get("/dzy/cart/stockout").session(session))
                .andExpect(jsonPath("$.data.total").value(1)).andExpect(jsonPath("$.data.list[0].bookId").value(2));
        // The count is 1 although two rows exist, so only in-stock rows are counted.
        mvc.perform(get("/dzy/cart/count").session(session)).andExpect(jsonPath("$.data").value(1));
        mvc.perform(get("/dzy/cart/book/2").session(session)).andExpect(jsonPath("$.data.condition").value(1));
        // A book that is not in the cart still answers code 0, with empty data.
        mvc.perform(get("/dzy/cart/book/3").session(session)).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void changedConditionMovesBookIntoStock() throws Exception {
        send(post("/dzy/cart"), "{\"bookId\":2,\"condition\":1}");
        send(patch("/dzy/cart"), "{\"bookId\":2,\"condition\":2}").andExpect(jsonPath("$.code").value(0));
        // Condition 2 of book 2 has one copy, so after the patch the only row counts as in stock.
        mvc.perform(get("/dzy/cart/count").session(session)).andExpect(jsonPath("$.data").value(1));
        // Patching a book that has no cart row gives 3003.
        send(patch("/dzy/cart"), "{\"bookId\":9,\"condition\":2}").andExpect(jsonPath("$.code").value(3003));
    }

    @Test
    void deleteRemovesOnlyOwnRow() throws Exception {
        addUser(2, "13800138002", 1);
        jdbc.update("INSERT INTO cart (user_id, book_id, `condition`) VALUES (1, 1, 1), (2, 2, 1)");
        // Row 2 belongs to user 2. Deleting it as user 1 gives 3002, and the row stays.
        mvc.perform(delete("/dzy/cart/" + cartId(2)).session(session)).andExpect(jsonPath("$.code").value(3002));
        mvc.perform(delete("/dzy/cart/" + cartId(1)).session(session)).andExpect(jsonPath("$.code").value(0));
        // One row left shows that only user 1's own row was removed.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM cart", Integer.class)).isEqualTo(1);
    }

    @Test
    void selectionTogglesAndIsSetInBulk() throws Exception {
        jdbc.update("INSERT INTO cart (user_id, book_id, `condition`) VALUES (1, 1, 1), (1, 2, 1)");
        // Patching by id without a body changes the selection. The row was inserted without a
        // selected value and reads 0 afterwards.
        mvc.perform(patch("/dzy/cart/" + cartId(1)).session(session)).andExpect(jsonPath("$.code").value(0));
        assertThat(jdbc.queryForObject("SELECT selected FROM cart WHERE book_id = 1", Integer.class)).isZero();
        // PUT sets selected on every listed id at once. Here both rows become 0, so the sum is 0.
        send(put("/dzy/cart?selected=0"), "[" + cartId(1) + "," + cartId(2) + "]").andExpect(jsonPath("$.code").value(0));
        assertThat(jdbc.queryForObject("SELECT SUM(selected) FROM cart", Integer.class)).isZero();
        // An empty id list gives 1001.
        send(put("/dzy/cart?selected=1"), "[]").andExpect(jsonPath("$.code").value(1001));
    }

    @Test
    void purchaseNeedsCartIds() throws Exception {
        send(post("/dzy/purchase"), "[1]").andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("成功"));
        // An empty id list gives 1001, the same as for selection.
        send(post("/dzy/purchase"), "[]").andExpect(jsonPath("$.code").value(1001));
    }

    @Test
    void addRefusesMissingFieldsAndFullCart() throws Exception {
        // Without bookId or without condition, the add is refused with 1001.
        send(post("/dzy/cart"), "{\"condition\":1}").andExpect(jsonPath("$.code").value(1001));
        send(post("/dzy/cart"), "{\"bookId\":1}").andExpect(jsonPath("$.code").value(1001));
        // Fills the cart to 100 rows, using book ids 100–199 so none collide with book 1.
        for (int i = 0; i < 100; i++) {
            jdbc.update("INSERT INTO cart (user_id, book_id, `condition`) VALUES (1, ?, 1)", 100 + i);
        }
        // At 100 rows, adding one more gives 3001.
        send(post("/dzy/cart"), "{\"bookId\":1,\"condition\":1}").andExpect(jsonPath("$.code").value(3001));
    }

    @Test
    void guardRefusesNoUserAndDisabledUser() throws Exception {
        // Without a session, guarded paths give 2002 and "请先登录".
        mvc.perform(get("/dzy/cart")).andExpect(jsonPath("$.code").value(2002)).andExpect(jsonPath("$.msg").value("请先登录"));
        mvc.perform(post("/dzy/purchase").contentType(MediaType.APPLICATION_JSON).content("[1]")).andExpect(jsonPath("$.code").value(2002));
        mvc.perform(get("/dzy/cart/book/1")).andExpect(jsonPath("$.code").value(3005));
        mvc.perform(get("/dzy/cart/count")).andExpect(jsonPath("$.data").value(0));
        jdbc.update("UPDATE user SET enabled = 0 WHERE id = 1");
        // The session still holds the enabled user object, yet disabling the row gives 2003. The
        // guard therefore reads the current enabled state.
        mvc.perform(get("/dzy/cart").session(session)).andExpect(jsonPath("$.code").value(2003));
    }
}
