/*
 * Single-instance enum that supplies the fixed list of web apps for the home grid and decides
 * which URLs keep the WebView's default user agent.
 */
package com.nordedex.facebooklite.home;

import java.util.ArrayList;

public enum SocialAppManager {

    /**
     * The one constant get is the instance callers use, as in SocialAppManager.get.getAllApp().
     */
    get;

    /**
     * Each call builds a fresh list in this order, and this order is the grid order. Each entry
     * holds a title, an icon base name that the adapter loads as icon/<name>.png, and a start URL.
     */
    public ArrayList<SocialApp> getAllApp(){
        ArrayList<SocialApp> socialApps = new ArrayList<>();
        socialApps.add(new SocialApp("Weibo","app_weibo","https://m.weibo.cn"));
        socialApps.add(new SocialApp("VKontakte","app_vk","https://m.vk.com"));
        socialApps.add(new SocialApp("Instagram","app_instagram","https://instagram.com"));
        socialApps.add(new SocialApp("Skype","app_skype","https://web.skype.com"));
        socialApps.add(new SocialApp("Twitter","app_twitter","https://m.twitter.com"));
        socialApps.add(new SocialApp("Telegram","app_telegram","https://web.telegram.org/#/login"));
        socialApps.add(new SocialApp("WeChat","app_wechat","https://web.wechat.com"));
        socialApps.add(new SocialApp("QQ","app_qq","https://xw.qq.com/login.html"));
        socialApps.add(new SocialApp("Snap Chat","app_snapchat","https://accounts.snapchat.com/accounts/login"));
        socialApps.add(new SocialApp("Viber","app_viber","https://account.viber.com/login"));
        socialApps.add(new SocialApp("Kakao Talk","app_kakao","https://accounts.kakao.com/login?continue=https%3A%2F%2Faccounts.kakao.com%2Fweblogin%2Faccount%2Finfo"));
        socialApps.add(new SocialApp("Baidu","app_baidu","https://tieba.baidu.com"));
        socialApps.add(new SocialApp("Badoo","app_badoo","https://badoo.com/landing"));
        socialApps.add(new SocialApp("Google Plus","app_googleplus","https://plus.google.com"));
        socialApps.add(new SocialApp("LinkedIn","app_linkedin","https://www.linkedin.com"));
        socialApps.add(new SocialApp("Pinterest","app_pinterest","https://www.pinterest.com"));
        socialApps.add(new SocialApp("Reddit","app_reddit","https://www.reddit.com"));
        socialApps.add(new SocialApp("RenRen","app_renren","http://www.renren.com"));
        socialApps.add(new SocialApp("Taringa","app_taringa","https://www.taringa.net"));
        socialApps.add(new SocialApp("Zalo","app_zalo","https://id.zalo.me/account"));
        socialApps.add(new SocialApp("Gmail","app_gmail","https://mail.google.com"));
        socialApps.add(new SocialApp("FourSquare","app_foursquare","https://foursquare.com"));
        socialApps.add(new SocialApp("Medium","app_medium","https://medium.com"));
        socialApps.add(new SocialApp("Hacker News","app_hacker","https://news.ycombinator.com/"));
        socialApps.add(new SocialApp("Tumblr","app_tumblr","https://www.tumblr.com/"));

        return socialApps;
    }

    /**
     * A plain substring test over the whole URL, not just the host, so a word like "mail" anywhere
     * in the path or query also matches. A match keeps the default user agent in WebViewFragment,
     * and a miss gets the desktop one. url must not be null, since contains is called on it.
     */
    public boolean isMobile(String url){
        return url.contains("badoo") || url.contains("linkedin") || url.contains("pinterest") || url.contains("reddit")
                || url.contains("renren") || url.contains("baidu") || url.contains("taringa")
                || url.contains("mail");
    }

}
