/*
 * RequestParams subclass for the GetSMSAuthCode request; it adds no fields.
 */
package com.unionpay.tsmservice.request;

public class GetSMSAuthCodeRequestParams extends RequestParams {
}
