/*
 * Stand-in for the WeChat app (package com.tencent.mm), a host program that can't be had here.
 * install() puts it on the Robolectric device, its pay entry named in its meta-data, so that the
 * WeChat SDK counts it as installed (the app skips the signature check). What the app sends it
 * arrives as the activity intents Robolectric records, which WeChat reads: nextShare() and nextPay()
 * take the next message or payment. answerPay() answers the last payment as WeChat does: a PayResp
 * sent through the SDK's channel (MMessageActV2) to the paying app's .wxapi.WXPayEntryActivity,
 * which it then starts.
 */
package com.minonor.mahua.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    private static final String PAY_ENTRY = PACKAGE + ".PayEntryActivity";

    private static Intent sPayRequest;

    private WeChatApp() {
    }

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The web page message of the next share sent to WeChat, or null when none was sent. */
    public static WXMediaMessage nextShare() {
        Intent request = nextRequest();
        return request == null ? null : WXMediaMessage.Builder.fromBundle(request.getExtras());
    }

    /** The next payment asked of WeChat, or null when none was asked. */
    public static PayReq nextPay() {
        sPayRequest = nextRequest();
        if (sPayRequest == null) {
            return null;
        }
        PayReq req = new PayReq();
        req.fromBundle(sPayRequest.getExtras());
        return req;
    }

    /** The next intent an app started in WeChat, or null when there is none. */
    private static Intent nextRequest() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !PACKAGE.equals(intent.getComponent().getPackageName())));
        return intent;
    }

    /** Answers the last payment with errCode; returns the paying app's pay entry, started. */
    public static Activity answerPay(int errCode) throws ClassNotFoundException {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = sPayRequest.getStringExtra("_wxapi_payreq_prepayid");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = sPayRequest.getStringExtra("_mmessage_appPackage");
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> entry = Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(entry, answer).create().get();
    }
}
