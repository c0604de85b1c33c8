/*
 * Tests that a ProxyBase subclass pointed straight at a BinderStub subclass, with no real process
 * boundary, delivers each request correctly. Every request carries one string, and the stub
 * records each transaction it dispatches in calls as "code:arg:flags". The tests then check the
 * code, data and flags that arrive, that an exception written by the stub is thrown to the caller,
 * that a wrong interface token is refused before dispatch, and that one-way calls are marked.
 */
package telemetry.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a proxy's requests served by a stub. */
@RunWith(RobolectricTestRunner.class)
public class BinderIpcTest {
    /**
     * Both stub and proxy use this token; only the refusal test gives the proxy a different one.
     */
    private static final String TOKEN = "telemetry.ipc.ITest";

    private static class Stub extends BinderStub {
        /**
         * An empty list proves that dispatchTransaction never ran.
         */
        final List<String> calls = new ArrayList<>();

        Stub() {
            super(TOKEN);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            String arg = data.readString();
            calls.add(code + ":" + arg + ":" + flags);
            // The argument "fail" makes the stub write an IllegalStateException into the reply,
            // which the checked call turns back into a throw for the caller.
            if ("fail".equals(arg)) {
                reply.writeException(new IllegalStateException("remote failure"));
            } else if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }

    private static class Proxy extends ProxyBase {
        Proxy(IBinder binder, String token) {
            super(binder, token);
        }

        /**
         * Goes through transactChecked, which the tests show arrives with flags 0 and rethrows the
         * stub's exception.
         */
        void call(int code, String arg) throws RemoteException {
            Parcel request = newRequestParcel();
            request.writeString(arg);
            transactChecked(code, request);
        }

        /**
         * Goes through transactOneway, which arrives with flags 1, the value of
         * IBinder.FLAG_ONEWAY.
         */
        void send(int code, String arg) {
            Parcel request = newRequestParcel();
            request.writeString(arg);
            transactOneway(code, request);
        }
    }

    /**
     * JUnit builds a new test instance for each test, so calls starts empty every time.
     */
    private final Stub stub = new Stub();

    @Test
    public void checkedCallReachesStubWithCodeAndData() throws RemoteException {
        new Proxy(stub, TOKEN).call(5, "hello");
        assertEquals(Collections.singletonList("5:hello:0"), stub.calls);
    }

    @Test
    public void remoteExceptionIsRethrownToCaller() throws RemoteException {
        try {
            new Proxy(stub, TOKEN).call(5, "fail");
            fail("no exception");
        } catch (IllegalStateException e) {
            assertEquals("remote failure", e.getMessage());
        }
    }

    @Test
    public void requestWithOtherInterfaceTokenIsRefused() throws RemoteException {
        try {
            new Proxy(stub, "other.IService").call(5, "hello");
            fail("no exception");
        } catch (SecurityException expected) {
        }
        // The mismatched token is refused before dispatch, so nothing was recorded.
        assertTrue(stub.calls.isEmpty());
    }

    @Test
    public void onewayCallArrivesWithItsOwnCode() {
        new Proxy(stub, TOKEN).send(7, "ping");
        assertEquals(Collections.singletonList("7:ping:1"), stub.calls);
    }
}
