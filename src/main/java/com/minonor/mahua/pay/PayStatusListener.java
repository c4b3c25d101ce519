/*
 * A pair of callbacks through which a payment reports success or failure.
 */
package com.minonor.mahua.pay;

public interface PayStatusListener {
    void onPaySuccess();

    void onPayFail();
}
