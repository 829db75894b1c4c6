/*
 * Runs CtNetworkStats against a fake networkstats service in Robolectric's service manager and
 * prints every field of what each query returns. bucket() builds the traffic that service()
 * records, and print() shows it. Each iterating query hands back its first bucket directly. The
 * rest come through the matching getNextBucketFor…() call, which walk() drains into a list.
 */
package CTOS;

import CTOS.networkstats.CtBucket;

import android.binder.aidl.INetworkStatsAPI;
import android.binder.aidl.NetworkStatsService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

/** The device registers its networkstats service; an app asks it for traffic through the library. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatsExample
{
    /**
     * Packets are derived at one per 1000 bytes, so 4000 rx bytes give 4 rx packets and 40000 tx
     * bytes give 40 tx packets; the tests read these tx packet counts back.
     */
    static CtBucket bucket(int uid, long begin, long end, long rxBytes, long txBytes)
    {
        CtBucket b = new CtBucket();
        b.mUid = uid;
        b.mState = CtBucket.STATE_DEFAULT;
        b.mRoaming = CtBucket.ROAMING_NO;
        b.mBeginTimeStamp = begin;
        b.mEndTimeStamp = end;
        b.mRxBytes = rxBytes;
        b.mRxPackets = rxBytes / 1000;
        b.mTxBytes = txBytes;
        b.mTxPackets = txBytes / 1000;
        return b;
    }

    static void print(String what, CtBucket b)
    {
        System.out.printf("%-9s uid %d state %d roaming %d %d..%d rx %d B %d p tx %d B %d p%n", what, b.getUid(),
                b.getState(), b.getRoaming(), b.getStartTimeStamp(), b.getEndTimeStamp(), b.getRxBytes(),
                b.getRxPackets(), b.getTxBytes(), b.getTxPackets());
    }

    /** The device's networkstats service, with some traffic recorded. */
    static NetworkStatsService service()
    {
        NetworkStatsService service = new NetworkStatsService();
        // For the queries in run(), only three of these buckets are in range: 10002's 4000 and
        // 10001's 1000 and 2000 rx bytes. The one ending at 10800, the type-0 one and the sim2 one
        // lie outside. 10001's two matching buckets are recorded newest first.
        service.record(1, "sim1", bucket(10002, 0, 3600, 4000, 40000));
        service.record(1, "sim1", bucket(10001, 3600, 7200, 2000, 20000));
        service.record(1, "sim1", bucket(10001, 0, 3600, 1000, 10000));
        service.record(1, "sim1", bucket(10001, 7200, 10800, 8000, 80000));
        service.record(0, "sim1", bucket(10001, 0, 3600, 16000, 160000));
        service.record(1, "sim2", bucket(10001, 0, 3600, 32000, 320000));
        return service;
    }

    /** A query's first bucket and the ones that its getNextBucketFor…() hands on. */
    static List<CtBucket> walk(CtBucket first, Supplier<CtBucket> next)
    {
        List<CtBucket> buckets = new ArrayList<>();
        // The supplier is called only after a non-null bucket, so a null first result gives an
        // empty list; the loop ends only when the supplier returns null.
        for (CtBucket b = first; b != null; b = next.get()) {
            buckets.add(b);
        }
        return buckets;
    }

    @Test
    public void run()
    {
        // Registration comes before CtNetworkStats is created and queried, so every query below
        // can reach this service.
        ShadowServiceManager.addBinderService("android.binder.networkstats", INetworkStatsAPI.class, service());

        CtNetworkStats stats = new CtNetworkStats();
        print("device", stats.querySummaryForDevice(1, "sim1", 0, 7200));
        walk(stats.querySummary(1, "sim1", 0, 7200), stats::getNextBucketForquerySummary).forEach(b -> print("summary", b));
        walk(stats.queryDetailsForUid(1, "sim1", 0, 7200, 10001), stats::getNextBucketForqueryDetailsForUid)
                .forEach(b -> print("uid 10001", b));
        walk(stats.queryDetails(1, "sim1", 0, 7200), stats::getNextBucketForqueryDetails).forEach(b -> print("details", b));
    }
}
