/*
 * Builds the settings screen, where each option is read from the AppContext preferences into its
 * view and written back when it changes. While QualityAdState.isNotPurchased() is true, most
 * toggles and rows first run InsApplication.showAdReward and apply the change only when the
 * callback reports a reward. When there is no reward, the checkbox is switched back, and a per-box
 * flag is set so the re-entered listener skips a second ad. Language and night-theme changes
 * restart MainActivity and finish this screen. Results from the folder picker and the notice
 * permission request come back through onActivityResult, and update checks come from
 * UpdateActivity.
 */
package com.mt.downloader.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.dytake.downloader.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.mt.downloader.InsApplication;
import com.mt.downloader.MainActivity;
import com.mt.downloader.utils.AppUtils;
import com.mt.downloader.utils.DownloadEvents;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.downloader.widget.LanguageDialogFragment;
import com.mt.framework.view.widget.ToastManager;

import appinfo.AppVersion;
import helpers.CacheUtils;
import helpers.LanguageUtils;
import helpers.NoticePermission;
import app.promo.QualityAdState;
import helpers.TimeFormatter;

import core.AppContext;

import social.Language;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class SettingActivity extends UpdateActivity {
    /**
     * Request code given to the folder picker and matched in onActivityResult; 1002 plays the same
     * role for the notice permission request.
     */
    private static final int EX_FILE_PICKER_RESULT = 0,
            EX_FILE_ERROR_RESULT = 1;
    private TextView mUpdateTv;
    private ReviewManager mReviewManager;
    private TextView mCacheTv;
    private CheckBox mNoticeCb;
    private TextView mAddressTv;
    private CheckBox mQualityCb;
    private TextView mQualityTv;

    // 看广告失败后回退勾选状态时置为 true，使监听器跳过这一次变化
    private boolean mThemeAutomatic = false;
    /**
     * Same one-shot skip flag for the notice box; the notice dialog's cancel and a denied
     * permission result also set it before they switch the box off.
     */
    private boolean mNoticeAutomatic = false;
    private boolean mDeleteAutomatic = false;
    /**
     * The help row also sets it before it checks the quality box after a reward.
     */
    private boolean mQualityAutomatic = false;
    private boolean mTailAutomatic = false;

    /**
     * Opens the language picker. On confirm it applies the chosen locale, starts MainActivity,
     * stores the language code under change_language and finishes this screen, so the new locale
     * shows in a fresh main screen. Cancel does nothing.
     */
    private void changeLanguage() {
        LanguageDialogFragment.createAndShow(this, new BaseDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                Language language = (Language) data;
                LanguageUtils.applyLocale(SettingActivity.this, language.getLocale());
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                AppContext.getInstance().getPreferences().put("change_language", language.getCode());
                finish();
            }

            @Override
            public void onCancel() {

            }

        });
    }

    /**
     * Stores the choice and switches the app-wide default night mode, then restarts MainActivity
     * and finishes this screen so the new mode is drawn from a new main screen.
     */
    private void changeNightTheme(final boolean check) {
        AppContext.getInstance().getPreferences().put("theme_night", check);
        AppCompatDelegate.setDefaultNightMode(check ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private void changeNoticeStatus(final boolean check) {
        // The preference is written before the permission check, so turning it on with
        // notifications disabled is saved as on while the prompt is shown. The service is not
        // started on that path; onActivityResult starts it later under code 1002 if permission was
        // granted.
        AppContext.getInstance().getPreferences().put("open_notice", check);
        if (check && !NoticePermission.isEnabled(this)) {
            showConfirmNotice();
            return;
        }
        // Reached both when turning on and when turning off; the broadcast carries the new state.
        InsApplication.getInsApplication().startNoticeService(this);
        InsApplication.getInsApplication().sendNoticeBroadCast(check);
    }

    /**
     * Opens the folder picker in directory mode; the choice comes back in onActivityResult under
     * EX_FILE_PICKER_RESULT.
     */
    private void chooseSavePath() {
        ExFilePicker filePicker = new ExFilePicker();
        filePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
        filePicker.start(this, EX_FILE_PICKER_RESULT);
    }

    /**
     * Needs initView to have run first, since it fills mCacheTv and mAddressTv.
     */
    private void initCache() {
        // The download row is made clickable only without scoped storage and with write
        // permission. Otherwise its arrow is hidden and the row gets no listener, so the save
        // folder can't be changed from here.
        if (!AppUtils.isScopedStorage()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.ll_download).setOnClickListener(this::onClick);
        } else {
            findViewById(R.id.iv_down_arrow).setVisibility(View.GONE);
        }
        mCacheTv.setText(CacheUtils.getCacheSize(this));
        // The address shows the save path whenever write permission is granted, whatever the
        // storage mode; otherwise it shows a hint to grant permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mAddressTv.setText(DownloadEvents.getSavePath());
        } else {
            mAddressTv.setText(R.string.tip_grant_permission);
        }
    }

    private void initNightDeleteTail() {
        CheckBox cbMode = findViewById(R.id.cb_theme_mode);
        boolean nightMode = AppContext.getInstance().getPreferences().get("theme_night", false);
        cbMode.setChecked(nightMode);
        // Pattern repeated for every toggle below: purchased users get the change at once, others
        // see an ad first. Example: an unchecked box is tapped and no reward comes back;
        // mThemeAutomatic is set, and setChecked(false) re-enters this listener, which skips the
        // ad and clears the flag. The box ends unchecked and nothing is stored.
        cbMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!QualityAdState.isNotPurchased()) {
                changeNightTheme(isChecked);
                return;
            }
            if (!mThemeAutomatic) {
                showLoading();
                InsApplication.getInsApplication().showAdReward(this, rewarded -> {
                    if (rewarded) {
                        changeNightTheme(isChecked);
                    } else {
                        mThemeAutomatic = true;
                        cbMode.setChecked(!isChecked);
                    }
                    dismissLoading();
                }, false);
            }
            // Clears the flag at the end of the re-entered call that the revert triggers; on the
            // first call it is already false, and the ad callback runs later.
            mThemeAutomatic = false;
        });
        CheckBox cbDelete = findViewById(R.id.cb_delete_mode);
        cbDelete.setChecked(AppContext.getInstance().getPreferences().get("theme_delete", false));
        // Unlike the theme box, this box and the tail box only store their preference and restart
        // nothing.
        cbDelete.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!QualityAdState.isNotPurchased()) {
                AppContext.getInstance().getPreferences().put("theme_delete", isChecked);
                return;
            }
            if (!mDeleteAutomatic) {
                showLoading();
                InsApplication.getInsApplication().showAdReward(this, rewarded -> {
                    if (rewarded) {
                        AppContext.getInstance().getPreferences().put("theme_delete", isChecked);
                    } else {
                        mDeleteAutomatic = true;
                        cbDelete.setChecked(!isChecked);
                    }
                    dismissLoading();
                }, false);
            }
            mDeleteAutomatic = false;
        });
        CheckBox cbTail = findViewById(R.id.cb_tail);
        cbTail.setChecked(AppContext.getInstance().getPreferences().get("only_tail", false));
        cbTail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!QualityAdState.isNotPurchased()) {
                AppContext.getInstance().getPreferences().put("only_tail", isChecked);
                return;
            }
            if (!mTailAutomatic) {
                showLoading();
                InsApplication.getInsApplication().showAdReward(this, rewarded -> {
                    if (rewarded) {
                        AppContext.getInstance().getPreferences().put("only_tail", isChecked);
                    } else {
                        mTailAutomatic = true;
                        cbTail.setChecked(!isChecked);
                    }
                    dismissLoading();
                }, true);
            }
            mTailAutomatic = false;
        });
    }

    private void initNoticeLanguage() {
        mNoticeCb = findViewById(R.id.cb_notice);
        mNoticeCb.setChecked(AppContext.getInstance().getPreferences().get("open_notice", false));
        // Goes through changeNoticeStatus, so a purchased or rewarded change can also start the
        // service or ask for permission.
        mNoticeCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!QualityAdState.isNotPurchased()) {
                changeNoticeStatus(isChecked);
                return;
            }
            if (!mNoticeAutomatic) {
                showLoading();
                InsApplication.getInsApplication().showAdReward(this, rewarded -> {
                    if (rewarded) {
                        changeNoticeStatus(isChecked);
                    } else {
                        mNoticeAutomatic = true;
                        mNoticeCb.setChecked(!isChecked);
                    }
                    dismissLoading();
                }, false);
            }
            mNoticeAutomatic = false;
        });
        // On opening, a stored on state without notification permission brings up the permission
        // prompt again.
        if (mNoticeCb.isChecked() && !NoticePermission.isEnabled(this)) {
            showConfirmNotice();
        }
        // The language row has no checkbox to revert, so a tap without a reward simply does
        // nothing; loading is dismissed before the language dialog opens.
        findViewById(R.id.ll_language).setOnClickListener(v -> {
            if (!QualityAdState.isNotPurchased()) {
                changeLanguage();
                return;
            }
            showLoading();
            InsApplication.getInsApplication().showAdReward(this, rewarded -> {
                dismissLoading();
                if (rewarded) {
                    changeLanguage();
                }
            }, false);
        });
    }

    private void initQuality() {
        mQualityCb = findViewById(R.id.cb_quality);
        mQualityTv = findViewById(R.id.tv_quality);
        // showQualityTime writes to mQualityTv, so that view must be found just above first.
        showQualityTime();
        // The initial state comes from QualityAdState.isHighQuality, not straight from the
        // high_quality preference that the listener writes.
        mQualityCb.setChecked(QualityAdState.isHighQuality());
        mQualityCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!QualityAdState.isNotPurchased()) {
                AppContext.getInstance().getPreferences().put("high_quality", isChecked);
                return;
            }
            if (!mQualityAutomatic) {
                showLoading();
                InsApplication.getInsApplication().showAdReward(this, rewarded -> {
                    if (rewarded) {
                        AppContext.getInstance().getPreferences().put("high_quality", isChecked);
                        // After a reward the quality-ad time is renewed and its label is
                        // refreshed.
                        QualityAdState.updateQualityAdTime(false);
                        showQualityTime();
                    } else {
                        mQualityAutomatic = true;
                        mQualityCb.setChecked(!isChecked);
                    }
                    dismissLoading();
                }, false);
            }
            mQualityAutomatic = false;
        });
    }

    private void initUpdate() {
        // Below Lollipop the update button is hidden, so its click listener cannot fire there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mUpdateTv.setVisibility(View.GONE);
        }
        // Zero marks this as a manual check. UpdateActivity then starts any available update, and
        // toasts "no update" and failures instead of staying silent.
        DAYS_FOR_FLEXIBLE_UPDATE = 0;
        mUpdateTv.setOnClickListener(v -> checkUpdate());
    }

    private void initView() {
        // Must run before the other init methods, which use the views it stores.
        findViewById(R.id.fl_close).setOnClickListener(v -> onBackPressed());
        mUpdateTv = findViewById(R.id.btn_update);
        mCacheTv = findViewById(R.id.tv_app_cache);
        mAddressTv = findViewById(R.id.tv_address);
        TextView ver = findViewById(R.id.tv_version);
        ver.setText("V" + AppVersion.getVersionName());
        // The version text and the logo both open the app's store detail page through onClick.
        findViewById(R.id.tv_version).setOnClickListener(this::onClick);
        findViewById(R.id.iv_logo).setOnClickListener(this::onClick);
        findViewById(R.id.ll_evaluate).setOnClickListener(this::onClick);
        findViewById(R.id.ll_feedback).setOnClickListener(this::onClick);
        findViewById(R.id.ll_privicy).setOnClickListener(this::onClick);
        findViewById(R.id.ll_disclaimer).setOnClickListener(this::onClick);
        findViewById(R.id.ll_help).setOnClickListener(this::onClick);
        findViewById(R.id.ll_app_cache).setOnClickListener(this::onClick);
        findViewById(R.id.ll_web_cache).setOnClickListener(this::onClick);
    }

    /**
     * Asks the user to enable notifications. Confirm requests permission with code 1002, which
     * onActivityResult matches; cancel turns the option off.
     */
    private void showConfirmNotice() {
        InsApplication.getInsApplication().showChoiceDialog(this, R.string.text_app_notice_tip, null, new BaseDialogFragment.ConfirmListener() {
            @Override
            public void onCancel() {
                // Switching the box off here is no user change: the listener must not ask for an ad.
                mNoticeAutomatic = mNoticeCb.isChecked() && QualityAdState.isNotPurchased();
                mNoticeCb.setChecked(false);
                // Also written directly, because on the ad path the listener stores nothing.
                AppContext.getInstance().getPreferences().put("open_notice", false);
            }

            @Override
            public void onConfirm(Object data) {
                NoticePermission.requestPermission(SettingActivity.this, 1002);
            }
        }, null);
    }

    /**
     * Reads the last quality-ad time, 0 when it was never set, and shows it formatted.
     */
    private void showQualityTime() {
        long showAdTime = AppContext.getInstance().getPreferences().get("show_quality_ad_time", 0L);
        mQualityTv.setText(TimeFormatter.format(showAdTime));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EX_FILE_PICKER_RESULT: {
                ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
                // Ignores a cancelled or empty pick; only the first chosen name is used.
                if (result != null && result.getCount() > 0) {
                    // The directory path and the name are joined by plain concatenation, with no
                    // separator added.
                    String path = result.getPath() + result.getNames().get(0);
                    AppContext.getInstance().getPreferences().put("save_path", path);
                    mAddressTv.setText(path);
                }
                break;
            }
            // Return from the notification permission request. If permission is now on, the
            // service starts and on is broadcast; if it is still off, the option is turned off the
            // same way as cancelling the prompt.
            case 1002: {
                if (NoticePermission.isEnabled(this)) {
                    InsApplication.getInsApplication().startNoticeService(this);
                    InsApplication.getInsApplication().sendNoticeBroadCast(true);
                } else {
                    mNoticeAutomatic = mNoticeCb.isChecked() && QualityAdState.isNotPurchased();
                    mNoticeCb.setChecked(false);
                    AppContext.getInstance().getPreferences().put("open_notice", false);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_feedback:
                InsApplication.getInsApplication().goFeedPage(this);
                break;
            case R.id.ll_evaluate:
                // Below Lollipop the in-app review API is skipped and the app's own rate dialog is
                // shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The review manager is created on the first tap and reused after that.
                    if (mReviewManager == null) {
                        mReviewManager = ReviewManagerFactory.create(this);
                    }
                    Task<ReviewInfo> flow = mReviewManager.requestReviewFlow();
                    flow.addOnCompleteListener(request -> {
                        if (request.isSuccessful()) {
                            ReviewInfo reviewInfo = request.getResult();
                            // The thank-you toast shows once the review flow has completed.
                            Task<Void> flowReview = mReviewManager.launchReviewFlow(SettingActivity.this, reviewInfo);
                            flowReview.addOnCompleteListener(review -> {
                                ToastManager.getInstance().show(R.string.str_already_rated);
                            });
                        } else {
                            // If requesting review info fails, it falls back to the app's rate
                            // dialog, posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InsApplication.getInsApplication().showRateDialog(SettingActivity.this);
                                }
                            });
                        }
                    });
                } else {
                    InsApplication.getInsApplication().showRateDialog(this);
                }
                break;
            case R.id.tv_version:
            case R.id.iv_logo:
                InsApplication.getInsApplication().goAppDetail(this, getPackageName());
                break;
            case R.id.ll_privicy:
                // Opens the privacy page in an external viewer through ACTION_VIEW.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.baidu.com"));
                startActivity(intent);
                break;
            case R.id.ll_disclaimer:
                InsApplication.getInsApplication().showClaimDialog(this, R.string.str_disclaimer, R.string.text_disclaimer, null);
                break;
            case R.id.ll_help:
                // The help row shows a rewarded ad without a loading indicator and whatever the
                // purchase state; a reward turns high quality on and renews the ad time.
                InsApplication.getInsApplication().showAdReward(this, rewarded -> {
                    if (rewarded) {
                        AppContext.getInstance().getPreferences().put("high_quality", true);
                        // The skip flag is set only when the box will really change, so the
                        // listener sees one flagged change and asks for no further ad.
                        if (!mQualityCb.isChecked()) {
                            mQualityAutomatic = true;
                            mQualityCb.setChecked(true);
                        }
                        QualityAdState.updateQualityAdTime(true);
                        showQualityTime();
                    }
                }, true);
                break;
            case R.id.ll_download:
                // Choosing the save folder is gated like the toggles; purchased users go straight
                // to the picker.
                if (!QualityAdState.isNotPurchased()) {
                    chooseSavePath();
                    return;
                }
                showLoading();
                InsApplication.getInsApplication().showAdReward(this, rewarded -> {
                    dismissLoading();
                    if (rewarded) {
                        chooseSavePath();
                    }
                }, false);
                break;
            case R.id.ll_app_cache:
                CacheUtils.clearCache(SettingActivity.this);
                // The label is set to 0K directly instead of being measured again through
                // CacheUtils.
                mCacheTv.setText("0K");
                ToastManager.getInstance().show(R.string.str_cache_cleared);
                break;
            case R.id.ll_web_cache:
                // Clears WebView cookies. On Lollipop and later removal is asynchronous and the
                // toast waits for its callback; older versions remove synchronously and show the
                // toast at once.
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(result -> ToastManager.getInstance().show(R.string.str_cache_cleared));
                } else {
                    cookieManager.removeAllCookie();
                    ToastManager.getInstance().show(R.string.str_cache_cleared);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // initView comes first because the later init steps read the views it stores. initUpdate
        // switches to manual-check mode before any click can call checkUpdate.
        initView();
        initNoticeLanguage();
        initQuality();
        initNightDeleteTail();
        initCache();
        initUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkInstall acts only once checkUpdate has created the update manager, so it resumes an
        // update or shows the install prompt only after the update button has been used in this
        // activity.
        checkInstall();
    }
}
