/*
 * Stateless helpers for the version code, permission checks, PNG encoding of bitmaps and
 * dp-to-pixel conversion.
 */
package com.minonor.mahua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;

public class SystemUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup of the package reports version 0.
            return 0;
        }
    }

    public static boolean selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // With needRecycle true the bitmap can't be used after this call, so pass true only for a
        // bitmap nobody needs any more.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest. 10 dp at density 1.5 gives 15; 11 dp gives
        // 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }
}
