/*
 * Shows an hour picker (0–23) and a minute picker (0–59), prefilled from the caller's extras. Save
 * returns both values in a result intent, and cancel closes the screen without setting a result.
 */
package melvilor.relaxandsleep.whitenoise.bed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.BaseActivity;
import melvilor.relaxandsleep.whitenoise.view.NumberPickerView;

public class SetBedTimeActivity extends BaseActivity {

    /**
     * Used both as the request code by the caller and as the result code passed to setResult.
     */
    public static final int REQUEST_CODE = 1012;
    public static final String EXTRA_RETURN_HOUR = "extra_set_bed_time_hour";
    public static final String EXTRA_RETURN_MINUTE = "extra_set_bed_time_minute";
    public static final String EXTRA_DEFAULT_HOUR = "extra_default_hour";
    public static final String EXTRA_DEFAULT_MINUTE = "extra_default_minute";
    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;
    private int defaultHour;
    private int defaultMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadDefaults();

        initViews();
    }

    /**
     * If the extras are missing, both default to 0, so the pickers open at 00:00.
     */
    private void loadDefaults() {
        defaultHour = getIntent().getIntExtra(EXTRA_DEFAULT_HOUR,0);
        defaultMinute = getIntent().getIntExtra(EXTRA_DEFAULT_MINUTE,0);
    }

    private void initViews() {
        setContentView(R.layout.activity_set_bed_time);

        hourPicker = (NumberPickerView) findViewById(R.id.set_time_np_hour);
        minutePicker = (NumberPickerView) findViewById(R.id.set_time_np_minute);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        hourPicker.setValue(defaultHour);
        minutePicker.setValue(defaultMinute);

        findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call here, so the caller's onActivityResult receives null data.
                finish();
            }
        });

        findViewById(R.id.save_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_RETURN_HOUR,hourPicker.getValue());
                data.putExtra(EXTRA_RETURN_MINUTE,minutePicker.getValue());
                // The result code is REQUEST_CODE, not RESULT_OK; BedReminderActivity checks the
                // request code and ignores the result code.
                setResult(REQUEST_CODE,data);
                finish();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "SetBedTimeActivity";
    }

}
