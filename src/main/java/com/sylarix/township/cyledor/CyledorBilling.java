/*
 * Billing backend installed by CyleDorActivity; both request methods are empty, so requests do
 * nothing.
 */
package com.sylarix.township.cyledor;

import com.sylarix.lib.SylarixBilling;

public class CyledorBilling implements SylarixBilling.IBilling {

    public void requestData() {}

    public void requestPurchase(String sku, String developerPayload) {}
}
