/*
 * Exercises WeChat login, QR-state login, binding WeChat to a phone user, and SMS captcha sending.
 * The WeChat stub maps a code cN to openid-cN, the nickname "微信用户cN" and a head URL ending in
 * cN.png. One MockHttpSession carries the WeChat result from login to the later create or bind
 * requests within a test. Shared beans hold the id pool, the QR-state records and the captcha
 * records.
 */
package com.c1801.spring.dzy.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.c1801.spring.dzy.DzyTest;
import com.c1801.spring.dzy.common.RandomIdCreate;
import com.c1801.spring.dzy.config.UserValids;
import com.c1801.spring.dzy.config.WXAuthorizedValids;
import com.c1801.spring.dzy.model.AuthorizedValids;
import com.c1801.spring.dzy.model.ShortMessageConfiguration;
import com.c1801.spring.dzy.model.User;
import com.c1801.spring.dzy.model.ValidCode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

class UserWXLoginControllerTest extends DzyTest {
    @Autowired
    private RandomIdCreate randomIdCreate;
    @Autowired
    private WXAuthorizedValids wxAuthorizedValids;
    @Autowired
    private UserValids userValids;
    @Autowired
    private ShortMessageConfiguration smc;

    /**
     * JUnit makes a new instance per test, so each test starts with an empty session.
     */
    private final MockHttpSession session = new MockHttpSession();

    private ResultActions login(String query) throws Exception {
        return mvc.perform(get("/dzy/wx/login?" + query).session(session));
    }

    /**
     * Binding sends the phone and the code as query parameters on PUT /dzy/wx.
     */
    private ResultActions bind(String phone, String code) throws Exception {
        return mvc.perform(put("/dzy/wx?phone=" + phone + "&code=" + code).session(session));
    }

    /**
     * Only id and open_id are set, which makes a user known purely by WeChat.
     */
    private void addWXUser(int id, String openId) {
        jdbc.update("INSERT INTO user (id, open_id) VALUES (?, ?)", id, openId);
    }

    @Test
    void newWeChatUserIsCreatedWithIdFromPool() throws Exception {
        // An unknown openid answers code 1 with the head image URL. The WeChat profile stays in
        // the session for the following POST.
        login("code=c1").andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.data").value("http://localhost/head/c1.png"));
        // The new user takes the first id of the pool, so it is read before creating.
        Integer id = randomIdCreate.getUserId().get(0);
        mvc.perform(post("/dzy/wx").session(session)).andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.id").value(id)).andExpect(jsonPath("$.data.wxName").value("微信用户c1"));
        assertThat(((User) session.getAttribute("user")).getOpenId()).isEqualTo("openid-c1");
        // A second create in the same session gives 10074.
        mvc.perform(post("/dzy/wx").session(session)).andExpect(jsonPath("$.code").value(10074));
        // With no WeChat login in the session, create gives 20013.
        mvc.perform(post("/dzy/wx")).andExpect(jsonPath("$.code").value(20013));
    }

    @Test
    void knownOpenIdLogsIn() throws Exception {
        addWXUser(7, "openid-c2");
        // A stored openid logs straight in with code 0 and puts that user into the session.
        login("code=c2").andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data.id").value(7));
        assertThat(((User) session.getAttribute("user")).getId()).isEqualTo(7);
    }

    @Test
    void qrStateRecordGetsWeChatInfo() throws Exception {
        // A state with no scan record gives 1017.
        login("code=c3&state=none").andExpect(jsonPath("$.code").value(1017));
        addWXUser(8, "openid-c4");
        for (String state : new String[]{"s3", "s4"}) {
            AuthorizedValids record = new AuthorizedValids();
            record.setUpdateDate(System.currentTimeMillis());
            // The timestamps are current, so neither record is stale.
            wxAuthorizedValids.getWxAuthorizedValids().put(state, record);
        }
        // A state login stores the WeChat profile into that state's record. An unknown openid
        // gives code 1 and a known one gives code 0.
        login("code=c3&state=s3").andExpect(jsonPath("$.code").value(1));
        login("code=c4&state=s4").andExpect(jsonPath("$.code").value(0));
        AuthorizedValids newUser = wxAuthorizedValids.getWxAuthorizedValids().get("s3");
        assertThat(newUser.getLinkedHashMap().get("openid")).isEqualTo("openid-c3");
        // There is no local user for openid-c3, so the record's user stays null.
        assertThat(newUser.getUser()).isNull();
        assertThat(wxAuthorizedValids.getWxAuthorizedValids().get("s4").getUser().getId()).isEqualTo(8);
    }

    @Test
    void bindingJoinsWeChatToPhoneUser() throws Exception {
        addUser(1, "13800138000", 1);
        login("code=c5");
        mvc.perform(get("/dzy/captcha/13800138000")).andExpect(jsonPath("$.code").value(0));
        // Pulls the six digits out of the stub's JSON line for this phone.
        String code = smsTo("13800138000").replaceAll(".*\"code\":\"(\\d{6})\".*", "$1");
        // A wrong code gives 10066.
        bind("13800138000", "wrong").andExpect(jsonPath("$.code").value(10066));
        // A successful bind puts the session's WeChat identity and nickname onto the existing
        // phone user 1.
        bind("13800138000", code).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("绑定成功"))
                .andExpect(jsonPath("$.data.id").value(1)).andExpect(jsonPath("$.data.wxName").value("微信用户c5"));
        assertThat(((User) session.getAttribute("user")).getOpenId()).isEqualTo("openid-c5");
        // Binding again once the WeChat identity is attached gives 10074.
        bind("13800138000", code).andExpect(jsonPath("$.code").value(10074));
    }

    @Test
    void bindingRefusals() throws Exception {
        addUser(1, "13800138000", 1);
        addUser(2, "13800138001", 0);
        // A valid, enabled phone without a prior WeChat login gives 20013.
        bind("13800138000", "123456").andExpect(jsonPath("$.code").value(20013));
        // An unknown phone gives 10065 before any session check. A disabled user gives 2003 in the
        // same way.
        bind("13800138009", "123456").andExpect(jsonPath("$.code").value(10065));
        bind("13800138001", "123456").andExpect(jsonPath("$.code").value(2003));
        login("code=c7");
        ValidCode expired = new ValidCode();
        expired.setCode("123456");
        // The code is stored 300001 ms ago, one millisecond past five minutes, so it is rejected
        // with 10066 even though its value matches.
        expired.setUpdateDate(System.currentTimeMillis() - 300001);
        userValids.getUserValidsList().put("13800138000", expired);
        bind("13800138000", "123456").andExpect(jsonPath("$.code").value(10066));
    }

    @Test
    void captchaIsSentThroughSms() throws Exception {
        addUser(1, "13800138000", 1);
        mvc.perform(get("/dzy/captcha/13800138000")).andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("请注意查看验证码"));
        // The sent code is kept under the phone number in the shared captcha records.
        assertThat(userValids.getUserValidsList()).containsKey("13800138000");
        assertThat(smsTo("13800138000")).containsPattern("\"code\":\"\\d{6}\"");
    }

    @Test
    void captchaRefusals() throws Exception {
        addUser(2, "13800138001", 0);
        addWXUser(3, "openid-c6");
        // Only name is set to the number while phone stays empty, so this user is found through
        // its name column.
        jdbc.update("UPDATE user SET name = '13800138002' WHERE id = 3");
        // Ten digits gives 10062. A number starting 12 gives 10064. An unregistered number gives
        // 10065. A disabled user gives 2003. The WeChat-linked user found by name gives 2004.
        String[][] cases = {{"1380013800", "10062"}, {"12800138000", "10064"}, {"13800138009", "10065"},
                {"13800138001", "2003"}, {"13800138002", "2004"}};
        for (String[] c : cases) {
            mvc.perform(get("/dzy/captcha/" + c[0])).andExpect(jsonPath("$.code").value(Integer.parseInt(c[1])));
        }
    }

    @Test
    void smsServiceErrorReachesAdvice() throws Exception {
        addUser(1, "13800138000", 1);
        String templateCode = smc.getTemplateCode();
        smc.setTemplateCode("bad");
        // Emptying the records first means the final check shows this failed request stored
        // nothing.
        userValids.getUserValidsList().clear();
        try {
            // The stub's error text "1007 : 模板不合法" reaches the advice and is answered with code
            // 2000.
            mvc.perform(get("/dzy/captcha/13800138000")).andExpect(jsonPath("$.code").value(2000))
                    .andExpect(jsonPath("$.msg").value(containsString("1007 : 模板不合法")));
        } finally {
            smc.setTemplateCode(templateCode);
        }
        // When sending fails, no code is kept for the phone.
        assertThat(userValids.getUserValidsList()).doesNotContainKey("13800138000");
    }
}
