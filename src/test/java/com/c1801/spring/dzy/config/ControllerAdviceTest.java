/*
 * Checks that the controller advice turns request errors into their numeric codes. It also checks
 * that a book-API exception is answered with code 1006 and sent by mail to a GreenMail SMTP
 * server.
 */
package com.c1801.spring.dzy.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.c1801.spring.dzy.DzyTest;
import com.c1801.spring.dzy.common.exception.CusBookException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class ControllerAdviceTest extends DzyTest {
    @Autowired
    private ControllerAdvice controllerAdvice;

    @Test
    void requestErrorsGetTheirCodes() throws Exception {
        addUser(1, "13800138000", 1);
        MockHttpSession session = sessionOf(1);
        // "abc" cannot bind to a numeric page size, which gives 1002.
        mvc.perform(get("/dzy/cart?pageSize=abc").session(session)).andExpect(jsonPath("$.code").value(1002));
        // The purchase endpoint reads a JSON body, so a text/plain body gives 1003.
        mvc.perform(post("/dzy/purchase").session(session).contentType(MediaType.TEXT_PLAIN).content("[1]"))
                .andExpect(jsonPath("$.code").value(1003));
        // Unclosed JSON fails to parse, which gives 1004.
        mvc.perform(post("/dzy/purchase").session(session).contentType(MediaType.APPLICATION_JSON).content("[1"))
                .andExpect(jsonPath("$.code").value(1004));
        // The wrong HTTP method on an existing path gives 1005.
        mvc.perform(delete("/dzy/purchase").session(session)).andExpect(jsonPath("$.code").value(1005));
    }

    @Test
    void bookApiFailureIsMailed() throws Exception {
        // The mail only arrives if the app's mail settings point at this test SMTP server.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        try {
            // Calls the handler directly, with no request. The same call must return 1006 and send
            // exactly one mail.
            assertThat(controllerAdvice.exception(new CusBookException("图书接口超时")).getCode()).isEqualTo(1006);
            MimeMessage[] messages = greenMail.getReceivedMessages();
            assertThat(messages).hasSize(1);
            // The recipient comes from dzy.exception-mail.to.
            assertThat(messages[0].getAllRecipients()[0].toString()).isEqualTo("admin@localhost");
            // The body is the stack trace, and its first line holds the exception message.
            assertThat((String) messages[0].getContent()).contains("图书接口超时");
        } finally {
            // Stopping in finally frees the SMTP port even when an assertion fails.
            greenMail.stop();
        }
    }
}
