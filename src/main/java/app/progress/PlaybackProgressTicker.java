/*
 * Keeps the host ad view's progress bar in step with its video player. It polls on the host's main
 * handler while playerTracked stays set.
 */
package app.progress;

import app.ads.view.AbstractAdView;

// Mirrors the player position into the progress bar every 100 ms while tracking is on.
public final class PlaybackProgressTicker implements Runnable {
    public final AbstractAdView host;

    public PlaybackProgressTicker(final AbstractAdView host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // Clearing playerTracked ends the loop at the next run, since nothing is re-posted.
        if (this.host.playerTracked) {
            if (this.host.videoPlayer != null) {
                final long duration = this.host.videoPlayer.getDuration();
                // Skipping a zero or negative duration avoids dividing by zero. For example,
                // position 15000 of duration 60000 gives 25.
                if (duration > 0L) {
                    final int percent = (int)(this.host.videoPlayer.getCurrentPosition() * 100 / duration);
                    if (this.host.progressBar != null) {
                        this.host.progressBar.setProgress(percent);
                    }
                }
            }
            // The task re-posts even with no player or bar, so polling goes on until tracking is
            // switched off.
            this.host.getMainHandler().postDelayed(this, 100L);
        }
    }
}
