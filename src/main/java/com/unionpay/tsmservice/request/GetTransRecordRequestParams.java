/*
 * RequestParams subclass for the GetTransRecord request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetTransRecordRequestParams extends RequestParams {
}
