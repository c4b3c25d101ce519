/*
 * Drives the bridge's pay and shareLink methods from the page side through Page. It then reads
 * what the page would get back: the pay callback's status, the latest toast, and the message
 * WeChatApp hands out. setUp opens a fresh non-root shop screen for each test. Tests that never
 * call WeChatApp.install see WeChat as missing.
 */
package com.minonor.mahua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.minonor.mahua.stub.WeChatApp;
import com.minonor.mahua.widget.MarketWebView;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayShareTest {
    /**
     * Compared verbatim with the latest toast after a WeChat action without WeChat.
     */
    private static final String NOT_INSTALLED = "您的手机上未安装微信！";
    /**
     * The seven fields this order carries are expected, in this order, on the PayReq in the WeChat
     * pay test.
     */
    private static final String WECHAT_ORDER = "appid=wx1&partnerid=m1&prepayid=p1&package=Sign=WXPay&noncestr=n1&timestamp=17&sign=s1";

    private MarketWebView webView;

    /** Alipay answering paid. */
    @Implements(PayTask.class)
    public static class PaidTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            return Map.of("resultStatus", "9000");
        }
    }

    @Before
    public void setUp() {
        // Toasts shown by bridge calls need the application set first.
        AppToast.init(RuntimeEnvironment.getApplication());
        webView = Page.open(false).get().findViewById(R.id.mwv);
    }

    private void pay(String method, String orderInfo) {
        // The values are spliced in raw, so method and orderInfo must not contain double quotes.
        Page.execute(webView, "pay", "{\"PayMethod\":\"" + method + "\",\"PayOrderInfo\":\"" + orderInfo + "\"}", "pay");
    }

    /** The page's last pay status; Alipay answers on its own thread, PayHandler on the main looper. */
    private String status() throws InterruptedException {
        // Waits up to 500 rounds of 10 ms (5 s) for a callBack URL. Each round idles the main
        // looper so posted results run.
        for (int i = 0; i < 500 && !shadowOf(webView).getLastLoadedUrl().contains("callBack"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String status = Page.lastCallback(webView, "pay").get("status");
        // Loading about:blank replaces the last URL, so the next status() waits for a fresh
        // callback rather than reading this one.
        webView.loadUrl("about:blank");
        return status;
    }

    private WXMediaMessage share(String imageUrl) {
        // shareLink answers "true" even without WeChat; nextShare then gives null.
        assertEquals("true", Page.execute(webView, "shareLink", "{\"LinkTitle\":\"新品\",\"LinkDesc\":\"看看\",\"ImageUrl\":\""
                + imageUrl + "\",\"PageUrl\":\"" + Page.URL + "\"}", "share"));
        return WeChatApp.nextShare();
    }

    @Test
    public void unpaidAlipayAndMissingWechatFail() throws InterruptedException {
        pay("2", WECHAT_ORDER);
        assertEquals("fail", status());
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
        // Without PaidTask the real payV2 runs, and the page still gets fail.
        pay("1", "biz=o1");
        assertEquals("fail", status());
        // An empty ImageUrl doesn't avoid the WeChat check, so nothing is shared and the same
        // toast appears.
        assertNull(share(""));
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = PaidTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidAlipaySucceeds() throws InterruptedException {
        pay("1", "biz=o1");
        assertEquals("success", status());
    }

    @Test
    public void wechatPaySendsTheOrderAndItsAnswerReachesThePage() throws Exception {
        WeChatApp.install();
        // 0 is WeChat's ERR_OK and -2 its user-cancel code, so the rounds expect success and then
        // fail.
        for (int errCode : new int[]{0, -2}) {
            pay("2", WECHAT_ORDER);
            PayReq req = WeChatApp.nextPay();
            // An unrelated bridge call while the payment is pending; the status read below still
            // expects the callback named pay.
            Page.execute(webView, "recoverViewTop", "{}", "top");
            assertEquals(List.of("wx1", "m1", "p1", "Sign=WXPay", "n1", "17", "s1"),
                    List.of(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
            // The activity that answerPay drives must have finished itself after passing the
            // answer on.
            assertTrue(WeChatApp.answerPay(errCode).isFinishing());
            assertEquals(errCode == 0 ? "success" : "fail", status());
        }
    }

    /**
     * Native graphics do real decoding and encoding, which sameAs and the size checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareLinkSendsTheWebPageWithAThumbnail() {
        WeChatApp.install();
        WXMediaMessage msg = share("");
        assertEquals(List.of("新品", "看看", Page.URL),
                List.of(msg.title, msg.description, ((WXWebpageObject) msg.mediaObject).webpageUrl));
        // sameAs compares pixels, so the thumbnail must decode to the icon's exact size and
        // colours.
        Bitmap icon = BitmapFactory.decodeResource(webView.getResources(), R.mipmap.ic_launcher);
        assertTrue(BitmapFactory.decodeByteArray(msg.thumbData, 0, msg.thumbData.length).sameAs(icon));

        // A file URI to a real image, whose thumbnail must come out 120 by 150.
        msg = share(new File("src/main/res/mipmap-mdpi/ic_launcher.png").toURI().toString());
        Bitmap thumb = BitmapFactory.decodeByteArray(msg.thumbData, 0, msg.thumbData.length);
        assertEquals(List.of(120, 150), List.of(thumb.getWidth(), thumb.getHeight()));
        // A URL that isn't an image gives no thumbnail at all, rather than the icon.
        assertNull(share(new File("pom.xml").toURI().toString()).thumbData);
    }
}
