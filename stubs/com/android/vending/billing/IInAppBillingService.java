/*
 * Stand-in for the Play in-app billing v3 AIDL interface IInAppBillingService (an .aidl file the
 * app once carried; no SDK or aidl tool here), not Google's. Stub.asInterface gives back a local
 * service bound in this process (such as a test's own Stub) as it is. Any other service binder is
 * answered by a stand-in Play store that never sells: nothing is owned and no purchase can start
 * (billing unavailable), so the app stays unpaid. A null binder gives null.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    /**
     * Unlike an aidl-generated Stub, this one does not override onTransact, so a call from another
     * process never reaches these methods; only callers in this process do.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            return new Unpaid(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Unpaid implements IInAppBillingService {
            private static final int RESULT_OK = 0;
            private static final int RESULT_BILLING_UNAVAILABLE = 3;

            private final IBinder mRemote;

            Unpaid(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                return answer;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
