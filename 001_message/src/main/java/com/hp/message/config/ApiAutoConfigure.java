/*
 * Exposes the platform HTTP API as an IApiService bean once application settings are in place.
 * Spring builds the class with the bound ApiProperty and injects the Retrofit proxy for
 * IRetrofitApiService, which the component scan finds in the interfaces package. The bean method
 * then wraps that proxy in an ApiService.
 */
package com.hp.message.config;

import com.hp.message.interfaces.IApiService;
import com.hp.message.interfaces.IRetrofitApiService;
import com.hp.message.property.ApiProperty;
import com.hp.message.service.ApiService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScans(value = {
        @ComponentScan("com.hp.message.interfaces"),
        @ComponentScan("com.hp.message.service.common"),
        @ComponentScan("com.hp.message.service.event")})
@AutoConfigureAfter(AppAutoConfigure.class)
@EnableConfigurationProperties(ApiProperty.class)
public class ApiAutoConfigure {
    private final static Logger log = LoggerFactory.getLogger(ApiAutoConfigure.class);
    private final ApiProperty apiProperty;

    @Autowired
    private IRetrofitApiService retrofitApiService;

    // A missing property object is only logged under the hp.iot.api prefix, and construction still
    // completes with a null reference.
    public ApiAutoConfigure(ApiProperty apiProperty) {
        if (apiProperty == null) {
            log.error("{} config lost", "hp.iot.api");
        }
        this.apiProperty = apiProperty;
    }

    // @ConditionalOnMissingBean lets an application-defined IApiService replace this one.
    @Bean
    @ConditionalOnMissingBean
    public IApiService createApiService() {
        return new ApiService(retrofitApiService);
    }
}
