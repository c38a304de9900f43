/*
 * Holds user-facing Chinese message texts as public static fields that other code reads by name.
 */
package com.hc.wanlian.client.common;

/**
 * The fields are not final, so assigning one anywhere changes the text for every later read.
 */
public class StringTable {
    static public String text01 = "网络在开小差，检查后再试吧";
    static public String text02 = "WiFi下已启动智能升级";
    static public String text03 = "该版本已是最新版本";
    static public String text04 = "确认退出客户端？";
    static public String text05 = "再按一次退出应用";
    static public String text06 = "您所使用的已是最新版本。";
    /**
     * Ends with two newlines, so any appended text starts after a blank line.
     */
    static public String text07 = "目前有新版本，是否升级？\n\n";
    /**
     * Same text as text01, but a separate field, so editing one leaves the other unchanged;
     * text09/text02, text10/text03 and text15/text06 are paired the same way.
     */
    static public String text08 = "网络在开小差，检查后再试吧";
    static public String text09 = "WiFi下已启动智能升级";
    static public String text10 = "该版本已是最新版本";

    static public String text11 = "提示";
    static public String text12 = "取消";
    static public String text13 = "确定";
    static public String text14 = "知道了";

    static public String text15 = "您所使用的已是最新版本。";
    static public String text16 = "版本号：v";
    static public String text17 = "\n新版功能包括：";
    static public String text18 = "升级喽！";
    static public String text19 = "您所使用版本太低，请点击确定升级";

    /**
     * Starts and ends with newlines, so it sits apart from the text around it when joined.
     */
    static public String text20 = "\n\n发现新版客户端，在WiFi环境下，我们会为您自动升级；\n\n您也可以在“我的>更多”中关闭此功能。\n";
    static public String text21 = "您的手机缺少浏览器功能模块，无法继续操作。";
    static public String text22 = "您的手机缺少拍照功能模块，无法继续操作。";
    static public String text23 = "您的手机缺少相册功能模块，无法继续操作。";
    static public String text24 = "您的手机缺少所需的功能模块，无法继续操作。";

    static public String text25 = "￥";

    static public String text26 = "当前软件已被恶意篡改，存在安全隐患，请到官网下载。";
    static public String text27 = "安装包有问题哦，重新下载试试吧。";
    static public String text28 = "已开始下载，请耐心等待。";

    static public String text29 = "数据加载失败，请稍后重试";
    static public String text30 = "当前未登录，请登录后重试";

}
