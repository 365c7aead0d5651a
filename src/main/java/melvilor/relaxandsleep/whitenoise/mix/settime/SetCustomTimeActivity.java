/*
 * Lets the user pick an hour and a minute, then hands the chosen span back to the calling screen
 * as a whole number of seconds under "extra_set_timer" with result code 1012. Cancelling closes
 * the screen without setting a result or data.
 */
package melvilor.relaxandsleep.whitenoise.mix.settime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.BaseActivity;
import melvilor.relaxandsleep.whitenoise.view.NumberPickerView;

public class SetCustomTimeActivity extends BaseActivity {

    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_set_custom_time);

        hourPicker = findViewById(R.id.set_time_np_hour);
        // The hour picker's maximum is 23 and minutes run 0 to 59, so the largest span this screen
        // can return is 23*3600 + 59*60 = 86340 seconds.
        hourPicker.setMaxValue(23);

        minutePicker = findViewById(R.id.set_time_np_minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // Minutes start at 30, so saving without touching the minute picker returns the chosen
        // hour plus 1800 seconds.
        minutePicker.setValue(30);

        findViewById(R.id.cancel_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        findViewById(R.id.save_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 返回需要选择的定时器时间
                        int selectedHour = hourPicker.getValue();
                        int selectedMinute = minutePicker.getValue();
                        Intent intent = new Intent();
                        // Converts to seconds, e.g. 1 hour 30 minutes gives 1*3600 + 30*60 = 5400.
                        intent.putExtra("extra_set_timer", selectedHour * 60 * 60 +
                                selectedMinute * 60);
                        setResult(1012, intent);
                        finish();
                    }
                }
        );
    }

    @Override
    protected String getScreenName() {
        return "SetCustomTimeActivity";
    }
}
