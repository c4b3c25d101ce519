/*
 * Declares a Retrofit POST to the relative path userLogin that sends the string as the raw body
 * and returns the reply as an Observable of String.
 */
package com.minonor.mahua.network.request;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 需要RxJava解析异常时使用
 * 目前使用本地网络请求
 *
 * 演示代码
 */

public interface IHeathService {

    @POST("userLogin")
    Observable<String> login(@Body String param);

}
