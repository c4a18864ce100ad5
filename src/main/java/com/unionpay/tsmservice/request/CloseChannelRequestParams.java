/*
 * RequestParams subclass for the CloseChannel request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class CloseChannelRequestParams extends RequestParams {
}
