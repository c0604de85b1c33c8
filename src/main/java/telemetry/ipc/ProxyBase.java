package telemetry.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy. Every request parcel starts with the interface token, so the remote stub's
 * enforceInterface check accepts it.
 */
public class ProxyBase implements IInterface {
    private final IBinder binder;
    private final String interfaceDescriptor;

    protected ProxyBase(IBinder iBinder, String interfaceDescriptorIn) {
        this.binder = iBinder;
        this.interfaceDescriptor = interfaceDescriptorIn;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.interfaceDescriptor);
        return obtain;
    }

    /**
     * Synchronous call: readException rethrows any exception the remote side wrote into the reply.
     * Both parcels are recycled even on failure, so callers must not touch the request parcel
     * afterwards.
     */
    protected final void transactChecked(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(i, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }

    protected final void transactOneway(int i, Parcel parcel) {
        try {
            try {
                this.binder.transact(i, parcel, null, 1);
            } finally {
                parcel.recycle();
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
