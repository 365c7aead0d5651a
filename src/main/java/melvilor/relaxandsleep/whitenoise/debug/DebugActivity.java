/*
 * Debug screen that reads a number from a text field and stores it in DebugSettings as the
 * override duration. It then turns the override on, opens MainActivity and closes itself.
 */
package melvilor.relaxandsleep.whitenoise.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import melvilor.relaxandsleep.whitenoise.MainActivity;
import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.BaseActivity;

public class DebugActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        setupSoundButton();
    }

    private void setupSoundButton() {
        final EditText soundInput = (EditText) findViewById(R.id.debug_sound_et);

        findViewById(R.id.debug_sound_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = soundInput.getText().toString();
                // An empty field gives 180; any other text is parsed as an int, and a number past
                // int range is not applied.
                try {
                    DebugSettings.overrideDuration = TextUtils.isEmpty(input) ? 180 : Integer.valueOf(input);
                } catch (NumberFormatException e) {
                    // Returning here leaves both DebugSettings fields unchanged and keeps this
                    // screen open, so an entry that cannot be parsed has no effect.
                    return;
                }
                // The flag is set only after the duration was assigned, so on this path
                // MainActivity never sees the override on with a stale value.
                DebugSettings.overrideEnabled = true;
                final Intent intent = new Intent(DebugActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "DebugActivity";
    }
}
