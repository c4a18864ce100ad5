/*
 * RequestParams subclass for the SetDefaultCard request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class SetDefaultCardRequestParams extends RequestParams {
}
