/*
 * Full-screen popup that offers the camera or the gallery as a photo source. The constructor
 * inflates popup_photo_select, wires its four views and applies the same window size, focus, tint
 * and animation as BasePopupWindow. The camera and gallery rows call the matching listener method
 * and then dismiss, while cancel and the background only dismiss.
 */
package com.minonor.mahua.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.minonor.mahua.R;

public class PhotoSelectPopupWindows extends PopupWindow {

    private LayoutInflater inflater;
    private View view;

    private LinearLayout mLCancel;
    private LinearLayout mLCamera;
    private LinearLayout mLGallery;
    private View mVBackground;

    /**
     * Optional; when it is null, the camera and gallery rows just dismiss the popup.
     */
    private OnClickListener listener;

    public PhotoSelectPopupWindows(Context context) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's layout_ attributes are not applied; the window
        // size is set directly below instead.
        view = inflater.inflate(R.layout.popup_photo_select, null);

        initViews();

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnim);
    }

    /**
     * The layout must contain l_cancel, l_camera, l_gallery and v_background. A missing view gives
     * null here and a NullPointerException when its listener is set.
     */
    private void initViews() {
        mLCancel = view.findViewById(R.id.l_cancel);
        mLCamera = view.findViewById(R.id.l_camera);
        mLGallery = view.findViewById(R.id.l_gallery);
        mVBackground = view.findViewById(R.id.v_background);

        // View.OnClickListener is written in full because the bare name OnClickListener refers to
        // this class's own interface.
        mLCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectPopupWindows.this.dismiss();
            }
        });

        mLCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, so it runs while the popup is still
                // showing.
                if (listener != null) {
                    listener.fromCamera();
                }
                PhotoSelectPopupWindows.this.dismiss();
            }
        });

        mLGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.fromGallery();
                }
                PhotoSelectPopupWindows.this.dismiss();
            }
        });

        mVBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectPopupWindows.this.dismiss();
            }
        });
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void fromCamera();
        void fromGallery();
    }
}
