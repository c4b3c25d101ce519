/*
 * Describes one tab through four strings: a title, an icon, a focused icon and a url.
 */
package com.minonor.mahua.network.bean.entity;

public class TabEntity {

    /**
     * Title : 首页
     * Url : /selleractiv.html
     */

    private String Title;
    /**
     * The fields keep capitalized names such as Title and Url, matching the sample keys above,
     * while the getters and setters use standard Java casing.
     */
    private String Icon;
    private String Iconfocus;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getIconfocus() {
        return Iconfocus;
    }

    public void setIconfocus(String iconfocus) {
        Iconfocus = iconfocus;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
