/*
 * Plain mutable holder for three string fields with a getter and setter each; nothing validates
 * the values, and each field starts out null.
 */
package com.rennetro.pay.merchant;

public class TransData {
    private String hostType;
    private String posSign;
    private String posSignData;

    public String getHostType() {
        return hostType;
    }

    public void setHostType(String hostType) {
        this.hostType = hostType;
    }

    public String getPosSign() {
        return posSign;
    }

    public void setPosSign(String posSign) {
        this.posSign = posSign;
    }

    public String getPosSignData() {
        return posSignData;
    }

    public void setPosSignData(String posSignData) {
        this.posSignData = posSignData;
    }
}
