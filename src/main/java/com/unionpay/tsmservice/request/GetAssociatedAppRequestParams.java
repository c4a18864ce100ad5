/*
 * RequestParams subclass for the GetAssociatedApp request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetAssociatedAppRequestParams extends RequestParams {
}
