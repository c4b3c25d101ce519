/*
 * Static methods that take the WebView as their first argument: a modal alert, a history back
 * step, and execute, which checks the app version and then dispatches by reflection to a handler
 * class. execute reports a too-old app to the page through LL.callBack. It returns false on a
 * version failure, an unknown class or a reflection error.
 */
package com.minonor.mahua.jsscope;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;

import com.minonor.mahua.JsonUtils;
import com.minonor.mahua.SystemUtils;
import com.minonor.mahua.jsscope.bean.CallbackBean;
import com.minonor.mahua.jsscope.bean.LowestAppVersionBean;
import com.minonor.mahua.jsscope.method.Webview;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class MarketJsScope {

   /**
    * The only className that execute accepts; it must match exactly, and every other value returns
    * false.
    */
   private static final String WEBVIEWJSSCOPE = "Webview";//参见Webview.class

   public static void alert(WebView webView, String msg) {
      Log.d("BleJsScope", "尝试调用alert");
      AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
      builder.setMessage(msg);
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      builder.setCancelable(false);//不可取消
      builder.create();
      builder.show();
   }


   public static void relocation(WebView webView) {
      Log.d("BleJsScope", "尝试调用alert");
      webView.goBack();
   }

   public static boolean execute(WebView webView, String className, String methodName,
                                 String paramStr, String callBackName,
                                 String lowestAppVersionBeanJson) {
      Class cls = null;
      LowestAppVersionBean lowestAppVersionBean = JsonUtils.jsonToBean(lowestAppVersionBeanJson, LowestAppVersionBean.class);
      // The page's minimum Android version is parsed as an integer version code: with app code 12
      // and android "15", 12 < 15, so the failure callback is sent. A non-numeric value throws
      // NumberFormatException out of execute.
      if (SystemUtils.getVersionCode(webView.getContext()) < Integer.parseInt(lowestAppVersionBean.android)) {
         CallbackBean callbackBean = new CallbackBean();
         Map<String, String> params = new HashMap<>();
         callbackBean.callBackName = callBackName;
         params.put("status", "failure");
         params.put("msg", "app版本过低，不支持该功能，请升级app");
         callbackBean.callBackParams = JsonUtils.objectToJson(params);
         // callBackParams is a JSON string nested inside the serialized bean that is passed to the
         // page's LL.callBack.
         webView.loadUrl("javascript:LL.callBack(" + JsonUtils.objectToJson(callbackBean) + ")");
         return false;
      }
      switch (className) {
         case WEBVIEWJSSCOPE:
            cls = Webview.class;
            break;
         default:
            return false;
      }
      String classFullName = cls.getName();
      try {
         Map<String, String> params = JsonUtils.jsonToMap(paramStr);
         // Looks up a public method methodName(WebView, Map, String) on the handler and invokes it
         // with a null receiver, so that method must be static and return a boolean.
         return (boolean) Class.forName(classFullName).getMethod(methodName, new Class[]{WebView.class, Map.class, String.class}).invoke(null, webView, params, callBackName);
      } catch (ClassNotFoundException e) {
         e.printStackTrace();
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
      } catch (InvocationTargetException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      }
      return false;
   }
}
