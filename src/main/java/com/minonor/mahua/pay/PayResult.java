/*
 * Copies resultStatus and result out of the payment map into fields. A null map, or an absent key,
 * leaves that field null, so either getter may return null.
 */
package com.minonor.mahua.pay;

import java.util.Map;

/**
 * Alipay's answer, from the map PayTask.payV2 returns.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
