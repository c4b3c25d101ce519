/*
 * Turns a Retrofit HttpException into toasts. It reads the error body as text, picks a JSON shape
 * by status code, and shows the server's message or messages. A null exception, an unreadable or
 * empty body, an unlisted code and a parse failure each end the method silently, with no toast.
 */
package com.minonor.mahua.network;

import com.minonor.mahua.AppToast;
import com.minonor.mahua.JsonUtils;
import com.minonor.mahua.network.bean.ErrorMessage;
import com.minonor.mahua.network.bean.ErrorMessage2;

import java.io.IOException;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 错误统一处理类
 */
public class ErrorManager {

    public static void parseError(HttpException e) {

        // 未知错误
        if (e == null) {
            return;
        }

        String errorBody;
        try {
            // string() reads the whole error body as text; if that throws an IOException, the
            // method returns without a toast.
            errorBody = e.response().errorBody().string();
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        if (errorBody == null || errorBody.equals("")) {
            return;
        }

        try {
            // Codes 400, 401, 403, 404, 410 and 500 fall through to one branch that expects a
            // single message object. Code 422 expects a list and shows one toast per entry. Any
            // other code shows nothing.
            switch (e.code()) {
                case 400:    // 参数错误

                case 401:    // 认证错误

                case 403:    // 请求禁止

                case 404:    // 请求资源未找到

                case 410:    // 服务到期

                case 500:
                    ErrorMessage2 errorMessage2 = JsonUtils.jsonToBean(errorBody, ErrorMessage2.class);
                    AppToast.showToast(errorMessage2.getMessage());
                    break;
                case 422:

                    JsonUtils<ErrorMessage> jsonUtils = new JsonUtils<>();
                    List<ErrorMessage> errorList = jsonUtils.jsonToList(errorBody, ErrorMessage.class);

                    for (ErrorMessage errorMessage : errorList) {
                        AppToast.showToast(errorMessage.getMessage());
                    }

                    break;
            }
        } catch (Exception ignored) {
            // 出错暂不处理
        }
    }
}
