// Stand-in for the Google Play In-app Billing v3 service interface (AIDL). No such service runs
// here; the SDK only names this type to wrap a billing-1.x client field by reflection.
package com.android.vending.billing;

public interface IInAppBillingService extends android.os.IInterface {
}
