/*
 * Static bridge methods that carry out native actions asked for by page script in a WebView. Each
 * takes the WebView, a map of string parameters and a callback name, and returns true. Most answer
 * at once by loading a javascript: URL that calls minonor.callBack with JSON holding the callback
 * name and a JSON status string, then do the action: closing the activity, opening a page, dialing
 * or shifting the layout. Photo, camera and scan requests instead keep the callback name on the
 * MarketWebView and start an activity for result from its fragment, so nothing is sent back here.
 */
package com.minonor.mahua.jsscope.method;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.minonor.mahua.AppToast;
import com.minonor.mahua.JsonUtils;
import com.minonor.mahua.MarketFragment;
import com.minonor.mahua.MyApplication;
import com.minonor.mahua.R;
import com.minonor.mahua.SystemUtils;
import com.minonor.mahua.WebFragmentActivity;
import com.minonor.mahua.jsscope.BDLocationHelper;
import com.minonor.mahua.jsscope.bean.CallbackBean;
import com.minonor.mahua.pay.PayHelper;
import com.minonor.mahua.pay.PayStatusListener;
import com.minonor.mahua.widget.MarketWebView;
import com.minonor.mahua.widget.PhotoSelectPopupWindows;
import com.minonor.mahua.zxing.android.CaptureActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Webview {


    /**
     * Request codes passed to startActivityForResult on the web view's fragment, so camera,
     * gallery and scan results reaching it can be told apart.
     */
    public static final int CAMERA_CODE = 12001;
    public static final int GALLERY_CODE = 12002;
    public static final int REQUEST_CODE_SCAN = 12003;

    /**
     * Callback holder and result map shared by most bridge methods. Each call overwrites
     * callBackName, clears the map and serializes both before returning, so nothing in them
     * carries over into the next call's JSON.
     */
    private static CallbackBean bean = new CallbackBean();
    private static Map<String, Object> resultMap = new HashMap<>();


    /**
     * Queues the success callback first and only then finishes the hosting activity. The view's
     * context must be an Activity or the cast throws.
     */
    public static boolean pop(final WebView webView, final Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview pop method.");
        bean.callBackName = callBackName;
        resultMap.clear();
        resultMap.put("status", "success");
        bean.callBackParams = JsonUtils.objectToJson(resultMap);
        webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
        ((Activity) webView.getContext()).finish();
        return true;
    }

    /**
     * Answers success, then opens the "NewURL" parameter in a new WebFragmentActivity.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even from a context that is not an Activity.
     */
    public static boolean openNewView(final WebView webView, final Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview pop method.");
        bean.callBackName = callBackName;
        resultMap.clear();
        resultMap.put("status", "success");
        bean.callBackParams = JsonUtils.objectToJson(resultMap);
        webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
        String newUrl = paramMap.get("NewURL");
        Intent intent = new Intent(webView.getContext(), WebFragmentActivity.class);
        intent.putExtra("AccessUrl", newUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webView.getContext().startActivity(intent);
        return true;
    }

    /**
     * Raises the web view through WebFragmentActivity.adjustWebviewTop(true); recoverViewTop below
     * is the counterpart passing false. Both need the view's context to be a WebFragmentActivity.
     */
    public static boolean adjustViewTop(final WebView webView, Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview pop method.");
        bean.callBackName = callBackName;
        resultMap.clear();
        resultMap.put("status", "success");
        bean.callBackParams = JsonUtils.objectToJson(resultMap);
        webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
        ((WebFragmentActivity) webView.getContext()).adjustWebviewTop(true);
        return true;
    }

    public static boolean recoverViewTop(final WebView webView, Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview pop method.");
        bean.callBackName = callBackName;
        resultMap.clear();
        resultMap.put("status", "success");
        bean.callBackParams = JsonUtils.objectToJson(resultMap);
        webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
        ((WebFragmentActivity) webView.getContext()).adjustWebviewTop(false);
        return true;
    }

    /**
     * Moves the first child of the content frame up by the height hidden under the soft keyboard,
     * using a negative top margin, and resets the margin to 0 when the keyboard is gone.
     */
    public static void possiblyResizeChildOfContent(Activity activity, boolean keyboardShown) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View mChildOfContent = content.getChildAt(0);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        if (keyboardShown) {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            int usableHeightNow = r.bottom - r.top;//虚拟键盘上移成功，视图变小
            // Example: a root view 1920 px high with a visible frame from top 0 to bottom 1200
            // gives usableHeightNow 1200, offSet 720 and topMargin -720, pulling the content up by
            // 720 px.
            int offSet = (mChildOfContent.getRootView().getHeight() - usableHeightNow);

            frameLayoutParams.topMargin = offSet * -1;
            mChildOfContent.setLayoutParams(frameLayoutParams);
        } else {//虚拟键盘下降，视图高度增高
            frameLayoutParams.topMargin = 0;
            mChildOfContent.setLayoutParams(frameLayoutParams);
        }
    }

    /**
     * Uses its own bean and map instead of the shared static ones, because the answer comes later
     * from the PayStatusListener, after other bridge calls may have reused the static fields.
     */
    public static boolean pay(final WebView webView, final Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview pay method.");
        final CallbackBean bean = new CallbackBean();
        final Map<String, Object> resultMap = new HashMap<>();
        bean.callBackName = callBackName;
        // PayMethod must be an integer string; a missing or non-numeric value makes parseInt throw
        // before PayHelper is reached.
        int payType = Integer.parseInt(paramMap.get("PayMethod"));
        String orderID = paramMap.get("PayOrderId");
        String orderInfo = paramMap.get("PayOrderInfo");
        PayHelper.pay(payType, orderID, orderInfo, (Activity) webView.getContext(), new PayStatusListener() {

            @Override
            public void onPaySuccess() {
                resultMap.put("status", "success");
                bean.callBackParams = JsonUtils.objectToJson(resultMap);
                webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
            }

            @Override
            public void onPayFail() {
                resultMap.put("status", "fail");
                bean.callBackParams = JsonUtils.objectToJson(resultMap);
                webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
            }
        });
        return true;
    }


    /**
     * Starts a location request through BDLocationHelper, then reports the longitude, latitude and
     * address the application object holds at that moment. The page receives the longitude under
     * the key "longtitude".
     */
    public static boolean getLocation(final WebView webView, Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview getLocation method.");
        bean.callBackName = callBackName;
        MyApplication app = (MyApplication) webView.getContext().getApplicationContext();
        BDLocationHelper.getLocation(app);
        resultMap.clear();
        resultMap.put("status", "success");
        resultMap.put("longtitude", app.longitude);
        resultMap.put("latitude", app.latitude);
        resultMap.put("address", app.address);
        bean.callBackParams = JsonUtils.objectToJson(resultMap);
        webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
        return true;
    }


    public static boolean phoneCall(final WebView webView, final Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview call method.");
        bean.callBackName = callBackName;
        String phoneNo = paramMap.get("PhoneNo");
        resultMap.clear();
        resultMap.put("status", "success");
        bean.callBackParams = JsonUtils.objectToJson(resultMap);
        webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");

        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in rather than
        // placing the call, so no call permission is involved. The success reply goes out before
        // the dialer opens.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNo);
        intent.setData(data);
        ((Activity) webView.getContext()).startActivity(intent);
        return true;
    }


    /**
     * Keeps callBackFuncName, token and the requested file name on the MarketWebView, then shows a
     * bottom popup. Its two choices lead to the camera or gallery path, and no callback is sent
     * here.
     */
    public static boolean selectPhoto(final WebView webView, Map<String, String> paramMap, final String callBackFuncName) {
        Log.d("Webview", "Webview select photo method.");
        ((MarketWebView) webView).callBackFuncName = callBackFuncName;
        ((MarketWebView) webView).token = paramMap.get("token");
        final String filename = ((MarketWebView) webView).tempFileName = paramMap.get("filename");
        final PhotoSelectPopupWindows popupWindows = new PhotoSelectPopupWindows(webView.getContext());
        popupWindows.setListener(new PhotoSelectPopupWindows.OnClickListener() {
            @Override
            public void fromCamera() {
                takePicToUpload(webView, filename);
            }

            @Override
            public void fromGallery() {
                selectPicToUpload(webView);
            }
        });
        popupWindows.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return true;
    }

    /**
     * Gallery path: lets the user pick any image or video through ACTION_GET_CONTENT. needRefresh
     * is cleared on the fragment before launching, and the result returns to that fragment under
     * GALLERY_CODE.
     */
    private static void selectPicToUpload(final WebView webView) {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.setAction(Intent.ACTION_GET_CONTENT);
        MarketFragment fragment = ((MarketWebView) webView).mFragment;
        fragment.needRefresh = false;
        fragment.startActivityForResult(intent, GALLERY_CODE);
    }

    private static void takePicToUpload(final WebView webView, String filename) {
        boolean cameraPermissionGranted = SystemUtils.selfPermissionGranted(webView.getContext().getApplicationContext(), Manifest.permission.CAMERA);
        // Without camera permission, shows a dialog asking the user to grant it in system settings
        // and stops, so no capture activity starts.
        if (!cameraPermissionGranted) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(webView.getContext());
            dialog.setTitle(webView.getContext().getString(R.string.app_name));
            dialog.setMessage("读取相机错误，请在系统设置中授权app访问相机！");
            dialog.setPositiveButton("确定", null);
            dialog.setOnCancelListener(null);
            dialog.show();
            return;
        }
        // Photos go into uploadImages under the external cache directory. mkdir creates only that
        // last folder level.
        File imgsDir = new File(webView.getContext().getExternalCacheDir() + "/" + "uploadImages");
        if (!imgsDir.exists()) {
            imgsDir.mkdir();
        }
        File tempImg = new File(imgsDir, filename);
        try {
            // Refuses names that resolve outside the folder. For filename "../x.jpg" the canonical
            // path ends in cache/x.jpg, which does not start with ".../uploadImages/", so the
            // method returns without opening the camera. The trailing separator also turns away a
            // sibling such as "../uploadImages2/a".
            String dirPath = imgsDir.getCanonicalPath() + File.separator;
            if (!tempImg.getCanonicalPath().startsWith(dirPath)) {
                Log.w("Webview", "Invalid file name: " + filename);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // An existing file with the same name is deleted, so the capture writes a fresh image.
        if (tempImg.exists()) {
            tempImg.delete();
        }
        String absolutePath = tempImg.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String packageName = webView.getContext().getPackageName();
        // 判断版本是否在7.0以上
        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(webView.getContext(), packageName + ".fileprovider", tempImg)
                : Uri.fromFile(tempImg);


        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        ((MarketWebView) webView).tempFileName = filename;
        ((MarketWebView) webView).tempFilePath = absolutePath;

        // tempFileName and tempFilePath stay on the MarketWebView after this method returns,
        // because the camera app writes the file only later.
        MarketFragment fragment = ((MarketWebView) webView).mFragment;
        fragment.needRefresh = false;
        fragment.startActivityForResult(intent, CAMERA_CODE);
    }

    /**
     * Stores the callback name on the view and starts CaptureActivity for result under
     * REQUEST_CODE_SCAN. Like the photo paths, it sends no callback itself.
     */
    public static boolean codeScan(final WebView webView, Map<String, String> paramMap, final String callBackFuncName) {
        Log.d("Webview", "Webview select photo method.");
        ((MarketWebView) webView).callBackFuncName = callBackFuncName;

        Intent intent = new Intent(webView.getContext(), CaptureActivity.class);
        MarketFragment fragment = ((MarketWebView) webView).mFragment;
        fragment.needRefresh = false;
        fragment.startActivityForResult(intent, REQUEST_CODE_SCAN);
        return true;
    }

    /**
     * Uses a local bean because the callback fires only when the positive button is pressed. The
     * JSON params are built from the shared map before the dialog shows, so later calls clearing
     * that map do not change them. Cancel or back dismisses the dialog without any callback.
     */
    public static boolean confirm(final WebView webView, final Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview confirm method.");
        final CallbackBean bean = new CallbackBean();
        bean.callBackName = callBackName;
        String message = paramMap.get("message");
        String b_title = paramMap.get("bTitle");
        // A null or empty bTitle falls back to the default confirm label.
        if (null == b_title || 0 == b_title.length()) {
            b_title = "确定";
        }
        resultMap.clear();
        resultMap.put("status", "success");
        bean.callBackParams = JsonUtils.objectToJson(resultMap);

        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setMessage(message);
        builder.setPositiveButton(b_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                webView.loadUrl("javascript:minonor.callBack(" + JsonUtils.objectToJson(bean) + ")");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create();
        builder.show();
        return true;
    }

    /**
     * Example: "webpage" yields "webpage" followed by the current time in milliseconds, and null
     * yields the milliseconds alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Builds a web-page share message for the WeChat open SDK from LinkTitle, LinkDesc, PageUrl
     * and an optional thumbnail. It never calls the page's callback.
     */
    public static boolean shareLink(final WebView webView, final Map<String, String> paramMap, String callBackName) {
//        通过微信API实现分享链接
        Log.d("Webview", "Webview changeTab method.");
        Context context = webView.getContext();
        String LinkTitle = paramMap.get("LinkTitle");
        String LinkDesc = paramMap.get("LinkDesc");
        String ImageUrl = paramMap.get("ImageUrl");
        String PageUrl = paramMap.get("PageUrl");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = PageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = LinkTitle;
        msg.description = LinkDesc;
        // Downloads and decodes ImageUrl. A stream that is not an image becomes an IOException,
        // which is caught like any network failure, so the message is still sent, just without a
        // thumbnail. The decoded bitmap is scaled to 120 by 150 and the original is recycled.
        if (null != ImageUrl && 0 != ImageUrl.length()) {
            try {
                URL url = new URL(ImageUrl);
                InputStream is = url.openStream();
                Bitmap bmp = BitmapFactory.decodeStream(is);
                is.close();
                if (bmp == null) {
                    throw new IOException("Not an image: " + ImageUrl);
                }
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true);
                bmp.recycle();
                msg.thumbData = SystemUtils.bmpToByteArray(thumbBmp, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With no ImageUrl, the app's launcher icon serves as the thumbnail.
            Bitmap bmp = BitmapFactory.decodeResource(webView.getResources(), R.mipmap.ic_launcher);
            msg.thumbData = SystemUtils.bmpToByteArray(bmp, true);
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the link to a chat rather than to a timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 通过WXAPIFactory工厂获取IWXApI的示例
        IWXAPI api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
        // If WeChat is missing, shows a toast and still returns true, without sending the request.
        if (!api.isWXAppInstalled()) {
            AppToast.showToast("您的手机上未安装微信！");
            return true;
        }
        api.sendReq(req);
        return true;
    }


    /**
     * Loads the "newURL" parameter in the same web view with no callback. The key differs in case
     * from the "NewURL" read by openNewView.
     */
    public static boolean gotoNewURL(final WebView webView, final Map<String, String> paramMap, String callBackName) {
        Log.d("Webview", "Webview changeTab method.");
        webView.loadUrl(paramMap.get("newURL"));
        return true;
    }


}
