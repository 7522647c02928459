/*
 * Marshals the roster and connection calls across processes. Stub decodes each incoming code and
 * calls the matching abstract method, and Proxy encodes each call through one shared helper.
 * asInterface hands a same-process caller the service object itself and anyone else a Proxy.
 * Callbacks travel as binders: Proxy writes the callback's binder, and Stub turns the received
 * binder back into an IXMPPRosterCallback. The eight codes run consecutively from
 * FIRST_CALL_TRANSACTION, and Stub relies on that order to tell its own calls from system ones.
 */
package org.talrara.ccd.androidclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.talrara.ccd.androidclient.IXMPPRosterCallback;

/**
 * Binder interface of XMPPService for the screens that show the connection and the roster.
 * Hand-written in the form of IXMPPRosterCallback.
 */
public interface IXMPPRosterService extends IInterface {

    public static abstract class Stub extends Binder implements IXMPPRosterService {
        private static final String DESCRIPTOR = "org.talrara.ccd.androidclient.service.IXMPPRosterService";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IXMPPRosterService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // From another process there is no local interface, so iin is null and a Proxy wraps
            // the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IXMPPRosterService))) {
                return ((IXMPPRosterService) iin);
            }
            return new IXMPPRosterService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Answers the descriptor query with the interface name, before any token is checked.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return (true);
            }
            // Codes below the first call code, or above the last one (removeRosterItem), go to
            // Binder; this range test works only because the eight codes are consecutive. For
            // example, FIRST_CALL_TRANSACTION + 8 is passed on unhandled.
            if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_removeRosterItem) {
                return super.onTransact(code, data, reply, flags);
            }
            // One token check covers every call code, since each code reaches here only after
            // passing the range test.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerRosterCallback:
                    // The callback arrives as a binder and is converted by
                    // IXMPPRosterCallback.Stub.asInterface before the call.
                    this.registerRosterCallback(IXMPPRosterCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterRosterCallback:
                    this.unregisterRosterCallback(IXMPPRosterCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_getConnectionState: {
                    int result = this.getConnectionState();
                    reply.writeNoException();
                    // The state goes back as the ConnectionState ordinal, after the no-exception
                    // marker.
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_getConnectionStateString: {
                    String result = this.getConnectionStateString();
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_connect:
                    this.connect();
                    reply.writeNoException();
                    break;
                case TRANSACTION_disconnect:
                    this.disconnect();
                    reply.writeNoException();
                    break;
                case TRANSACTION_setStatusFromConfig:
                    this.setStatusFromConfig();
                    reply.writeNoException();
                    break;
                case TRANSACTION_removeRosterItem:
                    // The single argument is the jid the Proxy wrote after the token.
                    this.removeRosterItem(data.readString());
                    reply.writeNoException();
                    break;
            }
            // Every code inside the range counts as handled.
            return (true);
        }

        private static class Proxy implements IXMPPRosterService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call with an optional binder or string argument and returns the reply. */
            private Parcel call(int code, IBinder binderArg, String stringArg) throws RemoteException {
                // The caller owns the returned reply and must recycle it. On a RemoteException the
                // reply is recycled here before rethrowing, and the request parcel is always
                // recycled.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null argument writes nothing, so a call without arguments sends only the
                    // token, and removeRosterItem with a null jid sends no string.
                    if (binderArg != null) {
                        _data.writeStrongBinder(binderArg);
                    }
                    if (stringArg != null) {
                        _data.writeString(stringArg);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // The reply is returned unrecycled so the caller can still read its result.
                    return _reply;
                } catch (RemoteException e) {
                    _reply.recycle();
                    throw e;
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerRosterCallback(IXMPPRosterCallback callback) throws RemoteException {
                // The reply carries nothing to read, so it is recycled at once.
                call(TRANSACTION_registerRosterCallback, callback.asBinder(), null).recycle();
            }

            @Override
            public void unregisterRosterCallback(IXMPPRosterCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterRosterCallback, callback.asBinder(), null).recycle();
            }

            @Override
            public int getConnectionState() throws RemoteException {
                // The reply holds one int, the state ordinal, which is read and then recycled.
                Parcel _reply = call(TRANSACTION_getConnectionState, null, null);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getConnectionStateString() throws RemoteException {
                // The finally block recycles the reply even if reading the string throws.
                Parcel _reply = call(TRANSACTION_getConnectionStateString, null, null);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void connect() throws RemoteException {
                call(TRANSACTION_connect, null, null).recycle();
            }

            @Override
            public void disconnect() throws RemoteException {
                call(TRANSACTION_disconnect, null, null).recycle();
            }

            @Override
            public void setStatusFromConfig() throws RemoteException {
                call(TRANSACTION_setStatusFromConfig, null, null).recycle();
            }

            @Override
            public void removeRosterItem(String jid) throws RemoteException {
                // jid is the only argument, sent as the string after the token.
                call(TRANSACTION_removeRosterItem, null, jid).recycle();
            }
        }

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION + 0 to + 7. Stub's range test
         * uses the first and the last, so a new call must extend this sequence and that test.
         */
        static final int TRANSACTION_registerRosterCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterRosterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getConnectionState = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getConnectionStateString = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_connect = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_disconnect = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setStatusFromConfig = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_removeRosterItem = (IBinder.FIRST_CALL_TRANSACTION + 7);
    }

    public void registerRosterCallback(IXMPPRosterCallback callback) throws RemoteException;

    public void unregisterRosterCallback(IXMPPRosterCallback callback) throws RemoteException;

    /** The ordinal of the service's ConnectionState. */
    public int getConnectionState() throws RemoteException;

    public String getConnectionStateString() throws RemoteException;

    public void connect() throws RemoteException;

    public void disconnect() throws RemoteException;

    public void setStatusFromConfig() throws RemoteException;

    public void removeRosterItem(String jid) throws RemoteException;
}
