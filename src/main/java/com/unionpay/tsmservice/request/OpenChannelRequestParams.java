/*
 * RequestParams subclass for the OpenChannel request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class OpenChannelRequestParams extends RequestParams {
}
