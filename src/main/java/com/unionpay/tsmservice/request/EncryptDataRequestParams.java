/*
 * RequestParams subclass for the EncryptData request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class EncryptDataRequestParams extends RequestParams {
}
