/*
 * Code and display-name pair for a user category, as in the sample GYS paired with its name; both
 * fields start null.
 */
package com.minonor.mahua.network.bean.entity;

public class UserCategoryEntity {
    /**
     * varCode : GYS
     * varName : 供应商
     */

    private String varCode;
    private String varName;

    public String getVarCode() {
        return varCode;
    }

    public void setVarCode(String varCode) {
        this.varCode = varCode;
    }

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }
}
