/*
 * Carries one Bundle across a Binder boundary to whatever object implements onResult. The proxy
 * writes the interface token, a 1/0 presence flag and the Bundle into a Parcel, then calls
 * transact. The stub's onTransact checks the token, reads the same fields in the same order and
 * runs the local onResult.
 */
package com.cmcc.migusso.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 所有的AIDL里面支持的数据类型： 1.基本数据类型（int，long，char，boolean，double等）；
 * 2.String和CharSequence； 3.List：只支持ArrayList，里面的每个元素都必须能够被AIDL支持；
 * 4.Map：只支持HashMap，里面的每个元素都必须能够被AIDL支持；
 * 5.Parcelable：所有实现了Parcelable接口的对象；
 * 6.AIDL：所有的AIDL接口本身也可以在AIDL文件中使用；
 */
public interface IPCCallback extends IInterface {

	void onResult(Bundle pairs) throws RemoteException;

	public static abstract class IPCCallbackStub extends Binder implements
			IPCCallback {

		private static final String DESCRIPTOR = "com.cmcc.migusso.service.IPCCallback";

		static final int TRANSACT_onResult = IBinder.FIRST_CALL_TRANSACTION;

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public IPCCallbackStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACT_onResult: {
				// Throws if the token differs, so a parcel built for another interface is rejected
				// before any field is read.
				data.enforceInterface(DESCRIPTOR);
				Bundle _arg0;
				// A 0 flag means the sender passed null, so onResult receives null rather than an
				// empty Bundle.
				if ((0 != data.readInt())) {
					_arg0 = Bundle.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onResult(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static final class IPCCallbackProxy implements IPCCallback {
			private android.os.IBinder mRemote;

			IPCCallbackProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return mRemote;
			}

			/**
			 * 通过Binder客户端远程调用服务器端，onResult方法，参数是Bundle对象，服务器端会回调onResult。
			 */
			@Override
			public final void onResult(Bundle pairs)
					throws android.os.RemoteException {
				Parcel localParcel0 = (Parcel) Parcel.obtain();
				Parcel localParcel1 = (Parcel) Parcel.obtain();
				try {
					localParcel0.writeInterfaceToken(DESCRIPTOR);
					if ((pairs != null)) {
						localParcel0.writeInt(1);
						pairs.writeToParcel(localParcel0, 0);
					} else {
						localParcel0.writeInt(0);
					}
					mRemote.transact(TRANSACT_onResult, localParcel0,
							localParcel1, 0);
					// Rethrows on this side any exception that the remote onResult reported in the
					// reply.
					localParcel1.readException();
				} finally {
					// Both parcels go back to the pool even when transact throws, so they must not
					// be touched after this point.
					localParcel1.recycle();
					localParcel0.recycle();
				}
			}

		}

	}

}
