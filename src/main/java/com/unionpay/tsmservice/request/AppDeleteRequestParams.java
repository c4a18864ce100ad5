/*
 * RequestParams subclass for the AppDelete request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class AppDeleteRequestParams extends RequestParams {
}
