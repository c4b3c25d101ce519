/*
 * Single callback that a progress display can call when it is cancelled.
 */
package com.minonor.mahua.network;

/**
 * 此接口仅用于【异步回调处理】需要请求数据过程中的dialog显示
 *                     一般不做处理
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
