/*
 * Base for full-screen bottom popups that let the user pick a value. The constructor inflates a
 * subclass layout, wires the shared background, cancel and confirm views, then calls
 * initCustomViews so the subclass can set up its own views and fill result. Confirm passes result
 * to the listener and dismisses; cancel and a tap on the background only dismiss.
 */
package com.minonor.mahua.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minonor.mahua.R;

public abstract class BasePopupWindow extends PopupWindow {
    protected String oldValue;
    /**
     * Set by subclasses and passed unchanged to OnCompleteListener on confirm; it is null if never
     * set.
     */
    protected String result;
    protected String[] dataSource;

    protected Context context;
    private LayoutInflater inflater;
    protected View view;

    private View mVBackground;
    private TextView mTvCancel;
    private TextView mTvConfirm;

    private OnCompleteListener listener;

    /**
     * The layout must contain v_background, tv_cancel and tv_confirm, or initGeneralViews fails
     * with a NullPointerException when it sets their listeners.
     */
    public BasePopupWindow(Context context, @LayoutRes int layoutId, String oldValue, String[] dataSource) {
        super(context);

        this.context = context;
        this.oldValue = oldValue;
        this.dataSource = dataSource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(layoutId, null);

        initGeneralViews();
        // Runs inside the superclass constructor, before the subclass's field initialisers and
        // constructor body, so initCustomViews must not rely on subclass fields.
        initCustomViews();

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // An alpha of 0xb0 is 176 out of 255, giving a black tint at about 69% opacity behind the
        // content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnim);
    }

    private void initGeneralViews() {
        mVBackground = view.findViewById(R.id.v_background);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        mTvConfirm = view.findViewById(R.id.tv_confirm);

        mVBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePopupWindow.this.dismiss();
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePopupWindow.this.dismiss();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onComplete(result);
                }
                BasePopupWindow.this.dismiss();
            }
        });
    }

    protected abstract void initCustomViews();

    public void show(View view) {
        this.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteListener {
        void onComplete(String result);

    }
}
