/*
 * Defines a binder interface with a single call, register, which passes a package name and a
 * ServiceResponse callback to another process. Callers turn a raw IBinder into a ServiceConnector
 * through asInterface. When the binder lives elsewhere, the returned proxy writes the interface
 * token, the name and the callback's binder into a parcel and sends transaction 1.
 */
package app.alrivex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceConnector extends IInterface {
    void register(String packageName, ServiceResponse callback) throws RemoteException;

    public abstract static class ServiceConnectorStub extends Binder implements ServiceConnector {
        /**
         * Returns null for a null binder. A binder whose local interface is a ServiceConnector is
         * returned directly, with no parcel round trip; any other binder is wrapped in a proxy.
         */
        public static ServiceConnector asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.pridanex.scout.service.ServiceConnector");
            if (iInterface == null || !(iInterface instanceof ServiceConnector)) {
                return new ServiceConnectorProxy(binder);
            }
            return (ServiceConnector) iInterface;
        }

        private static class ServiceConnectorProxy implements ServiceConnector {
            private IBinder remote;

            ServiceConnectorProxy(IBinder remote) {
                this.remote = remote;
            }


            @Override
            public void register(String packageName, ServiceResponse callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.pridanex.scout.service.ServiceConnector");
                    _data.writeString(packageName);
                    // The callback travels as its binder so the other side can call back into this
                    // process; a null callback is written as a null binder.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply. The finally
                    // block recycles both parcels even when transact or this call throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
