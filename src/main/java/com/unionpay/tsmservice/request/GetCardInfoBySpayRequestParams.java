/*
 * RequestParams subclass for the GetCardInfoBySpay request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetCardInfoBySpayRequestParams extends RequestParams {
}
