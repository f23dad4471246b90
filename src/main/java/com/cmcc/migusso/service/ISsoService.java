/*
 * Lets a client send a command Bundle plus an IPCCallback to the service that implements
 * sendCommand. asInterface returns the service object itself when it lives in the caller's
 * process, and a proxy otherwise. The proxy marshals the token, a presence flag, the Bundle and
 * the callback binder. The stub's onTransact unpacks them in that same order before it calls
 * sendCommand.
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
 * 7.自定义的Parcelable对象和AIDL对象必须要显式import进来，不管是否和该文件在同一个包中；
 */
public interface ISsoService extends IInterface {

	void sendCommand(Bundle pairs, IPCCallback callback) throws RemoteException;

	abstract class ISsoServiceStub extends Binder implements ISsoService {

		public ISsoServiceStub() {
			this.attachInterface(this, "com.cmcc.migusso.service.ISsoService");
		}

		public static ISsoService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same-process case this is the stub object itself, so calls skip marshalling
			// entirely.
			IInterface iin = obj.queryLocalInterface("com.cmcc.migusso.service.ISsoService");
			if (((iin != null) && (iin instanceof ISsoService))) {
				return ((ISsoService) iin);
			}
			// A binder from another process has no local interface, so it is wrapped in a proxy
			// that forwards each call through transact.
			return new ISsoServiceProxy(obj);
		}

		/**
		 * 通过asBinder得到ISsoService的Binder对象
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * 当ISsoService的服务端收到客户端的消息时，会先调用onTransact()这个方法，然后服务器端再调用上面的sendCommand方法
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.cmcc.migusso.service.ISsoService");
				return true;
			// Code 1 is the value the proxy passes to transact; it equals
			// IBinder.FIRST_CALL_TRANSACTION.
			case 1: {
				IBinder iBinder;
				data.enforceInterface("com.cmcc.migusso.service.ISsoService");
				Bundle bundle;
				if ((0 != data.readInt())) {
					bundle = Bundle.CREATOR.createFromParcel(data);
				} else {
					bundle = null;
				}
				// The callback binder follows the Bundle, matching the proxy's write order;
				// reading it first would misparse the parcel.
				iBinder = data.readStrongBinder();
				IPCCallback mResult;
				if (iBinder == null) {
					mResult = null;
				} else {
					IInterface iInterface;
					iInterface = iBinder.queryLocalInterface("com.cmcc.migusso.service.IPCCallback");
					// A callback from the same process is used as is; otherwise it is wrapped so
					// that onResult calls travel back over Binder.
					if (iInterface == null || !(iInterface instanceof IPCCallback)) {
						mResult = new IPCCallback.IPCCallbackStub.IPCCallbackProxy(iBinder);
					} else {
						mResult = ((IPCCallback) iInterface);
					}
				}
				this.sendCommand(bundle, mResult);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static final class ISsoServiceProxy implements ISsoService {
			private IBinder remote;

			ISsoServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			/**
			 * 通过Binder客户端远程调用服务器端，sendCommand方法，参数是Bundle对象和IPCCallback，服务器端会回调sendCommand。
			 */
			public final void sendCommand(Bundle pairs, IPCCallback callback) throws RemoteException {
				Parcel dataParcel = Parcel.obtain();
				Parcel replyParcel = Parcel.obtain();
				try {
					dataParcel.writeInterfaceToken("com.cmcc.migusso.service.ISsoService");
					if (pairs != null) {
						dataParcel.writeInt(1);
						pairs.writeToParcel(dataParcel, 0);
					} else {
						dataParcel.writeInt(0);
					}
					// Only the callback's binder crosses the boundary, and a null callback arrives
					// at the stub as null.
					dataParcel.writeStrongBinder((callback != null) ? (callback.asBinder()) : null);
					this.remote.transact(1, dataParcel, replyParcel, 0);
					replyParcel.readException();
				} finally {
					replyParcel.recycle();
					dataParcel.recycle();
				}
			}
		}
	}
}
