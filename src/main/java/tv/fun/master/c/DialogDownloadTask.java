/*
 * Download task that mirrors progress into the update dialog. When it finishes, it dismisses the
 * dialog and hands the file path to UpdateDialogController.onDownloaded.
 */
package tv.fun.master.c;

import tv.fun.master.bean.UpdateInfo;

final class DialogDownloadTask extends DownloadTask {

    final UpdateDialogController controller;

    DialogDownloadTask(UpdateDialogController controller, String savePath, UpdateInfo updateInfo) {
        super(savePath, updateInfo);
        this.controller = controller;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is null when the download or the MD5 check failed; onDownloaded then chooses
        // the error toast instead of installing.
        String filePath = (String) result;
        super.onPostExecute(filePath);
        controller.dialog.dialog.dismiss();
        controller.onDownloaded(filePath, updateInfo);
    }


    @Override
    protected final void onProgressUpdate(Object[] values) {
        // DownloadTask publishes a single Integer percent, which is read as element 0.
        Integer[] progress = (Integer[]) values;
        super.onProgressUpdate(progress);
        controller.dialog.setProgress(progress[0].intValue());
    }
}
