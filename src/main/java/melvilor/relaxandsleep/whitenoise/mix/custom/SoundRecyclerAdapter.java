/*
 * Shows the selected sounds as a strip of rows, each with an icon, a name, a volume bar and a
 * delete button. The adapter holds its own copies of the models, made with SoundModel's copy
 * constructor, and matches them to outside models by sound id. Sounds added or removed in the grid
 * arrive through addSound and removeSound. Deletes and volume moves made in the strip go out
 * through SoundActionListener, which is called before a row is removed so that it still receives
 * the sound.
 */
package melvilor.relaxandsleep.whitenoise.mix.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;

public class SoundRecyclerAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Copies owned by this adapter; the lists passed in are read but never stored.
     */
    private List<SoundModel> sounds = new ArrayList<>();
    private LayoutInflater inflater;

    private SoundActionListener listener;

    public SoundRecyclerAdapter(Context context, List<SoundModel> sounds, SoundActionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;

        for (SoundModel sound : sounds) {
           this.sounds.add(new SoundModel(sound));
        }
    }

    /**
     * setSounds and resetSounds both replace the whole list with fresh copies and redraw it.
     */
    public void setSounds(List<SoundModel> sounds) {
        this.sounds.clear();
        for (SoundModel sound : sounds) {
            this.sounds.add(new SoundModel(sound));
        }
        notifyDataSetChanged();
    }

    public void addSound(SoundModel sound) {
        sounds.add(new SoundModel(sound));
        notifyDataSetChanged();
    }

    /**
     * Removes the first row with the same sound id. The break ends the for-each right after the
     * removal, since continuing would throw ConcurrentModificationException. When no row matches,
     * nothing changes and nothing is redrawn.
     */
    public void removeSound(SoundModel sound) {
        for (SoundModel localSound : sounds) {
            if (localSound.getSoundId() == sound.getSoundId()) {
                sounds.remove(localSound);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void resetSounds(List<SoundModel> sounds) {
        this.sounds.clear();
        for (SoundModel sound : sounds) {
            this.sounds.add(new SoundModel(sound));
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_mix_custom_sound, parent, false);
        return new SoundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {

        final SoundViewHolder holder = (SoundViewHolder) h;
        SoundModel sound = sounds.get(position);

        holder.icon.setImageResource(sound.getIconResId());
        holder.nameView.setText(sound.getName());
        // The bar shows the copy's volume, which the activity's onVolumeChanged keeps current.
        holder.volumeBar.setProgress(sound.getVolume());

        // Every row is a selected sound, so each bind shows the delete button and the selected
        // background.
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.iconBackground.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_seleted_bg));

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time rather than captured at bind, because
                    // earlier deletes shift the items. Positions past the end, and NO_POSITION
                    // until the strip is laid out again, are skipped.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && sounds.size() > position) {
                        SoundModel deletedSound = sounds.get(position);
                        listener.onDelete(deletedSound);                // Stop Sound
                        // The listener has already received the model; removal then uses the
                        // position read above.
                        sounds.remove(position);
                        notifyDataSetChanged();
                    }
                }
            }
        });

        // fromUser is not checked, so every progress change is reported, whether it comes from a
        // drag or from setProgress.
        holder.volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Read when the bar moves, with the same bounds as the delete handler.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && sounds.size() > position) {
                        SoundModel changedSound = sounds.get(position);
                        listener.onVolumeChanged(changedSound, progress);      // Change volume
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    /**
     * Finds each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    class SoundViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView icon;
        TextView nameView;
        AppCompatSeekBar volumeBar;
        View deleteButton;
        View iconBackground;

        public SoundViewHolder(View view) {
            super(view);
            icon = (AppCompatImageView) view.findViewById(R.id.sound_icon_iv);
            nameView = (TextView) view.findViewById(R.id.sound_name);
            volumeBar = (AppCompatSeekBar) view.findViewById(R.id.sound_seekbar);
            deleteButton = view.findViewById(R.id.sound_delete_iv);
            iconBackground = view.findViewById(R.id.sound_icon_bg_layout);
        }
    }

    public interface SoundActionListener {
        void onDelete(SoundModel sound);
        /**
         * percent is the raw progress value passed on from onProgressChanged.
         */
        void onVolumeChanged(SoundModel sound, int percent);
    }
}
