package com.st.inapppaysdk.billing;

/**
 * Test-only switch of the billing stand-in: the store answers unpaid unless a test sets it to paid.
 */
public final class BillingTestHooks {
    private BillingTestHooks() {
    }

    public static void setPaid(boolean paid) {
        BillingManager.s_paid = paid;
    }
}
