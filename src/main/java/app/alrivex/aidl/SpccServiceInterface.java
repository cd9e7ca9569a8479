/*
 * Declares the calls a client can make on the remote service and turns each one into a Binder
 * transaction. ServiceStub.asInterface takes the service's IBinder and handles three cases: null
 * gives null, a binder whose local interface is already this type is returned as is, and any other
 * binder is wrapped in a ServiceProxy. Each proxy method fills a Parcel with the interface token
 * and its arguments and sends it under its own fixed transaction code. It then rethrows any
 * exception the service wrote into the reply and recycles both parcels in a finally block.
 * Booleans travel as ints, 1 for true and 0 for false.
 */
package app.alrivex.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the SPCC service.
 */
public interface SpccServiceInterface extends IInterface {
	/**
	 * Set the client binder and package name at the service.
	 */
	void setClientBinder(IBinder appBinder, String packageName) throws RemoteException;

	void setDefaultSmsApplication(String packageName) throws RemoteException;

	/**
	 * The proxy writes these as a string followed by three ints in this parameter order, and the
	 * receiving side reads the parcel in the same order.
	 */
	void enableBridalio(String appName, boolean stopApp, boolean debugOn, boolean appRestart) throws RemoteException;

	void setServiceEnabled(boolean enableService) throws RemoteException;

	boolean endCall() throws RemoteException;
	boolean isBridalioEnabled() throws RemoteException;

	boolean answerRingingCall() throws RemoteException;

	public static abstract class ServiceStub extends Binder implements SpccServiceInterface {

		public static SpccServiceInterface asInterface(IBinder serviceBinder) {
			if (serviceBinder == null) {
				return null;
			}

		    // queryLocalInterface returns an object only when the binder lives in this process and
		    // was registered under this descriptor, so local calls skip parcel marshalling.
		    IInterface iInterface = serviceBinder.queryLocalInterface("com.sonimtech.spccservice.aidl.IServiceInterface");
		    if ((iInterface != null) && (iInterface instanceof SpccServiceInterface)) {
				return (SpccServiceInterface) iInterface;
			}
			// For a remote binder, every call goes through a ServiceProxy transaction.
			return new ServiceProxy(serviceBinder);
		}

		/**
		 * SPCC service proxy which interacts with SPCC Service Remote interface implementation
		 */
		private static class ServiceProxy implements SpccServiceInterface {
			/**
			 * This is the service binder that every transaction is sent through, and asBinder
			 * hands it back.
			 */
			private IBinder remote;

			ServiceProxy(IBinder binder) {
                remote = binder;
			}

			@Override
			public void setClientBinder(IBinder clientBinder, String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token goes first so the receiving side can check the descriptor before
					// it reads any arguments.
					data.writeInterfaceToken("com.sonimtech.spccservice.aidl.IServiceInterface");
					data.writeStrongBinder(clientBinder);
					data.writeString(packageName);
					// Flags 0 make this a two-way call, so transact blocks until the service has
					// filled the reply.
					remote.transact(20, data, reply, 0);
					// readException throws the exception the service reported, if there is one;
					// otherwise it consumes the reply header so later reads start at the result.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setDefaultSmsApplication(String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sonimtech.spccservice.aidl.IServiceInterface");
					data.writeString(packageName);
					remote.transact(161, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void enableBridalio(String appName, boolean stopApp, boolean debugOn, boolean appRestart) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sonimtech.spccservice.aidl.IServiceInterface");
					data.writeString(appName);
					// For example, stopApp true, debugOn false and appRestart true are written as
					// 1, 0, 1.
					data.writeInt(stopApp ? 1 : 0);
					data.writeInt(debugOn ? 1 : 0);
					data.writeInt(appRestart ? 1 : 0);
					remote.transact(29, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setServiceEnabled(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sonimtech.spccservice.aidl.IServiceInterface");
					data.writeInt(enable ? 1 : 0);
					remote.transact(27, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean endCall() throws RemoteException {
				// This false is never returned on failure, because an exception from transact or
				// readException leaves the method before the return.
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sonimtech.spccservice.aidl.IServiceInterface");
					remote.transact(15, data, reply, 0);
					reply.readException();
					// Any nonzero int reads as true, so 2 gives true and 0 gives false.
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isBridalioEnabled() throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sonimtech.spccservice.aidl.IServiceInterface");
					remote.transact(28, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean answerRingingCall() throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.sonimtech.spccservice.aidl.IServiceInterface");
					remote.transact(14, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}
}
