/*
 * Lets the user turn the bedtime reminder on or off, pick its time and choose repeat days.
 * Settings are read from SoundManager into local fields, and edits change only those fields. They
 * are written back, and reminders rescheduled, only on Save or when the exit dialog is confirmed;
 * both then open MainActivity with a success action. The time is chosen in SetBedTimeActivity and
 * returned through onActivityResult. Once anything has been changed, the edited flag makes back
 * and up show the confirm dialog instead of leaving.
 */
package melvilor.relaxandsleep.whitenoise.bed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.MainActivity;
import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.BaseActivity;
import melvilor.relaxandsleep.whitenoise.bed.settings.BedReminderSettings;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.DateUtils;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.view.ConfirmDialog;

public class BedReminderActivity extends BaseActivity {

    private TextView reminderTimeText;
    private boolean remindEnabled;
    /**
     * Seven flags; index i matches the i-th view in dayViews (bed_remind_day_1 to _7), so the
     * array needs at least seven entries.
     */
    private boolean[] repeatDays;
    private View setTimeLayout;
    private View repeatText;
    private int hour, minute;
    private List<View> dayViews = new ArrayList<>();
    private BedReminderSettings bedSettings;
    private Toolbar toolbar;
    private SwitchCompat remindSwitch;
    /**
     * Set by the switch, by any day toggle, and by opening the time picker, even if the picker is
     * then cancelled.
     */
    private boolean edited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSettings();

        initViews();
    }

    private void loadSettings() {
        bedSettings = SoundManager.getInstance(this).getBedRemindModel();
        remindEnabled = bedSettings.isOpen();
        // Cloned so toggling days does not change the stored settings' array before saving.
        repeatDays = bedSettings.getRepeatDays().clone();
        hour = bedSettings.getHour();
        minute = bedSettings.getMinute();
    }

    private void initViews() {
        setContentView(R.layout.activity_bed_reminder);
        toolbar = findViewById(R.id.toolbar);
        remindSwitch = findViewById(R.id.bed_remind_switch);
        reminderTimeText = findViewById(R.id.bed_reminder_time_tv);
        setTimeLayout = findViewById(R.id.bed_remind_set_time_layout);
        repeatText = findViewById(R.id.set_repeat_tv);
        View saveLayout = findViewById(R.id.bed_remind_select);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.bedtime_reminder);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Checked before the listener is attached, so setting the initial state does not mark the
        // screen as edited.
        remindSwitch.setChecked(remindEnabled);
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edited = true;
                remindEnabled = isChecked;
                setViewsEnabled(remindEnabled);
                AnalyticsEvents.logClick(getContext(),getScreenName() + " Switch");
            }
        });

        reminderTimeText.setText(DateUtils.formatTime(hour, minute));
        dayViews.add(findViewById(R.id.bed_remind_day_1));
        dayViews.add(findViewById(R.id.bed_remind_day_2));
        dayViews.add(findViewById(R.id.bed_remind_day_3));
        dayViews.add(findViewById(R.id.bed_remind_day_4));
        dayViews.add(findViewById(R.id.bed_remind_day_5));
        dayViews.add(findViewById(R.id.bed_remind_day_6));
        dayViews.add(findViewById(R.id.bed_remind_day_7));
        for (int i = 0; i < dayViews.size(); i++) {
            if (repeatDays[i]) {
                dayViews.get(i).setBackground(getResources().getDrawable(R.drawable.shape_day_selected_bg));
            } else {
                dayViews.get(i).setBackground(getResources().getDrawable(R.drawable.shape_day_unselect_bg));
            }
            // Copied to a final local so each click listener keeps its own day index.
            final int index = i;
            dayViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edited = true;
                    if (repeatDays[index]) {
                        repeatDays[index] = false;
                        dayViews.get(index).setBackground(getResources().getDrawable(R.drawable.shape_day_unselect_bg));
                    } else {
                        repeatDays[index] = true;
                        dayViews.get(index).setBackground(getResources().getDrawable(R.drawable.shape_day_selected_bg));
                    }
                }
            });
        }

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logClick(getContext(),getScreenName() + " Save");
                // Saves first, then opens MainActivity with the success action and closes this
                // screen.
                saveSettings();
                Intent intent = new Intent(BedReminderActivity.this,MainActivity.class);
                intent.putExtra(MainActivity.EXTRA_ACTION,MainActivity.ACTION_SET_SUCCESS);
                startActivity(intent);
                finish();
            }
        });

        setTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked edited before the result is known, so cancelling the picker still
                // triggers the exit prompt.
                edited = true;
                Intent intent = new Intent(BedReminderActivity.this,SetBedTimeActivity.class);
                intent.putExtra(SetBedTimeActivity.EXTRA_DEFAULT_HOUR,hour);
                intent.putExtra(SetBedTimeActivity.EXTRA_DEFAULT_MINUTE,minute);
                startActivityForResult(intent,SetBedTimeActivity.REQUEST_CODE);
            }
        });

        // Applies the initial switch state to the time and day views.
        setViewsEnabled(remindEnabled);
    }

    @Override
    protected String getScreenName() {
        return "BedReminderActivity";
    }

    /**
     * Writes the fields, persists them, hands the object to SoundManager, and then reschedules, so
     * the scheduler runs only after the new values are in place. The analytics value is not
     * zero-padded: 7 and 5 give "7:5".
     */
    private void saveSettings() {
        bedSettings.setOpen(remindEnabled);
        bedSettings.setRepeatDays(repeatDays);
        bedSettings.setHour(hour);
        bedSettings.setMinute(minute);
        bedSettings.save(this);

        SoundManager.getInstance(this).setBedRemindModel(bedSettings);
        BedReminderScheduler.rescheduleAll(this);

        // log settings
        AnalyticsEvents.logSleepSettings(this,hour + ":" + minute);
    }

    /**
     * Disabled views are dimmed to half alpha and stop taking clicks; repeatText is only dimmed.
     */
    private void setViewsEnabled(boolean enabled) {
        DebugLog.log("setViewEnable " + enabled);
        if (enabled) {
            setTimeLayout.setAlpha(1f);
            setTimeLayout.setEnabled(true);
            repeatText.setAlpha(1f);
            for (View dayView : dayViews) {
                dayView.setAlpha(1f);
                dayView.setEnabled(true);
            }
        } else {
            setTimeLayout.setAlpha(0.5f);
            setTimeLayout.setEnabled(false);
            repeatText.setAlpha(0.5f);
            for (View dayView : dayViews) {
                dayView.setAlpha(0.5f);
                dayView.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up button follows the same rule as back.
                if (edited) {
                    confirmExit();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling SetBedTimeActivity sets no result, so data is null and the time stays
        // unchanged.
        if (data == null) {
            return;
        }

        // resultCode is not checked: SetBedTimeActivity returns REQUEST_CODE as its result code,
        // not RESULT_OK.
        if (requestCode == SetBedTimeActivity.REQUEST_CODE) {
            // A missing extra falls back to 0.
            hour = data.getIntExtra(SetBedTimeActivity.EXTRA_RETURN_HOUR,0);
            minute = data.getIntExtra(SetBedTimeActivity.EXTRA_RETURN_MINUTE,0);
            reminderTimeText.setText(DateUtils.formatTime(hour, minute));
        }
    }

    @Override
    public void onBackPressed() {
        if (edited) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The negative choice discards the edits and closes the screen; the positive one saves and
     * leaves just as the Save button does.
     */
    private void confirmExit() {
        ConfirmDialog.newInstance(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                saveSettings();
                Intent intent = new Intent(BedReminderActivity.this,MainActivity.class);
                intent.putExtra(MainActivity.EXTRA_ACTION,MainActivity.ACTION_SET_SUCCESS);
                startActivity(intent);
                finish();
            }
        }).show(
                getSupportFragmentManager(),
                getString(R.string.bed_act_exit_dialog_content),
                getString(R.string.bed_act_exit_dialog_positive).toUpperCase(),
                getString(R.string.bed_act_exit_dialog_negative).toUpperCase());
    }
}
