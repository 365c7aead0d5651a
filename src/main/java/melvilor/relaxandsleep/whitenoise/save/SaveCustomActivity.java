/*
 * Screen for naming a custom sound mix and picking its cover from a horizontal list, either
 * creating a new mix from the current sound selection or editing an existing one. "extra_function"
 * chooses the mode: 11 edits, and any other value creates. "extra_mixsound_position" picks the mix
 * to edit from SoundManager's list. On save, the choice is written through SoundManager, the sound
 * service is refreshed if bound, and MainActivity is started with a success action before this
 * screen closes. CoverAdapter holds the selected cover index that the save handler reads, and
 * CoverSpaceDecoration spaces the covers.
 */
package melvilor.relaxandsleep.whitenoise.save;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import melvilor.relaxandsleep.whitenoise.MainActivity;
import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.BindSoundServiceActivity;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.sounds.SoundCatalog;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.sound.SoundSelection;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;
import melvilor.relaxandsleep.whitenoise.util.image.ImageLoader;

public class SaveCustomActivity extends BindSoundServiceActivity {

    private CoverAdapter adapter;

    private EditText nameEdit;

    /**
     * Stays -1 when the extra is absent, which takes the create path because only 11 means edit.
     */
    private int function = -1;

    /**
     * Index into SoundManager's mix sound list; at -1 no mix is loaded and mixSound stays null.
     */
    private int mixSoundPosition = -1;
    private MixSoundModel mixSound;


    @Override
    protected void onServiceBound() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_custom);

        // 判断当前功能
        function = getIntent().getIntExtra("extra_function", -1);

        mixSoundPosition = getIntent().getIntExtra("extra_mixsound_position", -1);
        if (mixSoundPosition != -1) {
            // The object from the manager's list is kept here, and the edit path later changes it
            // in place before passing it to refreshMixSound.
            mixSound = SoundManager.getInstance(getContext()).getMixSoundList().get(mixSoundPosition);
        }

        nameEdit = findViewById(R.id.mix_sound_name_et);
        View saveView = findViewById(R.id.select_iv);

        findViewById(R.id.close_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        RecyclerView coverListView = findViewById(R.id.mix_sound_cover_rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Covers scroll sideways; spacing comes from CoverSpaceDecoration below.
        coverListView.setLayoutManager(layoutManager);

        CoverSpaceDecoration spaceDecoration = new CoverSpaceDecoration();
        coverListView.addItemDecoration(spaceDecoration);

        // 11: 更新已有的Mix Sound
        if (function == 11) {
            // 更新Mix Sound
            adapter = new CoverAdapter(this, mixSound.getCustomCoverId());
            // In edit mode the stored cover index becomes the initial selection and the current
            // name is pre-filled.
            nameEdit.setText(mixSound.getName());
        } else {
            // A new mix starts with the first cover selected and an empty name.
            adapter = new CoverAdapter(this, 0);
            nameEdit.setText("");
        }

        coverListView.setAdapter(adapter);

        if (function == 11) {
            // The stored cover index is also the list position, so scrolling to it brings the
            // highlighted cover into view; it comes after setAdapter so the list has items to
            // scroll to.
            coverListView.smoothScrollToPosition(mixSound.getCustomCoverId());
        }

        saveView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameEdit.getText().toString();
                        // coverIndex is a position in the adapter's getCustomCoverResIds() list and
                        // also indexes SoundCatalog.customCoverResIds, so both lists must keep the
                        // same order.
                        int coverIndex = adapter.getSelected();

                        // Edit mode updates the loaded mix in place, while create mode builds a
                        // mix from SoundSelection's chosen sounds and then clears the custom
                        // selection. Both branches refresh the bound service, start MainActivity
                        // with an action and close.
                        if (function == 11) {
                            // 更新Mix Sound
                            if (mixSound != null) {
                                // The edit stores both the index and the resource id looked up
                                // from it; e.g. coverIndex 2 stores 2 and
                                // SoundCatalog.customCoverResIds[2].
                                mixSound.setName(name);
                                mixSound.setCustomCoverId(coverIndex);
                                // 设置背景图片
                                mixSound.setCoverResId(SoundCatalog.customCoverResIds[coverIndex]);

                                // 保存Mix Sound
                                SoundManager.getInstance(getContext()).refreshMixSound(
                                        SaveCustomActivity.this, mixSound);
                            }

                            // 刷新Sound Service
                            if (bound) {
                                soundService.refresh();
                            }

                            Intent intent = new Intent(SaveCustomActivity.this,
                                MainActivity.class);
                            intent.putExtra(MainActivity.EXTRA_ACTION,
                                MainActivity.ACTION_UPDATE_SUCCESS);
                            startActivity(intent);

                            // 退出这个界面
                            finish();
                        } else {
                            // 创建Mix Sound
                            SoundManager.getInstance(getContext()).addCustomMixSound(SaveCustomActivity.this,
                                name, coverIndex, SoundSelection.getInstance(getContext()).getSelectedSounds());
                            // 清除选择的音频
                            SoundManager.getInstance(getContext()).clearCustomSounds(getContext());
                            // 刷新Sound Service
                            if (bound) {
                                soundService.refresh();
                            }

                            Intent intent = new Intent(SaveCustomActivity.this,
                                MainActivity.class);
                            // Marks this launch with ACTION_SAVE_SUCCESS rather than the edit
                            // branch's ACTION_UPDATE_SUCCESS.
                            intent.putExtra(MainActivity.EXTRA_ACTION,
                                MainActivity.ACTION_SAVE_SUCCESS);
                            startActivity(intent);

                            // 退出这个界面
                            finish();
                        }
                    }
                }
        );

        findViewById(R.id.save_custom_bg_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping outside the name field dismisses the keyboard.
                        hideKeyboard(nameEdit);
                    }
                }
        );
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed for the whole screen, on both key down and key up, so the name field
        // never receives it; the key only hides the keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard(nameEdit);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 关闭键盘
     *
     * @param view the view whose window token is used to hide the soft keyboard
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case hiding is skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Every cover gets 20dp on its left, and only the last one also gets 20dp on its right, so
     * gaps between covers and both list ends are all 20dp; with 3 covers, position 2 gets the
     * right inset.
     */
    public class CoverSpaceDecoration extends RecyclerView.ItemDecoration {

        private int leftSpace = ScreenUtils.dpToPx(SaveCustomActivity.this, 20);
        private int rightSpace = ScreenUtils.dpToPx(SaveCustomActivity.this, 20);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int itemCount = parent.getAdapter().getItemCount();
            int itemPosition = parent.getChildLayoutPosition(view);

            outRect.left = leftSpace;

            if ((itemCount - 1) == itemPosition) {
                outRect.right = rightSpace;
            }
        }
    }

    class CoverAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;
        private List<Integer> coverIds;
        private int selected;

        /**
         * selected is a position in coverIds, the list from SoundManager's custom covers; the save
         * handler reads it back through getSelected.
         */
        public CoverAdapter(Context context, int selected) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            coverIds = SoundManager.getInstance(getContext()).getCustomCoverResIds();
            this.selected = selected;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_save_custom_mix_sound_cover, parent,
                    false);
            return new CoverViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final CoverViewHolder coverHolder = (CoverViewHolder)holder;

            ImageLoader.load(context, coverIds.get(position), coverHolder.coverView);
            // Only the item at selected shows the mark, so rebinding clears it on items that are
            // no longer selected.
            coverHolder.selectView.setVisibility(selected == position ? View.VISIBLE : View.GONE);
            coverHolder.coverView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 关闭键盘
                            hideKeyboard(nameEdit);
                            // The old item is rebound through notifyItemChanged so it hides its
                            // mark, while this holder's mark is shown directly; clicking the cover
                            // already selected just rebinds it as selected.
                            int lastSelected = selected;
                            selected = position;
                            coverHolder.selectView.setVisibility(View.VISIBLE);
                            notifyItemChanged(lastSelected);
                        }
                    });
        }

        public int getSelected() {
            return selected;
        }

        @Override
        public int getItemCount() {
            return coverIds.size();
        }

        class CoverViewHolder extends RecyclerView.ViewHolder {

            ImageView coverView;
            AppCompatImageView selectView;

            public CoverViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.mix_sound_cover_iv);
                selectView = itemView.findViewById(R.id.mix_sound_cover_select_iv);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "SaveCustomActivity";
    }
}
