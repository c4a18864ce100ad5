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

/**
 * Renews the session key with the addon and then retries the request that needed it, chosen by
 * type and using the stored params and callbacks.
 */
public class SessionKeyReExchange
{
    private UPTsmAddon addon;
    /**
     * The timeout that reExchangeKey passes to getPubKey.
     */
    private int timeout = 1000;
    
    /**
     * Selects which addon call is retried; -1 and any value outside 0 to 29 retry nothing.
     */
    private int type = -1;
    private RequestParams params;
    private ITsmCallback callback;
    private ITsmProgressCallback progressCallback;
    
    public SessionKeyReExchange(UPTsmAddon addon, int type, ITsmCallback callback) {
        this(addon, type, null, callback);
    }
    
    public SessionKeyReExchange(UPTsmAddon addon, int type, RequestParams params, ITsmCallback callback) {
        this(addon, type, params, callback, null);
    }

    public SessionKeyReExchange(UPTsmAddon addon, int type, RequestParams params, ITsmCallback callback, ITsmProgressCallback progressCallback) {
        this(addon, type, params, callback, progressCallback, 1000);
    }
    
    public SessionKeyReExchange(UPTsmAddon addon, int type, RequestParams params, ITsmCallback callback, ITsmProgressCallback progressCallback, int timeout) {
        this.addon = addon;
        this.type = type;
        this.params = params;
        this.callback = callback;
        this.progressCallback = progressCallback;
        this.timeout = timeout;
    }
    
    /**
     * Returns the first non-zero code from getPubKey or exchangeKey without retrying; otherwise
     * returns the retried call's result, or 0 when type matches no case.
     */
    public int reExchangeKey() throws RemoteException
    {
        // One-element array used as an out parameter: getPubKey fills it, and exchangeKey then
        // overwrites the same slot with the data dMG reads.
        String session[] = new String[1];
        int reqPubKRet = addon.getPubKey(timeout, session);
        if (0 != reqPubKRet) {
            return reqPubKRet;
        }
        // Built from the value getPubKey placed in session[0], so this must follow a successful
        // getPubKey.
        String sessionKeyData = IUPJniInterface.rER(session[0], IUPJniInterface.mSK());
        int exKeysRet = addon.exchangeKey(sessionKeyData, session);
        if (0 != exKeysRet) {
            return exKeysRet;
        }

        //保存协商得到的会话密钥
        String sessionKey = IUPJniInterface.dMG(session[0]);
        // The key is stored before the retry so that the retried request can use the new key.
        IUPJniInterface.sSK(sessionKey);
        //按包名缓存会话密钥
        Context context = addon.getContext();
        // Caching by package name is skipped when the addon has no context; the key set by sSK is
        // still in effect.
        if (context != null) {
            IUPJniInterface.uSKT(context.getPackageName(), sessionKey);
        }
        
        //重试上一个请求
        switch (type)
        {
        case 0:
            // The cast assumes params matches type; a mismatch throws ClassCastException here. The
            // constructor taking no params leaves params null, which passes the cast as null.
            InitRequestParams params0 = (InitRequestParams)params;
            return addon.init(params0, callback);
        case 1:
            GetAssociatedAppRequestParams params1 = (GetAssociatedAppRequestParams)params;
            return addon.getAssociatedApp(params1, callback);
        case 2:
            GetAppListRequestParams params2 = (GetAppListRequestParams)params;
            return addon.getAppList(params2, callback);
        case 3:
            GetSeAppListRequestParams params3 = (GetSeAppListRequestParams)params;
            return addon.getSEAppList(params3, callback);
        case 4:
            GetAppDetailRequestParams params4 = (GetAppDetailRequestParams)params;
            return addon.getAppDetail(params4, callback);
        case 5:
            GetAppStatusRequestParams params5 = (GetAppStatusRequestParams)params;
            return addon.getAppStatus(params5, callback);
        case 6:
            GetCardInfoRequestParams params6 = (GetCardInfoRequestParams)params;
            return addon.getCardInfo(params6, callback);
        case 7:
            GetAccountInfoRequestParams params7 = (GetAccountInfoRequestParams)params;
            return addon.getAccountInfo(params7, callback);
        case 8:
            GetAccountBalanceRequestParams params8 = (GetAccountBalanceRequestParams)params;
            return addon.getAccountBalance(params8, callback);
        case 9:
            GetTransElementsRequestParams params9 = (GetTransElementsRequestParams)params;
            return addon.getTransElements(params9, callback);
        case 10:
            GetTransRecordRequestParams params10 = (GetTransRecordRequestParams)params;
            return addon.getTransRecord(params10, callback);
        case 11:
            GetSMSAuthCodeRequestParams params11 = (GetSMSAuthCodeRequestParams)params;
            return addon.getSMSAuthCode(params11, callback);
        case 12:
            GetSeIdRequestParams params12 = (GetSeIdRequestParams)params;
            return addon.getSeId(params12, callback);
        case 13:
            GetDefaultCardRequestParams params13 = (GetDefaultCardRequestParams)params;
            return addon.getDefaultCard(params13, callback);
        case 14:
            SetDefaultCardRequestParams params14 = (SetDefaultCardRequestParams)params;
            return addon.setDefaultCard(params14, callback);
        case 15:
            AppDownloadApplyRequestParams params15 = (AppDownloadApplyRequestParams)params;
            return addon.appDownloadApply(params15, callback);
        case 16:
            AppDownloadRequestParams params16 = (AppDownloadRequestParams)params;
            // The download, delete, data update and executeCmd retries also pass the progress
            // callback, which is null unless a constructor supplied one.
            return addon.appDownload(params16, callback, progressCallback);
        case 17:
            AppDeleteRequestParams params17 = (AppDeleteRequestParams)params;
            return addon.appDelete(params17, callback, progressCallback);
        case 18:
            AppDataUpdateRequestParams params18 = (AppDataUpdateRequestParams)params;
            return addon.appDataUpdate(params18, callback, progressCallback);
        case 19:
            ECashTopUpRequestParams params19 = (ECashTopUpRequestParams)params;
            return addon.eCashTopUp(params19, callback);
        case 20:
            OpenChannelRequestParams params20 = (OpenChannelRequestParams)params;
            return addon.openChannel(params20, callback);
        case 21:
            CloseChannelRequestParams params21 = (CloseChannelRequestParams)params;
            return addon.closeChannel(params21, callback);
        case 22:
            SendApduRequestParams params22 = (SendApduRequestParams)params;
            return addon.sendApdu(params22, callback);
        case 23:
            EncryptDataRequestParams params23 = (EncryptDataRequestParams)params;
            return addon.encryptData(params23, callback);
        case 24:
            HideAppApplyRequestParams params24 = (HideAppApplyRequestParams)params;
            return addon.hideAppApply(params24, callback);
        case 25:
            ExecuteCmdRequestParams params25 = (ExecuteCmdRequestParams)params;
            return addon.executeCmd(params25, callback, progressCallback);
        case 26:
            AppLockRequestParams params26 = (AppLockRequestParams)params;
            return addon.appLock(params26, callback);
        case 27:
            AppUnlockRequestParams params27 = (AppUnlockRequestParams)params;
            return addon.appUnlock(params27, callback);
        case 28:
            GetCardInfoBySpayRequestParams params28 = (GetCardInfoBySpayRequestParams)params;
            return addon.getCardInfoBySamsungPay(params28, callback);
        case 29:
            CheckSSamsungPayRequestParams params29 = (CheckSSamsungPayRequestParams)params;
            return addon.checkSSamsungPay(params29, callback);
        default:
            break;
        }
        return 0;
    }
}
