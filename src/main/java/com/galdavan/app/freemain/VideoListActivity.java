/*
 * Lists recorded videos from the screen_videos folder on external storage, each row with a
 * thumbnail and play, share and delete actions, plus a side drawer with share, rate and help
 * entries. onCreate clears the shared VideoPathStore.paths. It then fills the list at once through
 * loadVideos, or first asks for write-storage permission and fills it from
 * onRequestPermissionsResult. VideoAdapter reads that list for every row, and deletions remove
 * entries from it directly. The toolbar icon is an ArrowToggleDrawable whose progress follows the
 * drawer's slide, and MyService is stopped while this screen is created.
 */
package com.galdavan.app.freemain;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;

public class VideoListActivity extends AppCompatActivity {

    ListView videoList, menuList;
    VideoAdapter videoAdapter;
    File[] videoFiles;
    AdView adView;
    RelativeLayout placeholderLayout;
    TextView placeholderText;
    Button recordButton;
    Typeface typeface;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    RelativeLayout drawerContent;
    /**
     * Navigation icon whose progress and mirroring are driven from onDrawerSlide.
     */
    private ArrowToggleDrawable arrowDrawable;
    private float slideOffset;
    private boolean drawerOpen;
    /**
     * 1 after the toolbar icon opened the drawer; 0 after the icon or a menu row closed it. The
     * icon click reads it to choose between opening and closing.
     */
    int drawerState = 0;
    /**
     * Parallel arrays. MenuAdapter uses the title count as its row count and indexes icons by the
     * same position, so both arrays need the same length. Their order matches cases 0 to 2 in the
     * row click handler.
     */
    String[] menuTitles = {"Share to friends", "Rate us", "Help"};
    int[] menuIcons = {R.drawable.share, R.drawable.rateee, R.drawable.help};


    /**
     * Uses request code 0, which onRequestPermissionsResult matches to either load the videos or
     * close the activity.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(VideoListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    public void playVideo(View v, String path) {
        File videoFile = new File(path);
        if (videoFile.exists()) {
            Uri fileUri = Uri.fromFile(videoFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The MIME type is guessed from the extension in the Uri string so that ACTION_VIEW
            // can be routed to a video player.
            intent.setDataAndType(fileUri, URLConnection.guessContentTypeFromName(fileUri.toString()));

            startActivity(intent);
        } else {
            Toast.makeText(this, "Video file does not exist", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries up to three deletions, each only while the file still exists. It deletes by path, then
     * by canonical path, then through Context.deleteFile with the bare name, which looks in the
     * app's private files directory. Nothing is reported back to the caller.
     */
    public void deleteVideo(String path) {
        File file = new File(path);
        file.delete();
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException ex) {

                ex.printStackTrace();
            }
            if (file.exists()) {
                getApplicationContext().deleteFile(file.getName());
            }
        }
    }

    public void shareVideo(String path) {
        // Registers the path in MediaStore so the video can be shared as a content Uri. DATE_ADDED
        // is in seconds, so the milliseconds are divided by 1000.
        ContentValues content = new ContentValues(4);
        content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                System.currentTimeMillis() / 1000);
        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        content.put(MediaStore.Video.Media.DATA, path);
        ContentResolver resolver = getBaseContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share via"));

    }

    public void loadVideos() {
        // Appends and never clears, so calling this twice without clearing VideoPathStore.paths
        // would list each file twice. onCreate clears the list first.
        File home = new File(Environment.getExternalStorageDirectory(), "/screen_videos");
        if(home.isDirectory()){
            videoFiles = home.listFiles();
            for (int i=0; i<videoFiles.length;i++){
                // Skips any entry whose path contains ".dthumb". listFiles returns subfolders too,
                // and they are added like files.
                if(!videoFiles[i].getAbsolutePath().contains(".dthumb")){
                    VideoPathStore.paths.add(videoFiles[i].getAbsolutePath());
                }
            }
        }
        // The adapter is built only when paths exist. With none, including when the folder is
        // missing, only the placeholder shows.
        if (VideoPathStore.paths.size() > 0) {
            videoAdapter = new VideoAdapter();
            videoList.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
        } else {
            placeholderLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vlist);

        placeholderLayout = (RelativeLayout) findViewById(R.id.placeholderLayout);
        placeholderText = (TextView) findViewById(R.id.placetxt);
        recordButton = (Button) findViewById(R.id.clickrecordbtn);
        // Hidden until loadVideos or a deletion finds no videos.
        placeholderLayout.setVisibility(View.GONE);
        typeface = Typeface.createFromAsset(getAssets(), "zeronero.ttf");
        placeholderText.setTypeface(typeface);
        recordButton.setTypeface(typeface);

        // Stops MyService while the list is on screen. The close menu item starts it again.
        Intent serviceIntent = new Intent(VideoListActivity.this, MyService.class);
        stopService(serviceIntent);


recordButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // The record button restarts the app at MainActivity.
        restartApp();
    }
});


        adView = (AdView) findViewById(R.id.adView);
        // Ads are requested with the emulator registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        adView.loadAd(adRequest);


        menuList = (ListView) findViewById(R.id.mListview);
        videoList = (ListView) findViewById(R.id.vvlist);
        menuList.setAdapter(new MenuAdapter());
        drawerContent = (RelativeLayout) findViewById(R.id.fmyslidedrawerrelay);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        // The list is static and outlives this activity instance, so it is emptied before loading.
        VideoPathStore.paths.clear();

        // If permission is already granted the videos load now; otherwise loading waits for the
        // permission result.
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            loadVideos();
        }

        toolbar = (Toolbar) findViewById(R.id.list_tool);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serviceIntent = new Intent(VideoListActivity.this, MyService.class);
                startService(serviceIntent);
            }
        });

        //////drawer stuff

        Resources res = getResources();
        // Built with the one-argument constructor, so it uses butt caps and no end adjustment.
        arrowDrawable = new ArrowToggleDrawable(res);
        arrowDrawable.setColor(res.getColor(R.color.white));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerState = 0;
                drawerLayout.closeDrawer(drawerContent);

                // MenuAdapter.getItem returns the row position, so its string parses back to 0, 1
                // or 2. Cases 1 and 2 use the tags "web" and "help", which onBackPressed looks up.
                switch (Integer.parseInt(parent.getItemAtPosition(position).toString())) {
                    case 0:
                        shareApp();
                        break;

                    case 1:
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new StoreFragment(), "web").commit();
                        break;

                    case 2:
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HelpFragment(), "help").commit();
                        break;

                }


            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                VideoListActivity.this.slideOffset = slideOffset;
                // Only offsets within 0.005 of either end change the arrow's mirrored state. In
                // between, the last state is kept while the progress follows the slide. The
                // drawable's setProgress rejects any value outside 0 to 1.
                if (slideOffset >= 0.995) {
                    drawerOpen = true;
                    arrowDrawable.setMirrored(drawerOpen);
                } else if (slideOffset <= 0.005) {
                    drawerOpen = false;
                    arrowDrawable.setMirrored(drawerOpen);

                }
                // slideOffset runs from 0 when the drawer is closed to 1 when it is fully open.
                arrowDrawable.setProgress(VideoListActivity.this.slideOffset);
            }
        });

        toolbar.setNavigationIcon(arrowDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawerState changes only here and on a drawer row click. Dragging the drawer open
                // or shut does not update it.
                if (drawerState == 1) {
                    drawerState = 0;
                    drawerLayout.closeDrawer(drawerContent);
                } else if (drawerState == 0) {
                    drawerState = 1;
                    drawerLayout.openDrawer(drawerContent);

                }
            }
        });


    }

    /**
     * Starts MainActivity in a new task, finishes this activity and then ends the process with
     * System.exit. Static state such as VideoPathStore.paths is lost with the process.
     */
    private void restartApp() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
        System.exit(0);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

      switch (requestCode){
          case 0:
              // An empty grantResults, as when the request is cancelled, is treated as a refusal.
              if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                  loadVideos();
              }else {
                  // On refusal the activity closes and a toast explains why.
                  finish();
                  Toast.makeText(this,"The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",Toast.LENGTH_LONG).show();
              }
              break;
      }

    }

    /**
     * Drawer menu rows. Each getView call inflates a new row and does not reuse convertView.
     */
    class MenuAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, which the row click handler in onCreate parses
            // back into a case number.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.custom_list, parent, false);
            TextView text = (TextView) row.findViewById(R.id.txt);
            ImageView imgIcon = (ImageView) row.findViewById(R.id.iconn);
            imgIcon.setImageResource(menuIcons[position]);
            text.setText(menuTitles[position]);
            text.setTypeface(typeface);
            return row;
        }
    }


    // METHOD TO SHARE THE APP
    public void shareApp() {
        // Any exception while building or starting the chooser is caught and dropped, so a failure
        // shows nothing.
        try {
            Intent shareIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Screen Recorder");
            String shareMessage = "\n" + "Record your screen,voice record ,make videos share on G+ and all social networks . " + "Download the app now" + "\n\n";

            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.galdavan.app.freemain" + " " + "\n\n";

            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "choose one"));

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    } @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only closebtn is handled: it starts MyService again and finishes. Every item returns
        // false.
        switch (item.getItemId()){
            case R.id.closebtn:
                Intent serviceIntent = new Intent(VideoListActivity.this, MyService.class);
                startService(serviceIntent);
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        StoreFragment store = (StoreFragment) getFragmentManager().findFragmentByTag("web");
        HelpFragment help = (HelpFragment) getFragmentManager().findFragmentByTag("help");
        // If the store or help fragment is visible, Back removes the fragment in frame_container
        // instead of leaving the activity.
        if(store!=null && store.isVisible()){
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.frame_container)).commit();
        }
        else if(help!=null && help.isVisible()){
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.frame_container)).commit();

        }
        else {
            super.onBackPressed();
        }
    }


    /**
     * Video rows. Thumbnails for all paths are built in the constructor on the calling thread, so
     * building the adapter takes longer as the number of videos grows.
     */
    class VideoAdapter extends BaseAdapter {


        HashMap<String,Bitmap> thumbnails = new HashMap<>();

        VideoAdapter(){

            for (int i=0;i<VideoPathStore.paths.size();i++){
                // MICRO_KIND gives a small thumbnail. A file that cannot be decoded maps to null,
                // and its row then shows no image.
                thumbnails.put(VideoPathStore.paths.get(i),
                        ThumbnailUtils.createVideoThumbnail(VideoPathStore.paths.get(i), MediaStore.Video.Thumbnails.MICRO_KIND));
            }
        }

        @Override
        public int getCount() {
           return VideoPathStore.paths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.custom_chat_notify, parent, false);

            TextView videoName = (TextView) row.findViewById(R.id.chatnotify_text);
            ImageView deleteIcon = (ImageView) row.findViewById(R.id.delete);
            ImageView shareIcon = (ImageView) row.findViewById(R.id.sharee);
            // Strips a fixed folder prefix to show just the file name. A path under any other
            // prefix is shown in full.
            videoName.setText(VideoPathStore.paths.get(position).replace("/storage/emulated/0/screen_videos/",""));
            ImageView video = (ImageView) row.findViewById(R.id.chatnotifyimageview);
            videoAdapter.notifyDataSetChanged();
            video.setImageBitmap(thumbnails.get(VideoPathStore.paths.get(position)));
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound, so each listener acts on the
                    // entry at that index.
                    playVideo(v, VideoPathStore.paths.get(position));
                }
            });
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setCancelable(false) means Back and outside taps do not dismiss the dialog;
                    // only Yes or No closes it.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(VideoListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setMessage("Are you sure to delete this video ?")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int id) {
                                            // The file is deleted first, then its entry is removed
                                            // by index, which shifts later entries down by one.
                                            deleteVideo(VideoPathStore.paths.get(position));
                                            VideoPathStore.paths.remove(position);
                                            // Dialog callbacks already arrive on the UI thread, so
                                            // this runnable runs at once.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    videoAdapter.notifyDataSetChanged();
                                                    if (VideoPathStore.paths.size() == 0) {
                                                        placeholderLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                            )
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int id) {
                                            dialog.cancel();
                                        }
                                    }
                            );
                    final AlertDialog questionDialog = builder.create();
                    questionDialog.show();

                }
            });
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVideo(VideoPathStore.paths.get(position));
                }
            });

            return row;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume, pause and destroy to the banner ad.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();

        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        ((ViewGroup) findViewById(R.id.frame_container)).removeAllViews();

        super.onDestroy();
    }

}
