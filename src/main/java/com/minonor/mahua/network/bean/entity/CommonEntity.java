/*
 * Holds a reply's status and msg; only status has a getter.
 */
package com.minonor.mahua.network.bean.entity;

public class CommonEntity {
    /**
     * status : success / failure
     */

    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }
}
