/*
 * Turns the Alipay result that PayHelper posts into a listener call. handleMessage reads the
 * result map from a SDK_PAY_FLAG message and reports onPaySuccess when the status is "9000"; for
 * any other status it shows a toast and reports onPayFail. Messages with any other what value are
 * ignored.
 */
package com.minonor.mahua.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.minonor.mahua.AppToast;

import java.util.Map;

public class PayHandler extends Handler {
    public static final int SDK_PAY_FLAG = 1;

    /**
     * Set for each payment by PayHelper. When it is null the result is dropped, but the toast
     * still shows.
     */
    public PayStatusListener mListener;

    public void setPayStatusListener(PayStatusListener listener) {
        this.mListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (mListener != null) {
                        mListener.onPaySuccess();
                    }
                } else {
                    AppToast.showToast("支付确认中...");
                    if (null != mListener) {
                        mListener.onPayFail();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
