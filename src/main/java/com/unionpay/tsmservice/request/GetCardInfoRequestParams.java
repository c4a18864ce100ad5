/*
 * RequestParams subclass for the GetCardInfo request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetCardInfoRequestParams extends RequestParams {
}
