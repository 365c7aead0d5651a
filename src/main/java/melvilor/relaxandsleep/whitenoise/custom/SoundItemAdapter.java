/*
 * Builds one grid cell per sound, with an icon, a name and a volume seek bar, and forwards taps
 * and volume changes to a SoundSelectListener. The seek bar's visibility doubles as the selected
 * flag: visible means selected. Each cell starts unselected. resetItemView and selectItemView let
 * CustomPagerAdapter set that look from outside, and a tap changes it only after the listener
 * accepts the change.
 */
package melvilor.relaxandsleep.whitenoise.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;

/**
 * Description: 音频适配器
 */

public class SoundItemAdapter extends BaseAdapter {
    private List<SoundModel> items;
    private LayoutInflater layoutInflater;
    private Context context;
    private SoundSelectListener listener;

    public SoundItemAdapter(Context context, List<SoundModel> items, SoundSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Expects a cell inflated by getView, since it looks up the background, seek bar and icon by
     * id.
     */
    public void resetItemView(View convertView) {
        View bgLayout = convertView.findViewById(R.id.sound_icon_bg_layout);
        AppCompatSeekBar seekBar = (AppCompatSeekBar) convertView.findViewById(R.id.sound_seekbar);
        seekBar.setVisibility(View.INVISIBLE);
        bgLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_unselete_bg));
        AppCompatImageView iconView = (AppCompatImageView) convertView.findViewById(R.id.sound_icon_iv);
        iconView.setAlpha(0.5f);

    }

    public void selectItemView(View convertView, SoundModel model) {
        View bgLayout = convertView.findViewById(R.id.sound_icon_bg_layout);
        final AppCompatSeekBar seekBar = (AppCompatSeekBar) convertView.findViewById(R.id.sound_seekbar);
        seekBar.setVisibility(View.VISIBLE);
        // A setProgress that changes the value also fires onProgressChanged, so this passes the
        // model's volume to the listener.
        seekBar.setProgress(model.getVolume());
        bgLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_seleted_bg));
        AppCompatImageView iconView = (AppCompatImageView) convertView.findViewById(R.id.sound_icon_iv);
        iconView.setAlpha(1f);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final View v;

        // Each call inflates a new cell, so no selection state carries over from earlier views.
        // The cell starts unselected and is marked later by selectItemView or by a tap.
        v = layoutInflater.inflate(R.layout.item_sounds_gridview, null);
        final View bgLayout = v.findViewById(R.id.sound_icon_bg_layout);
        final AppCompatImageView iconView = (AppCompatImageView) v.findViewById(R.id.sound_icon_iv);
        TextView soundNameView = (TextView) v.findViewById(R.id.sound_name);

        ViewGroup.LayoutParams params = bgLayout.getLayoutParams();

        //动态适配界面
        int adaptiveSize = ScreenUtils.getScaledSize(context,
                16.7f,
                9.4f
        );

        params.width = adaptiveSize;
        params.height = adaptiveSize;

        final AppCompatSeekBar seekBar = (AppCompatSeekBar) v
                .findViewById(R.id.sound_seekbar);

        ViewGroup.LayoutParams seekBarParams = seekBar.getLayoutParams();
        // The seek bar spans the icon width plus 16 dp, with 8 dp of padding on each side.
        seekBarParams.width = adaptiveSize + ScreenUtils.dpToPx(context, 16);
        seekBar.setPadding(ScreenUtils.dpToPx(context, 8),
                0,
                ScreenUtils.dpToPx(context, 8),
                ScreenUtils.scaleHeight(context, 0.8f));


        final SoundModel model = items.get(position);
        seekBar.setVisibility(View.INVISIBLE);

        iconView.setImageResource(model.getIconResId());
        soundNameView.setText(model.getName());
        // 默认显示为未选中状态
        seekBar.setVisibility(View.INVISIBLE);
        bgLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_unselete_bg));
        // Each progress change, whether from the user or from setProgress, reaches the listener as
        // the volume for this model.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.setSoundVolume(model, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // A visible seek bar means the cell is selected, so a tap removes the sound and unselects
        // the cell at once. Adding marks the cell selected only when addSound returns 1, so a
        // refused add, such as result 10 at the limit, leaves it unselected.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seekBar.getVisibility() == View.VISIBLE) {
                    listener.removeSound(items.get(position));
                    bgLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_unselete_bg));
                    seekBar.setVisibility(View.INVISIBLE);
                    iconView.setAlpha(0.5f);
                } else {
                    if (listener.addSound(items.get(position)) == 1) {
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setProgress(items.get(position).getVolume());
                        bgLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_seleted_bg));
                        iconView.setAlpha(1f);
                    }
                }
            }
        });

        return v;
    }
}
