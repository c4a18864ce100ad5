/*
 * RequestParams subclass for the HideAppApply request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class HideAppApplyRequestParams extends RequestParams {
}
