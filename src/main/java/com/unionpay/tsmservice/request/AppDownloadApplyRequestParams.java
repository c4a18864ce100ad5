/*
 * RequestParams subclass for the AppDownloadApply request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class AppDownloadApplyRequestParams extends RequestParams {
}
