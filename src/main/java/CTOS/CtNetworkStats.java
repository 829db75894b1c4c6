/*
 * Looks up a named binder service by reflection on android.os.ServiceManager and forwards
 * network-usage queries to it, returning CtBucket results. The constructor blocks for up to about
 * 20 seconds while it waits for the service. mService is static, so every instance shares one
 * proxy. Each query method catches RemoteException or NullPointerException (the latter when no
 * proxy was ever obtained), makes one immediate rebind attempt, and returns null. Callers must
 * therefore treat null as a failed call and retry themselves.
 */
package CTOS;

import CTOS.networkstats.CtBucket;

import android.binder.aidl.INetworkStatsAPI;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Method;

public class CtNetworkStats
{

    private static final String TAG = "CtNetworkStats SDK";
    private static final String _VERSION = "0.0.1";
    private static final String SERVICE_NAME = "android.binder.networkstats";
    private static INetworkStatsAPI mService = null;

    public CtNetworkStats()
    {
        Log.d(TAG, "version : " + _VERSION);
        // init(20) doubles to 40 retries spaced 500 ms apart, so an absent service delays
        // construction by about 20 seconds before the constructor returns anyway.
        init(20);
    }

    public CtBucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime)
    {
        try {
            // A null mService throws NullPointerException here, which is caught below just like a
            // remote failure.
            return mService.querySummaryForDevice(networkType, subscriberId, startTime, endTime);
        } catch (RemoteException | NullPointerException e) {
            // init(0) makes a single lookup with no sleep, so a failed call returns promptly and
            // only the next call can use a restored proxy.
            init(0);
            return null;
        }
    }

    public CtBucket querySummary(int networkType, String subscriberId, long startTime, long endTime)
    {
        try {
            return mService.querySummary(networkType, subscriberId, startTime, endTime);
        } catch (RemoteException | NullPointerException e) {
            init(0);
            return null;
        }
    }

    public CtBucket queryDetailsForUid(int networkType, String subscriberId, long startTime, long endTime, int uid)
    {
        try {
            return mService.queryDetailsForUid(networkType, subscriberId, startTime, endTime, uid);
        } catch (RemoteException | NullPointerException e) {
            init(0);
            return null;
        }
    }

    public CtBucket queryDetails(int networkType, String subscriberId, long startTime, long endTime)
    {
        try {
            return mService.queryDetails(networkType, subscriberId, startTime, endTime);
        } catch (RemoteException | NullPointerException e) {
            init(0);
            return null;
        }
    }


    public CtBucket getNextBucketForquerySummary()
    {
        try {
            // Any iteration state between this call and the earlier query lives in the remote
            // service; this class keeps none.
            return mService.getNextBucketForquerySummary();
        } catch (RemoteException | NullPointerException e) {
            init(0);
            return null;
        }
    }

    public CtBucket getNextBucketForqueryDetailsForUid()
    {
        try {
            return mService.getNextBucketForqueryDetailsForUid();
        } catch (RemoteException | NullPointerException e) {
            init(0);
            return null;
        }
    }

    public CtBucket getNextBucketForqueryDetails()
    {
        try {
            return mService.getNextBucketForqueryDetails();
        } catch (RemoteException | NullPointerException e) {
            init(0);
            return null;
        }
    }

    /**
     * Loop trace for timeout 20: 40 allowed retries, 41 lookups and 40 sleeps, about 20 s. For
     * timeout 0, one lookup and then a break with no sleep.
     */
    private void init(int timeout)
    {
        int retries=0;

        timeout *= 2;
        while(0 != getAPIService())
        {
            if(retries >= timeout)
            {
                Log.d(TAG, "init timeout");
                break;
            }
            ++retries;
            SystemClock.sleep(500);
        }
    }

    /**
     * Returns 0 and replaces mService when the lookup yields a binder, and -1 otherwise. On
     * failure the previous proxy is left in place.
     */
    private int getAPIService()
    {
        IBinder ibinder = null;

        Log.d(TAG, "getNetworkStatsAPIService");

        try
        {
            // Reflection reaches ServiceManager.getService. Any exception, such as the class or
            // method being unavailable, is only logged and counts as a missing service.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            ibinder = (IBinder)getServiceMethod.invoke(null, SERVICE_NAME);
        }
        catch(Exception e)
        {
            Log.d(TAG, e.toString());
        }

        if(ibinder != null)
        {
            mService = INetworkStatsAPI.Stub.asInterface(ibinder);
            Log.d(TAG, "Find NetworkStats binder");
            return 0;
        }else{
            Log.d(TAG, "Service is null.");
            return -1;
        }
    }

}
