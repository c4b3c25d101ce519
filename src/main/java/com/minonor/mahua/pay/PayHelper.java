/*
 * Launches a payment through the Alipay or WeChat SDK from an order string the caller supplies.
 * For Alipay, a new PayHandler holds the listener, and a background thread runs the blocking payV2
 * call and posts the result map to that handler. For WeChat, the &-separated order string is
 * parsed into a PayReq, the listener is kept in a static field and the request is sent to the
 * WeChat app; pay itself reports only the not-installed failure.
 */
package com.minonor.mahua.pay;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.minonor.mahua.AppToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Starts an Alipay (payType 1) or WeChat (payType 2) payment. Any other payType does nothing and
 * never calls the listener.
 */
public class PayHelper {
    private static final String TAG = "PayHelper";
    public static final String WECHAT_PAY_APPKEY = "YOUR_WECHAT_APP_ID";

    // 2: 微信；1：支付宝
    private static PayHandler mHandler;
    public static PayStatusListener mWxPayStatusListener;

    /**
     * 支付
     */
    public static void pay(int payType, String name, final String pay_orderString,
                           final Activity activity, PayStatusListener listener) {
        if (payType == 1) {
            // The handler binds to the Looper of the calling thread, so pay must be called on a
            // thread that has one, such as the main thread.
            mHandler = new PayHandler();
            mHandler.setPayStatusListener(listener);
            // Captured in a local so that a later pay call that replaces mHandler cannot redirect
            // this payment's result.
            final PayHandler handler = mHandler;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the user finishes, so it runs on its own thread and posts
                    // the result map back through this call's handler.
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(pay_orderString, true);
                    Log.i(TAG, result.toString());

                    Message msg = new Message();
                    msg.what = PayHandler.SDK_PAY_FLAG;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (payType == 2) {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_PAY_APPKEY, false);
            if (!api.isWXAppInstalled()) {
                AppToast.showToast("您的手机上未安装微信！");
                listener.onPayFail();
                return;
            }
            PayReq req = new PayReq();
            // Each pair is expected in the form key=value, and the value taken is piece 1 of
            // split("="); for example, "noncestr=abc" gives "abc".
            String[] orderStr = pay_orderString.split("&");

            for (String str : orderStr) {
                if (str.startsWith("appid")) {
                    req.appId = str.split("=")[1];
                } else if (str.startsWith("partnerid")) {
                    req.partnerId = str.split("=")[1];
                } else if (str.startsWith("prepayid")) {
                    req.prepayId = str.split("=")[1];
                } else if (str.startsWith("package")) {
                    // Set as a whole string because "package=Sign=WXPay".split("=") gives
                    // ["package","Sign","WXPay"], so index 1 would keep only "Sign".
                    req.packageValue = "Sign=WXPay";
                } else if (str.startsWith("noncestr")) {
                    req.nonceStr = str.split("=")[1];
                } else if (str.startsWith("timestamp")) {
                    req.timeStamp = str.split("=")[1];
                } else if (str.startsWith("sign")) {
                    req.sign = str.split("=")[1];
                }
            }
            // Kept in a public static field because sendReq returns no result, and nothing in pay
            // calls the listener after this point.
            mWxPayStatusListener = listener;
            api.sendReq(req);
        }

    }

    /**
     * Returns type followed by the current time in milliseconds, or only the milliseconds when
     * type is null; for example, "pay" gives "pay" with that number appended.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
