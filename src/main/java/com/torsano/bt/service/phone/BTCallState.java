/*
 * An immutable value for one call, made of its id, state, number and direction, flattened into a
 * Parcel so it can cross a binder. writeToParcel and CREATOR must agree on the field order: two
 * ints, a string, then the direction as an int.
 */
package com.torsano.bt.service.phone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call as the hands-free link reports it, passed to IBTPhoneCallback.onCallStateChanged.
 */
public class BTCallState implements Parcelable {
	private final int mId;
	private final int mState;
	private final String mNumber;
	private final boolean mOutgoing;

	public BTCallState(int id, int state, String number, boolean outgoing) {
		mId = id;
		mState = state;
		mNumber = number;
		mOutgoing = outgoing;
	}

	public int getId() {
		return mId;
	}

	public int getState() {
		return mState;
	}

	public String getNumber() {
		return mNumber;
	}

	public boolean isOutgoing() {
		return mOutgoing;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeInt(mState);
		dest.writeString(mNumber);
		// The direction travels as an int, with 1 for outgoing and 0 otherwise, because the read
		// side turns any non-zero int back into true.
		dest.writeInt(mOutgoing ? 1 : 0);
	}

	public static final Creator<BTCallState> CREATOR = new Creator<BTCallState>() {
		@Override
		public BTCallState createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so the reads happen in the same order as
			// the writes in writeToParcel.
			return new BTCallState(in.readInt(), in.readInt(), in.readString(), in.readInt() != 0);
		}

		@Override
		public BTCallState[] newArray(int size) {
			return new BTCallState[size];
		}
	};

	@Override
	public String toString() {
		return "BTCallState{id=" + mId + ", state=" + mState + ", number=" + mNumber
				+ ", outgoing=" + mOutgoing + "}";
	}
}
