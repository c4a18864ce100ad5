/*
 * Gets a new session key through the addon and then re-issues one earlier addon request, chosen by
 * an integer type code. reExchangeKey first calls getPubKey and then exchangeKey, and the two
 * calls share a one-element String array. It then passes the value left in that array through
 * IUPJniInterface to be stored globally, and also under the package name when a Context is
 * available. Only after both addon steps return 0 does it send the saved params and callbacks to
 * the addon method that matches the type.
 */
package com.unionpay.tsmservice;

import android.content.Context;
import android.os.RemoteException;

import com.unionpay.tsmservice.request.AppDataUpdateRequestParams;
import com.unionpay.tsmservice.request.AppDeleteRequestParams;
import com.unionpay.tsmservice.request.AppDownloadApplyRequestParams;
import com.unionpay.tsmservice.request.AppDownloadRequestParams;
import com.unionpay.tsmservice.request.AppLockRequestParams;
import com.unionpay.tsmservice.request.AppUnlockRequestParams;
import com.unionpay.tsmservice.request.CheckSSamsungPayRequestParams;
import com.unionpay.tsmservice.request.CloseChannelRequestParams;
import com.unionpay.tsmservice.request.ECashTopUpRequestParams;
import com.unionpay.tsmservice.request.EncryptDataRequestParams;
import com.unionpay.tsmservice.request.ExecuteCmdRequestParams;
import com.unionpay.tsmservice.request.GetAccountBalanceRequestParams;
import com.unionpay.tsmservice.request.GetAccountInfoRequestParams;
import com.unionpay.tsmservice.request.GetAppDetailRequestParams;
import com.unionpay.tsmservice.request.GetAppListRequestParams;
import com.unionpay.tsmservice.request.GetAppStatusRequestParams;
import com.unionpay.tsmservice.request.GetAssociatedAppRequestParams;
import com.unionpay.tsmservice.request.GetCardInfoBySpayRequestParams;
import com.unionpay.tsmservice.request.GetCardInfoRequestParams;
import com.unionpay.tsmservice.request.GetDefaultCardRequestParams;
import com.unionpay.tsmservice.request.GetSMSAuthCodeRequestParams;
import com.unionpay.tsmservice.request.GetSeAppListRequestParams;
import com.unionpay.tsmservice.request.GetSeIdRequestParams;
import com.unionpay.tsmservice.request.GetTransElementsRequestParams;
import com.unionpay.tsmservice.request.GetTransRecordRequestParams;
import com.unionpay.tsmservice.request.HideAppApplyRequestParams;
import com.unionpay.tsmservice.request.InitRequestParams;
import com.unionpay.tsmservice.request.OpenChannelRequestParams;
import com.unionpay.tsmservice.request.RequestParams;
import com.unionpay.tsmservice.request.SendApduRequestParams;
import com.unionpay.tsmservice.request.SetDefaultCardRequestParams;
import com.unionpay.tsmservice.utils.IUPJniInterface;

public class SessionKeyReExchange
{
    private UPTsmAddon addon;
    /**
     * The timeout that reExchangeKey passes to getPubKey.
     */
    private int timeout = 1000;
    
    /**
     * Values outside 0 to 29 match no case in reExchangeKey, so it stops after storing the key and
     * returns 0 without re-issuing anything.
     */
    private int type = -1;
    /**
     * Must be an instance of the request class that the chosen type casts it to, or the cast in
     * reExchangeKey throws ClassCastException; null passes the cast and reaches the addon method
     * unchanged.
     */
    private RequestParams params;
    private ITsmCallback callback;
    /**
     * Forwarded only for type codes 16, 17, 18 and 25, which are the addon calls that take a
     * progress callback.
     */
    private ITsmProgressCallback progressCallback;
    
    /**
     * Leaves params and the progress callback null and uses a timeout of 1000, through the longer
     * constructors.
     */
    public SessionKeyReExchange(UPTsmAddon addon, int type, ITsmCallback callback) {
        this(addon, type, null, callback);
    }
    
    public SessionKeyReExchange(UPTsmAddon addon, int type, RequestParams params, ITsmCallback callback) {
        this(addon, type, params, callback, null);
    }

    public SessionKeyReExchange(UPTsmAddon addon, int type, RequestParams params, ITsmCallback callback, ITsmProgressCallback progressCallback) {
        this(addon, type, params, callback, progressCallback, 1000);
    }
    
    /**
     * Every shorter constructor ends here; nothing is checked, so a null addon only fails once
     * reExchangeKey calls it.
     */
    public SessionKeyReExchange(UPTsmAddon addon, int type, RequestParams params, ITsmCallback callback, ITsmProgressCallback progressCallback, int timeout) {
        this.addon = addon;
        this.type = type;
        this.params = params;
        this.callback = callback;
        this.progressCallback = progressCallback;
        this.timeout = timeout;
    }
    
    public int reExchangeKey() throws RemoteException
    {
        // Works as an out parameter: session[0] is read after getPubKey and again after
        // exchangeKey, so each time it holds whatever the previous call left there.
        String session[] = new String[1];
        int reqPubKRet = addon.getPubKey(timeout, session);
        // Any nonzero code from getPubKey is returned unchanged, before exchangeKey runs and
        // before any key is stored.
        if (0 != reqPubKRet) {
            return reqPubKRet;
        }
        String sessionKeyData = IUPJniInterface.rER(session[0], IUPJniInterface.mSK());
        int exKeysRet = addon.exchangeKey(sessionKeyData, session);
        // A nonzero code from exchangeKey also ends the call, with nothing stored and the earlier
        // request not re-issued.
        if (0 != exKeysRet) {
            return exKeysRet;
        }

        //保存协商得到的会话密钥
        String sessionKey = IUPJniInterface.dMG(session[0]);
        // Storing happens before the switch, so it is done even when the type matches no case.
        IUPJniInterface.sSK(sessionKey);
        //按包名缓存会话密钥
        Context context = addon.getContext();
        // Without a Context the per-package step is skipped, but the value has already been passed
        // to sSK.
        if (context != null) {
            IUPJniInterface.uSKT(context.getPackageName(), sessionKey);
        }
        
        //重试上一个请求
        switch (type)
        {
        // Each case casts params to the request class for its operation and returns the addon
        // call's result; for example, type 6 re-issues getCardInfo with the saved callback.
        case 0:
            return addon.init((InitRequestParams)params, callback);
        case 1:
            return addon.getAssociatedApp((GetAssociatedAppRequestParams)params, callback);
        case 2:
            return addon.getAppList((GetAppListRequestParams)params, callback);
        case 3:
            return addon.getSEAppList((GetSeAppListRequestParams)params, callback);
        case 4:
            return addon.getAppDetail((GetAppDetailRequestParams)params, callback);
        case 5:
            return addon.getAppStatus((GetAppStatusRequestParams)params, callback);
        case 6:
            return addon.getCardInfo((GetCardInfoRequestParams)params, callback);
        case 7:
            return addon.getAccountInfo((GetAccountInfoRequestParams)params, callback);
        case 8:
            return addon.getAccountBalance((GetAccountBalanceRequestParams)params, callback);
        case 9:
            return addon.getTransElements((GetTransElementsRequestParams)params, callback);
        case 10:
            return addon.getTransRecord((GetTransRecordRequestParams)params, callback);
        case 11:
            return addon.getSMSAuthCode((GetSMSAuthCodeRequestParams)params, callback);
        case 12:
            return addon.getSeId((GetSeIdRequestParams)params, callback);
        case 13:
            return addon.getDefaultCard((GetDefaultCardRequestParams)params, callback);
        case 14:
            return addon.setDefaultCard((SetDefaultCardRequestParams)params, callback);
        case 15:
            return addon.appDownloadApply((AppDownloadApplyRequestParams)params, callback);
        case 16:
            // Download, delete, data update and executeCmd also receive the saved progress
            // callback, which is null when one of the shorter constructors was used.
            return addon.appDownload((AppDownloadRequestParams)params, callback, progressCallback);
        case 17:
            return addon.appDelete((AppDeleteRequestParams)params, callback, progressCallback);
        case 18:
            return addon.appDataUpdate((AppDataUpdateRequestParams)params, callback, progressCallback);
        case 19:
            return addon.eCashTopUp((ECashTopUpRequestParams)params, callback);
        case 20:
            return addon.openChannel((OpenChannelRequestParams)params, callback);
        case 21:
            return addon.closeChannel((CloseChannelRequestParams)params, callback);
        case 22:
            return addon.sendApdu((SendApduRequestParams)params, callback);
        case 23:
            return addon.encryptData((EncryptDataRequestParams)params, callback);
        case 24:
            return addon.hideAppApply((HideAppApplyRequestParams)params, callback);
        case 25:
            return addon.executeCmd((ExecuteCmdRequestParams)params, callback, progressCallback);
        case 26:
            return addon.appLock((AppLockRequestParams)params, callback);
        case 27:
            return addon.appUnlock((AppUnlockRequestParams)params, callback);
        case 28:
            return addon.getCardInfoBySamsungPay((GetCardInfoBySpayRequestParams)params, callback);
        case 29:
            return addon.checkSSamsungPay((CheckSSamsungPayRequestParams)params, callback);
        default:
            break;
        }
        // Reached only for unknown type codes: the key exchange succeeded but nothing was
        // re-issued, and 0 is returned.
        return 0;
    }
}
