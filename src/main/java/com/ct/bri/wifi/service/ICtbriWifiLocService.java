/*
 * Binder interface written in the AIDL pattern: Stub is the server side, Proxy the client side,
 * and the two agree on a descriptor string and three transaction codes. A client passes the binder
 * it receives on connection to asInterface. In the same process that returns the Stub itself;
 * otherwise it returns a Proxy. Each Proxy call writes the interface token and the string
 * arguments into a parcel, transacts, rethrows any remote exception and reads the result.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes the result back.
 */
package com.ct.bri.wifi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Interface for the ICtbriWifiLocService method
 */
public interface ICtbriWifiLocService extends IInterface{
    /**
     * 设置服务属性
     * @param key 属性名
     * @param value 属性值
     * @throws RemoteException
     */
    boolean setProperty(String key,String value) throws RemoteException;

    /**
     * 返回最后定位结果
     *
     * @return Location Data Map
     * @throws RemoteException
     */
    Map sniffLocAndGetLastLoc(String key) throws RemoteException;


    /**
     * 同步定位
     *
     * @return Location Data Map
     * @throws RemoteException
     */
    Map sniffLocAndGetLocSync(String key) throws RemoteException;

    abstract class Stub extends Binder implements ICtbriWifiLocService{
        private static final String DESCRIPTOR = "com.ct.bri.wifi.service.ICtbriWifiLocService";
        /**
         * The codes are offsets 0, 1 and 2 from FIRST_CALL_TRANSACTION; Proxy and Stub must number
         * them the same way, or calls are dispatched to the wrong method.
         */
        static final int TRANSACTION_sniffLocAndGetLastLoc = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sniffLocAndGetLocSync = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setProperty = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Constructs the stub and attaches it to the interface
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICtbriWifiLocService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the local case the implementation is returned directly and no parcels are used;
            // any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICtbriWifiLocService))) {
                return ((ICtbriWifiLocService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // A request for the interface descriptor is answered without any token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sniffLocAndGetLastLoc: {
                    // enforceInterface throws a SecurityException when the token the caller wrote
                    // is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    Map result = this.sniffLocAndGetLastLoc(key);
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_sniffLocAndGetLocSync: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    Map result = this.sniffLocAndGetLocSync(key);
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_setProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String value = data.readString();
                    boolean result = this.setProperty(key,value);
                    reply.writeNoException();
                    // The boolean travels as the int 1 or 0, and Proxy reads any nonzero value as
                    // true.
                    reply.writeInt(result?1:0);
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ICtbriWifiLocService {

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
            public boolean setProperty(String key, String value) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    // The write order (token, key, value) must match the read order in onTransact.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(TRANSACTION_setProperty, _data, _reply, 0);
                    // This rethrows an exception written by the remote side; after
                    // writeNoException it returns normally and the boolean follows.
                    _reply.readException();
                    _result = _reply.readInt()!=0;

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Map sniffLocAndGetLastLoc(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(TRANSACTION_sniffLocAndGetLastLoc, _data, _reply, 0);
                    _reply.readException();
                     // The map is read back as a HashMap, and this class's loader is used to
                     // resolve any non-primitive values in it.
                     _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Map sniffLocAndGetLocSync(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(TRANSACTION_sniffLocAndGetLocSync, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

    }

}
