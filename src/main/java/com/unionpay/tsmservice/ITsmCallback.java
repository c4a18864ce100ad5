package com.unionpay.tsmservice;

import android.os.IInterface;

/**
 * Result callback handed with each UPTsmAddon request and kept by SessionKeyReExchange for the
 * retry.
 */
public interface ITsmCallback extends IInterface
{
}
