/*
 * Stands in for the app-store billing service, which is not rebuilt. It always answers unpaid:
 * no premium version, no ad removal, no subscription, and a purchase never completes. There is no
 * setter; only tests may set the private fields by reflection.
 */
package com.brabelix.tagvault.billing;

import android.app.Activity;

/**
 * Purchase state of the in-app products.
 */
public class BillingStandIn {

    private static boolean premiumPurchased = false;
    private static boolean adRemovalPurchased = false;
    private static int subscriptionDaysLeft = 0;

    private BillingStandIn() {
    }

    public static boolean isPremiumPurchased() {
        return premiumPurchased;
    }

    public static boolean isAdRemovalPurchased() {
        return adRemovalPurchased;
    }

    /**
     * Days until the subscription ends; 0 when there is no subscription.
     */
    public static int subscriptionDaysLeft() {
        return subscriptionDaysLeft;
    }

    /**
     * Starts the purchase of the product sku. Nothing is bought: always returns false.
     */
    public static boolean purchase(Activity activity, String sku) {
        return false;
    }
}
