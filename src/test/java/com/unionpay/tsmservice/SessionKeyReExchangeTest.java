/*
 * Checks SessionKeyReExchange, which runs getPubKey and exchangeKey on a UPTsmAddon and then
 * repeats one request chosen by an integer type. Service records each request whose base call
 * returns 0, so a test can count what was retried and with which arguments. Each type indexes
 * RETRIED. From that name, reflection builds the matching request-params class. A failed key step
 * must return its code and retry nothing.
 */
package com.unionpay.tsmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.unionpay.tsmservice.request.GetAppListRequestParams;
import com.unionpay.tsmservice.request.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionKeyReExchangeTest {

    /**
     * The position is the type number given to SessionKeyReExchange, and the name is the request
     * expected in the record. There are 30 entries (types 0 to 29), so type 30 is outside.
     */
    private static final String[] RETRIED = { "init", "getAssociatedApp", "getAppList", "getSEAppList", "getAppDetail",
            "getAppStatus", "getCardInfo", "getAccountInfo", "getAccountBalance", "getTransElements", "getTransRecord",
            "getSMSAuthCode", "getSeId", "getDefaultCard", "setDefaultCard", "appDownloadApply", "appDownload", "appDelete",
            "appDataUpdate", "eCashTopUp", "openChannel", "closeChannel", "sendApdu", "encryptData", "hideAppApply",
            "executeCmd", "appLock", "appUnlock", "getCardInfoBySamsungPay", "checkSSamsungPay" };
    /**
     * These types are appDownload, appDelete, appDataUpdate and executeCmd. They are the only ones
     * whose retry is expected to carry the progress callback.
     */
    private static final List<Integer> WITH_PROGRESS = Arrays.asList(16, 17, 18, 25);

    /** The service as the addon reaches it, noting each request it takes. */
    static class Service extends UPTsmAddon {
        final List<Object[]> taken = new ArrayList<Object[]>();

        Service(Context context) {
            super(context);
        }

        @Override
        protected int request(String name, RequestParams params, ITsmCallback callback, ITsmProgressCallback progress) throws RemoteException {
            // Only accepted requests (code 0) are recorded. A request refused for lack of a
            // session key therefore never counts as a retry.
            int code = super.request(name, params, callback, progress);
            if (code == 0)
                taken.add(new Object[] { name, params, callback, progress });
            return code;
        }
    }

    /**
     * The callback is only compared by identity, so a null binder is enough.
     */
    private final ITsmCallback callback = new ITsmCallback() {
        public IBinder asBinder() {
            return null;
        }
    };
    /**
     * Reset to -1 for each type, so a progress report that never arrives can be told apart from
     * 100.
     */
    private int progressHeard;
    private final ITsmProgressCallback progress = new ITsmProgressCallback.Stub() {
        public void onProgress(int p) {
            progressHeard = p;
        }
    };

    @Test
    public void reExchangeAgreesKeyThenRetriesEachTypeWithItsParams() throws Exception {
        for (int type = 0; type < RETRIED.length; type++) {
            Service service = new Service(RuntimeEnvironment.getApplication());
            // Before any key exchange, init is refused with SESSION_KEY_INVALID and is not
            // recorded. This is why exactly one taken entry is expected after the retry.
            assertEquals(UPTsmAddon.SESSION_KEY_INVALID, service.init(null, callback));
            // The class name comes from the request name. For example, "getSEAppList" becomes
            // "GetSEAppList", then "GetSeAppList", giving GetSeAppListRequestParams.
            // "getCardInfoBySamsungPay" becomes GetCardInfoBySpayRequestParams.
            String cls = RETRIED[type].substring(0, 1).toUpperCase() + RETRIED[type].substring(1);
            cls = cls.replace("SEApp", "SeApp").replace("BySamsungPay", "BySpay");
            RequestParams params = (RequestParams) Class.forName("com.unionpay.tsmservice.request." + cls + "RequestParams").newInstance();
            progressHeard = -1;

            // 0 means both key steps and the single retry succeeded.
            assertEquals(0, new SessionKeyReExchange(service, type, params, callback, progress).reExchangeKey());
            assertEquals(1, service.taken.size());
            Object[] taken = service.taken.get(0);
            assertEquals(RETRIED[type], taken[0]);
            assertSame(params, taken[1]);
            assertSame(callback, taken[2]);
            boolean withProgress = WITH_PROGRESS.contains(type);
            // Progress types pass the test's progress callback and hear 100. Every other type
            // passes null and leaves progressHeard at -1.
            assertSame(withProgress ? progress : null, taken[3]);
            assertEquals(withProgress ? 100 : -1, progressHeard);
        }
    }

    @Test
    public void failedKeyExchangeReturnsItsCodeAndRetriesNothing() throws Exception {
        // getPubKey is answered by a separate addon, so the exchange is built on a key that is not
        // this service's. reExchangeKey then gives KEY_EXCHANGE_FAILED without retrying.
        final UPTsmAddon other = new UPTsmAddon(null);
        Service wrongKey = new Service(RuntimeEnvironment.getApplication()) {
            @Override
            public int getPubKey(int timeout, String[] out) throws RemoteException {
                return other.getPubKey(timeout, out);
            }
        };
        assertEquals(UPTsmAddon.KEY_EXCHANGE_FAILED, new SessionKeyReExchange(wrongKey, 2, new GetAppListRequestParams(), callback).reExchangeKey());
        assertTrue(wrongKey.taken.isEmpty());

        Service noKey = new Service(RuntimeEnvironment.getApplication()) {
            @Override
            public int getPubKey(int timeout, String[] out) {
                // A nonzero getPubKey code such as 7 is returned unchanged, and exchangeKey must
                // not be reached after it.
                return 7;
            }

            @Override
            public int exchangeKey(String data, String[] out) {
                throw new AssertionError("exchangeKey after a failed getPubKey");
            }
        };
        assertEquals(7, new SessionKeyReExchange(noKey, 2, new GetAppListRequestParams(), callback).reExchangeKey());
        assertTrue(noKey.taken.isEmpty());
    }

    @Test
    public void typeOutsideRetriesNothingButKeyHoldsWithoutContext() throws Exception {
        // With a null context and type 30, outside RETRIED, the exchange still succeeds with
        // nothing retried. The later getSeId returning 0 shows the new key is in force.
        Service service = new Service(null);
        assertEquals(0, new SessionKeyReExchange(service, 30, callback).reExchangeKey());
        assertTrue(service.taken.isEmpty());
        assertEquals(0, service.getSeId(null, callback));
    }
}
