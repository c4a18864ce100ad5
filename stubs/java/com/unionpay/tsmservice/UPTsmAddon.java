/*
 * Runs the TSM service in-process: the constructor makes a fresh 1024-bit RSA pair, getPubKey
 * hands out its public half, exchangeKey stores the session key it opens, and each request method
 * then only checks that key, logs its name and returns 0. In this stub the params are ignored and
 * the ITsmCallback is never called. The real addon instead forwards each request to the TSM
 * service app and delivers the result through that callback.
 */
package com.unionpay.tsmservice;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.unionpay.tsmservice.request.*;
import com.unionpay.tsmservice.utils.IUPJniInterface;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stand-in for the UnionPay TSM service app and the addon that reaches it (outside code, not in
 * this tree). The service keeps an RSA key pair, agrees a session key through getPubKey and
 * exchangeKey, and takes a request only when the caller's key (IUPJniInterface) is the agreed one.
 */
public class UPTsmAddon
{
    /** A request made without the agreed session key; the caller re-exchanges the key. */
    public static final int SESSION_KEY_INVALID = 1;
    /** The sealed session key did not open with the service's private key. */
    public static final int KEY_EXCHANGE_FAILED = 2;

    private final Context context;
    private final KeyPair keys;
    private String sessionKey;

    public UPTsmAddon(Context context)
    {
        this.context = context;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * The timeout is ignored here. The real addon waits on the remote service, but this stub
     * answers at once from its own key pair.
     */
    public int getPubKey(int timeout, String[] out) throws RemoteException
    {
        out[0] = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        return 0;
    }

    /** Opens the sealed key and answers with it sealed under itself. */
    public int exchangeKey(String data, String[] out) throws RemoteException
    {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String key = new String(rsa.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
            out[0] = IUPJniInterface.crypt(Cipher.ENCRYPT_MODE, key, key);
            sessionKey = key;
            return 0;
        } catch (Exception e) {
            return KEY_EXCHANGE_FAILED;
        }
    }

    /** Every request comes here; the progress callback, when given, hears the end of the work. */
    protected int request(String name, RequestParams params, ITsmCallback callback, ITsmProgressCallback progress) throws RemoteException
    {
        if (sessionKey == null || !sessionKey.equals(IUPJniInterface.sessionKey())) {
            return SESSION_KEY_INVALID;
        }
        Log.i("UPTsmService", name);
        if (progress != null) {
            progress.onProgress(100);
        }
        return 0;
    }

    public int init(InitRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("init", params, callback, null);
    }

    public int getAssociatedApp(GetAssociatedAppRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getAssociatedApp", params, callback, null);
    }

    public int getAppList(GetAppListRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getAppList", params, callback, null);
    }

    public int getSEAppList(GetSeAppListRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getSEAppList", params, callback, null);
    }

    public int getAppDetail(GetAppDetailRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getAppDetail", params, callback, null);
    }

    public int getAppStatus(GetAppStatusRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getAppStatus", params, callback, null);
    }

    public int getCardInfo(GetCardInfoRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getCardInfo", params, callback, null);
    }

    public int getAccountInfo(GetAccountInfoRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getAccountInfo", params, callback, null);
    }

    public int getAccountBalance(GetAccountBalanceRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getAccountBalance", params, callback, null);
    }

    public int getTransElements(GetTransElementsRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getTransElements", params, callback, null);
    }

    public int getTransRecord(GetTransRecordRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getTransRecord", params, callback, null);
    }

    public int getSMSAuthCode(GetSMSAuthCodeRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getSMSAuthCode", params, callback, null);
    }

    public int getSeId(GetSeIdRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getSeId", params, callback, null);
    }

    public int getDefaultCard(GetDefaultCardRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getDefaultCard", params, callback, null);
    }

    public int setDefaultCard(SetDefaultCardRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("setDefaultCard", params, callback, null);
    }

    public int appDownloadApply(AppDownloadApplyRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("appDownloadApply", params, callback, null);
    }

    public int appDownload(AppDownloadRequestParams params, ITsmCallback callback, ITsmProgressCallback progress) throws RemoteException
    {
        return request("appDownload", params, callback, progress);
    }

    public int appDelete(AppDeleteRequestParams params, ITsmCallback callback, ITsmProgressCallback progress) throws RemoteException
    {
        return request("appDelete", params, callback, progress);
    }

    public int appDataUpdate(AppDataUpdateRequestParams params, ITsmCallback callback, ITsmProgressCallback progress) throws RemoteException
    {
        return request("appDataUpdate", params, callback, progress);
    }

    public int eCashTopUp(ECashTopUpRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("eCashTopUp", params, callback, null);
    }

    public int openChannel(OpenChannelRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("openChannel", params, callback, null);
    }

    public int closeChannel(CloseChannelRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("closeChannel", params, callback, null);
    }

    public int sendApdu(SendApduRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("sendApdu", params, callback, null);
    }

    public int encryptData(EncryptDataRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("encryptData", params, callback, null);
    }

    public int hideAppApply(HideAppApplyRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("hideAppApply", params, callback, null);
    }

    public int executeCmd(ExecuteCmdRequestParams params, ITsmCallback callback, ITsmProgressCallback progress) throws RemoteException
    {
        return request("executeCmd", params, callback, progress);
    }

    public int appLock(AppLockRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("appLock", params, callback, null);
    }

    public int appUnlock(AppUnlockRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("appUnlock", params, callback, null);
    }

    public int getCardInfoBySamsungPay(GetCardInfoBySpayRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("getCardInfoBySamsungPay", params, callback, null);
    }

    public int checkSSamsungPay(CheckSSamsungPayRequestParams params, ITsmCallback callback) throws RemoteException
    {
        return request("checkSSamsungPay", params, callback, null);
    }
}
