// Stand-in for the Baidu location SDK's LocationClient: once started it reports, on the main thread, the fix set by
// the system properties taiji.lat, taiji.lng, taiji.province, taiji.city, again every scan span (if >= 1000 ms).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            // The fix comes from system properties or fixed defaults, not from GPS or network
            // positioning as in Baidu's client, and carries an address only when the option asks
            // for one.
            BDLocation location = new BDLocation(
                    Double.parseDouble(System.getProperty("taiji.lat", "35.2150")),
                    Double.parseDouble(System.getProperty("taiji.lng", "113.2420")),
                    mOption.isNeedAddress ? new Address(System.getProperty("taiji.province", "河南省"),
                            System.getProperty("taiji.city", "焦作市")) : null);
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mReport);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    public boolean isStarted() {
        return mStarted;
    }
}
