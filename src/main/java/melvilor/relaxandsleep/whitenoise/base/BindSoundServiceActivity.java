/*
 * Binds this activity to SoundService when it is created and unbinds it when it is destroyed,
 * passing the service's binder to subclasses. The connection callback stores the binder, sets
 * bound and then calls onServiceBound, so subclasses can rely on soundService only from that hook
 * onward. bound is cleared when the service disconnects and when the activity is destroyed.
 */
package melvilor.relaxandsleep.whitenoise.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import melvilor.relaxandsleep.whitenoise.service.SoundService;

public abstract class BindSoundServiceActivity extends BaseActivity {


    protected SoundService.SoundBinder soundService;
    protected boolean bound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bound = true;
            // Assigned before onServiceBound runs, so the hook always sees a non-null binder.
            soundService = (SoundService.SoundBinder) iBinder;
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this,SoundService.class),serviceConnection,Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Binding is requested once in onCreate, so this single unbind keeps the pair balanced.
        unbindService(serviceConnection);
        bound = false;
    }
    protected abstract void onServiceBound();
}
