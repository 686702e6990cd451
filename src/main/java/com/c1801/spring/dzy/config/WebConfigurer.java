/*
 * Registers LogCostInterceptor for the paths in Constant.URL, minus those in Constant.IGNORE_URL.
 */
package com.c1801.spring.dzy.config;

import com.c1801.spring.dzy.common.Constant;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfigurer implements WebMvcConfigurer {

    @Bean
    public LogCostInterceptor LogCostInterceptor(){
        return new LogCostInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Inside a @Configuration class, calling the @Bean method returns the container's
        // singleton rather than building a second interceptor.
        registry.addInterceptor(LogCostInterceptor())
                .addPathPatterns(Constant.URL)
                .excludePathPatterns(Constant.IGNORE_URL);
    }
}
