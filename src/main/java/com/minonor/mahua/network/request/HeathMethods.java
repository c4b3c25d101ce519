/*
 * Offers one method per server action; each builds a JSON request string and hands it to HttpUtils
 * together with a listener the caller supplies. Every caller value goes through jsonEscape before
 * String.format puts it into a quoted slot. All methods except login and loadBaseData then pass
 * the text through MD5Builder.encryptStr and post it to HttpUtils.BASEURL. login posts its JSON
 * unchanged to BASEURL plus "/api.html", and loadBaseData sends a GET to a fixed address. Results
 * arrive only through the listener, since none of the methods returns a value.
 */
package com.minonor.mahua.network.request;

import com.minonor.mahua.MD5Builder;
import com.minonor.mahua.network.HttpUtils;

/**
 * 供外部调用的接口网络请求方法
 */

public class HeathMethods {

    private HeathMethods() {
    }

    /**
     * Returns the same object on every call; the private constructor leaves SingletonHolder as the
     * only place that creates it.
     */
    public static HeathMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * The action name "lunching" is sent as written in the template, and appVersion is the only
     * field that varies.
     */
    public void checkAppVersion(HttpUtils.OnResponseListener onResponseListener,
                                String appVersion) {
        String param = "{\"action\":\"lunching\",\"appVersion\":\"%s\"}";
        // For appVersion "1.0" the text becomes {"action":"lunching","appVersion":"1.0"} before
        // encryptStr runs.
        param = String.format(param, jsonEscape(appVersion));// 替换参数串
        // Only the transformed text is sent; the plain JSON is not kept.
        param = MD5Builder.encryptStr(param);//参数串加密

        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }

    public void login(HttpUtils.OnResponseListener onResponseListener,
                      String username,
                      String password) {

        String param = "{\"action\":\"userLogin\",\"loginName\":\"%s\",\"loginPassword\":\"%s\",\"osType\": \"Android\"}";
        param = String.format(param, jsonEscape(username), jsonEscape(password));// 替换参数串
        // Unlike the other actions, this body skips encryptStr and goes to a different path under
        // BASEURL.
        HttpUtils.postRequest(HttpUtils.BASEURL + "/api.html", param, "utf-8", onResponseListener);
    }

    /**
     * 短信获取接口
     *
     * @param phoneNumber 手机号
     * @param smsKey      注册->reg，忘记密码->forgetpwd,修改密码->changepwd,修改手机号->changemobile
     */
    public void sendSMS(HttpUtils.OnResponseListener onResponseListener,
                        String phoneNumber,
                        String smsKey) {

        String param = "{\"action\":\"sendSms\",\"phoneNumber\":\"%s\",\"smsKey\":\"%s\",\"userToken\":\"\"}";
        // userToken is fixed in the template, so only phoneNumber and smsKey vary between calls.
        param = String.format(param, jsonEscape(phoneNumber), jsonEscape(smsKey));// 替换参数串
        param = MD5Builder.encryptStr(param);//参数串加密
        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }

    /**
     * 注册接口
     *
     * @param phoneNumber   手机号
     * @param smsCode       短信验证码
     * @param setUserName   设置用户名(可为空)
     * @param setPassword   设置用户密码
     * @param registerType  注册类型
     */
    public void register(HttpUtils.OnResponseListener onResponseListener,
                         String phoneNumber,
                         String smsCode,
                         String setUserName,
                         String setPassword,
                         String registerType
    ) {
        String param = "{\"action\":\"register\",\"phoneNumber\":\"%s\",\"smsCode\":\"%s\"," +
                "\"setPassword\":\"%s\",\"setUsername\":\"%s\",\"registerType\":\"%s\",\"osType\": \"Android\"}";
        // The argument order follows the placeholders, not the parameter list: setPassword fills
        // the third slot and setUserName the fourth, matching the setPassword and setUsername
        // keys. Swapping them would send the password as the username.
        param = String.format(param, jsonEscape(phoneNumber), jsonEscape(smsCode), jsonEscape(setPassword),
                jsonEscape(setUserName), jsonEscape(registerType));// 替换参数串
        param = MD5Builder.encryptStr(param);//参数串加密
        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }

    // 重置登录密码
    public void resetLoginPSW(HttpUtils.OnResponseListener onResponseListener,
                              String phoneNumber,
                              String smsCode,
                              String setPassword) {
        String param = "{\"action\":\"changePassword\",\"phoneNumber\":\"%s\",\"smsCode\":\"%s\",\"setType\":\"%s\",\"newPassword\":\"%s\"}";
        String setType = "Login";
        // setType is a constant, so it skips jsonEscape; resetPaidPSW uses the same template and
        // differs only in sending "Payment" here.
        param = String.format(param, jsonEscape(phoneNumber), jsonEscape(smsCode), setType, jsonEscape(setPassword));// 替换参数串
        param = MD5Builder.encryptStr(param);//参数串加密
        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }
    /**
     * Shares the changePassword action with resetLoginPSW; here the password argument fills
     * newPassword.
     */
    public void resetPaidPSW(HttpUtils.OnResponseListener onResponseListener,
                              String phoneNumber,
                              String smsCode,
                              String password
    ) {
        String param = "{\"action\":\"changePassword\",\"phoneNumber\":\"%s\",\"smsCode\":\"%s\",\"setType\":\"%s\",\"newPassword\":\"%s\"}";
        String setType = "Payment";
        param = String.format(param, jsonEscape(phoneNumber), jsonEscape(smsCode), setType, jsonEscape(password));// 替换参数串
        param = MD5Builder.encryptStr(param);//参数串加密
        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }
    /**
     * Sends both new passwords in one upgradePassword request: loginPassword fills the
     * loginPassword key and paidPassword fills payPassword.
     */
    public void upgradePSW(HttpUtils.OnResponseListener onResponseListener,
                             String phoneNumber,
                             String smsCode,
                             String loginPassword,
                             String paidPassword
    ) {
        String param = "{\"action\":\"upgradePassword\",\"phoneNumber\":\"%s\",\"smsCode\":\"%s\",\"loginPassword\":\"%s\",\"payPassword\":\"%s\"}";

        param = String.format(param, jsonEscape(phoneNumber), jsonEscape(smsCode), jsonEscape(loginPassword), jsonEscape(paidPassword));// 替换参数串
        param = MD5Builder.encryptStr(param);//参数串加密
        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }

    /**
     * Asks for the registration options of the given registerType; the reply reaches the listener
     * as raw text.
     */
    public void loadRegoptions(HttpUtils.OnResponseListener onResponseListener,
                               String registerType) {
        String param = "{\"action\":\"loadRegoptions\",\"registerType\":\"%s\"}";
        param = String.format(param, jsonEscape(registerType));// 替换参数串
        param = MD5Builder.encryptStr(param);//参数串加密
        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }

    public void loadBaseData(HttpUtils.OnResponseListener onResponseListener) {

        // Because the parameter is "", getRequest appends no '?'. Unlike the POST methods, this
        // request runs and reports on the calling thread.
        HttpUtils.getRequest("http://api.service.example/client/dny.json", "", "utf-8", onResponseListener);
    }


    //供应商激活接口
    public void activateAccount(HttpUtils.OnResponseListener onResponseListener,
                                String setName,
                                String userId,
                                String setTypeCode,
                                String setTypeName,
                                String addrPid,
                                String addrPname,
                                String addrCid,
                                String addrCname,
                                String addrZid,
                                String addrZname,
                                String address,
                                String licenceCode,
                                String bankHolder,
                                String bankCode,
                                String bankName,
                                String bankNumber
    ) {


        // Sixteen placeholders are filled by position from sixteen escaped arguments. The keys
        // setTypecode and setTypename are fixed in the template and differ in case from the
        // parameter names, so renaming a parameter does not change what is sent.
        String format = "{\"action\":\"activeSupplier\",\"setName\":\"%s\",\"userId\":\"%s\",\"setTypecode\":\"%s\",\"setTypename\":\"%s\",\"addrPid\":\"%s\",\"addrPname\":\"%s\",\"addrCid\":\"%s\",\"addrCname\":\"%s\",\"addrZid\":\"%s\",\"addrZname\":\"%s\",\"address\":\"%s\",\"licenceCode\":\"%s\",\"bankHolder\":\"%s\",\"bankCode\":\"%s\",\"bankName\":\"%s\",\"bankNumber\":\"%s\"}";
        String param = String.format(format, jsonEscape(setName), jsonEscape(userId), jsonEscape(setTypeCode), jsonEscape(setTypeName), jsonEscape(addrPid),
                jsonEscape(addrPname), jsonEscape(addrCid), jsonEscape(addrCname), jsonEscape(addrZid), jsonEscape(addrZname), jsonEscape(address),
                jsonEscape(licenceCode), jsonEscape(bankHolder), jsonEscape(bankCode), jsonEscape(bankName), jsonEscape(bankNumber));
        param = MD5Builder.encryptStr(param);//参数串加密
        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }

    //买家激活接口
    public void activateBuyerAccount(HttpUtils.OnResponseListener onResponseListener,
                                String setName,
                                String userId,
                                String setTypeCode,
                                String setTypeName,
                                String addrPid,
                                String addrPname,
                                String addrCid,
                                String addrCname,
                                String addrZid,
                                String addrZname,
                                String address,
                                String contactTel,
                                String contactEmail,
                                String contactQQ
    ) {


        // The first eleven fields match activateAccount; contactTel, contactEmail and contactQQ
        // take the place of the licence and bank fields, giving fourteen placeholders and fourteen
        // arguments.
        String format = "{\"action\":\"activeBuyer\",\"setName\":\"%s\",\"userId\":\"%s\",\"setTypecode\":\"%s\",\"setTypename\":\"%s\",\"addrPid\":\"%s\",\"addrPname\":\"%s\",\"addrCid\":\"%s\",\"addrCname\":\"%s\",\"addrZid\":\"%s\",\"addrZname\":\"%s\",\"address\":\"%s\",\"contactTel\":\"%s\",\"contactEmail\":\"%s\",\"contactQQ\":\"%s\"}";
        String param = String.format(format, jsonEscape(setName), jsonEscape(userId), jsonEscape(setTypeCode), jsonEscape(setTypeName), jsonEscape(addrPid), jsonEscape(addrPname), jsonEscape(addrCid), jsonEscape(addrCname), jsonEscape(addrZid), jsonEscape(addrZname), jsonEscape(address), jsonEscape(contactTel), jsonEscape(contactEmail), jsonEscape(contactQQ));

        param = MD5Builder.encryptStr(param);//参数串加密
        HttpUtils.postRequest(HttpUtils.BASEURL, param, "utf-8", onResponseListener);
    }



    /**
     * Makes a value fit inside a JSON string literal. Quotes and backslashes get a backslash in
     * front, characters below 0x20 become unicode escapes, and everything else, including
     * non-ASCII text, is copied unchanged.
     */
    private static String jsonEscape(String value) {
        if (value == null) {
            // A null value returns null, which String.format prints as the letters null inside the
            // quotes, so the server receives the text "null" rather than a JSON null.
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                // Example: a"b\ becomes a\"b\\.
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                // Example: a newline, code 0x0a, becomes a backslash, the letter u and four
                // lowercase hex digits, 000a.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The static field is initialized on the first access from getInstance; the JVM runs that
     * class initialization only once, even across threads.
     */
    private static class SingletonHolder {
        private static final HeathMethods INSTANCE = new HeathMethods();
    }
}
