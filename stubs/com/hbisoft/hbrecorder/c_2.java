/*
 * Stands in for the codec-information class of the HBRecorder screen-recorder library
 * (com.hbisoft.hbrecorder, served only by JitPack), under the shrunk name the app calls. Written
 * from its caller (RecordActivity): it answers from the device's MediaCodecList.
 */
package com.hbisoft.hbrecorder;

import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class c_2 {
    private final MediaCodecInfo[] codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();

    /** The first encoder for this mime type, or null. */
    private MediaCodecInfo encoderFor(String mimeType) {
        for (MediaCodecInfo info : codecs) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    private MediaCodecInfo.VideoCapabilities videoCapabilities(String mimeType) {
        MediaCodecInfo info = encoderFor(mimeType);
        return info == null ? null : info.getCapabilitiesForType(mimeType).getVideoCapabilities();
    }

    /** Whether the device has an encoder for this mime type. */
    public boolean c(String mimeType) {
        return encoderFor(mimeType) != null;
    }

    /** Name of the encoder used for this mime type, or null. */
    public String a(String mimeType) {
        MediaCodecInfo info = encoderFor(mimeType);
        return info == null ? null : info.getName();
    }

    /**
     * Whether the encoder takes this size at this frame rate. Encoders state their sizes in
     * landscape, so a size given for portrait (Configuration.ORIENTATION_PORTRAIT) is checked turned.
     */
    public boolean a(int width, int height, int frameRate, String mimeType, int orientation) {
        MediaCodecInfo.VideoCapabilities capabilities = videoCapabilities(mimeType);
        if (capabilities == null) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return capabilities.areSizeAndRateSupported(height, width, frameRate);
        }
        return capabilities.areSizeAndRateSupported(width, height, frameRate);
    }

    /** Highest frame rate the encoder takes at this size; 0 when the size is not supported. */
    public double a(int width, int height, String mimeType) {
        MediaCodecInfo.VideoCapabilities capabilities = videoCapabilities(mimeType);
        if (capabilities == null || !capabilities.isSizeSupported(width, height)) {
            return 0;
        }
        return capabilities.getSupportedFrameRatesFor(width, height).getUpper();
    }

    /** Highest bitrate the encoder takes, in bits per second; 0 without an encoder. */
    public int b(String mimeType) {
        MediaCodecInfo.VideoCapabilities capabilities = videoCapabilities(mimeType);
        return capabilities == null ? 0 : capabilities.getBitrateRange().getUpper();
    }

    /** Whether the encoder takes this size. */
    public boolean b(int width, int height, String mimeType) {
        MediaCodecInfo.VideoCapabilities capabilities = videoCapabilities(mimeType);
        return capabilities != null && capabilities.isSizeSupported(width, height);
    }

    /** The container the recorder writes (b_2 records MPEG_4). */
    public String a() {
        return "MPEG_4";
    }

    /** Video encoders: name to the mime types it encodes. */
    public Map<String, String> f() {
        return encoders("video/");
    }

    /** Audio encoders: name to the mime types it encodes. */
    public Map<String, String> d() {
        return encoders("audio/");
    }

    private Map<String, String> encoders(String kind) {
        Map<String, String> result = new LinkedHashMap<>();
        for (MediaCodecInfo info : codecs) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.toLowerCase().startsWith(kind)) {
                    String known = result.get(info.getName());
                    result.put(info.getName(), known == null ? type : known + ", " + type);
                }
            }
        }
        return result;
    }

    /** Containers the recorder can write video into with the encoders this device has. */
    public ArrayList<String> e() {
        ArrayList<String> formats = new ArrayList<>();
        if (c("video/avc") || c("video/mp4v-es")) {
            formats.add("MPEG_4");
        }
        if (c("video/3gpp")) {
            formats.add("THREE_GPP");
        }
        if (c("video/x-vnd.on2.vp8")) {
            formats.add("WEBM");
        }
        return formats;
    }
}
