/*
 * Catches every exception that escapes a controller and turns it into a failed ResData with a
 * numeric error code instead of a framework error page. Framework validation, binding, media-type
 * and method errors get codes 1000 to 1005. CusBookException gets 1006 and also sends a
 * notification through ExceptionEmail. Anything else falls through to 2000. Controllers can
 * therefore signal a missing input by throwing one of these types, as the cart controller does
 * with MissingServletRequestParameterException.
 */
package com.c1801.spring.dzy.config;

import com.c1801.spring.dzy.common.ResData;
import com.c1801.spring.dzy.common.exception.CusBookException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@RestControllerAdvice
public class ControllerAdvice {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private ExceptionEmail exceptionEmail;

    /**
     * With no types listed, Spring takes the handled type from the parameter, so this one method
     * receives every Exception.
     */
    @ExceptionHandler
    public ResData exception(Exception e) {
        logger.info("拦截异常e = " + e);
        if (e instanceof MethodArgumentNotValidException) {
            // Each field error becomes one map entry keyed by field name, and a second error on
            // the same field overwrites the first. For example, field phone rejected as null with
            // message "不能为空" gives phone → "不能为空 【null】".
            List<FieldError> fieldErrors = ((MethodArgumentNotValidException) e).getBindingResult().getFieldErrors();
            Map errorsMsg = new HashMap();
            // lambda表达式 和 内部类 需要引用外面的变量 必须是final
            fieldErrors.forEach(error -> {
                errorsMsg.put(error.getField(), error.getDefaultMessage() + " 【" + error.getRejectedValue() + "】");
            });
            logger.info("errorcode = 1000");
            // The per-field map is sent as the payload and the message is left null, so clients
            // must read the map to learn which fields failed.
            return ResData.ofFail(1000, null, errorsMsg);
        } else if (e instanceof MissingServletRequestParameterException) {
            logger.info("errorcode = 1001");
            return ResData.ofFail(1001, e.getMessage());
        } else if (e instanceof MethodArgumentTypeMismatchException) {
            logger.info("errorcode = 1002");
            return ResData.ofFail(1002, e.getMessage());
        } else if (e instanceof HttpMediaTypeNotSupportedException) {
            logger.info("errorcode = 1003");
            return ResData.ofFail(1003, e.getMessage());
        } else if (e instanceof HttpMessageNotReadableException) {
            logger.info("errorcode = 1004");
            return ResData.ofFail(1004, e.getMessage());
        } else if (e instanceof HttpRequestMethodNotSupportedException) {
            logger.info("errorcode = 1005");
            // Unlike codes 1001 to 1004, this case returns a fixed message and puts the exception
            // text in the payload.
            return ResData.ofFail(1005,"请求方法不匹配", e.getMessage());
        } else if (e instanceof CusBookException) {
            // The email goes out before the response is built, and this branch logs no error code.
            exceptionEmail.exceptionEmail(e);
            return ResData.ofFail(1006,"请求图书api失败", e.getMessage());
        } else {
            // The catch-all prints the stack trace and returns the exception's own message under
            // code 2000.
            e.printStackTrace();
            logger.info("errorcode = 2000");
            return ResData.ofFail(2000, e.getMessage());
        }
    }
}
