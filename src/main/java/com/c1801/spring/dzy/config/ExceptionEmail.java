/*
 * Builds a plain-text mail from an exception and sends it through Spring's JavaMailSender. The
 * sender and recipient come from the dzy.exception-mail properties. The body is the full stack
 * trace, written into a StringWriter.
 */
package com.c1801.spring.dzy.config;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Component;

/**
 * 异常邮件通知
 */
@Component
public class ExceptionEmail {
    @Autowired
    private JavaMailSender mailSender;

    @Value("${dzy.exception-mail.from}")
    private String from;

    @Value("${dzy.exception-mail.to}")
    private String to;

    public void exceptionEmail(Exception e) {
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(to);
        // The subject uses the exception's toString, which holds its class name and message.
        message.setSubject("dzy异常: " + e);
        message.setText(stackTrace.toString());
        mailSender.send(message);
    }
}
