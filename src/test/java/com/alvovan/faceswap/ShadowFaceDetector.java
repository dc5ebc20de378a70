/*
 * Replaces FaceDetector.findFaces so that a test decides what is found, whatever the bitmap holds.
 */
package com.alvovan.faceswap;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric has no native face detector: this one reports the faces a test gives, each as
 * {eyes' midpoint x, y, eye distance}.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    /**
     * Static, so a value set by one test stays until another test reassigns it.
     */
    static float[][] faces = {};

    @RealObject
    private FaceDetector detector;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
        // found.length is not checked, so more faces than the output array holds throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < faces.length; i++) {
            // Face's constructor is not public and takes its enclosing detector, hence the
            // reflective call.
            found[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ClassParameter.from(FaceDetector.class, detector));
            ReflectionHelpers.setField(found[i], "mMidPointX", faces[i][0]);
            ReflectionHelpers.setField(found[i], "mMidPointY", faces[i][1]);
            ReflectionHelpers.setField(found[i], "mEyesDist", faces[i][2]);
        }
        return faces.length;
    }
}
