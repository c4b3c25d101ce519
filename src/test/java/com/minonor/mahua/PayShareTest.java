package com.minonor.mahua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.minonor.mahua.pay.PayHelper;
import com.minonor.mahua.pay.PayStatusListener;
import com.minonor.mahua.widget.MarketWebView;
import com.minonor.mahua.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayShareTest {
    private static final String NOT_INSTALLED = "您的手机上未安装微信！";

    private MarketWebView webView;

    @Before
    public void setUp() {
        AppToast.init(RuntimeEnvironment.getApplication());
        webView = Page.open(false).get().findViewById(R.id.mwv);
    }

    @After
    public void tearDown() {
        PayTask.setPaid(false);
    }

    /** Alipay answers on its own thread; PayHandler delivers on the main looper. */
    private String payWithAlipay() throws InterruptedException {
        webView.loadUrl("about:blank");
        Page.execute(webView, "pay", "{\"PayMethod\":\"1\",\"PayOrderId\":\"o1\",\"PayOrderInfo\":\"biz=o1\"}", "pay");
        for (int i = 0; i < 500 && !shadowOf(webView).getLastLoadedUrl().contains("callBack"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return Page.lastCallback(webView, "pay").get("status");
    }

    @Test
    public void alipayAnswersFailUnpaidAndSuccessPaid() throws InterruptedException {
        assertEquals("fail", payWithAlipay());

        PayTask.setPaid(true);
        assertEquals("success", payWithAlipay());
    }

    @Test
    public void wechatPayWithoutWechatAnswersFail() {
        Page.execute(webView, "pay", "{\"PayMethod\":\"2\",\"PayOrderId\":\"o2\",\"PayOrderInfo\":\"appid=wx1&prepayid=p1\"}", "pay");
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
        assertEquals("fail", Page.lastCallback(webView, "pay").get("status"));
    }

    @Test
    public void wechatPayAnswerReachesTheListener() {
        final List<String> results = new ArrayList<>();
        PayHelper.mWxPayStatusListener = new PayStatusListener() {
            @Override
            public void onPaySuccess() {
                results.add("success");
            }

            @Override
            public void onPayFail() {
                results.add("fail");
            }
        };
        for (int errCode : new int[]{0, -2}) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            // what WeChat sends back, through the SDK's own channel
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = "com.minonor.mahua";
            args.targetClassName = WXPayEntryActivity.class.getName();
            args.bundle = bundle;
            MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();
            assertTrue(entry.isFinishing());
        }
        assertEquals(List.of("success", "fail"), results);
    }

    @Test
    public void shareLinkWithoutWechatSendsNothing() {
        String answer = Page.execute(webView, "shareLink",
                "{\"LinkTitle\":\"新品\",\"LinkDesc\":\"看看\",\"PageUrl\":\"http://app.shop.example/p/1.html\"}", "share");
        // the thumbnail from the launcher icon was made without failing the call
        assertEquals("true", answer);
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
    }
}
