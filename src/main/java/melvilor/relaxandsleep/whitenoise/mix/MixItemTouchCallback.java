/*
 * Drives long-press drag reordering in a RecyclerView. ItemTouchHelper asks it which directions
 * are allowed. It reports each move over another item through onMove, and calls onSelectedChanged
 * when a drag starts and clearView when it ends. Each of these is forwarded to the
 * MixItemMoveListener. The dragged view is lifted (faded, enlarged, raised) at the start and
 * restored at the end.
 */
package melvilor.relaxandsleep.whitenoise.mix;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class MixItemTouchCallback extends ItemTouchHelper.Callback {

  /**
   * Starting opacity for the fade that follows horizontal offset.
   */
  private float baseAlpha = 1;
  private MixItemMoveListener listener;

  public MixItemTouchCallback(MixItemMoveListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }
  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

  }

  @Override
  public int getMovementFlags(RecyclerView rcv, RecyclerView.ViewHolder viewHolder) {
    int swipeFlags = 0;
    // All four directions fit a grid, where items move across both rows and columns; zero swipe
    // flags turn swiping off.
    int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
    return makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override
  public boolean onMove(RecyclerView rcv, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // Only items of the same view type may trade places; returning false leaves both where they
    // are.
    if (viewHolder.getItemViewType() != target.getItemViewType()) {
      return false;

    } else {
      // Returning true tells the helper the item has moved, so the listener must reorder its data
      // and notify the adapter for the move to hold.
      listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
      return true;
    }
  }
  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                          int actionState, boolean isCurrentlyActive) {
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      float alpha = baseAlpha - Math.abs(dX) / viewHolder.itemView.getWidth();
      viewHolder.itemView.setAlpha(alpha);
      viewHolder.itemView.setTranslationX(dX);
      viewHolder.itemView.setScaleX(1.5f);
      viewHolder.itemView.setScaleY(1.5f);

    } else {
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // viewHolder is null when the state goes back to idle; only the drag branch reads it, and that
    // branch never runs in the idle case.
    super.onSelectedChanged(viewHolder, actionState);
    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
      if (listener != null) {
        listener.onItemSelected();
      }

      // Slight fade and a 5% enlargement mark the card being dragged.
      viewHolder.itemView.setAlpha(0.9f);
      viewHolder.itemView.setScaleX(1.05f);
      viewHolder.itemView.setScaleY(1.05f);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Elevation exists only from Lollipop on; the large value draws the dragged card above its
        // neighbours.
        viewHolder.itemView.setElevation(1000f);
      }
    }
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    if (listener != null) {
      listener.onItemUnselected();
    }
    // Undoes every change made in onSelectedChanged, because views are recycled and would
    // otherwise keep the lifted look.
    viewHolder.itemView.setAlpha(1.0f);
    viewHolder.itemView.setScaleX(1f);
    viewHolder.itemView.setScaleY(1f);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      viewHolder.itemView.setElevation(0f);
    }
  }
}
