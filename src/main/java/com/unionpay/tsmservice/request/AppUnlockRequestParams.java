/*
 * RequestParams subclass for the AppUnlock request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class AppUnlockRequestParams extends RequestParams {
}
