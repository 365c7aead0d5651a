/*
 * Debug screen that shows a single-choice dialog of LocaleHelper.languageNames, preselecting the
 * index saved under "pref_key_app_lan_index" (0 when unset). Picking an entry passes its index to
 * LocaleHelper.setLanguage and then restarts the app through restartApp.
 */
package melvilor.relaxandsleep.whitenoise.debug;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.activity.SplashActivity;
import melvilor.relaxandsleep.whitenoise.base.BaseActivity;
import melvilor.relaxandsleep.whitenoise.util.LocaleHelper;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;

public class DebugLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_language);

        int index = PrefsManager.getInstance(this).getInt("pref_key_app_lan_index",0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(LocaleHelper.languageNames, index,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocaleHelper.setLanguage(getApplicationContext(),which);
                restartApp();
            }
        }).show();
    }



    /**
     * After a 300 ms delay, starts SplashActivity from the application context, which requires
     * FLAG_ACTIVITY_NEW_TASK because no activity is launching it. It then kills the current
     * process, so the app comes back in a fresh process that keeps no in-memory state from before
     * the language switch.
     */
    public void restartApp(){
        new Handler().postDelayed(new Runnable(){
            public void run() {
                Intent intent= new Intent(getApplication(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 300);
    }


    @Override
    protected String getScreenName() {
        return "";
    }
}
