package com.quavedor.microlesson.alarmservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a keep-alive daemon offers its binder clients: start or stop its partner service. Shaped
 * like an AIDL interface; Stub is the local binder a daemon returns from onBind.
 */
public interface IStrongService extends IInterface {

    void startService() throws RemoteException;

    void stopService() throws RemoteException;

    abstract class Stub extends Binder implements IStrongService {
        private static final String DESCRIPTOR = "com.quavedor.microlesson.alarmservice.IStrongService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
