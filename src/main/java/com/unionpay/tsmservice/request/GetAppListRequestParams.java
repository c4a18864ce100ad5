/*
 * RequestParams subclass for the GetAppList request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetAppListRequestParams extends RequestParams {
}
