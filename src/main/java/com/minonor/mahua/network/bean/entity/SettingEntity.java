/*
 * Plain String holder for settings sent by the server: a request method, a domain, several request
 * paths and a login logo. Each field starts null and is set only through its setter; nothing here
 * validates the values or joins the domain with the paths.
 */
package com.minonor.mahua.network.bean.entity;

public class SettingEntity {


    /**
     * method : POST
     * appRequest : /doingClient/appservice
     * registerUrl : /doingClient/dnyRegister
     * forgotUrl : /doingClient/dnyForgetPwd
     * loginUrl : /doingClient/dnyLogin
     */

    private String method;
    /**
     * domain does not appear in the sample above, so its form is not shown there; the same holds
     * for loginLogo.
     */
    private String domain;
    private String appRequest;
    /**
     * The three path fields hold values shaped like the sample paths, stored exactly as received.
     */
    private String registerUrl;
    private String forgotUrl;
    private String loginUrl;
    private String loginLogo;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAppRequest() {
        return appRequest;
    }

    public void setAppRequest(String appRequest) {
        this.appRequest = appRequest;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getForgotUrl() {
        return forgotUrl;
    }

    public void setForgotUrl(String forgotUrl) {
        this.forgotUrl = forgotUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLoginLogo() {
        return loginLogo;
    }

    public void setLoginLogo(String loginLogo) {
        this.loginLogo = loginLogo;
    }
}
