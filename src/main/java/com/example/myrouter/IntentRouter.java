/*
 * Holds the parts of a page-jump route in a mutable bean with getters and setters. String fields
 * start empty and lists start as empty ArrayLists, so getters return non-null until a setter
 * receives null.
 */
package com.example.myrouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转页面参数路由
 */
public class IntentRouter {
    //协议
    private String scheme="";
    private String intenttype="";
    //参数列表
    private List<ParamBean> paramlist=new ArrayList<>();
    //要跳转的界面
    private String activity="";
    //方法
    private String method="";
    //锚点
    private List<AnchorBean> pointlist=new ArrayList<>();

    /**
     * Not derived from or kept in sync with the other fields.
     */
    private String  jumpUrl="";
    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getScheme() {
        return scheme;
    }
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getIntenttype() {
        return intenttype;
    }
    public void setIntenttype(String intenttype) {
        this.intenttype = intenttype;
    }

    /**
     * Returns the live list, so adding to it changes this router directly.
     */
    public List<ParamBean> getParamlist() {
        return paramlist;
    }
    /**
     * Keeps the given list by reference, not a copy.
     */
    public void setParamlist(List<ParamBean> paramlist) {
        this.paramlist = paramlist;
    }

    public String getActivity() {
        return activity;
    }
    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getMethod() {
        return method;
    }
    public void setMethod(String method) {
        this.method = method;
    }

    public List<AnchorBean> getPointlist() {
        return pointlist;
    }
    public void setPointlist(List<AnchorBean> pointlist) {
        this.pointlist = pointlist;
    }
}
