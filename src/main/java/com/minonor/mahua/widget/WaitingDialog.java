/*
 * Wraps a Dialog that shows a loading view with an optional message. The constructor builds the
 * dialog from dialog_waiting, and setMessage only stores the text. show applies the message by
 * sizing the background box and toggling the message line, then sets gravity, a transparent window
 * background and cancel behaviour before showing.
 */
package com.minonor.mahua.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonor.mahua.R;
import com.minonor.mahua.SystemUtils;

public class WaitingDialog {
    Dialog dialog;
    LinearLayout mLlBg;
    TextView mTvMessage;

    Context context;
    String message;

    public WaitingDialog(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        dialog = new Dialog(context, R.style.LoadingStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_waiting);

        mLlBg = dialog.findViewById(R.id.ll_bg);
        mTvMessage = dialog.findViewById(R.id.tv_message);
    }

    /**
     * Takes effect at the next show call; a dialog that is already showing is not updated.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        dismiss();

        // Null and "" both count as no message. For example, "Loading" gives a box 155 dp wide
        // with 10 dp of top and bottom padding, while null shrinks the box to its content and
        // hides the text.
        if (message != null && !message.equals("")) {
            LayoutParams layoutParams = mLlBg.getLayoutParams();
            layoutParams.width = SystemUtils.dip2px(context, 155);
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            mLlBg.setLayoutParams(layoutParams);
            mLlBg.setPadding(0, SystemUtils.dip2px(context, 10), 0, SystemUtils.dip2px(context, 10));
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage.setText(message);
        }
        else {
            LayoutParams layoutParams = mLlBg.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            mLlBg.setLayoutParams(layoutParams);
            mLlBg.setPadding(0, 0, 0, 0);
            mTvMessage.setVisibility(View.GONE);
        }

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        //设置透明背景色
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These run on every show, so earlier setCancelable or setCanceledOnTouchOutside calls are
        // replaced: the dialog becomes cancelable and no longer cancels on an outside touch.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog == null || dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Acts on the dialog immediately, but the next show call resets it to true.
     */
    public void setCancelable(boolean b) {
        dialog.setCancelable(b);
    }

    /**
     * Likewise reset to false by the next show call.
     */
    public void setCanceledOnTouchOutside(boolean b) {
        dialog.setCanceledOnTouchOutside(b);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
