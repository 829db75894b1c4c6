/*
 * Checks CtNetworkStats against the example's fake service, which @Before registers before each
 * test. One test round-trips a bucket through a Parcel, and four compare each query's buckets with
 * the example's traffic. The last two replace or withdraw the service to check that a failed call
 * returns null and is recovered from, and that a missing service is awaited before null comes
 * back.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import CTOS.networkstats.CtBucket;

import android.binder.aidl.INetworkStatsAPI;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CtNetworkStatsTest
{
    private static final String NAME = "android.binder.networkstats";

    @Before
    public void register()
    {
        // The queries leave out the example's traffic past their end, of type 0 or on sim2.
        ShadowServiceManager.addBinderService(NAME, INetworkStatsAPI.class, NetworkStatsExample.service());
    }

    /**
     * Each bucket becomes "uid: rxBytes/txPackets", so one list comparison checks the order, uid,
     * a byte count and a packet count together.
     */
    private static List<String> walk(CtBucket first, Supplier<CtBucket> next)
    {
        return NetworkStatsExample.walk(first, next).stream()
                .map(b -> b.getUid() + ": " + b.getRxBytes() + "/" + b.getTxPackets()).toList();
    }

    @Test
    public void bucketKeepsEveryFieldAcrossTheBinder()
    {
        CtBucket b = new CtBucket();
        // Every field gets a distinct value, 1 to 10, so two fields swapped between writeToParcel
        // and CREATOR would show up as an out-of-order array.
        b.mUid = 1; b.mTag = 2; b.mState = 3; b.mRoaming = 4; b.mBeginTimeStamp = 5;
        b.mEndTimeStamp = 6; b.mRxBytes = 7; b.mRxPackets = 8; b.mTxBytes = 9; b.mTxPackets = 10;
        Parcel parcel = Parcel.obtain();
        b.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began; without it the read would
        // start past the written data.
        parcel.setDataPosition(0);
        CtBucket r = CtBucket.CREATOR.createFromParcel(parcel);
        assertArrayEquals(new long[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, new long[] {r.getUid(), r.getTag(), r.getState(),
                r.getRoaming(), r.getStartTimeStamp(), r.getEndTimeStamp(), r.getRxBytes(), r.getRxPackets(),
                r.getTxBytes(), r.getTxPackets()});
    }

    @Test
    public void deviceTotalSumsOnlyMatchingTraffic()
    {
        // Sums 4000 + 2000 + 1000 = 7000 rx bytes and 40 + 20 + 10 = 70 tx packets under uid -1.
        // The supplier returns null at once, so only that one bucket is listed.
        assertEquals(List.of("-1: 7000/70"), walk(new CtNetworkStats().querySummaryForDevice(1, "sim1", 0, 7200), () -> null));
    }

    @Test
    public void summaryWalksOneTotalPerUid()
    {
        CtNetworkStats stats = new CtNetworkStats();
        // 10001's 1000 and 2000 become one 3000/30 total, and uids come in ascending order.
        assertEquals(List.of("10001: 3000/30", "10002: 4000/40"),
                walk(stats.querySummary(1, "sim1", 0, 7200), stats::getNextBucketForquerySummary));
    }

    @Test
    public void historyWalksOneUidOldestFirst()
    {
        CtNetworkStats stats = new CtNetworkStats();
        // The 0..3600 bucket comes before the 3600..7200 one even though it was recorded after it.
        assertEquals(List.of("10001: 1000/10", "10001: 2000/20"),
                walk(stats.queryDetailsForUid(1, "sim1", 0, 7200, 10001), stats::getNextBucketForqueryDetailsForUid));
    }

    @Test
    public void detailsWalkEveryMatchingBucket()
    {
        CtNetworkStats stats = new CtNetworkStats();
        // Buckets are ordered by uid first and then by begin time.
        assertEquals(List.of("10001: 1000/10", "10001: 2000/20", "10002: 4000/40"),
                walk(stats.queryDetails(1, "sim1", 0, 7200), stats::getNextBucketForqueryDetails));
    }

    @Test
    public void failedCallReturnsNullThenFindsTheServiceAgain()
    {
        // Replaces the registration with a service whose device query always throws
        // DeadObjectException, a RemoteException.
        ShadowServiceManager.addBinderService(NAME, INetworkStatsAPI.class, new INetworkStatsAPI.Default() {
            @Override
            public CtBucket querySummaryForDevice(int type, String id, long start, long end) throws RemoteException
            {
                throw new DeadObjectException();
            }
        });
        CtNetworkStats stats = new CtNetworkStats();
        // Puts the working service back after stats was created. The assertions expect the first
        // call to fail with null and the second to reach this service and sum 7000 rx bytes.
        register();
        assertNull(stats.querySummaryForDevice(1, "sim1", 0, 7200));
        assertEquals(7000, stats.querySummaryForDevice(1, "sim1", 0, 7200).getRxBytes());
    }

    @Test
    public void missingServiceIsAwaitedTwentySeconds()
    {
        // mService is a static field of CtNetworkStats. Clearing it makes the next query look the
        // service up again instead of using one kept from an earlier test.
        ReflectionHelpers.setStaticField(CtNetworkStats.class, "mService", null);
        ShadowServiceManager.setServiceAvailability(NAME, false);
        long start = SystemClock.uptimeMillis();
        assertNull(new CtNetworkStats().querySummaryForDevice(1, "sim1", 0, 7200));
        // The check is exact equality, not a lower bound, so the wait must add exactly 20000 ms to
        // Robolectric's uptime clock.
        assertEquals(20000, SystemClock.uptimeMillis() - start);
    }
}
