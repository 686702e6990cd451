/*
 * Handles WeChat OAuth login and then either creates a new account or binds WeChat to an existing
 * phone account. getCode exchanges the WeChat code for an access token and openid, fetches the
 * user info and looks the user up by openid. A known user goes into the session as "user";
 * otherwise the info map goes into the session as "userInfoMap". When a state is given (PC QR
 * flow), the matching AuthorizedValids entry in the shared WXAuthorizedValids map must exist and
 * receives the user info. addUser and UserBinding must follow getCode in the same HTTP session,
 * and UserBinding also needs the SMS code stored by UserLoginController.
 */
package com.c1801.spring.dzy.controller.user;

import com.alibaba.fastjson.JSON;
import com.c1801.spring.dzy.common.RandomIdCreate;
import com.c1801.spring.dzy.common.ResData;
import com.c1801.spring.dzy.config.UserValids;
import com.c1801.spring.dzy.config.WXAuthorizedValids;
import com.c1801.spring.dzy.mapper.UserMapper;
import com.c1801.spring.dzy.model.AuthorizedValids;
import com.c1801.spring.dzy.model.User;
import com.c1801.spring.dzy.model.ValidCode;
import com.c1801.spring.dzy.model.WXSubscription;
import com.c1801.spring.dzy.service.WXUserService;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@Transactional
@RequestMapping("/dzy/wx")
public class UserWXLoginController {

    private HttpSession phoneSession;
    RestTemplate restTemplate = new RestTemplate();
    @Autowired
    WXAuthorizedValids wxAuthorizedValids;
    @Autowired
    WXSubscription wxSubscription;
    @Autowired
    RandomIdCreate randomIdCreate;
    @Autowired
    UserMapper userMapper;
    @Autowired
    WXUserService wxUserService;
    @Autowired
    private UserValids userValid;
    // 验证码过时时间
    private Long validTime = 300000L;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    // PC(通过二维码获取到token)
    @GetMapping("/login")
    public ResData getCode(@RequestParam("code") String code, @RequestParam(value = "state", required = false)String state,HttpSession session) throws UnsupportedEncodingException {
        logger.info("state:" + state);
        AuthorizedValids authorizedValids = null;
        // A state marks the QR-code flow; an unknown state fails with 1017 before WeChat is
        // contacted.
        if(state != null){
            // phoneSession is an instance field of the controller, so it keeps only the session of
            // the latest request that carried a state.
            phoneSession = session;
            authorizedValids = wxAuthorizedValids.getWxAuthorizedValids().get(state);
            if (authorizedValids == null ) {
                return ResData.ofFail(1017, "该二维码已失效，请重新获取");
            }
        }

        // The URL carries the configured appid and secret plus the code from the request.
        String tokenUrl = wxSubscription.getApiUrl() + "/sns/oauth2/access_token?appid="
                + wxSubscription.getAppid() + "&secret="
                + wxSubscription.getAppsecret() + "&code=" + code
                + "&grant_type=authorization_code";
        // 存放token
        ResponseEntity<String> tokenResponse = restTemplate.getForEntity(tokenUrl, String.class);
        LinkedHashMap tokenMap = JSON.parseObject(tokenResponse.getBody(), LinkedHashMap.class);
        String access_token = (String) tokenMap.get("access_token");
        String openId = (String) tokenMap.get("openid");

        // 拼openId并发起请求
        String userUrl = wxSubscription.getApiUrl() + "/sns/userinfo?access_token="
                + access_token + "&openid=" + openId
                + "&lang=zh_CN";
        // 存放返回的微信用户信息根据openId
        ResponseEntity<String> userResponse = restTemplate.getForEntity(userUrl, String.class);

        LinkedHashMap userInfoMap = JSON.parseObject(userResponse.getBody(), LinkedHashMap.class);
        // authorizedValids is non-null here, because a state without an entry already returned
        // 1017.
        if (state != null) {
            authorizedValids.setLinkedHashMap(userInfoMap);
        }
        // 拿到openid
        String openid = (String) userInfoMap.get("openid");
        // 根据openid查询用户
        User queryUser = wxUserService.queryUserByOpenId(openid);
        // 用户存在，不存在返回userInfoMap
        if (queryUser != null) {
            // session存入
            session.setAttribute("user", queryUser);
            if(state != null){
                authorizedValids.setUser(queryUser);
                // Puts the updated object back under the same state key it was read from.
                wxAuthorizedValids.getWxAuthorizedValids().put(state, authorizedValids);
            }
            logger.info("老用户：" + wxAuthorizedValids.getWxAuthorizedValids().get(state));
            return ResData.of(0, "老用户", queryUser);
        }
        // 新用户 存入session
        session.setAttribute("userInfoMap", userInfoMap);
        // 存入微信状态验证key
        if (state != null) {
            wxAuthorizedValids.getWxAuthorizedValids().put(state, authorizedValids);
            logger.info("新用户：" + wxAuthorizedValids.getWxAuthorizedValids().get(state));
        }
        // Code 1 means new user; only the avatar URL is returned, and the full info map stays in
        // the session for addUser or UserBinding.
        return ResData.of(1, "新用户", userInfoMap.get("headimgurl"));
    }

    //微信扫码功能：新用户创建
    @PostMapping
    public ResData addUser(HttpSession session) throws UnsupportedEncodingException {
        logger.info("新用户新增");
        LinkedHashMap userInfoMap = (LinkedHashMap) session.getAttribute("userInfoMap");
        logger.info("userInfoMap：" + userInfoMap );
        // Without a prior getCode in this session there is no info map, so the request fails with
        // 20013.
        if(userInfoMap==null){
            return ResData.ofFail(20013, "请先授权");
        }
        User addUser = new User();
        String openid = (String) userInfoMap.get("openid");
        addUser.setId(randomIdCreate.getNewUserId());
        String addName = (String) userInfoMap.get("nickname");
        // Turns the nickname's characters into bytes one per character as ISO-8859-1, then decodes
        // those bytes as UTF-8, so "Ã©" (bytes C3 A9) becomes "é".
        String newAddName = new String(addName.getBytes("ISO-8859-1"), "utf-8");
        addUser.setWxName(newAddName);
        addUser.setOpenId(openid);
        addUser.setCover((String) userInfoMap.get("headimgurl"));
        // 调用service层存入微信用户
        ResData resData = wxUserService.addWXUser(addUser);
        // The session user is set only when the service returns data.
        if (resData.getData() != null) {
            // 存入session
            session.setAttribute("user", resData.getData());
        }
        return resData;
    }

    //微信扫码功能：通过手机号绑定微信
    @PutMapping
    public ResData UserBinding(@RequestParam("phone")String phone,@RequestParam("code")String code,
                                HttpSession session) throws UnsupportedEncodingException {
        // Checks run in this order: registered, enabled, not yet bound, WeChat authorized in this
        // session, then SMS code.
        User userByPhone = userMapper.getUserByPhone(phone);
        if(userByPhone==null){
            return ResData.ofFail(10065,"手机号未注册");
        }
        if(userByPhone.getEnabled()==0){
            return ResData.ofFail(2003,"该账号已被封");
        }
        if(userByPhone.getOpenId()!=null){
            return ResData.ofFail(10074,"该用户已经被绑定");
        }

        LinkedHashMap userInfoMap = (LinkedHashMap) session.getAttribute("userInfoMap");
        logger.info("userInfoMap：" + userInfoMap );
        if(userInfoMap==null){
            return ResData.ofFail(20013, "请先授权");
        }

        ValidCode validCode = userValid.getUserValidsList().get(phone);
        // Fails on a missing code, a different code or an age above validTime; stored at time t, a
        // request at t+300000 ms still passes and one at t+300001 ms fails.
        if (validCode == null || !code.equals(validCode.getCode()) || System.currentTimeMillis() - validCode.getUpdateDate() > validTime) {
            return ResData.ofFail(10066, "验证码错误或已过期");
        }
        // Removing the entry after a match means the same SMS code cannot bind a second time.
        userValid.getUserValidsList().remove(phone);

        User user = new User();
        String addName = (String) userInfoMap.get("nickname");
        String newAddName = new String(addName.getBytes("ISO-8859-1"), "utf-8");
        user.setOpenId((String) userInfoMap.get("openid"));
        user.setWxName(newAddName);
        user.setCover((String) userInfoMap.get("headimgurl"));

        // 调用service层通过手机号绑定微信
        ResData resData = wxUserService.UserBinding(user, phone);
        if (resData.getData() != null) {
            // 存入session
            session.setAttribute("user", resData.getData());
        }
        return resData;
    }
}
