/*
 * Marks a Retrofit client interface so that the handler interceptor runs on each request whose
 * path matches include and not exclude; by default every path is signed by ApiSignInterceptor.
 */
package com.hp.message.annotation;

import com.github.lianjiatech.retrofit.spring.boot.annotation.InterceptMark;
import com.github.lianjiatech.retrofit.spring.boot.interceptor.BasePathMatchInterceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Signs the matched requests of a Retrofit client with the app's credentials.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@InterceptMark
public @interface ApiSign {

    String[] include() default {"/**"};

    /**
     * A path matched here is skipped even when include matches it; nothing is excluded by default.
     */
    String[] exclude() default {};

    Class<? extends BasePathMatchInterceptor> handler() default ApiSignInterceptor.class;
}
