/*
 * Shows the recording settings. Each control is loaded from the default SharedPreferences on
 * create and written back with apply() on every change, so there is no save step. The two spinners
 * share bindChoice, which maps a shown label to a stored value by position. The sound switch and
 * onRequestPermissionsResult work together through request code 1001: the switch asks for the
 * microphone, and a refusal unchecks it, which in turn stores false. The start button hands over
 * to RecordingFloatingTouchService once overlay permission is there.
 */
package com.privedex.screenrecording.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.center.controlcenter.R;
import com.privedex.activity.MainActivity;
import com.privedex.screenrecording.view.RecordingFloatingTouchService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Recording settings, stored in the default SharedPreferences where RecordActivity and
 * RecorderService read them: bitrate and frame rate as number strings (bitrate_key, fps_key), sound
 * as a boolean (audiorec_key), the SimpleDateFormat file-name pattern (filename_key). Each value is
 * stored as soon as it changes. The button starts the floating recorder.
 */
public class ScreenRecordingSetupActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    /**
     * Kept as a field so onRequestPermissionsResult can turn it off.
     */
    private Switch audioSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_recording_setup);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // This default equals the one RecorderService falls back to, so both use the same bitrate
        // before anything is stored.
        bindChoice(R.id.setup_bitrate, R.array.recording_bitrate_labels, R.array.recording_bitrate_values,
                getString(R.string.bitrate_key), "7130317");
        // The frame-rate entries are shown as their own values, so one array serves as both labels
        // and values.
        bindChoice(R.id.setup_fps, R.array.recording_fps_values, R.array.recording_fps_values,
                getString(R.string.fps_key), "30");

        audioSwitch = findViewById(R.id.setup_audio);
        audioSwitch.setChecked(prefs.getBoolean(getString(R.string.audiorec_key), false));
        audioSwitch.setOnCheckedChangeListener((button, checked) -> {
            // The value is stored before the permission check, so after a refusal, storing false
            // relies on setChecked(false) calling this listener again.
            prefs.edit().putBoolean(getString(R.string.audiorec_key), checked).apply();
            // Sound needs the microphone; a refusal turns the switch back off.
            if (checked && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // The request code 1001 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
            }
        });

        EditText fileName = findViewById(R.id.setup_filename);
        // This is the pattern shown when nothing is stored; it equals the default RecorderService
        // uses.
        fileName.setText(prefs.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss"));
        fileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // RecordActivity formats the date with the stored pattern, so only a valid,
                // non-empty pattern is stored.
                String pattern = s.toString();
                try {
                    // The object is built only to validate the pattern. SimpleDateFormat throws
                    // IllegalArgumentException for a pattern it cannot parse, such as an
                    // unterminated quote or the letter q.
                    new SimpleDateFormat(pattern);
                } catch (IllegalArgumentException e) {
                    // An invalid pattern is turned into an empty one, so both kinds of failure
                    // share the error path below.
                    pattern = "";
                }
                // A blank pattern is rejected too. The last valid pattern stays stored while the
                // error is shown.
                if (pattern.trim().isEmpty()) {
                    fileName.setError(getString(R.string.recording_setup_filename_invalid));
                } else {
                    prefs.edit().putString(getString(R.string.filename_key), pattern).apply();
                }
            }
        });

        findViewById(R.id.setup_start_floating).setOnClickListener(v -> startFloatingRecorder());
    }

    /**
     * A spinner showing the labels, storing the matching value under the key.
     */
    private void bindChoice(int spinnerId, int labelsId, int valuesId, String key, String defaultValue) {
        Spinner spinner = findViewById(spinnerId);
        // Values and labels are matched by index, so both arrays must have the same length and
        // order.
        List<String> values = Arrays.asList(getResources().getStringArray(valuesId));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(labelsId));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A stored value that is no longer in the array gives -1, which leaves the spinner on its
        // first item.
        int stored = values.indexOf(prefs.getString(key, defaultValue));
        if (stored >= 0) {
            spinner.setSelection(stored, false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Comparing with the stored value skips writing a value that is already stored.
                // When the stored value is not in the array, the index is -1, so the first report
                // stores the shown item.
                if (position != values.indexOf(prefs.getString(key, defaultValue))) {
                    prefs.edit().putString(key, values.get(position)).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The floating recorder draws over other apps: without that permission the system screen that
     * grants it opens instead.
     */
    private void startFloatingRecorder() {
        // Below M, when hasOverlayPermission is false, nothing happens.
        if (MainActivity.hasOverlayPermission(this)) {
            startService(new Intent(this, RecordingFloatingTouchService.class));
            finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Toast.makeText(this, R.string.recording_setup_overlay_needed, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as a refusal.
        if (requestCode == 1001 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            audioSwitch.setChecked(false);
        }
    }
}
