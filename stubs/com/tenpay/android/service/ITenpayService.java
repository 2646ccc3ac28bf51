package com.tenpay.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Tenpay service app's interface: pay takes the server's token and answers JSON
 * {statusCode, result}. Its binder is local.
 */
public interface ITenpayService extends IInterface {
    String pay(String token) throws RemoteException;

    abstract class Stub extends Binder implements ITenpayService {
        private static final String DESCRIPTOR = "com.tenpay.android.service.ITenpayService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITenpayService asInterface(IBinder binder) {
            return binder == null ? null : (ITenpayService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
