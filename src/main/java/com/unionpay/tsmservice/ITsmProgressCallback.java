/*
 * Defines a one-method Binder interface that delivers an integer progress value to a callback,
 * which may live in another process. Stub is the receiving side: it registers itself under the
 * interface descriptor and turns incoming transactions into onProgress calls. asInterface gives
 * callers either that local object or a proxy that packs each call into a Parcel. attachInterface,
 * queryLocalInterface, enforceInterface and writeInterfaceToken all use the same descriptor
 * string, so all of them must match.
 */
package com.unionpay.tsmservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITsmProgressCallback extends IInterface
{
    public static abstract class Stub extends Binder implements ITsmProgressCallback
    {
        public Stub()
        {
            this.attachInterface(this, "com.unionpay.tsmservice.ITsmProgressCallback");
        }
        
        public static ITsmProgressCallback asInterface(IBinder binder)
        {
            IInterface localIInterface;
            if (binder == null)
            {
                localIInterface = null;
            }
            else
            {
                // A non-null result means the binder object lives in this process and is used
                // directly, with no marshalling; otherwise every call goes through a proxy wrapped
                // around the binder.
                localIInterface = binder.queryLocalInterface("com.unionpay.tsmservice.ITsmProgressCallback");
                if ((localIInterface != null) && ((localIInterface instanceof ITsmProgressCallback)))
                {
                    localIInterface = (ITsmProgressCallback)localIInterface;
                }
                else
                {
                    localIInterface = new ProgressCallbackProxy(binder);
                }
            }
            return (ITsmProgressCallback)localIInterface;
        }
        
        public IBinder asBinder()
        {
            return this;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
            default:
                return super.onTransact(code, data, reply, flags);
            // Answers a descriptor query with the interface name, so the remote side can check
            // which interface it has reached.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.unionpay.tsmservice.ITsmProgressCallback");
                return true;
                
            case IBinder.FIRST_CALL_TRANSACTION:
                // Rejects a parcel whose leading token does not match this descriptor before
                // reading the progress int, which is the same order the proxy writes them in.
                data.enforceInterface("com.unionpay.tsmservice.ITsmProgressCallback");
                onProgress(data.readInt());
                reply.writeNoException();
                return true;
                
            }
        }
        
        private static final class ProgressCallbackProxy
        implements ITsmProgressCallback
        {
            private IBinder remote;
            
            ProgressCallbackProxy(IBinder remote)
            {
                this.remote = remote;
            }
            
            public final IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public final void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.unionpay.tsmservice.ITsmProgressCallback");
                    data.writeInt(progress);
                    // Flags 0 makes the call synchronous, so it waits for the reply; readException
                    // then rethrows any exception that the receiving side wrote into the reply.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
    
    public void onProgress(int progress) throws RemoteException;
}
