/*
 * RequestParams subclass for the SendApdu request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class SendApduRequestParams extends RequestParams {
}
