/*
 * Stands in for the listener interface of the HBRecorder screen-recorder library
 * (com.hbisoft.hbrecorder, served only by JitPack), under the shrunk name the app calls.
 * Written from its callers: RecordActivity and RecorderService implement it.
 */
package com.hbisoft.hbrecorder;

public interface d_2 {
    /**
     * Recording failed or could not start. Code 38 (b_2.SETTINGS_NOT_SUPPORTED) means the device
     * refused the size, bitrate, frame rate or audio settings.
     */
    void a(int errorCode, String reason);

    /** Recording has started. */
    void c();

    /** Recording has stopped and the file is complete. */
    void d();
}
