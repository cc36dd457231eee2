/*
 * Stands in for the phone's store app (package com.android.vending), which Robolectric lacks: the
 * in-app billing service that the real Play Billing library binds to. It is a plain stand-in for a
 * billing service, and it answers unpaid: billing is supported but the store offers no product, so
 * no purchase can be made.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

public final class PlayStoreStandIn extends Binder {

    private static final String STORE = "com.android.vending";
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    // the service's transaction codes that the library sends
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;

    private static final int RESULT_OK = 0;

    /** Puts the store's billing service on the phone, for the library to find and bind. */
    public static void install() {
        ComponentName service = new ComponentName(STORE, STORE + ".billing.InAppBillingService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(STORE).setComponent(service), service, new PlayStoreStandIn());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IS_BILLING_SUPPORTED && code != GET_SKU_DETAILS_EXTRA_PARAMS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == IS_BILLING_SUPPORTED) {
            reply.writeInt(RESULT_OK);
        } else {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            reply.writeInt(1);
            answer.writeToParcel(reply, 0);
        }
        return true;
    }
}
