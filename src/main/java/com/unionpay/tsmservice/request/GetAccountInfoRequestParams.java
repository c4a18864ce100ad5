/*
 * RequestParams subclass for the GetAccountInfo request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetAccountInfoRequestParams extends RequestParams {
}
