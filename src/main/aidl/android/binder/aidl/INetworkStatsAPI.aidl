package android.binder.aidl;

import CTOS.networkstats.CtBucket;

interface INetworkStatsAPI
{
    CtBucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime);
    CtBucket querySummary(int networkType, String subscriberId, long startTime, long endTime);
    CtBucket queryDetailsForUid(int networkType, String subscriberId, long startTime, long endTime, int uid);
    CtBucket queryDetails(int networkType, String subscriberId, long startTime, long endTime);
    CtBucket getNextBucketForquerySummary();
    CtBucket getNextBucketForqueryDetailsForUid();
    CtBucket getNextBucketForqueryDetails();
}
