package tv.fun.master.ui.view;

/**
 * Runnable that loads the animation assets of the given view, holding the view's lock.
 */
final class AnimAssetLoader implements Runnable {
    final OneKeyOptView view;

    AnimAssetLoader(OneKeyOptView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        synchronized (view) {
            OneKeyOptView.loadAnimAssets(view);
        }
    }
}
