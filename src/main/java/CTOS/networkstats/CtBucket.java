/*
 * Carries one network-usage record across the binder: uid, tag, state, roaming, time range, and
 * received and transmitted byte and packet counts. The Parcel constructor and writeToParcel form
 * its wire format, and CREATOR lets the binder layer rebuild instances on the receiving side.
 */
package CTOS.networkstats;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CtBucket implements Parcelable
{
    /**
     * Source-only marker with no runtime effect; mState is never checked against the STATE_
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    public static final int STATE_ALL = -1;

    public static final int STATE_DEFAULT = 1;

    public static final int STATE_FOREGROUND = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Roaming {}

    public static final int ROAMING_ALL = -1;

    public static final int ROAMING_NO = 1;

    public static final int ROAMING_YES = 2;


    /**
     * Fields are public and mutable, so the getters give no protection against modification.
     */
    public int mUid;

    public int mTag;

    public int mState;

    public int mRoaming;

    public long mBeginTimeStamp;

    public long mEndTimeStamp;

    public long mRxBytes;

    public long mRxPackets;

    public long mTxBytes;

    public long mTxPackets;

    /**
     * Leaves every field zero, which matches none of the State or Roaming constants.
     */
    public CtBucket(){}

    public int getUid() {
        return mUid;
    }

    public int getTag() {
        return mTag;
    }

    public int getState() {
        return mState;
    }

    public int getRoaming() {
        return mRoaming;
    }

    public long getStartTimeStamp() {
        return mBeginTimeStamp;
    }

    public long getEndTimeStamp() {
        return mEndTimeStamp;
    }

    public long getRxBytes() {
        return mRxBytes;
    }

    public long getTxBytes() {
        return mTxBytes;
    }

    public long getRxPackets() {
        return mRxPackets;
    }

    public long getTxPackets() {
        return mTxPackets;
    }

    /**
     * Reads four ints, then six longs, in exactly the order writeToParcel writes them. Changing
     * one side alone would shift every later field and silently corrupt the values.
     */
    public CtBucket(Parcel in) {
        mUid = in.readInt();
        mTag = in.readInt();
        mState = in.readInt();
        mRoaming = in.readInt();
        mBeginTimeStamp = in.readLong();
        mEndTimeStamp =  in.readLong();
        mRxBytes =  in.readLong();
        mRxPackets =  in.readLong();
        mTxBytes =  in.readLong();
        mTxPackets =  in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mUid);
        out.writeInt(mTag);
        out.writeInt(mState);
        out.writeInt(mRoaming);
        out.writeLong(mBeginTimeStamp);
        out.writeLong(mEndTimeStamp);
        out.writeLong(mRxBytes);
        out.writeLong(mRxPackets);
        out.writeLong(mTxBytes);
        out.writeLong(mTxPackets);

    }

    /**
     * Parcelable requires this public static CREATOR field for unmarshalling; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<CtBucket> CREATOR = new Parcelable.Creator<CtBucket>() {
        @Override
        public CtBucket createFromParcel(Parcel in) {
            return new CtBucket(in);
        }
        @Override
        public CtBucket[] newArray(int size) {
            return new CtBucket[size];
        }

    };

}
