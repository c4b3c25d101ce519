/*
 * Payload for the page's LL.callBack: the callback name and its JSON-string parameters.
 */
package com.minonor.mahua.jsscope.bean;

public class CallbackBean {
    public String callBackName;
    public boolean notDelete;
    public String callBackParams;
}
