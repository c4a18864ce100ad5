/*
 * RequestParams subclass for the GetDefaultCard request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetDefaultCardRequestParams extends RequestParams {
}
