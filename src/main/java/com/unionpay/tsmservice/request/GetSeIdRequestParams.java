/*
 * RequestParams subclass for the GetSeId request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetSeIdRequestParams extends RequestParams {
}
