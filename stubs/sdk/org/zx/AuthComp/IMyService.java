// Stand-in for the AIDL interface of the outside account app org.zx.AuthComp (no such app is installed here, so binding to it finds no service).
package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account app's service, written by hand from its callers. The Bundles carry, under "intent",
 * the Intent of the account screen to start.
 */
public interface IMyService extends IInterface {

    /** The signed-in account's token, or null when no account is signed in. */
    String getToken() throws RemoteException;

    /** The signed-in account's user, as JSON. */
    String getUser() throws RemoteException;

    Bitmap getUserImage() throws RemoteException;

    Bundle startAccountManagerActivity() throws RemoteException;

    Bundle startAddAccountActivity() throws RemoteException;

    Bundle startAddMobileActivity() throws RemoteException;

    /**
     * Service-side binder. onTransact unpacks each call and writes its reply; asInterface gives
     * callers in another process a Proxy that marshals each call.
     */
    abstract class Stub extends Binder implements IMyService {
        private static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";
        static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getUser = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getUserImage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startAccountManagerActivity = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_startAddAccountActivity = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startAddMobileActivity = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMyService) {
                return (IMyService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getToken:
                    data.enforceInterface(DESCRIPTOR);
                    String token = this.getToken();
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                case TRANSACTION_getUser:
                    data.enforceInterface(DESCRIPTOR);
                    String user = this.getUser();
                    reply.writeNoException();
                    reply.writeString(user);
                    return true;
                case TRANSACTION_getUserImage:
                    data.enforceInterface(DESCRIPTOR);
                    writeParcelable(reply, this.getUserImage());
                    return true;
                case TRANSACTION_startAccountManagerActivity:
                    data.enforceInterface(DESCRIPTOR);
                    writeParcelable(reply, this.startAccountManagerActivity());
                    return true;
                case TRANSACTION_startAddAccountActivity:
                    data.enforceInterface(DESCRIPTOR);
                    writeParcelable(reply, this.startAddAccountActivity());
                    return true;
                case TRANSACTION_startAddMobileActivity:
                    data.enforceInterface(DESCRIPTOR);
                    writeParcelable(reply, this.startAddMobileActivity());
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** A flag, 1 when a value follows, then the value itself. */
        private static void writeParcelable(Parcel reply, android.os.Parcelable value) {
            reply.writeNoException();
            if (value != null) {
                reply.writeInt(1);
                value.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        static class Proxy implements IMyService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getToken() throws RemoteException {
                return transactString(TRANSACTION_getToken);
            }

            @Override
            public String getUser() throws RemoteException {
                return transactString(TRANSACTION_getUser);
            }

            @Override
            public Bitmap getUserImage() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getUserImage);
                try {
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle startAccountManagerActivity() throws RemoteException {
                return transactBundle(TRANSACTION_startAccountManagerActivity);
            }

            @Override
            public Bundle startAddAccountActivity() throws RemoteException {
                return transactBundle(TRANSACTION_startAddAccountActivity);
            }

            @Override
            public Bundle startAddMobileActivity() throws RemoteException {
                return transactBundle(TRANSACTION_startAddMobileActivity);
            }

            private String transactString(int code) throws RemoteException {
                Parcel reply = transact(code);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private Bundle transactBundle(int code) throws RemoteException {
                Parcel reply = transact(code);
                try {
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            /** Sends a call without arguments and returns its reply, past any exception marker. */
            private Parcel transact(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }
        }
    }
}
