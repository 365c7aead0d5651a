/*
 * Shows a list of MixSoundModel items as grid cells. Each cell is sized from the screen width and
 * shows the sound's cover, its name and a tag that is visible only when the state is 1. Taps pass
 * the bound sound to an optional listener. The adapter uses the caller's list object directly.
 */
package melvilor.relaxandsleep.whitenoise.mix.adjust;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;
import melvilor.relaxandsleep.whitenoise.util.image.ImageLoader;

public class MixSoundAdapter extends RecyclerView.Adapter {
    class MixSoundViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the item views found once per inflated cell, so binding doesn't search the view
         * tree again.
         */
        public MixSoundViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            layout = itemView.findViewById(R.id.mix_sound_layout);
            cover = (ImageView) itemView.findViewById(R.id.mix_sound_cover_iv);
            name = (TextView) itemView.findViewById(R.id.mix_sound_name_tv);
            tag = itemView.findViewById(R.id.mix_sound_tag_tv);
        }

        View root;
        View layout;
        ImageView cover;
        TextView name;
        View tag;
    }

    interface OnSoundClickListener {
        void onItemClick(MixSoundModel sound);
    }

    private LayoutInflater inflater;
    /**
     * The empty list is replaced in the constructor by the caller's list.
     */
    private List<MixSoundModel> sounds = new ArrayList<>();
    private Context context;
    private OnSoundClickListener listener;

    public MixSoundAdapter(Context context, List<MixSoundModel> sounds, OnSoundClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.sounds = sounds;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MixSoundViewHolder(inflater.inflate(R.layout.item_adjust_mix_sound, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MixSoundModel sound = sounds.get(position);
        final MixSoundViewHolder imageHolder = (MixSoundViewHolder) holder;
        ViewGroup.LayoutParams params = imageHolder.layout.getLayoutParams();
        // Two cells share 85% of the screen width, with height 1.15 times width. On a 1080 px
        // screen that is 459 px wide and 527 px tall.
        params.width = ((int) ((ScreenUtils.getScreenWidth(context) * 0.85) / 2));
        params.height = (int) (params.width * 1.15);
        ImageLoader.load(context, sound.getCoverResId(), imageHolder.cover);
        imageHolder.name.setText(sound.getName());
        // GONE removes the tag from the layout rather than leaving an empty space.
        imageHolder.tag.setVisibility(sound.getState() == 1 ? View.VISIBLE : View.GONE);
        // The click listener is reset on every bind, so a recycled holder reports its current
        // sound. A null listener makes taps do nothing.
        imageHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(sound);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }
}
