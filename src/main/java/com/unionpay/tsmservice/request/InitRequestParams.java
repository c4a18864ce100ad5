/*
 * RequestParams subclass for the Init request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class InitRequestParams extends RequestParams {
}
