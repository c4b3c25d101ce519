/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android), whose payV2 reaches Alipay's
 * hosts: a payment service that can't be had here. It always answers unpaid (resultStatus 6001,
 * the user left).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
