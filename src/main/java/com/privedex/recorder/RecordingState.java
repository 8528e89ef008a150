/*
 * Lists the three states a recording can be in: recording, paused or stopped.
 */
package com.privedex.recorder;

public enum RecordingState {
    RECORDING,
    PAUSED,
    STOPPED
}
