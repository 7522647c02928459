/*
 * Marshals the two chat calls across processes. Stub runs in the service: it decodes each
 * transaction by code and calls the abstract method. Proxy runs in the client: it writes the
 * interface token and the arguments into a Parcel, transacts, and reads the result back.
 * asInterface picks between them, so a caller in the same process calls the service object
 * directly and a caller elsewhere goes through Proxy. Both sides must agree on the codes and on
 * the order of the strings.
 */
package org.talrara.ccd.androidclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of XMPPService for the chat screens: sending a message and clearing the
 * notifications of a chat. Hand-written in the form of IXMPPRosterCallback.
 */
public interface IXMPPChatService extends IInterface {

    public static abstract class Stub extends Binder implements IXMPPChatService {
        private static final String DESCRIPTOR = "org.talrara.ccd.androidclient.service.IXMPPChatService";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IXMPPChatService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from another process has no local interface, so iin is null and a Proxy
            // wraps it.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IXMPPChatService))) {
                return ((IXMPPChatService) iin);
            }
            return new IXMPPChatService.Stub.Proxy(obj);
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
                case TRANSACTION_sendMessage: {
                    // enforceInterface checks the token the Proxy wrote and throws if it names
                    // another interface.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three reads yield to, body
                    // and subject in the order Proxy wrote them.
                    String result = this.sendMessage(data.readString(), data.readString(),
                            data.readString());
                    // The reply carries the no-exception marker first, then the packet id; Proxy
                    // reads them in that order.
                    reply.writeNoException();
                    reply.writeString(result);
                    return (true);
                }
                case TRANSACTION_clearNotifications: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearNotifications(data.readString(), data.readString());
                    reply.writeNoException();
                    return (true);
                }
            }
            // Unknown codes go to Binder, which handles the system transactions and returns false
            // for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IXMPPChatService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String sendMessage(String to, String body, String subject)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(to);
                    _data.writeString(body);
                    _data.writeString(subject);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
                    // readException rethrows an exception that the service side wrote into the
                    // reply.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearNotifications(String jid, String groupJid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jid);
                    _data.writeString(groupJid);
                    mRemote.transact(Stub.TRANSACTION_clearNotifications, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION; renumbering only one side would route calls to
         * the wrong method.
         */
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_clearNotifications = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /** Sends a chat message with that subject and returns the packet id it was sent with. */
    public String sendMessage(String to, String body, String subject) throws RemoteException;

    /** Removes the notifications shown for the chat with jid, or for every chat when jid is "". */
    public void clearNotifications(String jid, String groupJid) throws RemoteException;
}
