/*
 * Defines the callback side of the binder exchange: five notifications carrying a string, a result
 * string, a flag, a file descriptor or a byte array. A subclass of ServiceResponseStub implements
 * the five methods. onTransact unpacks incoming transactions 1 to 5 and dispatches them to those
 * methods in declaration order, and the stub itself is the binder returned by asBinder.
 */
package app.alrivex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface ServiceResponse extends IInterface {
    void onMessage(String data);

    void onResult(String data);

    void onFlag(boolean data);

    void onFileReady(ParcelFileDescriptor pfd);

    void onDataReceived(byte[] data);

    public abstract static class ServiceResponseStub extends Binder implements ServiceResponse {
        public ServiceResponseStub() {
            // Attaching under the descriptor lets queryLocalInterface in the same process return
            // this object instead of a proxy.
            attachInterface(this, "com.pridanex.scout.service.ServiceResponse");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the descriptor query with the same string that every other case
                    // enforces.
                    reply.writeString("com.pridanex.scout.service.ServiceResponse");
                    return true;

                case 1:
                    // Each case checks the interface token first, so a parcel written for a
                    // different interface throws instead of being misread.
                    data.enforceInterface("com.pridanex.scout.service.ServiceResponse");
                    onMessage(data.readString());
                    reply.writeNoException();
                    return true;

                case 2:
                    data.enforceInterface("com.pridanex.scout.service.ServiceResponse");
                    onResult(data.readString());
                    reply.writeNoException();
                    return true;

                case 3:
                    data.enforceInterface("com.pridanex.scout.service.ServiceResponse");
                    // The flag arrives as an int, and any nonzero value counts as true: 2 gives
                    // true, and 0 gives false.
                    onFlag(data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                case 4:
                    data.enforceInterface("com.pridanex.scout.service.ServiceResponse");
                    // A leading int marks whether a descriptor follows; a 0 delivers null to
                    // onFileReady.
                    onFileReady(data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;

                case 5:
                    data.enforceInterface("com.pridanex.scout.service.ServiceResponse");
                    onDataReceived(data.createByteArray());
                    reply.writeNoException();
                    return true;
            }

            // Codes outside 1 to 5 fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
