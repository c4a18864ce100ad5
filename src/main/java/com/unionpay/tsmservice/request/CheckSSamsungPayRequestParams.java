/*
 * RequestParams subclass for the CheckSSamsungPay request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class CheckSSamsungPayRequestParams extends RequestParams {
}
