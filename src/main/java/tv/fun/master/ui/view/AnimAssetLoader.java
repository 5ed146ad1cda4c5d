package tv.fun.master.ui.view;

/**
 * Runnable that calls OneKeyOptView.access$5100 on the given view.
 */
final class AnimAssetLoader implements Runnable {
    final OneKeyOptView view;

    AnimAssetLoader(OneKeyOptView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        OneKeyOptView.access$5100(view);
    }
}
