/*
 * Drives the app the way a user launch does: it resolves the launcher activity from the package
 * manager instead of naming it, builds that activity, and then builds whatever activity it
 * started, using the same intent. Storage is filled and permission is granted before anything
 * starts, because the screen's list is filled during setup().
 */
package com.galdavan.app.freemain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The app's start under Robolectric, which plays the device: mvn -B test -Dtest=RunApp -Dvideos=DIR
 * puts the files of DIR into screen_videos, allows storage, starts the launcher activity and the
 * screen that it opens, prints the screen's rows (or its placeholder) and draws it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory(), "screen_videos");
        folder.mkdirs();
        // Without -Dvideos the folder is left as it is. Files.copy without options throws if a
        // file with the same name is already in the folder.
        String videos = System.getProperty("videos");
        if (videos != null) {
            for (File file : new File(videos).listFiles()) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
        // Granted before any activity is built, so the screen lists the folder at once instead of
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving a MAIN/LAUNCHER intent limited to this package finds the launcher class that
        // the manifest declares.
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity main = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        // The launcher only starts the next screen. getNextStartedActivity returns that intent,
        // which is then built as a real activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

        ListView list = screen.findViewById(R.id.vvlist);
        // The adapter check covers screens where no list was set, such as when the folder is empty
        // or missing. getView with a null convertView inflates a fresh row for each position.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("row: " + ((TextView) row.findViewById(R.id.chatnotify_text)).getText());
        }
        if (screen.findViewById(R.id.placeholderLayout).getVisibility() == View.VISIBLE) {
            System.out.println("placeholder: " + ((TextView) screen.findViewById(R.id.placetxt)).getText());
        }

        // setup() has already laid out the decor view, so its width and height give the size of
        // the image. The file path is relative to the working directory.
        View window = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
