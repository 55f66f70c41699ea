/*
 * Preference key names; each string's value equals its field's name.
 */
package com.rennetro.pay.merchant;

public class Key {
    public static String AppMapString = "AppMapString";
    public static String isOpenNotification = "isOpenNotification";
    public static String toAgreementProtocol = "toAgreementProtocol";  //同意隐私协议
}
