// Stand-in for Tencent MTA's analytics service, which can't be had here: it only logs each event.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.d("StatService", eventId);
    }
}
