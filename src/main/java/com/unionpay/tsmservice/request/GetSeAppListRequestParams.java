/*
 * RequestParams subclass for the GetSeAppList request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetSeAppListRequestParams extends RequestParams {
}
