/*
 * RequestParams subclass for the ECashTopUp request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class ECashTopUpRequestParams extends RequestParams {
}
