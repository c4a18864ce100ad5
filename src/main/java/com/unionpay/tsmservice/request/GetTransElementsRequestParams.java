/*
 * RequestParams subclass for the GetTransElements request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetTransElementsRequestParams extends RequestParams {
}
