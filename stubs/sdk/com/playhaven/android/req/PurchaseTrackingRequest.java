// Stand-in for the PlayHaven (Upsight) SDK: reports a purchase; send records it in SENT.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.data.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseTrackingRequest {
    /** Every purchase sent, oldest first. */
    public static final List<Purchase> SENT = Collections.synchronizedList(new ArrayList<>());

    private final Purchase purchase;

    public PurchaseTrackingRequest(Purchase purchase) {
        this.purchase = purchase;
    }

    public void send(Context context) {
        SENT.add(purchase);
        Log.d("PlayHaven", "purchase tracked: " + purchase);
    }
}
