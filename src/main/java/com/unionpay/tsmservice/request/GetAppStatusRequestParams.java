/*
 * RequestParams subclass for the GetAppStatus request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetAppStatusRequestParams extends RequestParams {
}
