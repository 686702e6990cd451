/*
 * Boots the Spring application, registers the mapper interfaces found in the mapper package,
 * serves /index.html for 404 responses, and exposes one shared map from String keys to Account
 * objects as a bean.
 */
package com.c1801.spring.dzy;

import com.c1801.spring.dzy.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.server.ConfigurableWebServerFactory;
import org.springframework.boot.web.server.ErrorPage;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;

@SpringBootApplication
@MapperScan("com.c1801.spring.dzy.mapper")
public class DzyApplication {

	public static void main(String[] args) {
		SpringApplication.run(DzyApplication.class, args);
	}

	// 配置404页面
	@Bean
	public WebServerFactoryCustomizer<ConfigurableWebServerFactory> webServerFactoryCustomizer() {
		// Any request that would end in 404 gets /index.html instead, so unknown paths fall back
		// to the front page.
		return factory -> {
			ErrorPage error404Page = new ErrorPage(HttpStatus.NOT_FOUND, "/index.html");
			factory.addErrorPages(error404Page);
		};
	}

	@Bean
	public Map<String, Account> accountMap() {
		// This is a plain HashMap, a single instance injected wherever it is requested, with no
		// synchronization of its own.
		return new HashMap<>();
	}
}
