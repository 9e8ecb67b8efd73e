package com.galdavan.app.freemain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The recording service. VideoListActivity stops it when it opens and starts it from the close
 * menu item.
 */
public class MyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
