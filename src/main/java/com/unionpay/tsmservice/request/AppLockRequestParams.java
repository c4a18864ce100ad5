/*
 * RequestParams subclass for the AppLock request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class AppLockRequestParams extends RequestParams {
}
