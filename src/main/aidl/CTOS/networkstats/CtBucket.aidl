package CTOS.networkstats;

parcelable CtBucket;
