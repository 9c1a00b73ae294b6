/*
 * Builds a fresh MainActivity for each test and drives the dialogs and views the app shows on it,
 * using key events, touches, clicks and direct listener calls. Callbacks from the confirm
 * listener, the option rows, the web dialog and the folder window append strings to calls, so each
 * test checks order and count by comparing calls.toString() with a single expected string.
 * Fragment dialogs are looked up by tag after the main looper idles, so a removed dialog reads as
 * null. The media tests register shadow media info, fire player listeners by reflection, and read
 * layout params after a resize to check how the video is fitted.
 */
package com.mt.downloader.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.*;
import android.media.*;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dytake.downloader.R;
import com.mt.downloader.MainActivity;
import com.mt.downloader.ui.adapter.MultiAdapter.OnItemClickListener;
import com.mt.downloader.ui.main.WebDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.TimeUnit;

import app.image.DensityUtils;
import core.AppContext;
import download.DownloadInfo;
import model.ImageFolder;
import social.Language;

/** Dialogs and widgets on MainActivity, used as its screens use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The shared callback log; it starts empty in every test because JUnit creates a new instance
     * per test.
     */
    private final List<String> calls = new ArrayList<>();
    private final BaseDialogFragment.ConfirmListener listener = new BaseDialogFragment.ConfirmListener() {
        public void onConfirm(Object o) { calls.add("confirm " + o); }
        public void onCancel() { calls.add("cancel"); }
    };
    /**
     * Built together with the test instance, so each test starts from its own resumed
     * MainActivity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /** MediaPlayer's playback speed, left native by Robolectric. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Holds the last params set, so getPlaybackParams returns them; specialVideoView reads the
         * speed back through it.
         */
        private PlaybackParams params = new PlaybackParams();
        @Implementation
        protected PlaybackParams getPlaybackParams() { return params; }
        @Implementation
        protected void setPlaybackParams(PlaybackParams params) { this.params = params; }
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private <T> T shown(String tag) {
        // Idling commits pending fragment transactions before the lookup; the cast is unchecked,
        // so a wrong type fails only where the caller uses it.
        idle(0);
        // These dialogs are found through the platform fragment manager, not the support one.
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private OopsDialog oops() {
        OopsDialog.show(activity, listener);
        return shown("oops_dialog");
    }

    private static void key(Dialog d, int action, int repeat) {
        // Sends a back key with the given action and repeat count, then idles so any dismiss
        // commits.
        d.dispatchKeyEvent(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BACK, repeat));
        idle(0);
    }

    private static void touch(Dialog d, float at) {
        // Sends ACTION_DOWN at (at, at) on the decor view; a negative coordinate lands outside the
        // window.
        d.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, at, 0));
        idle(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void resize(MediaPlayer player, int width, int height) {
        // Writes the size into the shadow player, then calls the size listener that the view
        // registered on the player, read from its private field.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", height);
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener"))
                .onVideoSizeChanged(player, width, height);
    }

    /** ExitDialog type 1: white back and close on the game background; type 0: exit only. */
    @Test
    public void exitDialog() {
        // Type 1 shows the back button; a visibility of 0 is VISIBLE, and -1 is the color int of
        // opaque white.
        ExitDialog.show(activity, 1, listener);
        ExitDialog d = shown("exit_confirm");
        TextView back = d.findView(R.id.tv_back);
        TextView close = d.findView(R.id.tv_exit);
        assertEquals("0 Back Close -1 -1", back.getVisibility() + " " + back.getText() + " " + close.getText() + " " + back.getCurrentTextColor() + " " + close.getCurrentTextColor());
        // The root background must be created from this drawable resource.
        assertEquals(R.drawable.bg_shape_top_game_window, shadowOf(d.mRootView.getBackground()).getCreatedFromResId());
        assertNotNull(d.findView(R.id.ad_view).findViewById(R.id.tv_ad));
        Dialog dialog = d.getDialog();
        // A repeated DOWN, a fresh DOWN and an UP together give exactly one cancel and close the
        // dialog.
        key(dialog, KeyEvent.ACTION_DOWN, 1);
        key(dialog, KeyEvent.ACTION_DOWN, 0);
        key(dialog, KeyEvent.ACTION_UP, 0);
        assertEquals("[cancel]", calls.toString());
        assertNull(shown("exit_confirm"));

        // Back on the activity shows the type 0 dialog: back is hidden, and a single back DOWN
        // finishes the activity.
        activity.onBackPressed();
        d = shown("exit_confirm");
        assertEquals(View.GONE, d.findView(R.id.tv_back).getVisibility());
        key(d.getDialog(), KeyEvent.ACTION_DOWN, 0);
        assertTrue(activity.isFinishing());
        assertNull(shown("exit_confirm"));
    }

    /** OopsDialog: later closes, login confirms, a touch outside cancels. */
    @Test
    public void oopsDialog() {
        // Later and login each close the dialog, and login reports confirm null.
        oops().findView(R.id.tv_later).performClick();
        assertNull(shown("oops_dialog"));
        oops().findView(R.id.tv_login).performClick();
        assertNull(shown("oops_dialog"));
        Dialog d = oops().getDialog();
        // A touch at (1, 1) lands inside and adds nothing, so calls still holds only login's
        // confirm; the touch at -50 lands outside and cancels.
        touch(d, 1);
        assertEquals("[confirm null]", calls.toString());
        touch(d, -50);
        assertEquals("[confirm null, cancel]", calls.toString());
        assertNull(shown("oops_dialog"));
    }

    /** OptionDialog shows its type's rows; each reports its action with the position. */
    @Test
    public void optionDialog() {
        // The proxy logs each called method's name followed by its first argument, the position.
        OnItemClickListener l = (OnItemClickListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{OnItemClickListener.class}, (p, m, a) -> calls.add(m.getName() + a[0]));
        int[] rows = {R.id.tv_origin, R.id.tv_copy, R.id.tv_repost, R.id.tv_share, R.id.tv_delete, R.id.tv_detail, R.id.tv_rename, R.id.tv_extract};
        StringBuilder visible = new StringBuilder();
        // Each type appends a 1 or 0 per row in the order of rows; only type 2 has every row
        // clicked, giving one call per action, each with position 7.
        for (int type : new int[]{1, 4, 5, 2}) {
            OptionDialog d = OptionDialog.show(activity, type, 7, l);
            idle(0);
            visible.append(' ');
            for (int id : rows) {
                visible.append(d.findView(id).getVisibility() == View.VISIBLE ? 1 : 0);
                if (type == 2) {
                    d.findView(id).performClick();
                }
            }
        }
        // Type 1 hides only extract; type 4 hides detail, rename and extract; type 5 also hides
        // origin; type 2 shows all eight.
        assertEquals(" 11111110 11111000 01111000 11111111", visible.toString());
        assertEquals("[onOrigin7, onCopy7, onRepost7, onShare7, onDelete7, onDetail7, onRename7, onExtract7]", calls.toString());
    }

    /** The loading dialog shows its text, set before or after it is created. */
    @Test
    public void progressDialog() {
        // Content set before the dialog exists is applied once show() builds the view.
        ProgressDialog before = new ProgressDialog(activity).setContent(R.string.text_exit);
        before.show();
        assertEquals("Exit", text(before.getWindow().getDecorView(), R.id.tv_content));
        before.dismiss();
        activity.showLoading();
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Content set after the dialog is shown updates in place.
        d.setContent(R.string.text_back_page);
        assertEquals("Back", text(d.getWindow().getDecorView(), R.id.tv_content));
        activity.dismissLoading();
        assertFalse(d.isShowing());
    }

    /** LanguageDialogFragment: binding reports nothing; a row tap reports its language and closes. */
    @Test
    public void languageDialog() {
        // The stored code ja makes the JA row bind checked.
        AppContext.getInstance().getPreferences().put("change_language", "ja");
        LanguageDialogFragment d = LanguageDialogFragment.createAndShow(activity, listener);
        idle(0);
        RecyclerView rv = d.findView(R.id.recycler_view);
        // getChildAt(ordinal) relies on every row being laid out in enum order.
        assertTrue(((RadioButton) rv.getChildAt(Language.JA.ordinal())).isChecked());
        // Changing the selection and rebinding moves the check without calling the listener.
        Language.JA.setSelected(false);
        Language.KO.setSelected(true);
        rv.getAdapter().notifyDataSetChanged();
        idle(0);
        assertTrue(((RadioButton) rv.getChildAt(Language.KO.ordinal())).isChecked());
        assertTrue(calls.isEmpty());
        View en = rv.getChildAt(Language.EN.ordinal());
        en.setPressed(true);
        en.performClick();
        idle(0);
        assertEquals("[confirm EN]", calls.toString());
        assertFalse(d.isAdded());
    }

    /** WebDialogFragment: back while loading or a touch outside asks to stop; back after loading goes back, then with no history keeps the dialog; errors reload. */
    @Test
    public void webDialog() {
        String url = "https://a.com/a.html";
        // The listener's dismiss is logged as "stop", and received HTML is ignored.
        WebDialogFragment d = WebDialogFragment.show(activity, url, new WebDialogFragment.IHtmlListener() {
            public void receiveData(String html) { }
            public void dismiss() { calls.add("stop"); }
        });
        idle(0);
        WebView web = d.findView(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        // A back UP before any page has loaded opens the stop-loading question; its cancel leaves
        // the web dialog open.
        key(d.getDialog(), KeyEvent.ACTION_UP, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_cancel).performClick();

        client.onPageStarted(web, url, null);
        // Two history entries allow one step back; after that step, nothing is behind, so the
        // second back neither goes back nor asks.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(url + "#2");
        // Progress 100 and page finished mark loading as done, so back navigates instead of
        // asking.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        client.onPageFinished(web, url);
        for (int i = 0; i < 2; i++) {
            key(d.getDialog(), KeyEvent.ACTION_DOWN, 0);
            key(d.getDialog(), KeyEvent.ACTION_UP, 0);
        }
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(ask, ShadowDialog.getLatestDialog());
        assertTrue(d.getDialog().isShowing());

        int reloads = 0;
        // Code -1 never reloads and, through the short-circuit, counts nothing; every other code
        // reloads while fewer than three reloads have happened: -2, -8 and -2 reload (counter 1,
        // 2, 3), and the last -2 finds 3 and leaves about:blank.
        for (int code : new int[]{-1, -2, -8, -2, -2}) {
            web.loadUrl("about:blank");
            client.onReceivedError(web, code, "error", url);
            assertEquals(code != -1 && reloads++ < 3, url.equals(shadow.getLastLoadedUrl()));
        }
        // All the errors together show a single toast.
        assertEquals(1, ShadowToast.shownToastCount());

        // A touch outside opens a new stop question; confirming it calls dismiss and removes the
        // fragment.
        touch(d.getDialog(), -50);
        assertNotSame(ask, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle(0);
        assertEquals("[stop]", calls.toString());
        assertFalse(d.isAdded());
    }

    private RecyclerView folders(int count) throws Exception {
        // Folder i gets i + 1 images with date_added 0 to i, so two folders give F0 one image and
        // F1 two.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "bucket_display_name", "date_added"});
        for (int i = 0; i < count; i++) {
            for (int j = 0; j <= i; j++) {
                cursor.addRow(new Object[]{"/sdcard/f" + i + "/" + j + ".jpg", "F" + i, j});
            }
        }
        // Any query on the media authority returns this cursor.
        ShadowContentResolver.registerProviderInternal("media", new FileProvider() {
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
        });
        FolderWindow window = new FolderWindow(activity);
        window.setChooseFolderCallBack(new FolderWindow.FolderCallBack() {
            public void onFolderChosen(ImageFolder folder) { calls.add(folder.name); }
            public void dismiss() { calls.add("dismiss " + window.isShowing()); }
        });
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        RecyclerView rv = window.mRootView.findViewById(R.id.rv_folder);
        // Waits up to 500 rounds of 20 ms, advancing the looper and sleeping in real time, until
        // at least three rows show; the real sleep gives any work off the main thread time to
        // finish.
        for (int i = 0; i < 500 && rv.getChildCount() < 3; i++) {
            idle(20);
            Thread.sleep(20);
        }
        return rv;
    }

    /** FolderWindow lists MediaStore's folders, then "all"; taps close it animated; six fix the height. */
    @Test
    public void folderWindow() throws Exception {
        RecyclerView first = folders(2);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < first.getChildCount(); i++) {
            View row = first.getChildAt(i);
            rows.append(text(row, R.id.tv_name) + ' ' + text(row, R.id.tv_count) + ';');
        }
        // Folders come before the all-images row, with F1 first, and the all row counts 3, the sum
        // of both folders.
        assertEquals("F1 2;F0 1;All images 3;", rows.toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, first.getLayoutParams().height);
        // Tapping F0 reports it and then dismisses while the window is still showing, since the
        // close is animated.
        first.getChildAt(1).performClick();
        RecyclerView six = folders(6);
        // Six folders plus the all row fix the list height at 385 dp instead of wrap content.
        assertEquals(DensityUtils.dp2px(385), six.getLayoutParams().height);
        six.getRootView().findViewById(R.id.fl_root).performClick();
        // 300 ms lets both closing animations end, so both windows detach.
        idle(300);
        assertEquals("[F0, dismiss true, dismiss true]", calls.toString());
        assertFalse(first.isAttachedToWindow() || six.isAttachedToWindow());
    }

    /** LoopSurfaceView loops on its surface, fits the video, pauses while hidden, releases on a new play and on detach. */
    @Test
    public void loopSurfaceView() {
        String path = "/sdcard/loop.mp4";
        // Registers the path with the shadow player as 1000 ms long, with a 10 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 10));
        LoopSurfaceView view = new LoopSurfaceView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        view.play(path);
        MediaPlayer first = ReflectionHelpers.<MediaPlayer>getField(view, "mMediaPlayer");
        // A second play releases the first player into END.
        view.play(path);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        // The view registers exactly one holder callback, and the loop calls it as the system
        // would when the surface is created.
        assertEquals(1, shadowOf(surface).getFakeSurfaceHolder().getCallbacks().size());
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // 50 ms covers the 10 ms preparation delay, after which the player is playing and looping.
        idle(50);
        MediaPlayer player = ReflectionHelpers.<MediaPlayer>getField(view, "mMediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        resize(player, 160, 400);
        // The fitted height is the screen height less 162 dp, and the width keeps the 160:400
        // ratio; for a 1000 px fit that gives 400x1000.
        int fit = activity.getResources().getDisplayMetrics().heightPixels - DensityUtils.dp2px(162);
        assertEquals(160 * fit / 400 + "x" + fit, surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);

        View decor = activity.getWindow().getDecorView();
        // Hiding the window pauses the player and showing it again resumes it; removing the view
        // then releases the player into END.
        decor.dispatchWindowVisibilityChanged(View.GONE);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        decor.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(player.isPlaying());
        ((ViewGroup) view.getParent()).removeView(view);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** SpecialVideoView loops with a controller, fits the screen, cycles speed, toasts one error. */
    @Test
    @Config(shadows = SpeedShadow.class)
    public void specialVideoView() {
        DownloadInfo info = new DownloadInfo();
        info.setCover("/sdcard/v.mp4");
        // showMedia with a cover path puts the video preview on screen with that path.
        activity.showMedia(info);
        SpecialVideoView special = activity.findViewById(R.id.video_preview);
        VideoView video = special.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("/sdcard/v.mp4", shadow.getVideoPath());
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
        MediaPlayer player = new MediaPlayer();
        // Firing the prepared listener by hand makes the view loop and start playing.
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        resize(player, 640, 480);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The width is the full screen width and the height follows the video's ratio: a 1080 px
        // screen gives 1080x810.
        assertEquals(width + "x" + width * 480 / 640, video.getLayoutParams().width + "x" + video.getLayoutParams().height);

        TextView ratio = special.findViewById(R.id.tv_ratio);
        StringBuilder labels = new StringBuilder(ratio.getText());
        // Each tap moves to the next speed (1.25, 1.5, 2, 0.75, then back to 1) and sets it on the
        // player.
        for (int i = 0; i < 5; i++) {
            ratio.performClick();
            labels.append(' ').append(ratio.getText()).append('=').append(player.getPlaybackParams().getSpeed());
        }
        assertEquals("1X 1.25X=1.25 1.5X=1.5 2X=2.0 0.75X=0.75 1X=1.0", labels.toString());

        MediaPlayer.OnErrorListener error = shadow.getOnErrorListener();
        // While the activity is paused an error shows no toast; once resumed, two errors show one
        // toast and the player ends in END.
        controller.pause();
        error.onError(player, 1, 0);
        assertEquals(0, ShadowToast.shownToastCount());
        controller.resume();
        error.onError(player, 1, 0);
        error.onError(player, 1, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
