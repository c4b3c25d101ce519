/*
 * Minimum app versions per platform; the android value is parsed as an integer version code.
 */
package com.minonor.mahua.jsscope.bean;

public class LowestAppVersionBean {
    public String android;//安卓最低版本
    public String iOS;//ios最低版本
}
