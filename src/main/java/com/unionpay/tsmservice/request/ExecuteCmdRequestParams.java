/*
 * RequestParams subclass for the ExecuteCmd request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class ExecuteCmdRequestParams extends RequestParams {
}
