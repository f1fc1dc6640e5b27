/*
 * Stand-in for the hidden camera library (the phone's front camera is a device): the settings a
 * capture is taken with.
 */
package com.androidhiddencamera;

import android.content.Context;

public class CameraConfig {

    private int facing;
    private int resolution;
    private int imageFormat;
    private int imageRotation;

    public Builder getBuilder(Context context) {
        return new Builder();
    }

    public class Builder {

        public Builder setCameraFacing(int cameraFacing) {
            facing = cameraFacing;
            return this;
        }

        public Builder setCameraResolution(int cameraResolution) {
            resolution = cameraResolution;
            return this;
        }

        public Builder setImageFormat(int format) {
            imageFormat = format;
            return this;
        }

        public Builder setImageRotation(int rotation) {
            imageRotation = rotation;
            return this;
        }

        public CameraConfig build() {
            return CameraConfig.this;
        }
    }
}
