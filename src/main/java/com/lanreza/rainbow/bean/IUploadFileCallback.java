/*
 * Defines the Binder IPC contract through which upload lifecycle events for an UploadMasterInfo
 * (start, progress, stop, failure and success) are delivered across processes. Stub is the
 * receiving side: onTransact checks the interface token, unpacks the arguments from the Parcel in
 * a fixed order and calls the matching abstract method. Proxy is the sending side: each method
 * writes the token and the same arguments in the same order, then makes a blocking transact call
 * with the matching transaction code. asInterface either hands back a local Stub directly or wraps
 * a remote IBinder in a Proxy.
 */
package com.lanreza.rainbow.bean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUploadFileCallback extends IInterface {
  /**
   * Local-side IPC implementation stub class.
   */
  abstract class Stub extends Binder implements IUploadFileCallback {
    /**
     * Interface token that every Proxy call writes first and that enforceInterface checks in
     * onTransact; both processes must use the identical string or each transaction is rejected.
     */
    private static final String DESCRIPTOR = "com.lanreza.rainbow.bean.IUploadFileCallback";

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
      // find it when the caller and the stub share a process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.lanreza.rainbow.bean.IUploadFileCallback interface,
     * generating a proxy if needed.
     */
    public static IUploadFileCallback asInterface(IBinder obj) {
      // A null binder yields a null interface instead of a Proxy around null.
      if ((obj == null)) {
        return null;
      }
      // Non-null only when the binder lives in this process and was attached under DESCRIPTOR;
      // calls then go straight to the Stub without any parceling.
      IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IUploadFileCallback))) {
        return ((IUploadFileCallback) iin);
      }
      // For a binder in another process, a new Proxy is created on each such call, and it marshals
      // every method call.
      return new IUploadFileCallback.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // Answers the framework's descriptor query with the token, without calling any callback
        // method.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onUploadFailed: {
          data.enforceInterface(DESCRIPTOR);
          UploadMasterInfo _arg0;
          // The Proxy writes an int flag before the object: 0 means the info was null, and any
          // other value means an UploadMasterInfo follows and is rebuilt through its CREATOR.
          if ((0 != data.readInt())) {
            _arg0 = UploadMasterInfo.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          java.lang.String _arg1;
          // Read after the info, in the order the Proxy wrote them; swapping the reads would
          // misparse the Parcel.
          _arg1 = data.readString();
          this.onUploadFailed(_arg0, _arg1);
          // Marks a normal return so that the Proxy's readException has nothing to rethrow.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onUploadStopped: {
          data.enforceInterface(DESCRIPTOR);
          UploadMasterInfo _arg0;
          if ((0 != data.readInt())) {
            _arg0 = UploadMasterInfo.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          this.onUploadStopped(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onUploadProgress: {
          data.enforceInterface(DESCRIPTOR);
          UploadMasterInfo _arg0;
          if ((0 != data.readInt())) {
            _arg0 = UploadMasterInfo.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          long _arg1;
          // Two longs in Proxy order: first the progress value, then the total.
          _arg1 = data.readLong();
          long _arg2;
          _arg2 = data.readLong();
          this.onUploadProgress(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onUploadStart: {
          data.enforceInterface(DESCRIPTOR);
          UploadMasterInfo _arg0;
          if ((0 != data.readInt())) {
            _arg0 = UploadMasterInfo.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          this.onUploadStart(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onUploadSuccess: {
          data.enforceInterface(DESCRIPTOR);
          UploadMasterInfo _arg0;
          if ((0 != data.readInt())) {
            _arg0 = UploadMasterInfo.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onUploadSuccess(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      // Codes not listed here fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Wraps a remote IBinder; mRemote is its only state, and asBinder returns it so the remote
     * object can be passed on.
     */
    private static class Proxy implements IUploadFileCallback {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void onUploadFailed(UploadMasterInfo t, java.lang.String failure) throws RemoteException {
        // Both Parcels come from the pool and are recycled in finally, including when transact or
        // readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the presence flag that onTransact reads before deciding whether to unparcel an
          // UploadMasterInfo.
          if ((t != null)) {
            _data.writeInt(1);
            t.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          _data.writeString(failure);
          // Flags 0 make this a two-way call, so the caller blocks until the Stub's method returns
          // or the binder fails.
          mRemote.transact(Stub.TRANSACTION_onUploadFailed, _data, _reply, 0);
          // Rethrows on this side any exception that the remote onTransact reported in the reply.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onUploadStopped(UploadMasterInfo t) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((t != null)) {
            _data.writeInt(1);
            t.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_onUploadStopped, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onUploadProgress(UploadMasterInfo t, long progress, long total) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((t != null)) {
            _data.writeInt(1);
            t.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // This order must match the two readLong calls in the onUploadProgress case.
          _data.writeLong(progress);
          _data.writeLong(total);
          mRemote.transact(Stub.TRANSACTION_onUploadProgress, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onUploadStart(UploadMasterInfo t) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((t != null)) {
            _data.writeInt(1);
            t.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_onUploadStart, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onUploadSuccess(UploadMasterInfo t, java.lang.String result) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((t != null)) {
            _data.writeInt(1);
            t.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          _data.writeString(result);
          mRemote.transact(Stub.TRANSACTION_onUploadSuccess, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

    /**
     * Transaction codes are fixed offsets from FIRST_CALL_TRANSACTION; Stub and Proxy share these
     * constants, so the numbering must stay identical in both processes.
     */
    static final int TRANSACTION_onUploadFailed = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onUploadStopped = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onUploadProgress = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onUploadStart = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onUploadSuccess = (IBinder.FIRST_CALL_TRANSACTION + 4);
  }

  public void onUploadFailed(UploadMasterInfo t, java.lang.String failure) throws RemoteException;

  public void onUploadStopped(UploadMasterInfo t) throws RemoteException;

  /**
   * progress and total are passed through unchanged as longs; this interface checks no range.
   */
  public void onUploadProgress(UploadMasterInfo t, long progress, long total) throws RemoteException;

  public void onUploadStart(UploadMasterInfo t) throws RemoteException;

  public void onUploadSuccess(UploadMasterInfo t, java.lang.String result) throws RemoteException;
}
