/*
 * Tests VideoListActivity and MainActivity under Robolectric through what a user touches: rows
 * built by the list adapter, drawer rows, the toolbar navigation button, menu items and dialogs.
 * Videos are one-byte files written into screen_videos on emulated external storage, and each test
 * starts without that folder, as missingFolderShowsThePlaceholder shows. Started activities,
 * services, chooser intents, toasts and dialogs are read back from Robolectric shadows. Work
 * queued on the main looper is run with idle() after clicks that post it.
 */
package com.galdavan.app.freemain;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * The address that the shared text and the store page must contain; it matches the address
     * StoreFragment loads.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.galdavan.app.freemain";
    Application app;
    File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "screen_videos");
    }

    /**
     * Writes a one-byte file whose content only has to make the file exist; mkdirs first creates
     * screen_videos if it is missing.
     */
    File video(String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    /**
     * Grants storage before setup so the activity lists the folder at once. Tests that build the
     * activity without this helper go through the permission request instead.
     */
    VideoListActivity open() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(VideoListActivity.class).setup().get();
    }

    View row(VideoListActivity activity, int position) {
        return activity.videoList.getAdapter().getView(position, null, activity.videoList);
    }

    /**
     * Shares go through a chooser, so this checks the chooser wrapper and returns the intent
     * carried in its EXTRA_INTENT.
     */
    Intent chosen() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Clicks through the ListView's item listener directly, then runs the main looper so that
     * fragment transactions and drawer closing posted by the click take effect.
     */
    void clickMenuRow(VideoListActivity activity, int position) {
        activity.menuList.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(VideoListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void listsEachVideoButDthumbEntries() throws Exception {
        video("a.mp4");
        video("b.mp4");
        // A third file in the folder that must not produce a row, which leaves two rows from three
        // files.
        video(".dthumb");
        VideoListActivity activity = open();
        assertEquals(2, activity.videoList.getAdapter().getCount());
        String first = ((TextView) row(activity, 0).findViewById(R.id.chatnotify_text)).getText().toString();
        String second = ((TextView) row(activity, 1).findViewById(R.id.chatnotify_text)).getText().toString();
        // Row order is not asserted, so the two texts are joined and each name is looked for
        // anywhere in them.
        assertTrue(first + second, (first + second).contains("a.mp4") && (first + second).contains("b.mp4"));
        assertEquals(View.GONE, activity.placeholderLayout.getVisibility());
    }

    @Test
    public void missingFolderShowsThePlaceholder() {
        VideoListActivity activity = open();
        // With no screen_videos folder, no adapter is set at all, rather than an empty one.
        assertNull(activity.videoList.getAdapter());
        assertEquals(View.VISIBLE, activity.placeholderLayout.getVisibility());
    }

    @Test
    public void permissionIsAskedAndAGrantLoadsTheList() throws Exception {
        video("a.mp4");
        // Built without granting storage, so the activity asks with request code 0 and leaves the
        // list unset until the result arrives.
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(activity.videoList.getAdapter());
        activity.onRequestPermissionsResult(0, new String[]{WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the list holds the single video.
        assertEquals(1, activity.videoList.getAdapter().getCount());
    }

    @Test
    public void refusedOrCancelledPermissionClosesTheScreen() {
        // An empty results array is what the platform delivers when the request is cancelled; a
        // denial and a cancellation must both finish the activity and show the toast.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
            activity.onRequestPermissionsResult(0, new String[]{WRITE_EXTERNAL_STORAGE}, results);
            assertTrue(activity.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed"));
        }
    }

    @Test
    public void thumbnailPlaysTheVideoOrToastsWhenItIsGone() throws Exception {
        File file = video("a.mp4");
        VideoListActivity activity = open();
        View thumbnail = row(activity, 0).findViewById(R.id.chatnotifyimageview);
        thumbnail.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(file), play.getData());
        assertEquals("video/mp4", play.getType());
        // After the file is deleted, the same thumbnail must start nothing and only show a toast,
        // so the existence check happens at click time and not when the row was built.
        file.delete();
        thumbnail.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Video file does not exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareIconSharesTheVideoAsMp4() throws Exception {
        video("a.mp4");
        VideoListActivity activity = open();
        // The row's share icon sends the file through a chooser; the test only checks that a Uri
        // is attached, not which scheme it uses.
        row(activity, 0).findViewById(R.id.sharee).performClick();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    /**
     * Taps the first row's delete icon and returns the confirmation dialog, checking its message
     * so that the right dialog is the one being used.
     */
    AlertDialog askDelete(VideoListActivity activity) {
        row(activity, 0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete this video ?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void deleteAsksAndYesRemovesFileAndRow() throws Exception {
        File file = video("a.mp4");
        VideoListActivity activity = open();
        // The negative button must leave both the file and the row in place.
        askDelete(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(file.exists());
        assertEquals(1, activity.videoList.getAdapter().getCount());

        askDelete(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the positive button run before the file,
        // the row count and the placeholder are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, activity.videoList.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.placeholderLayout.getVisibility());
    }

    @Test
    public void deleteVideoFallsBackOnlyWhileTheFileStays() throws Exception {
        VideoListActivity activity = open();
        // A file with the same name in the app's private files folder shows afterwards whether
        // deleteVideo fell back to it.
        app.openFileOutput("a.mp4", 0).close();
        // The video file itself can be removed here, so the private file must stay untouched.
        activity.deleteVideo(video("a.mp4").getPath());
        assertTrue(new File(app.getFilesDir(), "a.mp4").exists());

        // A non-empty directory under the video's name is still present after the call; in that
        // case deleteVideo must remove the private file with the same name.
        File directory = new File(folder, "a.mp4");
        new File(directory, "inside").mkdirs();
        activity.deleteVideo(directory.getPath());
        assertTrue(directory.exists());
        assertFalse(new File(app.getFilesDir(), "a.mp4").exists());
    }

    /**
     * Renders any drawable at its intrinsic size, so the toolbar's icon and the expected arrow can
     * be compared pixel for pixel.
     */
    Bitmap icon(android.graphics.drawable.Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Builds the expected navigation icon: a fresh ArrowToggleDrawable in the white colour,
     * mirrored or not, at the given progress.
     */
    Bitmap arrow(boolean mirrored, float progress) {
        ArrowToggleDrawable drawable = new ArrowToggleDrawable(app.getResources());
        drawable.setColor(app.getResources().getColor(R.color.white));
        drawable.setMirrored(mirrored);
        drawable.setProgress(progress);
        return icon(drawable);
    }

    /**
     * Advances the main looper in 16 ms steps and draws the window each frame so the drawer
     * animation moves on. It stops once the drawer reaches the wanted state or after 200 frames,
     * which is 3.2 seconds.
     */
    void settleDrawer(VideoListActivity activity, boolean open) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 200 && activity.drawerLayout.isDrawerOpen(activity.drawerContent) != open; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertEquals(open, activity.drawerLayout.isDrawerOpen(activity.drawerContent));
    }

    /**
     * Clicks the toolbar's first child view as the navigation button and waits for the drawer. The
     * icon must then match a mirrored arrow at progress 1 when the drawer is open, or a plain
     * arrow at 0 when it is closed.
     */
    void tapNavigation(VideoListActivity activity, boolean open) {
        Toolbar toolbar = activity.findViewById(R.id.list_tool);
        ((View) toolbar.getChildAt(0)).performClick();
        settleDrawer(activity, open);
        assertTrue(icon(toolbar.getNavigationIcon()).sameAs(arrow(open, open ? 1 : 0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void navigationIconOpensAndClosesTheDrawerAndTheArrowFollows() {
        VideoListActivity activity = open();
        tapNavigation(activity, true);
        tapNavigation(activity, false);
        // A drawer row closes the open drawer, and the next tap opens it again.
        tapNavigation(activity, true);
        // Row 2 is the help page, as helpShowsTheHelpTextAndBackRemovesIt shows.
        clickMenuRow(activity, 2);
        settleDrawer(activity, false);
        tapNavigation(activity, true);
    }

    @Test
    public void shareToFriendsSharesTheStoreAddress() {
        VideoListActivity activity = open();
        // Row 0 of the drawer menu shares a plain-text message that must contain the store
        // address.
        clickMenuRow(activity, 0);
        Intent send = chosen();
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    /** Clicks a drawer row and returns the page that it puts into frame_container under the tag. */
    View showPage(VideoListActivity activity, int position, String tag) {
        clickMenuRow(activity, position);
        View page = activity.getFragmentManager().findFragmentByTag(tag).getView();
        assertEquals(activity.findViewById(R.id.frame_container), page.getParent());
        return page;
    }

    /**
     * Back must first remove the page's fragment, leaving the activity open.
     */
    void backRemovesPage(VideoListActivity activity, String tag) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(tag));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateUsShowsTheStorePageAndBackRemovesIt() {
        VideoListActivity activity = open();
        assertEquals(STORE, shadowOf((WebView) showPage(activity, 1, "web")).getLastLoadedUrl());
        backRemovesPage(activity, "web");
        // With no page left, a second back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpShowsTheHelpTextAndBackRemovesIt() {
        VideoListActivity activity = open();
        // Row 2 adds the help fragment, whose start view must show the help_start string.
        TextView start = showPage(activity, 2, "help").findViewById(R.id.start);
        assertEquals(activity.getString(R.string.help_start), start.getText().toString());
        backRemovesPage(activity, "help");
    }

    @Test
    public void closeStartsTheRecorderWhichOpeningStops() {
        VideoListActivity activity = open();
        // Opening the screen stops MyService, so that is the first stopped service recorded.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The closebtn options item starts MyService again and finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.closebtn);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordButtonRestartsTheApp() {
        VideoListActivity activity = open();
        // Holds the status passed to System.exit; it stays -1 if exit is never called.
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // This manager allows everything except exit, which it records and then throws, so the
        // click's System.exit ends in a SecurityException instead of stopping the test JVM. The
        // previous manager is restored in finally so the rest of the run is unaffected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            activity.recordButton.performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // The exit status is 0, and the restart intent targets MainActivity with
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(0, exitStatus[0]);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adBannerLoadsARequestAndFollowsTheScreen() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The controller is kept so the activity can then be paused, stopped and destroyed, which
        // takes the loading banner through the rest of the lifecycle.
        ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        AdView ad = controller.get().findViewById(R.id.adView);
        // The ads library throws, or shows an error in the banner and loads nothing, when the
        // layout or the manifest lacks what it needs.
        assertTrue(ad.isLoading());
        controller.pause();
        controller.stop().destroy();
    }
}
