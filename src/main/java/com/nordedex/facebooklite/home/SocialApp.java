package com.nordedex.facebooklite.home;

/**
 * One web app of the home grid: its name, the name of its icon under assets/icon/ and its URL.
 */
public class SocialApp {
    private String title;
    private String icon;
    private String url;

    public SocialApp(String title, String icon, String url) {
        this.title = title;
        this.icon = icon;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
