/*
 * Pairs a payment type string and a label with its PayChannel, which makePayment uses to choose
 * card or non-card fields.
 */
package com.valnetec.sdk.pay.model;

public class PaymentMethod {
	
	/**用于支付请求的支付方式类型*/
	public String paymentType;
	
	/**支付方式名称*/
	public String label;

	/**支付方式所属的支付渠道*/
	public PayChannel channel;
	
	public PaymentMethod(String paymentType, String label, PayChannel channel) {
		this.paymentType = paymentType;
		this.label = label; 
		this.channel = channel;
	}
}
