/*
 * RequestParams subclass for the AppDownload request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class AppDownloadRequestParams extends RequestParams {
}
