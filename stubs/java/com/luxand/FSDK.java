// Stand-in for Luxand FaceSDK's com.luxand.FSDK (a closed face SDK whose licence is not served): the
// members the app calls. The licence check stays in force: ActivateLibrary refuses every key, and
// the library, never activated, answers every other call with the same not-activated code.
package com.luxand;

public class FSDK {
    public static final int FSDKE_OK = 0;
    public static final int FSDKE_NOT_ACTIVATED = -2;

    public static class HImage {
    }

    public static class HTracker {
    }

    public static class FSDK_IMAGEMODE {
        public static final int FSDK_IMAGE_COLOR_24BIT = 1;
        public int mode;
    }

    public static class TPoint {
        public int x, y;
    }

    public static class FSDK_Features {
        public TPoint[] features;
    }

    public static class FSDK_FaceTemplate {
        public byte[] template;
    }

    public static int ActivateLibrary(String licenseKey) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int Initialize() {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int Finalize() {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int CreateTracker(HTracker tracker) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int SetTrackerMultipleParameters(HTracker tracker, String parameters, int[] errorPosition) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int LoadImageFromBuffer(HImage image, byte[] buffer, int width, int height, int scanLine, FSDK_IMAGEMODE mode) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int FreeImage(HImage image) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int SaveImageToFile(HImage image, String fileName) {
        return FSDKE_NOT_ACTIVATED;
    }

    /**
     * faceCount and ids stay as passed; the real FeedFrame fills them with the tracked faces'
     * count and IDs.
     */
    public static int FeedFrame(HTracker tracker, long cameraIdx, HImage image, long[] faceCount, long[] ids) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int GetTrackerFacialFeatures(HTracker tracker, long cameraIdx, long id, FSDK_Features features) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int GetTrackerFacialAttribute(HTracker tracker, long cameraIdx, long id, String attributeName, String[] values, long maxSize) {
        return FSDKE_NOT_ACTIVATED;
    }

    public static int GetValueConfidence(String values, String valueName, float[] confidence) {
        return FSDKE_NOT_ACTIVATED;
    }

    /**
     * template.template stays as passed; the real GetFaceTemplate fills it with the face's
     * template.
     */
    public static int GetFaceTemplate(HImage image, FSDK_FaceTemplate template) {
        return FSDKE_NOT_ACTIVATED;
    }
}
