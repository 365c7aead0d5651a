/*
 * Drag-reordering callbacks: drag start, each move's from and to positions, and drag end.
 */
package melvilor.relaxandsleep.whitenoise.mix;

public interface MixItemMoveListener {

  void onItemMoved(int fromPosition, int toPosition);
  void onItemSelected();
  void onItemUnselected();
}
