/*
 * Binder interface for one callback, connectionStateChanged(int), in the usual Android IPC stub
 * and proxy shape. The caller wraps an IBinder with asInterface and calls the method on the
 * result. A Proxy writes the interface token and the int into a Parcel and transacts. On the
 * receiving side Stub.onTransact checks the token, reads the int and calls the implementation.
 * Both sides must agree on DESCRIPTOR and on the transaction code.
 */
package org.talrara.ccd.androidclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXMPPRosterCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements
            IXMPPRosterCallback {
        private static final String DESCRIPTOR = "org.talrara.ccd.androidclient.IXMPPRosterCallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IXMPPRosterCallback interface,
         * generating a proxy if needed.
         */
        public static IXMPPRosterCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the same process the Binder itself is returned and calls run directly;
            // otherwise a Proxy marshals them across processes.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IXMPPRosterCallback))) {
                return ((IXMPPRosterCallback) iin);
            }
            return new IXMPPRosterCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return (true);
                }
                case TRANSACTION_connectionStateChanged: {
                    // Throws rather than running the call if the Parcel's interface token is not
                    // DESCRIPTOR, so a call aimed at another interface with the same code fails
                    // here.
                    data.enforceInterface(DESCRIPTOR);
                    int connectionstate = data.readInt();
                    this.connectionStateChanged(connectionstate);
                    reply.writeNoException();
                    return (true);
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy implementation of IXMPPRosterCallback.
         */
        private static class Proxy implements IXMPPRosterCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void connectionStateChanged(int connectionstate)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The write order must match the read order in onTransact: the token first,
                    // then the int.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connectionstate);
                    mRemote.transact(Stub.TRANSACTION_connectionStateChanged,
                            _data, _reply, 0);
                    // Rethrows any exception that the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, so this single method uses the first user code.
         */
        static final int TRANSACTION_connectionStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void connectionStateChanged(int connectionstate)
            throws RemoteException;
}
