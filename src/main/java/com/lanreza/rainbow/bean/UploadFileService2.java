/*
 * Defines a Binder interface for managing upload tasks across processes: registering and
 * unregistering callback listeners, and listing, creating, updating and deleting UploadMasterInfo
 * tasks. Stub is the receiving side. Its onTransact checks the interface token, unpacks arguments
 * in the order the proxy wrote them, calls the subclass's implementation and writes the result.
 * asInterface returns the local object when the binder lives in the same process and otherwise
 * wraps it in Proxy2. Proxy2's methods write arguments into a Parcel, make a synchronous transact
 * call and read the reply. Proxy and stub must agree on the transaction codes 1 to 6, the
 * descriptor string and the order of fields.
 */
package com.lanreza.rainbow.bean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Called through the proxy, each method can throw RemoteException when the Binder call fails, for
 * example when the remote process has died.
 */
public interface UploadFileService2 extends IInterface {
    public void registerListener(IUploadFileCallback callback) throws RemoteException;

    public void unregisterListener(IUploadFileCallback callback) throws RemoteException;

    public List<UploadMasterInfo> listTasks() throws RemoteException;

    public String createTask(UploadMasterInfo info) throws RemoteException;

    public boolean updateTask(UploadMasterInfo info, boolean deleteFiles) throws RemoteException;

    public void deleteTask(UploadMasterInfo info) throws RemoteException;

    /**
     * Subclasses implement the six task methods. The constructor attaches this object under the
     * descriptor, so asInterface, given this same binder in-process, returns the object itself
     * instead of a proxy.
     */
    public static abstract class Stub extends Binder implements UploadFileService2 {

        public Stub() {
            this.attachInterface(this, "com.lanreza.rainbow.bean.IUpLoadFileInf");
        }

        /**
         * A null binder gives null. A binder whose local interface matches is cast and called
         * directly, so calls skip parceling. Any other binder, such as one from another process,
         * is wrapped in a new Proxy2 on every call.
         */
        public static UploadFileService2 asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.lanreza.rainbow.bean.IUpLoadFileInf");
                return iin != null && iin instanceof UploadFileService2?(UploadFileService2)iin:new Proxy2(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads arguments in exactly the order the matching Proxy2 method wrote them. It
         * writes the no-exception header before any result, because the proxy calls readException
         * before it reads results. Returning true marks the code as handled, and unknown codes
         * fall through to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    // The callback arrives as the raw binder that the proxy wrote with
                    // writeStrongBinder and is wrapped through IUploadFileCallback's Stub before
                    // use.
                    this.registerListener(IUploadFileCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    this.unregisterListener(IUploadFileCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    // The list is written as a typed list, which the proxy reads back with
                    // createTypedArrayList and UploadMasterInfo.CREATOR.
                    List _result = this.listTasks();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                case 4:
                    data.enforceInterface("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    UploadMasterInfo _arg0;
                    // A leading int marks presence: 0 means the proxy sent null, and any other
                    // value means an UploadMasterInfo body follows.
                    if(0 != data.readInt()) {
                        _arg0 = UploadMasterInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    String _result1 = this.createTask(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                case 5:
                    data.enforceInterface("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    UploadMasterInfo _arg0_1;
                    if(0 != data.readInt()) {
                        _arg0_1 = UploadMasterInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_1 = null;
                    }

                    // deleteFiles comes after the task body as one int, where any nonzero value
                    // means true; reading it before the body would misalign the parcel.
                    boolean _result2 = this.updateTask(_arg0_1, 0 != data.readInt());
                    reply.writeNoException();
                    // true is sent as 1 and false as 0.
                    reply.writeInt(_result2?1:0);
                    return true;
                case 6:
                    data.enforceInterface("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    UploadMasterInfo _arg0_2;
                    if(0 != data.readInt()) {
                        _arg0_2 = UploadMasterInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0_2 = null;
                    }

                    this.deleteTask(_arg0_2);
                    reply.writeNoException();
                    return true;
                // For this code the stub replies with only its descriptor string and skips the
                // interface check that the other cases make.
                case 1598968902:
                    reply.writeString("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper around a binder in another process. Each call obtains fresh request
         * and reply Parcels and recycles both in finally, even when transact or readException
         * throws.
         */
        private static class Proxy2 implements UploadFileService2 {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void registerListener(IUploadFileCallback callcack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    // A null callback is sent as a null binder rather than failing here.
                    data.writeStrongBinder(callcack != null?callcack.asBinder():null);
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows here any exception recorded in the reply header;
                    // otherwise it consumes the no-exception marker so that a result can be read
                    // after it.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void unregisterListener(IUploadFileCallback callcack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    data.writeStrongBinder(callcack != null?callcack.asBinder():null);
                    this.remote.transact(2,data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public List<UploadMasterInfo> listTasks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                List _result;
                try {
                    data.writeInterfaceToken("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList builds a new list with UploadMasterInfo.CREATOR, or
                    // returns null when the stub wrote a null list.
                    _result = reply.createTypedArrayList(UploadMasterInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public String createTask(UploadMasterInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    data.writeInterfaceToken("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    // Writes 1 followed by the body, or only 0 for null, to match the presence
                    // check in onTransact; updateTask and deleteTask use the same scheme.
                    if(info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public boolean updateTask(UploadMasterInfo info, boolean deleteFiles) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    if(info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // deleteFiles follows the task body, encoded as 1 or 0.
                    data.writeInt(deleteFiles?1:0);
                    this.remote.transact(5,data, reply, 0);
                    reply.readException();
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public void deleteTask(UploadMasterInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.lanreza.rainbow.bean.IUpLoadFileInf");
                    if(info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
