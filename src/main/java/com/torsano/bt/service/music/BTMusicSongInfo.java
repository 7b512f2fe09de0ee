/*
 * Immutable holder for a track's title, artist and album that can be passed across Binder as a
 * Parcelable. writeToParcel writes the three fields in a fixed order, and CREATOR reads them back
 * in that same order, so the two methods must change together.
 */
package com.torsano.bt.service.music;

import android.os.Parcel;
import android.os.Parcelable;

public class BTMusicSongInfo implements Parcelable {
	private final CharSequence mTitle;
	private final CharSequence mArtist;
	private final CharSequence mAlbum;

	public BTMusicSongInfo(CharSequence title, CharSequence artist,
			CharSequence album) {
		this.mTitle = title;
		this.mArtist = artist;
		this.mAlbum = album;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BTMusicSongInfo> CREATOR = new Creator<BTMusicSongInfo>() {

		@Override
		public BTMusicSongInfo createFromParcel(Parcel in) {
			CharSequence title = in.readCharSequence();
			CharSequence artist = in.readCharSequence();
			CharSequence album = in.readCharSequence();
			return new BTMusicSongInfo(title, artist, album);
		}

		@Override
		public BTMusicSongInfo[] newArray(int size) {

			return new BTMusicSongInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is title, artist, album, which is the order createFromParcel reads them
		// in.
		dest.writeCharSequence(this.mTitle);
		dest.writeCharSequence(this.mArtist);
		dest.writeCharSequence(this.mAlbum);
	}

	public CharSequence getAlbum() {
		return mAlbum;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public CharSequence getArtist() {
		return mArtist;
	}

}
