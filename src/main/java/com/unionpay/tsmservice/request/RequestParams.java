package com.unionpay.tsmservice.request;

/**
 * Base type of the parameters handed to a UPTsmAddon request; each request has its own subclass
 * so that SessionKeyReExchange can keep them under one field and retry with the right one.
 */
public class RequestParams {
}
