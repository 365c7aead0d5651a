/*
 * Feeds the horizontal sound strip on the play screen. It holds up to the first two sounds of a
 * mix, each shown with its icon and volume percent, followed by one edit cell. setMixSound
 * rebuilds the list and keeps the full sound count, which the edit cell shows as a badge when the
 * mix has more than two sounds. Tapping any cell calls the same add listener.
 */
package melvilor.relaxandsleep.whitenoise.mix.play;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;

public class PlayAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SoundModel> soundModels = new ArrayList<>();
    /**
     * Size of the mix's whole sound list, not of soundModels; it is 0 when there is no mix or no
     * list.
     */
    private int soundCount;
    private OnAddClickListener listener;

    public PlayAdapter(Context context, OnAddClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * 加载混音
     */
    public void setMixSound(MixSoundModel mixSoundModel) {
        // A mix of 5 sounds gives [s0, s1, null] with soundCount 5. A mix of 1 gives [s0, null],
        // and a null mix gives [null] with soundCount 0.
        soundModels.clear();
        soundCount = 0;
        if (mixSoundModel != null && mixSoundModel.getSoundList() != null) {
            soundCount = mixSoundModel.getSoundList().size();
            if (mixSoundModel.getSoundList().size() >= 2)
                soundModels.addAll(mixSoundModel.getSoundList().subList(0, 2));
            else {
                soundModels.addAll(mixSoundModel.getSoundList());
            }
        } else if (mixSoundModel == null) {
            DebugLog.log("mixSoundModel == null");
        } else {
            DebugLog.log("mixSoundModel.getSoundList() != null");
        }
        // The null is always appended, so the list is never empty and the edit cell is always
        // last.
        soundModels.add(null);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SoundViewHolder(inflater.inflate(R.layout.item_sounds_play, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SoundViewHolder soundViewHolder = (SoundViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = soundViewHolder.playLayout.getLayoutParams();
        // The badge starts at the circle's right edge (leftMargin = size) and is 0.48 of its side,
        // with text a third of it. A 150 px circle gives a 72 px badge and 50 px text.
        int size = ScreenUtils.getScaledSize(context, 12.2f, 6.9f);
        layoutParams.width = size;
        layoutParams.height = size;

        layoutParams = soundViewHolder.iconView.getLayoutParams();
        layoutParams.width = layoutParams.height = ScreenUtils.getScaledSize(context, 10.5f, 6f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) soundViewHolder.countText.getLayoutParams();
        params.leftMargin = size;
        params.width = params.height = (int) (size * 0.48);
        soundViewHolder.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 3);

        SoundModel soundModel = soundModels.get(position);
        if (soundModel != null) {
            soundViewHolder.iconView.setImageResource(soundModel.getIconResId());
            soundViewHolder.volumeText.setText(soundModel.getVolume() + "%");
            soundViewHolder.countText.setVisibility(View.INVISIBLE);
        } else {
            soundViewHolder.iconView.setImageResource(R.drawable.vector_ic_edit);
            soundViewHolder.volumeText.setText(context.getResources().getString(R.string.edit));
            // Exactly two sounds means every sound is already visible, so a count would add
            // nothing.
            if (soundCount <= 2) {
                soundViewHolder.countText.setVisibility(View.INVISIBLE);
            } else {
                soundViewHolder.countText.setVisibility(View.VISIBLE);
                soundViewHolder.countText.setText(String.valueOf(soundCount));
            }
        }
        // Sound cells and the edit cell alike open the add action; the listener is set again on
        // each bind.
        soundViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return soundModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every cell, the edit cell included, uses the one item
        // layout.
        return super.getItemViewType(position);
    }


    /**
     * Caches the cell's views, looked up once per inflate, so binding only resizes and fills them.
     */
    class SoundViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View playLayout;
        ImageView iconView;
        TextView volumeText;
        TextView countText;

        public SoundViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            playLayout = itemView.findViewById(R.id.sound_play_layout);
            iconView = (ImageView) itemView.findViewById(R.id.sound_icon_iv);
            volumeText = (TextView) itemView.findViewById(R.id.sound_volume_tv);
            countText = (TextView) itemView.findViewById(R.id.sound_count_tv);
        }
    }

    interface OnAddClickListener {
        void onAddClick();
    }
}
