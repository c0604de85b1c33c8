/*
 * Client-side proxy base that sends requests through a remote IBinder. Subclasses get a parcel
 * from newRequestParcel, write their arguments into it, then pass it to transactChecked or
 * transactOneway. Both of these recycle the parcel, so it must not be used afterwards.
 */
package telemetry.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ProxyBase implements IInterface {
    private final IBinder binder;
    private final String interfaceDescriptor;

    protected ProxyBase(IBinder binder, String interfaceDescriptor) {
        this.binder = binder;
        this.interfaceDescriptor = interfaceDescriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        // The receiving stub checks this token with enforceInterface.
        data.writeInterfaceToken(this.interfaceDescriptor);
        return data;
    }

    protected final void transactChecked(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                // A oneway call returns without waiting for or receiving a reply; RemoteException
                // and any other throwable are rethrown unchanged without being declared.
                this.binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the original exception unchanged, even if it is checked and undeclared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
