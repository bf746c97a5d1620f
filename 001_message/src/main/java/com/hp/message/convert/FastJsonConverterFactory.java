package com.hp.message.convert;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

/**
 * fastjson's Retrofit converter, under the name the Retrofit clients use.
 */
public class FastJsonConverterFactory extends Retrofit2ConverterFactory {
}
