/*
 * Receives notice when an ad is shown and when it is closed.
 */
package melvilor.relaxandsleep.whitenoise.ads;

public interface AdCallback {
  void onAdClosed();
  void onAdShown();
}
