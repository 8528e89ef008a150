/*
 * Constant arrays used as attribute lists when a vertical seek bar reads its styling.
 */
package seekbar.res;

/**
 * Attribute arrays read by AbsVerticalSeekBar through obtainStyledAttributes. Each array holds
 * framework attr ids in ascending order; AbsVerticalSeekBar reads them by position.
 */
public final class Styleable {

    // index 0 android:thumb, index 1 android:thumbOffset
    public static final int[] SeekBar = {android.R.attr.thumb, android.R.attr.thumbOffset};

    // index 0 android:disabledAlpha, read from the theme
    public static final int[] Theme = {android.R.attr.disabledAlpha};

    /**
     * Private so the holder class cannot be instantiated.
     */
    private Styleable() {
    }
}
