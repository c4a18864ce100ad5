/*
 * Round-trips the tsmservice binder types under Robolectric. AppID is written to a Parcel and read
 * back through CREATOR. ITsmProgressCallback is called through a Binder that has no local
 * interface, so asInterface has to build a proxy whose transactions reach the stub.
 */
package com.unionpay.tsmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TsmParcelTest {

    private int heard = -1;
    private final ITsmProgressCallback.Stub stub = new ITsmProgressCallback.Stub() {
        public void onProgress(int progress) {
            heard = progress;
        }
    };

    @Test
    public void appIdComesBackFromParcel() {
        Parcel parcel = Parcel.obtain();
        new AppID("A0000003330101", "01").writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before CREATOR reads the fields
        // back in the order they were written.
        parcel.setDataPosition(0);
        AppID back = AppID.CREATOR.createFromParcel(parcel);
        assertEquals("A0000003330101", back.getAppAid());
        assertEquals("01", back.getAppVersion());
        parcel.recycle();
    }

    @Test
    public void progressCrossesBinderThroughProxy() throws RemoteException {
        // A binder from another process: no local interface, its transactions reach the stub.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        // For the stub's own binder, asInterface finds the local interface and returns the stub
        // itself, with no proxy.
        assertSame(stub, ITsmProgressCallback.Stub.asInterface(stub));
        ITsmProgressCallback proxy = ITsmProgressCallback.Stub.asInterface(remote);
        // The proxy wraps the given binder. onProgress(42) is marshalled through transact into the
        // stub's onTransact, which sets heard.
        assertSame(remote, proxy.asBinder());
        proxy.onProgress(42);
        assertEquals(42, heard);
    }
}
