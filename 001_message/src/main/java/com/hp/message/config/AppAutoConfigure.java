package com.hp.message.config;

import com.github.lianjiatech.retrofit.spring.boot.annotation.RetrofitScan;
import com.hp.message.annotation.ApiSignInterceptor;
import com.hp.message.property.AppProperty;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Binds AppProperty, the app's account, and registers the library's Retrofit clients with the
 * interceptor that signs their requests.
 */
@Configuration
@RetrofitScan("com.hp.message.interfaces")
@Import(ApiSignInterceptor.class)
@EnableConfigurationProperties(AppProperty.class)
public class AppAutoConfigure {
}
