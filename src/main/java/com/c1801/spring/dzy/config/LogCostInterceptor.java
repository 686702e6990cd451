/*
 * Spring MVC interceptor that refuses a request when the session has no user or when UserService
 * reports the account as disabled, writing a JSON ResData body itself. It also logs how long each
 * request took. preHandle stores the start time as a request attribute that afterCompletion reads
 * back. Spring calls afterCompletion only after preHandle has returned true, so refused requests
 * are never timed.
 */
package com.c1801.spring.dzy.config;

import com.alibaba.fastjson.JSON;
import com.c1801.spring.dzy.common.ResData;
import com.c1801.spring.dzy.model.User;
import com.c1801.spring.dzy.service.UserService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 登录拦截, 并记录请求耗时
 */
public class LogCostInterceptor implements HandlerInterceptor {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private UserService userService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
        // The start time is stored before the checks, but it is read only for requests that pass
        // them.
        request.setAttribute("startTime", System.currentTimeMillis());
        // getSession() creates a new empty session when none exists, so the first request from a
        // new client ends in the 2002 refusal.
        User user = (User) request.getSession().getAttribute("user");
        if (user == null) {
            return refuse(response, ResData.ofFail(2002, "请先登录"));
        }
        // Comparing from the constant side avoids unboxing a null, so only an exact 0 blocks the
        // user. A null result lets the request through.
        if (Integer.valueOf(0).equals(userService.queryUserEnabled(user.getId()))) {
            return refuse(response, ResData.ofFail(2003, "该账户已被禁用"));
        }
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // The cast unboxes the attribute and would throw if the attribute were absent, which is
        // why preHandle sets it first.
        long startTime = (Long) request.getAttribute("startTime");
        logger.info(request.getRequestURI() + " 耗时 " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Returning false stops the chain so the handler never runs. The HTTP status stays at its
     * default, so 2002 and 2003 appear only in the body.
     */
    private boolean refuse(HttpServletResponse response, ResData resData) throws IOException {
        // The charset has to be set before getWriter is called, or the writer would not encode the
        // Chinese message as UTF-8.
        response.setCharacterEncoding("UTF-8");
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.getWriter().write(JSON.toJSONString(resData));
        return false;
    }
}
