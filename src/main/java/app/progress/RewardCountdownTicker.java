package app.progress;

import app.ads.view.AbstractAdView;

// Counts the reward time down once per second, then shows the close button.
public final class RewardCountdownTicker implements Runnable {
    public final AbstractAdView host;

    public RewardCountdownTicker(final AbstractAdView host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // A value of 5 takes five decrementing runs; the sixth, about 5 s after the first, shows
        // the close button.
        if (this.host.getZeroRewardRemaining() > 0) {
            this.host.setZeroRewardRemaining(this.host.getZeroRewardRemaining() - 1);
            this.host.updateCountdownText();
            this.host.getMainHandler().postDelayed(this, 1000L);
            return;
        }
        this.host.showCloseButton();
    }
}
