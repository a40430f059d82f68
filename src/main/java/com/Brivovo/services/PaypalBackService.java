package com.Brivovo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service kept while the user is away on the PayPal page; OrderListActivity stops it when a result
 * comes back. It does no work of its own and cannot be bound.
 */
public class PaypalBackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
