/*
 * Plain data holder with two public int fields and no behaviour.
 */
package com.fast.charge.pro.bean;

/**
 * The update server's answer: ret is 200 when the query worked, msg the newest versionCode.
 */
public class VersionBean {
    public int ret;
    public int msg;
}
