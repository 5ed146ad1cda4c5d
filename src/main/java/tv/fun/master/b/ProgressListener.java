/*
 * Receives progress from a clean run: the current item, totals and increments, the start of each
 * cleaning category, and completion.
 */
package tv.fun.master.b;

public interface ProgressListener {
	void onItem(String cleaningItem);

	void onCleanStarted();

	void onTotalSize(long totalSize);

	void onProgress(long size, int type);
	
	/**
     * 残留清理开始回调
     */
	void onResidueItem();
	
	/**
     * 无用安装包清理开始回调
     */
	void onUselessApkItem();

	/**
     * 系统缓存清理开始回调
     */
	void onSystemCacheItem();

	/**
     * 空目录清理开始回调
     */
	void onEmptyDirItem();

	/**
     * 清理完成状态回调
     */
	void onFinish();

}
