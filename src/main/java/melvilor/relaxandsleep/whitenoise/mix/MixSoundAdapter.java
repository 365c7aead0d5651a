/*
 * Shows mixes as a grid of cards and, once an ad is ready, one ad card. The backing list holds
 * MixSoundModel entries plus a null that marks the ad slot. onBindViewHolder checks for that null
 * to choose between the ad half and the content half of a shared item layout. Clicking a card
 * notifies the listener and opens the play screen keyed by the mix's level. Dragging calls
 * moveItem, which swaps the list entries and their levels and saves the new order through
 * SoundManager.
 */
package melvilor.relaxandsleep.whitenoise.mix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.ads.manager.SoundCardAdManager;
import melvilor.relaxandsleep.whitenoise.analytics.AnalyticsEvents;
import melvilor.relaxandsleep.whitenoise.base.item.MixSoundModel;
import melvilor.relaxandsleep.whitenoise.sound.SoundManager;
import melvilor.relaxandsleep.whitenoise.util.image.ImageLoader;
import melvilor.relaxandsleep.whitenoise.util.DebugLog;
import melvilor.relaxandsleep.whitenoise.util.PaletteHelper;
import melvilor.relaxandsleep.whitenoise.mix.play.PlayActivity;
import melvilor.relaxandsleep.whitenoise.util.ScreenUtils;

public class MixSoundAdapter extends RecyclerView.Adapter {

  private Context context;
  /**
   * The adapter's own list of mixes; a null entry stands for the ad slot.
   */
  private List<MixSoundModel> items = new ArrayList<>();

  private LayoutInflater inflater;

  private MixSoundAdapterListener listener;

  /**
   * Records that an ad was added, so setItems puts the slot back after it replaces the list.
   */
  private boolean hasAdItem = false;

  public MixSoundAdapter(Context context, MixSoundAdapterListener listener) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.listener = listener;
  }

  /**
   * The list is copied. The ad slot is put back at index 3 once an ad has been added, or at the end
   * of a shorter list.
   */
  public void setItems(List<MixSoundModel> items) {
    this.items.clear();
    this.items.addAll(items);
    // Only the null slot is restored here; onBindViewHolder shows the ad in it again.
    if (hasAdItem) {
      this.items.add(Math.min(3, this.items.size()), null);

    }

    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Every position uses the same layout; binding decides which half is visible.
    return new MixSoundViewHolder(inflater.inflate(R.layout.item_mix_sound, parent, false));
  }

  /**
   * Uses the same index rule as setItems, then sets the flag so later setItems calls keep the
   * slot.
   */
  public void addAdItem() {
    items.add(Math.min(3, items.size()), null);
    notifyDataSetChanged();
    hasAdItem = true;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final MixSoundViewHolder viewHolder = (MixSoundViewHolder) holder;

    // A null entry is the ad slot.
    if (items.get(position) == null) {
      ViewGroup.LayoutParams layoutParams = viewHolder.adLayout.getLayoutParams();
      // Two columns share 85% of the screen width. On a 1080 px screen the width is 459 and the
      // height is (int)(459 × 1.15) = 527.
      int width = (int) (((ScreenUtils.getScreenWidth(context) * 0.85) / 2));
      layoutParams.width = width;
      layoutParams.height = (int) (width * 1.15);

      viewHolder.adLayout.setVisibility(View.VISIBLE);
      viewHolder.contentLayout.setVisibility(View.GONE);

      // The context must be an Activity for this cast; MixesFragment passes getActivity().
      SoundCardAdManager.getInstance().showAd((Activity) context, viewHolder.adContentView);
      ImageView imageView = viewHolder.adLayout.findViewById(R.id.ad_icon_imageview);
      View textView = viewHolder.adLayout.findViewById(R.id.ad_describe_textview);
      // The description text shows only when no visible icon is present, so the ad shows one or
      // the other.
      if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
        if (textView != null) {
          textView.setVisibility(View.GONE);
        }

      } else {
        if (textView != null) {
          textView.setVisibility(View.VISIBLE);
        }
      }

      ImageView cover = viewHolder.adLayout.findViewById(R.id.ad_cover_imageview);
      View contentLayout = viewHolder.adLayout.findViewById(R.id.ad_sound_card_content);
      View actionTextView = viewHolder.adLayout.findViewById(R.id.ad_action_textview);

      Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
      // Colours come from the ad cover's bitmap: index 2 tints the content area and index 1 tints
      // the action button.
      PaletteHelper.create().extractColors(bitmap, new PaletteHelper.PaletteCallback() {
        @Override
        public void onColorsExtracted(int[] colors) {
          // The null checks handle ad layouts that lack these views.
          if (contentLayout != null) {
            int content = PaletteHelper.pickColor(colors, 2, false);
            contentLayout.setBackgroundColor(content);
          }

          if (actionTextView != null) {
            int action = PaletteHelper.pickColor(colors, 1, false);
            actionTextView.setBackgroundColor(action);
          }
        }
      });

    } else {
      ViewGroup.LayoutParams layoutParams = viewHolder.contentLayout.getLayoutParams();
      // Same card size as the ad slot, so both line up in the grid.
      int width = (int) (((ScreenUtils.getScreenWidth(context) * 0.85) / 2));
      layoutParams.width = width;
      layoutParams.height = (int) (width * 1.15);

      // Reads the holder's current position and returns early when it is NO_POSITION (-1) or past
      // the end of the list.
      final int pos = holder.getAdapterPosition();
      if (pos < 0 || pos >= items.size()) {
        return;
      }
      final MixSoundModel model = items.get(pos);

      // The name backdrop stays hidden unless the cover loads, so it does not sit over an empty
      // image.
      viewHolder.nameBackground.setVisibility(View.GONE);
      viewHolder.adLayout.setVisibility(View.GONE);
      viewHolder.contentLayout.setVisibility(View.VISIBLE);
      ImageLoader.load(context, model.getCoverResId(), viewHolder.coverImage, new ImageLoader.ImageLoadCallback() {
        @Override
        public void onLoadSuccess() {
          viewHolder.nameBackground.setVisibility(View.VISIBLE);
        }
      });

      viewHolder.nameText.setText(model.getName());
      // State 1 shows both the tag and the edit button; every other state hides both.
      viewHolder.tagView.setVisibility(model.getState() == 1 ? View.VISIBLE : View.GONE);

      viewHolder.editView.setVisibility(model.getState() == 1 ? View.VISIBLE : View.GONE);
      viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (listener != null) {
            // The listener runs first, so MixesFragment can start the service timer before the
            // play screen opens.
            listener.onMixClicked();
          }
          AnalyticsEvents.logPresetSelected(context, model);

          Intent intent = new Intent(context, PlayActivity.class);
          // The play screen gets the mix's level, not its adapter position; the two differ for
          // cards after an ad slot at index 3.
          intent.putExtra("extra_mixsound_position", model.getLevel());
          context.startActivity(intent);
        }
      });
      viewHolder.editView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onEditClicked(model);
        }
      });
    }


  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void moveItem(int fromPosition, int toPosition) {
    // The two entries are swapped rather than removed and reinserted, and the notified move goes
    // from one index to the other.
    Collections.swap(items, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);

    DebugLog.log("fromPosition = " + fromPosition + " toPosition = " + toPosition);

    // After the swap, fromPosition holds the model that was at toPosition.
    MixSoundModel fromModel = items.get(fromPosition);
    if (fromModel != null) {

      MixSoundModel toModel = items.get(toPosition);
      if (toModel != null) {
        int fromLevel = fromModel.getLevel();
        int toLevel = toModel.getLevel();

        DebugLog.log("setLevel");

        // Levels are exchanged so they follow position. Dragging A (index 1, level 5) onto B
        // (index 2, level 6) leaves B at index 1 with level 5 and A at index 2 with level 6.
        items.get(fromPosition).setLevel(toLevel);
        items.get(toPosition).setLevel(fromLevel);

        // The order is saved and resorted only when both ends are mixes; a move that involves the
        // ad slot changes only this list.
        SoundManager.getInstance(context).saveMixSoundsToPrefs(context);
        SoundManager.getInstance(context).sortMixSounds();
      }
    }
  }

  /**
   * Holds both the ad half and the content half of one card, found once per inflated view.
   */
  class MixSoundViewHolder extends RecyclerView.ViewHolder {

    View rootView;
    View adLayout, contentLayout;
    ViewGroup adContentView;
    ImageView coverImage;
    TextView nameText;
    View tagView;
    View editView;
    View nameBackground;

    public MixSoundViewHolder(View itemView) {
      super(itemView);
      rootView = itemView;
      adLayout = itemView.findViewById(R.id.mix_sound_ad_layout);
      adContentView = itemView.findViewById(R.id.mix_sound_ad_content_view);
      contentLayout = itemView.findViewById(R.id.mix_sound_content_layout);
      coverImage = itemView.findViewById(R.id.mix_sound_cover_iv);
      nameBackground = itemView.findViewById(R.id.mix_sound_name_bg_view);
      nameText = itemView.findViewById(R.id.mix_sound_name_tv);
      tagView = itemView.findViewById(R.id.mix_sound_tag_tv);
      editView = itemView.findViewById(R.id.mix_sound_edit_view);

    }
  }

  /**
   * Implemented by MixesFragment; onMixClicked fires before the play screen starts.
   */
  interface MixSoundAdapterListener {
    void onMixClicked();
    void onEditClicked(MixSoundModel model);
  }
}
