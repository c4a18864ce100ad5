/*
 * RequestParams subclass for the AppDataUpdate request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class AppDataUpdateRequestParams extends RequestParams {
}
