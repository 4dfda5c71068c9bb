package com.megvii.facepp.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor face SDK (Face++ Lite), which is not served by any public repository.
 * It carries only the members FaceScanFragment calls, under the names it calls them by. It has no
 * detection or comparison engine: it keeps the registered face entries and the detect margins,
 * and every detect or register call answers with error code 3 (failed), so no face is ever
 * accepted or enrolled through it.
 */
public class Lite {
    /**
     * Error code the stand-in returns for every detection: the vendor's generic "failed" code.
     */
    public static final int RESULT_FAILED = 3;

    private static Lite instance;

    private final List<byte[]> faces = new ArrayList<>();

    private String modelDir;

    private boolean initialized;

    private int[] margins = new int[4];

    private Lite() {
    }

    /**
     * The single SDK instance.
     */
    public static synchronized Lite d() {
        if (instance == null) {
            instance = new Lite();
        }
        return instance;
    }

    /**
     * Sets the directory the SDK may use for its model cache.
     */
    public void a(String modelDir) {
        this.modelDir = modelDir;
    }

    /**
     * Loads the liveness model file and the face model bytes. Returns 0 when both were given.
     */
    public int a(String dlcModelPath, String license, byte[] faceModel) {
        initialized = dlcModelPath != null && faceModel != null && faceModel.length > 0;
        return initialized ? 0 : 1;
    }

    /**
     * Resets the detector state between sessions.
     */
    public void b() {
        margins = new int[4];
    }

    /**
     * Resets the liveness state.
     */
    public void c() {
    }

    /**
     * Sets the margins (top, bottom, left, right) of the detect area.
     */
    public void a(int top, int bottom, int left, int right) {
        margins = new int[] {top, bottom, left, right};
    }

    /**
     * Number of registered faces.
     */
    public synchronized int a() {
        return faces.size();
    }

    /**
     * Removes the registered face at the given index; an index out of range is ignored.
     */
    public synchronized void a(int index) {
        if (index >= 0 && index < faces.size()) {
            faces.remove(index);
        }
    }

    /**
     * Registers a face from a frame. Without an engine no face is found, so it returns
     * RESULT_FAILED and registers nothing.
     */
    public int a(byte[] frame, int width, int height, int angle, boolean frontCamera, byte[] detectBuffer,
            byte[] featureBuffer, int[] faceNo) {
        return RESULT_FAILED;
    }

    /**
     * Detects and compares the face in a frame against the registered ones. Without an engine it
     * returns RESULT_FAILED and leaves the attributes at 0.
     */
    public int a(byte[] frame, int width, int height, int angle, boolean frontCamera, boolean liveness,
            int[] attributes) {
        return RESULT_FAILED;
    }
}
