/*
 * RequestParams subclass for the GetAppDetail request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetAppDetailRequestParams extends RequestParams {
}
