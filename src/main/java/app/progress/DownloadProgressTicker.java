/*
 * Shows download progress on the host ad view by re-posting itself on the host's main handler.
 * Each run bumps the host's stored progress and relabels the download button. At the cap it puts
 * the button into a disabled final state.
 */
package app.progress;

import com.elrinor.video.R;

import app.ads.view.AbstractAdView;

// Advances the shown download progress by one percent every 80 ms and stops at 99%.
public final class DownloadProgressTicker implements Runnable {
    public final AbstractAdView host;

    public DownloadProgressTicker(final AbstractAdView host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // From 0 this takes 99 runs, about 7.9 s (99 × 80 ms), before the final state. A value
        // already at 99 or more goes straight there.
        if (this.host.getDownloadProgress() < 99) {
            this.host.setDownloadProgress(this.host.getDownloadProgress() + 1);
            // Progress still advances when there is no button; only the label update is skipped.
            if (this.host.downloadButton != null) {
                this.host.downloadButton.setText("下载中 " + this.host.getDownloadProgress() + "%");
            }
            // The loop continues only through this re-post, and the final branch posts nothing.
            this.host.getMainHandler().postDelayed(this, 80L);
            return;
        }
        if (this.host.downloadButton != null) {
            this.host.downloadButton.setText("已下载 99%");
        }
        if (this.host.downloadButton != null) {
            this.host.downloadButton.setEnabled(false);
        }
        if (this.host.downloadButton != null) {
            this.host.downloadButton.setBackgroundResource(R.drawable.drawableIcon);
        }
    }
}
