/*
 * Screen for saved mixes. It builds a two-column grid of MixSoundAdapter cards and adds an ad card
 * when SoundCardAdManager reports one ready. It reloads the list from SoundManager in onResume so
 * changes made in other screens appear. SoundService is bound between onStart and onStop, and the
 * binder is used, only while bound is set, to start a timer on a card click and to play a mix
 * before editing it. A long-press drag goes through MixItemTouchCallback to the adapter's
 * moveItem, and the edit button opens EditMixSoundDialog, whose actions open edit screens or
 * delete the mix.
 */
package melvilor.relaxandsleep.whitenoise.mix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import melvilor.relaxandsleep.whitenoise.MainActivity;
import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.ads.manager.SoundCardAdManager;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.debug.DebugSettings;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.PrefsManager;
import melvilor.relaxandsleep.whitenoise.util.VibratorHelper;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.mix.custom.MixCustomActivity;
import melvilor.relaxandsleep.whitenoise.save.SaveCustomActivity;
import melvilor.relaxandsleep.whitenoise.service.SoundService;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;
import melvilor.relaxandsleep.whitenoise.view.CustomToast;

public class MixesFragment extends Fragment {

  private RecyclerView recyclerView;
  private MixSoundAdapter adapter;

  /**
   * Created once in setupList and reused for every edit click; the adapter listener reads it only
   * on a click, after setupList has assigned it.
   */
  private EditMixSoundDialog editDialog;

  //Service
  private boolean bound = false;
  /**
   * Valid only while bound is true.
   */
  private SoundService.SoundBinder soundBinder;
  /**
   * The connection callbacks set bound, and onServiceConnected stores the binder that the handlers
   * below use.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      bound = true;
      soundBinder = (SoundService.SoundBinder) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      bound = false;
    }
  };
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_mixes, container, false);

    recyclerView = view.findViewById(R.id.fragment_mixes_rcv);

    setupList();

    // Starts loading an ad; when one is ready, onAdReady inserts the ad slot into the list.
    SoundCardAdManager.getInstance().preloadAd(getActivity());
    SoundCardAdManager.getInstance().setListener(new SoundCardAdManager.ReadyListener() {
      @Override
      public void onAdReady() {
        addAdToList();
      }
    });

    return view;
  }

  private void addAdToList() {
    adapter.addAdItem();
  }

  private void setupList() {
    // Two columns, matching the half-width card size the adapter computes.
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
    recyclerView.addItemDecoration(new TopSpacingDecoration());
    adapter = new MixSoundAdapter(getActivity(), new MixSoundAdapter.MixSoundAdapterListener() {
      @Override
      public void onEditClicked(MixSoundModel model) {
        editDialog.showForModel(model, getFragmentManager(), "EditMixSound");
      }

      @Override
      public void onMixClicked() {
        // The stored timer, default 1200, or the debug override is pushed to the service before the
        // adapter starts the play screen. Nothing happens when unbound.
        if (bound) {
          int timer = DebugSettings.overrideEnabled ? DebugSettings.overrideDuration
              : PrefsManager.getInstance(getActivity()).getInt("pref_key_mix_set_timer", 1200);
          soundBinder.startTimer(timer);
        }
      }
    });
    // First load; onResume loads the list again.
    adapter.setItems(SoundManager.getInstance(getActivity()).getMixSoundList());
    recyclerView.setAdapter(adapter);

    // The callback forwards each move to the adapter and toggles the main activity's sliding, so a
    // drag is not taken as a page swipe.
    ItemTouchHelper touchHelper = new ItemTouchHelper(new MixItemTouchCallback(new MixItemMoveListener() {
      @Override
      public void onItemMoved(int fromPosition, int toPosition) {
        adapter.moveItem(fromPosition, toPosition);
      }

      @Override
      public void onItemSelected() {
        ((MainActivity)getActivity()).setSlidingEnabled(false);
        // A 30 ms vibration marks the start of a drag.
        VibratorHelper.vibrate(getActivity(), 30L);
        DebugLog.log("onItemSelected");
      }

      @Override
      public void onItemUnselected() {
        ((MainActivity)getActivity()).setSlidingEnabled(true);
        DebugLog.log("onItemUnSelect");
      }
    }));

    touchHelper.attachToRecyclerView(recyclerView);

    editDialog = EditMixSoundDialog.newInstance(new EditMixSoundDialog.EditMixSoundListener() {
      //编辑声音
      @Override
      public void onEdit(MixSoundModel model) {
        // The mix plays only while bound; the custom screen opens either way, with function code
        // 11 and the mix's level.
        if (bound) {
          soundBinder.playMixSound(model);
          DebugLog.log("mixSoundModel = " + model);
        }

        //跳转自定义
        Intent toMixIntent = new Intent(getActivity(), MixCustomActivity.class);
        toMixIntent.putExtra("extra_function", 11);
        toMixIntent.putExtra("extra_mixsound_position", model.getLevel());
        startActivity(toMixIntent);
      }

      //编辑名称和封面
      @Override
      public void onSave(MixSoundModel model) {
        // Same extras as the edit action, but opening the screen for name and cover.
        Intent intent = new Intent(getActivity(), SaveCustomActivity.class);
        intent.putExtra("extra_function", 11);
        intent.putExtra("extra_mixsound_position", model.getLevel());
        startActivity(intent);
      }

      //删除这个Mix 并刷新界面
      @Override
      public void onDelete(MixSoundModel model) {
        // Deletes through SoundManager, then reloads the adapter from its list; setItems restores
        // the ad slot if one was added.
        SoundManager.getInstance(getActivity()).removeMixSound(getActivity(), model);
        adapter.setItems(SoundManager.getInstance(getActivity()).getMixSoundList());

        //界面提示 删除成功
        CustomToast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT)
            .setGravity(Gravity.TOP, 0, ScreenUtils.dpToPx(getActivity(), 100f))
            .show();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    // The reload picks up changes made while this screen was hidden, such as from the edit and
    // save screens opened above.
    adapter.setItems(SoundManager.getInstance(getActivity()).getMixSoundList());
  }

  @Override
  public void onStart() {
    super.onStart();
    Intent intent = new Intent(getActivity(), SoundService.class);
    // BIND_AUTO_CREATE creates the service if needed; the matching unbind is in onStop.
    getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void onStop() {
    super.onStop();
    getActivity().unbindService(serviceConnection);
  }

  @Override
  public void onDestroy() {
    // Releases the ad manager, whose ready listener was set in onCreateView.
    SoundCardAdManager.getInstance().release();
    super.onDestroy();
  }

  /**
   * Adds a 16 dp gap above every card, including those in the first row.
   */
  public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Converted when setupList builds the decoration, while the activity is attached.
     */
    private int topOffset = ScreenUtils.dpToPx(getActivity(), 16f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.top = topOffset;
    }
  }
}
