/*
 * Ends a clean run: it reports a final zero-size progress of type 2, waits 100 ms, then calls
 * onFinish and resets the CleanTask. An interrupted sleep is printed and the run still finishes.
 */
package tv.fun.master.b;

final class FinishTask implements Runnable {

	public FinishTask(CleanTask cleanTask, ProgressListener procListener) {
		this.cleanTask = cleanTask;
		this.listener = procListener;
	}

	@Override
	public final void run() {
		listener.onProgress(0, 2);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		listener.onFinish();
		cleanTask.reset();
	}

	final CleanTask cleanTask;

	ProgressListener listener;
}
