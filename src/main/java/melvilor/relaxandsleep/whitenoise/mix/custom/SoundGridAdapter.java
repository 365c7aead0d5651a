/*
 * Backs one grid page of sound tiles. Each tile's selected state lives in its view tag as a
 * Boolean, set from SoundSelection when the tile is built and flipped on click. Clicking a
 * selected tile deselects it at once and tells the listener. Clicking an unselected tile asks the
 * listener first and turns the tile selected only when the answer is 1. The public styling methods
 * let the page adapter restyle existing tiles without rebuilding them.
 */
package melvilor.relaxandsleep.whitenoise.mix.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.item.SoundModel;
import melvilor.relaxandsleep.whitenoise.sound.SoundSelection;

public class SoundGridAdapter extends BaseAdapter {

    private Context context;
    private List<SoundModel> sounds = new ArrayList<>();
    private LayoutInflater inflater;
    private SelectionListener listener;

    public SoundGridAdapter(Context context, List<SoundModel> sounds, SelectionListener listener) {
        this.context = context;
        this.sounds = sounds;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Applies the same tag and look a tile gets when it is selected by click.
     */
    public void markSelected(View view) {
        View bgLayout = view.findViewById(R.id.sound_icon_bg_layout);
        bgLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_seleted_bg));
        view.setTag(true);

        AppCompatImageView icon = (AppCompatImageView) view.findViewById(R.id.sound_icon_iv);
        icon.setAlpha(1.0f);
    }

    /**
     * Applies the unselected tag and look used in getView; resetItemView performs the identical
     * steps.
     */
    public void markUnselected(View view) {
        View bgLayout = view.findViewById(R.id.sound_icon_bg_layout);
        bgLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_unselete_bg));
        view.setTag(false);

        AppCompatImageView icon = (AppCompatImageView) view.findViewById(R.id.sound_icon_iv);
        icon.setAlpha(0.5f);
    }

    public void resetItemView(View view) {
        View bgLayout = view.findViewById(R.id.sound_icon_bg_layout);
        bgLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_unselete_bg));
        view.setTag(false);

        AppCompatImageView icon = (AppCompatImageView) view.findViewById(R.id.sound_icon_iv);
        icon.setAlpha(0.5f);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, and a fresh tile is inflated on every call.
        final View itemView = inflater.inflate(R.layout.item_sounds_gridview, null);
        final AppCompatImageView icon = (AppCompatImageView) itemView.findViewById(R.id.sound_icon_iv);
        final View background = itemView.findViewById(R.id.sound_icon_bg_layout);
        TextView soundName = (TextView) itemView.findViewById(R.id.sound_name);
        AppCompatSeekBar seekBar = (AppCompatSeekBar) itemView.findViewById(R.id.sound_seekbar);
        final SoundModel sound = sounds.get(i);

        // The shared selection decides the first look, so a rebuilt tile shows sounds that were
        // picked through any path.
        boolean isCurrentSelection = SoundSelection.getInstance(context).isSelected(sounds.get(i));

        // The tile layout carries a volume bar that the grid does not use.
        seekBar.setVisibility(View.GONE);
        icon.setImageResource(sound.getIconResId());
        soundName.setText(sound.getName());

        if (isCurrentSelection) {
            itemView.setTag(true);
            background.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_seleted_bg));
            icon.setAlpha(1.0f);
        } else {
            itemView.setTag(false);
            background.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_unselete_bg));
            icon.setAlpha(0.5f);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, clicks change nothing.
                if (listener != null) {
                    // setTag(true) autoboxes through Boolean.valueOf, which returns the
                    // Boolean.TRUE instance, so this identity check holds for tags set in this
                    // class.
                    if (itemView.getTag() == Boolean.TRUE) {
                        // Set background and state icon => unselected
                        itemView.setTag(false);
                        background.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_unselete_bg));
                        // Deselection cannot be refused: the tile is already marked unselected
                        // before the listener runs.
                        listener.onDeselect(sound);
                        icon.setAlpha(0.5f);
                    } else {
                        // Set background and state icon => selected
                        int result = listener.onSelect(sound);
                        // Only 1 counts as accepted. The limit code 10, or -1 from an unbound
                        // service, leaves the tile unselected.
                        if (result == 1) {
                            itemView.setTag(true);
                            background.setBackground(context.getResources().getDrawable(R.drawable.shape_sound_icon_seleted_bg));
                            icon.setAlpha(1.0f);
                        }
                    }
                }
            }
        });
        return itemView;
    }

    @Override
    public int getCount() {
        return sounds.size();
    }

    @Override
    public Object getItem(int i) {
        // Tiles are addressed only by position, so getItem and getItemId carry no data.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * onSelect returns the service's result code, where 1 means the sound was added.
     */
    interface SelectionListener {
        int onSelect(SoundModel sound);
        void onDeselect(SoundModel sound);
    }
}
