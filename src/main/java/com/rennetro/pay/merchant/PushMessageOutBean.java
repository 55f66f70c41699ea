package com.rennetro.pay.merchant;

/**
 * A pushed order as JSON: date is epoch milliseconds as a string, url the sound to play.
 */
public class PushMessageOutBean {
    private String date;
    private String orderId;
    private String url;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
