/*
 * Holds four string constants shaped like Android intent action names, for code that sends or
 * filters intents to share one spelling.
 */
package com.soltetra.anychat.config;

/**
 * APP使用到的常量
 */
public class BaseConst {
    public static final String ACTION_BACK_CANCELSESSION = "com.smartdoorbell.activity.backcancelsession";
    public static final String ACTION_BACK_EQUESTSESSION = "com.smartdoorbell.activity.backrequestsession";
    public static final String ACTION_BACK_CANCELNOTIFYTION = "com.smartdoorbell.activity.backcancelnotifytion";
    public static final String ACTION_BACKSERVICE = "com.smartdoorbell.activity.backserveric";
}
