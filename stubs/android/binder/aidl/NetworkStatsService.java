/*
 * Stand-in for the device's networkstats binder service: it answers every query from the traffic
 * that record() is given.
 */
package android.binder.aidl;

import CTOS.networkstats.CtBucket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NetworkStatsService extends INetworkStatsAPI.Stub
{
    private record Entry(int networkType, String subscriberId, CtBucket bucket) {}

    private final List<Entry> mEntries = new ArrayList<>();
    private Iterator<CtBucket> mSummary, mDetailsForUid, mDetails;

    public void record(int networkType, String subscriberId, CtBucket bucket)
    {
        mEntries.add(new Entry(networkType, subscriberId, bucket));
    }

    /** The recorded buckets that match the query, by uid, then begin time. */
    private List<CtBucket> match(int networkType, String subscriberId, long startTime, long endTime)
    {
        return mEntries.stream().filter(e -> e.networkType() == networkType && Objects.equals(e.subscriberId(), subscriberId)
                && e.bucket().mBeginTimeStamp >= startTime && e.bucket().mEndTimeStamp <= endTime).map(Entry::bucket)
                .sorted(Comparator.comparingInt((CtBucket b) -> b.mUid).thenComparingLong(b -> b.mBeginTimeStamp)).toList();
    }

    private static List<CtBucket> ofUid(List<CtBucket> buckets, int uid)
    {
        return buckets.stream().filter(b -> b.mUid == uid).toList();
    }

    /** The buckets' traffic summed into one bucket of that uid over the query's range. */
    private static CtBucket sum(List<CtBucket> buckets, int uid, long startTime, long endTime)
    {
        CtBucket total = new CtBucket();
        total.mUid = uid;
        total.mState = CtBucket.STATE_ALL;
        total.mRoaming = CtBucket.ROAMING_ALL;
        total.mBeginTimeStamp = startTime;
        total.mEndTimeStamp = endTime;
        for (CtBucket b : buckets) {
            total.mRxBytes += b.mRxBytes;
            total.mRxPackets += b.mRxPackets;
            total.mTxBytes += b.mTxBytes;
            total.mTxPackets += b.mTxPackets;
        }
        return total;
    }

    private static CtBucket next(Iterator<CtBucket> walk)
    {
        return walk != null && walk.hasNext() ? walk.next() : null;
    }

    @Override
    public CtBucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime)
    {
        return sum(match(networkType, subscriberId, startTime, endTime), -1, startTime, endTime);
    }

    @Override
    public CtBucket querySummary(int networkType, String subscriberId, long startTime, long endTime)
    {
        List<CtBucket> buckets = match(networkType, subscriberId, startTime, endTime);
        mSummary = buckets.stream().map(b -> b.mUid).distinct()
                .map(uid -> sum(ofUid(buckets, uid), uid, startTime, endTime)).toList().iterator();
        return next(mSummary);
    }

    @Override
    public CtBucket queryDetailsForUid(int networkType, String subscriberId, long startTime, long endTime, int uid)
    {
        mDetailsForUid = ofUid(match(networkType, subscriberId, startTime, endTime), uid).iterator();
        return next(mDetailsForUid);
    }

    @Override
    public CtBucket queryDetails(int networkType, String subscriberId, long startTime, long endTime)
    {
        mDetails = match(networkType, subscriberId, startTime, endTime).iterator();
        return next(mDetails);
    }

    @Override
    public CtBucket getNextBucketForquerySummary()
    {
        return next(mSummary);
    }

    @Override
    public CtBucket getNextBucketForqueryDetailsForUid()
    {
        return next(mDetailsForUid);
    }

    @Override
    public CtBucket getNextBucketForqueryDetails()
    {
        return next(mDetails);
    }
}
