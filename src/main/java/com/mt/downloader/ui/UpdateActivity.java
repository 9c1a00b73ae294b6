/*
 * Runs the Play Core in-app update flow for the activities that extend this one. checkUpdate
 * creates the update manager, fetches update info and starts a flexible update when it qualifies.
 * DAYS_FOR_FLEXIBLE_UPDATE chooses between manual mode (0), which reports results by toast, and
 * automatic mode, which needs a minimum client staleness. After a start, the install-state
 * listener waits for the download and offers to install it; checkInstall does the same for a
 * finished download or an update in progress. The listener is unregistered before installing and
 * in onDestroy.
 */
package com.mt.downloader.ui;

import com.dytake.downloader.R;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.mt.downloader.InsApplication;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.framework.view.widget.ToastManager;

import thread.ThreadUtils;

public class UpdateActivity extends AppActivity {
    /**
     * Null until checkUpdate runs; checkInstall, installUpdate and onDestroy skip their work while
     * it is null.
     */
    private AppUpdateManager mAppUpdateManager;
    // 为 0 时表示手动检查，并提示检查结果
    public int DAYS_FOR_FLEXIBLE_UPDATE = 1;
    /**
     * Registered by startUpdate; it is called on install state changes and acts only on
     * DOWNLOADED.
     */
    public InstallStateUpdatedListener mInstallStateUpdatedListener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // 下载完成后通知用户，然后调用完成方法...
            popupDialogForCompleteUpdate();
        }
    };

    /**
     * 更新下载完成后开始重启安装
     */
    private void installUpdate() {
        if (mAppUpdateManager != null) {
            // 注销 InstallStateUpdatedListener
            mAppUpdateManager.unregisterListener(mInstallStateUpdatedListener);
            // completeUpdate installs the downloaded update and restarts the app.
            mAppUpdateManager.completeUpdate();
        }
    }

    private void popupDialogForCompleteUpdate() {
        // Cancel leaves the download in place, so the prompt comes back on the next checkInstall
        // while the status stays DOWNLOADED.
        InsApplication.getInsApplication().showConfirmDialog(this, R.string.str_update_content, new BaseDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                installUpdate();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void startUpdate(AppUpdateInfo updateInfo) {
        try {
            // A flexible update, whose finished download the listener offers to install. Failures
            // to start are only logged, so the user sees nothing.
            mAppUpdateManager.startUpdateFlowForResult(updateInfo, this, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).setAllowAssetPackDeletion(true).build(), 1006);
            // The listener is registered only after the flow starts, so a throw from
            // startUpdateFlowForResult leaves it unregistered.
            mAppUpdateManager.registerListener(mInstallStateUpdatedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 此方法由 onResume() 调用。所以，除了检查应用是否有更新正在等待之外，它还会确保正在进行的更新会继续进行。
     */
    public void checkInstall() {
        if (mAppUpdateManager != null) {
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // 如果是下载完成，则不用拉起更新
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // 下载成功，但是没有更新，提示用户点击完成安装
                    popupDialogForCompleteUpdate();
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // 开发者触发的更新正在进行中，则继续更新
                    startUpdate(appUpdateInfo);
                }
            });
        }
    }

    public void checkUpdate() {
        if (mAppUpdateManager == null) {
            mAppUpdateManager = AppUpdateManagerFactory.create(this);
        }
        Task<AppUpdateInfo> updateInfoFuture = mAppUpdateManager.getAppUpdateInfo();
        // A manual check (0) starts any available update. The automatic one starts it only for a
        // positive threshold and a known staleness: with threshold 1, a client stale for 0 days or
        // of unknown age is skipped.
        updateInfoFuture.addOnSuccessListener(appUpdateInfo -> {
            // 有可用更新，且为手动检查或客户端版本已过期不少于 DAYS_FOR_FLEXIBLE_UPDATE 天时开始更新
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && (DAYS_FOR_FLEXIBLE_UPDATE == 0 || (DAYS_FOR_FLEXIBLE_UPDATE > 0
                    && appUpdateInfo.clientVersionStalenessDays() != null
                    && appUpdateInfo.clientVersionStalenessDays() >= DAYS_FOR_FLEXIBLE_UPDATE))) {
                // Example: with threshold 1, an available update and staleness 3 days, 3 >= 1, so
                // the update starts.
                startUpdate(appUpdateInfo);
            } else if (DAYS_FOR_FLEXIBLE_UPDATE == 0) {
                ToastManager.getInstance().show(R.string.str_update_none);
            }
        });
        if (DAYS_FOR_FLEXIBLE_UPDATE == 0) {
            // Failures are reported only in manual mode, and this listener runs on an executor
            // from ThreadUtils instead of the task's default one.
            updateInfoFuture.addOnFailureListener(ThreadUtils.getExecutor(1), new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Shows the exception's message when there is an exception, otherwise a
                    // generic failure string.
                    if (exception != null) {
                        ToastManager.getInstance().show(exception.getMessage());
                    } else {
                        ToastManager.getInstance().show(R.string.str_fail);
                    }
                }
            });
        }
    }

    /**
     * 注销 InstallStateUpdatedListener
     */
    @Override
    public void onDestroy() {
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(mInstallStateUpdatedListener);
        }
        super.onDestroy();
    }
}
