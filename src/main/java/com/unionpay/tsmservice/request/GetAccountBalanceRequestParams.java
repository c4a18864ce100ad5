/*
 * RequestParams subclass for the GetAccountBalance request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetAccountBalanceRequestParams extends RequestParams {
}
