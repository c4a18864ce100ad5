/*
 * Holds one order's data: the constructor sets total fee, subject, body and expand info, and
 * setters fill the card amount, type and order id afterwards.
 */
package com.valnetec.sdk.pay.model;

public class PayOrder {

    public String totalFee;
    public String subject;
    public String body;
    public String expandInfo;
    /**
     * These three fields start as empty strings until their setters run; makePayment sends
     * cardAmount as cardAmt for card channels.
     */
    public String cardAmount = "";
    public String type = "";
    public String orderId = "";

    public PayOrder(String totalFee, String subject, String body, String expandInfo) {
        this.totalFee = totalFee;
        this.subject = subject;
        this.body = body;
        this.expandInfo = expandInfo;
    }

    public void setAmt(String amt) {
        this.cardAmount = amt;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
