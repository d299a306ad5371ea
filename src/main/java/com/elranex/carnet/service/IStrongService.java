/*
 * 按AIDL生成代码的样式手写：interface IStrongService { void startService(); void stopService(); }
 */
package com.elranex.carnet.service;

public interface IStrongService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.elranex.carnet.service.IStrongService {
		/**
		 * Interface token. Callers write it into the parcel, enforceInterface checks it, and
		 * INTERFACE_TRANSACTION replies with it.
		 */
		private static final java.lang.String DESCRIPTOR = "com.elranex.carnet.service.IStrongService";

		/** 本地Binder，远端调用经onTransact转到startService/stopService */
		public Stub() {
			// Registers this object under DESCRIPTOR, so a same-process queryLocalInterface with
			// that token returns the object itself.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Each known code checks the token, runs the matching abstract method on the binder
			// thread and writes an empty success reply. Any other code goes to Binder.onTransact.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startService: {
				data.enforceInterface(DESCRIPTOR);
				this.startService();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopService: {
				data.enforceInterface(DESCRIPTOR);
				this.stopService();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Codes a caller must send to reach startService and stopService, so both sides must
		 * number them the same way.
		 */
		static final int TRANSACTION_startService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stopService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public void startService() throws android.os.RemoteException;

	public void stopService() throws android.os.RemoteException;
}
