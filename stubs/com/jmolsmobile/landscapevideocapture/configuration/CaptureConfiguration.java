// Stand-in for the landscape video capture library's capture settings: the video size, bit rate and frame rate
// the recorder uses, passed between activities as a Parcelable.
package com.jmolsmobile.landscapevideocapture.configuration;

import android.os.Parcel;
import android.os.Parcelable;

public class CaptureConfiguration implements Parcelable {
    public final int videoWidth;
    public final int videoHeight;
    public final int bitRate;
    public final int frameRate;

    /**
     * The defaults: 640x480 at 2 Mbit/s and 30 frames per second.
     */
    public CaptureConfiguration() {
        this(640, 480, 2000000, 30);
    }

    private CaptureConfiguration(int videoWidth, int videoHeight, int bitRate, int frameRate) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(bitRate);
        dest.writeInt(frameRate);
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };
}
