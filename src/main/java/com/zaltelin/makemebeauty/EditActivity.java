/*
 * Shows a picture passed in by intent and a horizontal strip of frames, then displays, blends and
 * saves the result returned for the chosen frame. Tapping an unlocked frame with no cached result
 * selects it and calls FilterApplier.apply. The public showNativeDialog shows a waiting dialog and
 * gets a token through AdHelper if none is held. It then uploads the picture with the selected
 * frame id and, after a pause, polls fetchProcessedImage until a result URL is ready, caching the
 * loaded bitmap per frame. The seek bar blends that result with a reload of the original, and the
 * save button writes editedBitmap as a PNG and opens a share dialog, with layout sizes scaled from
 * a 720 by 1280 reference and shared state kept in the SettingsStore singleton.
 */
package com.zaltelin.makemebeauty;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import imaging.AdHelper;
import imaging.BitmapLoader;
import imaging.FilterApplier;
import imaging.ImageUploader;
import imaging.ScreenInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jazzyworlds.sticker.BitmapDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import ads.BannerAdListener;
import cz.msebera.android.httpclient.Header;

/**
 * The activity is its own click listener for the back button, the save button and every frame
 * thumbnail, and onClick tells them apart by comparing view identity.
 */
public class EditActivity extends Activity implements android.view.View.OnClickListener
{

    AdHelper adHelper;
    FrameLayout adBar;
    ScreenInfo screenInfo;
    /**
     * Each of these handlers only reveals its ad container when it receives a message. The handler
     * is handed to a BannerAdListener, and the container stays hidden until then.
     */
    Handler bannerHandler;
    LinearLayout bottomLayout;
    SettingsStore settings;
    DisplayImageOptions displayOptions;
    ImageView backButton;
    Handler nativeHandler;
    Dialog nativeDialog;
    FrameLayout nativeFrame;
    SeekBar alphaSeekBar;                    // seek bar alpha
    /**
     * Holds whatever is currently shown as the result. A frame tap, a blend or a finished fetch
     * replaces it, and the save button writes it out.
     */
    Bitmap editedBitmap;            // edited bitmap
    ImageView editedImage;
    /**
     * frameContainers, frameImages, selectIcons, frameProgress, frameBitmaps and lockIcons are
     * parallel arrays indexed like settings.frameIds, so index i in each one refers to the same
     * tile.
     */
    FrameLayout frameContainers[];
    /**
     * Server result per frame, null until fetchProcessedImage loads it. A non-null entry lets a
     * later tap on that frame show it again without another upload.
     */
    Bitmap frameBitmaps[];
    /**
     * The source picture. applyBlend and showNativeDialog reload it through BitmapLoader each time
     * instead of keeping a copy.
     */
    Uri imageUri;
    ImageView frameImages[];
    ProgressBar frameProgress[];
    ImageView lockIcons[];
    HorizontalScrollView horizontalScroll;
    FrameLayout startAppFrame;
    TextView internetText;
    boolean isBusy;
    LinearLayout mainLayout;
    Bitmap originalBitmap;             // Original bitmap
    TextView descText;
    ProgressBar loadingBar;
    Handler saveBannerHandler;
    LinearLayout scrollLayout;
    /**
     * The frame waiting for the request-701 result that unlocks it. It is kept in a field because
     * it must survive the round trip to VideoScreen.
     */
    int lockedIndex;
    ImageView saveButton;
    Dialog saveDialog;
    ImageView saveImage;
    FrameLayout saveAdBar;
    ProgressBar saveProgress;
    /**
     * Path of the most recent PNG. The save dialog's listeners read it when clicked, not when
     * built, so they always act on the newest file.
     */
    String savedPath;
    Animation shakeAnim;
    FrameLayout photoFrame;
    /**
     * Stays -1 until an unlocked frame is tapped. applyBlend returns early while it is -1, and the
     * upload and result caching index by it, so those run only after a frame is selected.
     */
    int selectedIndex;
    /**
     * Stays empty until AdHelper's ready callback stores AdHelper.getToken(). showNativeDialog
     * compares it with the empty string to decide whether to fetch a token before uploading.
     */
    String token;
    ImageView selectIcons[];

    public EditActivity()
    {
        // This runs before onCreate, so the singleton's screen sizes are available when the layout
        // is measured.
        settings = SettingsStore.getInstance();
        isBusy = false;
        selectedIndex = -1;
        token = "";
        lockedIndex = 0;
    }

    /**
     * Left empty, so the system back key does nothing. The activity closes only through the back
     * button or the save dialog's home button.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        settings.showAd(getApplicationContext(), true);
        // Thumbnails and the downloaded result share these ImageLoader options, which cache each
        // image in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        mainLayout = (LinearLayout)findViewById(R.id.main_linear);
        backButton = (ImageView)findViewById(R.id.back_btn);
        saveButton = (ImageView)findViewById(R.id.save_btn);
        photoFrame = (FrameLayout)findViewById(R.id.photo_frame);
        horizontalScroll = (HorizontalScrollView)findViewById(R.id.horizontalview);
        scrollLayout = (LinearLayout)findViewById(R.id.linear_scroll);
        bottomLayout = (LinearLayout)findViewById(R.id.bottom_linear);
        adBar = (FrameLayout)findViewById(R.id.adbar);
        loadingBar = (ProgressBar)findViewById(R.id.progressBar1);
        editedImage = (ImageView)findViewById(R.id.edited_image);
        alphaSeekBar = (SeekBar)findViewById(R.id.seekBarAlpha);
        internetText = (TextView)findViewById(R.id.internet);
        internetText.setVisibility(View.GONE);
        shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_anim);
        // The frame strip is 200/1280 of the screen height, so 300 px on a 1920-high screen.
        int i = (settings.screenHeight * 200) / 1280;
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, i);
        horizontalScroll.setLayoutParams(layoutparams);
        // On a 1080-wide screen this is 90*1080/720 = 135 px.
        int j = (settings.screenWidth * 90) / 720;
        FrameLayout.LayoutParams layoutparams1 = new FrameLayout.LayoutParams(j, j, Gravity.LEFT);
        // The top and side margins of both corner buttons are 7/1280 of the height: 1920*7/1280 =
        // 10.5, which integer division truncates to 10 px.
        layoutparams1.topMargin = layoutparams1.leftMargin = (settings.screenHeight * 7) / 1280;
        backButton.setLayoutParams(layoutparams1);
        FrameLayout.LayoutParams layoutparams2 = new FrameLayout.LayoutParams(j, j, Gravity.RIGHT);
        layoutparams2.topMargin = layoutparams2.rightMargin = (settings.screenHeight * 7) / 1280;
        saveButton.setLayoutParams(layoutparams2);
        // The central spinner is 120/720 of the width, so 180 px on a 1080-wide screen.
        int k = (settings.screenWidth * 120) / 720;
        FrameLayout.LayoutParams layoutparams3 = new FrameLayout.LayoutParams(k, k, Gravity.CENTER);
        loadingBar.setLayoutParams(layoutparams3);
        FrameLayout.LayoutParams layoutparams4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        photoFrame.setLayoutParams(layoutparams4);
        // The seek bar spans 710/720 of the width, for example 1065 px on a 1080-wide screen,
        // centred with a 5 px margin on each side.
        int i1 = (settings.screenWidth * 710) / 720;
        FrameLayout.LayoutParams layoutparams5 = new FrameLayout.LayoutParams(i1, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutparams5.bottomMargin = layoutparams5.topMargin = (settings.screenHeight * 10) / 1280;
        alphaSeekBar.setLayoutParams(layoutparams5);
        SeekBar seekbar = alphaSeekBar;
        // The horizontal padding keeps the thumb inside the bar's ends. It is 30/720 of the width,
        // so 45 px on a 1080-wide screen.
        int j1 = (settings.screenWidth * 30) / 720;
        int k1 = (settings.screenWidth * 30) / 720;
        seekbar.setPadding(j1, 0, k1, 0);
        int l1 = (settings.screenHeight * 70) / 1280;
        FrameLayout.LayoutParams layoutparams6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, l1, Gravity.CENTER);
        internetText.setLayoutParams(layoutparams6);
        // Sized in pixels, so the text scales with the screen like the views do.
        internetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenWidth * 40) / 720);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Save and blending stay hidden until fetchProcessedImage has loaded a result, so
        // editedBitmap is set before either can be used.
        saveButton.setVisibility(View.GONE);
        alphaSeekBar.setVisibility(View.GONE);
        // The strip is filled before any tap is possible. onClick scans the arrays that this call
        // allocates.
        populateFrames();                   // populating frames
        alphaSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onProgressChanged(SeekBar seekbar, int i,
                                                boolean flag) {
                // This listener also fires for programmatic changes, so resetProgress's
                // setProgress(100) triggers a blend when the bar was at another value.
                applyBlend(i);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekbar)
            {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekbar)
            {
            }
        });
        // Above Gingerbread the thread policy permits everything, so blocking work done on the
        // main thread in this activity raises no StrictMode penalty.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            android.os.StrictMode.ThreadPolicy threadpolicy = (new android.os.StrictMode.ThreadPolicy.Builder()).permitAll().build();
            StrictMode.setThreadPolicy(threadpolicy);
        }
        try {
            // Expects the extras "path", "orientation" and "imageUri". If any step throws, the
            // error is only logged, the spinner stays visible and imageUri stays null.
            Bundle extras = getIntent().getExtras();
            originalBitmap = BitmapDecoder.decode(extras.getString("path"), extras.getInt("orientation"));
            editedImage.setImageBitmap(originalBitmap);
            loadingBar.setVisibility(View.GONE);
            imageUri = Uri.parse(extras.getString("imageUri"));
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
        // Tap counting is hooked on the strip's touch events rather than on clicks, so scroll
        // gestures count too.
        horizontalScroll.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public final boolean onTouch(View view, MotionEvent motionevent)
            {
                // Each finished touch on the frame strip counts once. Returning false leaves the
                // scrolling to the view.
                if(motionevent.getAction() == MotionEvent.ACTION_UP)
                    incrementAdCounter();
                return false;
            }
        });
        // The banner slot starts hidden, and only a message to bannerHandler makes it visible.
        adBar.setVisibility(View.GONE);
        bannerHandler = new Handler(new android.os.Handler.Callback() {

            @Override
            public final boolean handleMessage(Message message)
            {
                adBar.setVisibility(View.VISIBLE);
                return false;
            }
        }
        );
        AdView banner = new AdView(this);
        banner.setAdUnitId(getResources().getString(R.string.banner_id));
        banner.setAdSize(AdSize.SMART_BANNER);
        banner.setAdListener(new BannerAdListener(this, bannerHandler));
        adBar.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        banner.loadAd(new AdRequest.Builder().build());
        // ScreenInfo supplies the high-resolution choice and the device info that
        // showNativeDialog's upload sends.
        screenInfo = new ScreenInfo(this);
        // Passing false only fetches a token in the background. A later showNativeDialog can then
        // upload at once instead of waiting for AdHelper.
        initAdHelper(false);
        if(SettingsStore.isNetworkAvailable(getApplicationContext()))
            internetText.setVisibility(View.GONE);
        else
            internetText.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a new AdHelper on each call and stores the token when it reports ready. With
     * showAfterLoad true, which showNativeDialog passes when it has no token, readiness calls
     * showNativeDialog again, and that call now takes the upload branch. A not-ready report leaves
     * token empty and starts nothing.
     */
    private void initAdHelper(final boolean showAfterLoad) {
        adHelper = new AdHelper();
        adHelper.setReadyListener(new AdHelper.ReadyListener() {
            @Override
            public final void onReady(boolean isReady) {
                if (isReady) {
                    token = AdHelper.getToken();
                    if (showAfterLoad) {
                        showNativeDialog();
                    }
                }
            }
        });
    }

    /**
     * Inflates one frame_list tile per entry in settings.frameIds into the scroll strip, filling
     * every parallel array at the same index. Each thumbnail is loaded from the URL that
     * SettingsStore.getFrameUrl builds for its frame id.
     */
    private void populateFrames()
    {
        frameContainers = new FrameLayout[settings.frameIds.size()];
        frameImages = new ImageView[settings.frameIds.size()];
        selectIcons = new ImageView[settings.frameIds.size()];
        frameProgress = new ProgressBar[settings.frameIds.size()];
        frameBitmaps = new Bitmap[settings.frameIds.size()];
        lockIcons = new ImageView[settings.frameIds.size()];
        for(int i = 0; i < settings.frameIds.size(); i++)
        {
            View view = getLayoutInflater().inflate(R.layout.frame_list, null);
            frameContainers[i] = (FrameLayout)view.findViewById(R.id.frame);
            selectIcons[i] = (ImageView)view.findViewById(R.id.select);
            frameImages[i] = (ImageView)view.findViewById(R.id.image);
            frameProgress[i] = (ProgressBar)view.findViewById(R.id.progressBar1);
            lockIcons[i] = (ImageView)view.findViewById(R.id.lock);
            selectIcons[i].setVisibility(View.VISIBLE);
            // Each tile is a square 180/720 of the width, 270 px on a 1080-wide screen. Its side
            // margins are 7/720 of the width, which is 10.5 truncated to 10 px there.
            int j = (settings.screenWidth * 180) / 720;
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(j, j, Gravity.CENTER);
            layoutparams.leftMargin = layoutparams.rightMargin = (settings.screenWidth * 7) / 720;
            frameContainers[i].setLayoutParams(layoutparams);
            // The per-tile spinner is 25/720 of the width: 27000/720 = 37.5, truncated to 37 px.
            int k = (settings.screenWidth * 25) / 720;
            FrameLayout.LayoutParams layoutparams1 = new FrameLayout.LayoutParams(k, k, Gravity.CENTER);
            frameProgress[i].setLayoutParams(layoutparams1);
            // A lock state of "0" means unlocked and hides the lock icon. Any other value shows
            // the lock, and a tap then opens VideoScreen instead of selecting the frame.
            if(settings.lockStates[i].equalsIgnoreCase("0"))
                lockIcons[i].setVisibility(View.GONE);
            else
                lockIcons[i].setVisibility(View.VISIBLE);
            // Copied into a final local so the loading listener can reach this tile's spinner
            // after the loop index has moved on.
            final int fi = i;
            ImageLoader.getInstance().displayImage(SettingsStore.getFrameUrl(settings.frameIds.get(i)), frameImages[i], displayOptions, new SimpleImageLoadingListener() {
                @Override
                public final void onLoadingComplete(String uri, View frameView, Bitmap bitmap) {
                    super.onLoadingComplete(uri, frameView, bitmap);
                    frameProgress[fi].setVisibility(View.GONE);
                }

                @Override
                public final void onLoadingStarted(String uri, View frameView) {
                    super.onLoadingStarted(uri, frameView);
                    frameProgress[fi].setVisibility(View.VISIBLE);
                }
            });
            // Taps on the thumbnail reach onClick, which finds the tile by scanning frameImages
            // for the tapped view.
            frameImages[i].setOnClickListener(this);
            scrollLayout.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        // The back button triggers showAd with true, then closes the activity.
        if(view == backButton)
        {
            settings.showAd(getApplicationContext(), true);
            finish();
        } else if(view == saveButton)
        {
            // Saving requires a connection. Without one, the warning text is shown and shaken
            // instead.
            if(SettingsStore.isNetworkAvailable(getApplicationContext()))
            {
                internetText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                // The folder is created under the public Pictures directory if it is missing. If
                // the folder cannot be made, opening the stream below throws
                // FileNotFoundException, and the save reports failure.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Make me Beauty");
                if(!file.exists())
                    file.mkdirs();
                // The name follows beauty_yyyyMMdd_HHmmss.png in the device's local time, so two
                // saves within the same second use the same path.
                String fileName = "beauty_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
                savedPath = file.getPath() + File.separator + fileName;

                try {
                    FileOutputStream fileoutputstream = new FileOutputStream(savedPath);
                    try {
                        // PNG is lossless, so quality 100 has no effect. A false return, as on a
                        // full disk, is a failed save.
                        if(!editedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileoutputstream))
                            throw new IOException("PNG not written");
                        fileoutputstream.flush();
                    } finally {
                        // The stream is closed in finally, so it is released even when compress
                        // fails and throws.
                        fileoutputstream.close();
                    }
                    try {
                        // From KitKat on, only the new file is scanned; earlier versions broadcast
                        // MEDIA_MOUNTED for the whole Pictures folder. A failure here is only
                        // logged, because the file is already written and the dialog still opens.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            Uri uri1 = Uri.fromFile(new File(savedPath));
                            intent.setData(uri1);
                            sendBroadcast(intent);
                        } else
                        {
                            Uri uri = Uri.parse((new StringBuilder("file://")).append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)).toString());
                            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", uri));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // The dialog, its layout and its listeners are built only once and reused on
                    // later saves. Only the banner and the preview image are refreshed on each
                    // save.
                    if(saveDialog == null)
                    {
                        saveDialog = new Dialog(this, R.style.Theme_Transparent);
                        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        saveDialog.setContentView(R.layout.save_dialog);
                        saveDialog.setCancelable(false);
                        LinearLayout mainLinear = (LinearLayout)saveDialog.findViewById(R.id.main_linear);
                        FrameLayout topFrame = (FrameLayout)saveDialog.findViewById(R.id.top_linear);
                        TextView title = (TextView)saveDialog.findViewById(R.id.title);
                        FrameLayout imageFrame = (FrameLayout)saveDialog.findViewById(R.id.image_frame);
                        saveImage = (ImageView)saveDialog.findViewById(R.id.image);
                        saveAdBar = (FrameLayout)saveDialog.findViewById(R.id.adbar);
                        LinearLayout buttonLinear = (LinearLayout)saveDialog.findViewById(R.id.button_linear);
                        FrameLayout whatsappButton = (FrameLayout)saveDialog.findViewById(R.id.whatsapp);
                        FrameLayout shareButton = (FrameLayout)saveDialog.findViewById(R.id.share);
                        FrameLayout wallpaperButton = (FrameLayout)saveDialog.findViewById(R.id.wallpaper);
                        FrameLayout rateButton = (FrameLayout)saveDialog.findViewById(R.id.rate);
                        ImageView whatsappIcon = (ImageView)saveDialog.findViewById(R.id.whatsapp_icon);
                        ImageView shareIcon = (ImageView)saveDialog.findViewById(R.id.share_icon);
                        ImageView wallpaperIcon = (ImageView)saveDialog.findViewById(R.id.wallpaper_icon);
                        ImageView rateIcon = (ImageView)saveDialog.findViewById(R.id.rate_icon);
                        TextView whatsappText = (TextView)saveDialog.findViewById(R.id.whatsapp_text);
                        TextView shareText = (TextView)saveDialog.findViewById(R.id.share_text);
                        TextView wallpaperText = (TextView)saveDialog.findViewById(R.id.wallpaper_text);
                        TextView rateText = (TextView)saveDialog.findViewById(R.id.rate_text);
                        ImageView close = (ImageView)saveDialog.findViewById(R.id.close);
                        ImageView home = (ImageView)saveDialog.findViewById(R.id.home);
                        saveProgress = (ProgressBar)saveDialog.findViewById(R.id.progressBar1);
                        title.setPadding((15 * settings.screenWidth) / 720, 0, 0, 0);
                        int j = (100 * settings.screenHeight) / 1280;
                        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, j);
                        topFrame.setLayoutParams(layoutparams);
                        LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutparams1.topMargin = (15 * settings.screenHeight) / 1280;
                        layoutparams1.bottomMargin = (25 * settings.screenHeight) / 1280;
                        buttonLinear.setLayoutParams(layoutparams1);
                        // The preview frame is a square 650/720 of the width, 975 px on a
                        // 1080-wide screen.
                        int k = (650 * settings.screenWidth) / 720;
                        android.widget.LinearLayout.LayoutParams layoutparams2 = new android.widget.LinearLayout.LayoutParams(k, k);
                        layoutparams2.leftMargin = layoutparams2.rightMargin = (5 * settings.screenWidth) / 720;
                        layoutparams2.topMargin = layoutparams2.bottomMargin = (10 * settings.screenHeight) / 1280;
                        imageFrame.setLayoutParams(layoutparams2);
                        int l = (80 * settings.screenHeight) / 1280;
                        FrameLayout.LayoutParams layoutparams3 = new FrameLayout.LayoutParams(l, l, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        layoutparams3.rightMargin = (15 * settings.screenWidth) / 720;
                        close.setLayoutParams(layoutparams3);
                        FrameLayout.LayoutParams layoutparams4 = new FrameLayout.LayoutParams(l, l, Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        layoutparams4.leftMargin = (15 * settings.screenWidth) / 720;
                        home.setLayoutParams(layoutparams4);
                        FrameLayout.LayoutParams layoutparams5 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                        mainLinear.setLayoutParams(layoutparams5);
                        // The dialog's spinner is one tenth of the screen width, 108 px on a
                        // 1080-wide screen.
                        int i1 = settings.screenWidth / 10;
                        FrameLayout.LayoutParams layoutparams6 = new FrameLayout.LayoutParams(i1, i1, Gravity.CENTER);
                        saveProgress.setLayoutParams(layoutparams6);
                        // All four action icons share one LayoutParams, each a square 220/720 of
                        // the width.
                        int j1 = (220 * settings.screenWidth) / 720;
                        FrameLayout.LayoutParams layoutparams7 = new FrameLayout.LayoutParams(j1, j1, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        whatsappIcon.setLayoutParams(layoutparams7);
                        shareIcon.setLayoutParams(layoutparams7);
                        rateIcon.setLayoutParams(layoutparams7);
                        wallpaperIcon.setLayoutParams(layoutparams7);
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize(40));
                        whatsappText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize(27));
                        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize(27));
                        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize(27));
                        wallpaperText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize(27));
                        // Tries the store app's market URI first, then falls back to the web page
                        // when no activity handles that URI.
                        rateButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view)
                            {
                                try
                                {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder("market://details?id=")).append(getPackageName()).toString())));
                                }
                                catch(ActivityNotFoundException activitynotfoundexception)
                                {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder("http://play.google.com/store/apps/details?id=")).append(getPackageName()).toString())));
                                }
                            }
                        });
                        // Close only hides the dialog and leaves the editor open for another frame
                        // or save.
                        close.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view)
                            {
                                if(saveDialog != null)
                                    saveDialog.dismiss();
                            }
                        });
                        // Home hides the dialog and also finishes this activity, returning to
                        // whatever started it.
                        home.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view)
                            {
                                saveDialog.dismiss();
                                finish();
                            }
                        });
                        whatsappButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view)
                            {
                                Intent intentgen = new Intent();
                                Intent intentnextact = new Intent();
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
                                // When WhatsApp is installed, its ContactPicker is started with a
                                // launcher ACTION_MAIN intent that carries a SEND intent for
                                // savedPath under the "jump_to_chooser" extra. Otherwise
                                // WhatsApp's store page is opened, and any failure there is only
                                // logged.
                                if(isWhatsAppInstalled())
                                {
                                    intentgen.setAction("android.intent.action.SEND");
                                    intentgen.setType("image/jpeg");
                                    Uri uri2 = Uri.fromFile(new File(savedPath));
                                    intentgen.putExtra("android.intent.extra.STREAM", uri2);
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intentnextact.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
                                    intentnextact.setAction("android.intent.action.SEND");
                                    intentnextact.setType("image/jpeg");
                                    Uri uri3 = Uri.fromFile(new File(savedPath));
                                    intentnextact.putExtra("android.intent.extra.STREAM", uri3);
                                    intent.putExtra("jump_to_chooser", intentnextact);
                                    startActivity(intent);
                                } else
                                {
                                    try {
                                        intentgen.setAction(Intent.ACTION_VIEW);
                                        Uri uri = Uri.parse((new StringBuilder("market://details?id=")).append("com.whatsapp").toString());
                                        intentgen.setData(uri);
                                        startActivity(intentgen);
                                    } catch (Exception exception3) {
                                        exception3.printStackTrace();
                                    }
                                }
                            }
                        });
                        wallpaperButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view)
                            {
                                // The toast appears before any work starts. Decoding savedPath and
                                // calling WallpaperManager.setBitmap run on a new thread so the UI
                                // thread is not held, and errors on that thread are only logged.
                                Toast.makeText(getApplicationContext(), "Setting wallpaper...", Toast.LENGTH_LONG).show();
                                try
                                {
                                    (new Thread() {

                                        @Override
                                        public final void run()
                                        {
                                            Bitmap wallpaperBitmap = BitmapFactory.decodeFile(savedPath);
                                            try {
                                                WallpaperManager wallpaper = WallpaperManager.getInstance(getApplicationContext());
                                                wallpaper.setBitmap(wallpaperBitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                                catch(Exception exception2) {
                                    exception2.printStackTrace();
                                }
                            }
                        });
                        shareButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View view)
                            {
                                // A generic send of savedPath as a file URI. If no app can handle
                                // it, a toast is shown instead.
                                Intent intent = new Intent("android.intent.action.SEND");
                                intent.setType("image/jpeg");
                                Uri uri = Uri.fromFile(new File(savedPath));
                                intent.putExtra("android.intent.extra.STREAM", uri);
                                try
                                {
                                    startActivity(intent);
                                }
                                catch(ActivityNotFoundException activitynotfoundexception)
                                {
                                    Toast.makeText(getApplicationContext(), "Unabled to share", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    // The previous save's banner is removed before a new one is added, so banners
                    // do not pile up across repeated saves.
                    saveAdBar.removeAllViews();
                    saveAdBar.setVisibility(View.GONE);
                    saveBannerHandler = new Handler(new android.os.Handler.Callback() {

                        @Override
                        public final boolean handleMessage(Message message)
                        {
                            saveAdBar.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }
                    );
                    AdView banner = new AdView(this);
                    banner.setAdUnitId(getResources().getString(R.string.banner_id));
                    banner.setAdSize(AdSize.SMART_BANNER);
                    banner.setAdListener(new BannerAdListener(this, saveBannerHandler));
                    saveAdBar.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                    banner.loadAd(new AdRequest.Builder().build());
                    // The screen spinner is swapped for the dialog's preview spinner. Picasso's
                    // onSuccess hides that spinner, and on error it stays visible.
                    loadingBar.setVisibility(View.GONE);
                    saveProgress.setVisibility(View.VISIBLE);
                    Picasso.with(getApplicationContext()).load(new File(savedPath)).into(saveImage, new Callback() {

                        @Override
                        public final void onSuccess()
                        {
                            saveProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onError()
                        {
                        }
                    }
                    );
                    settings.showAd(getApplicationContext(), true);
                    // The dialog is shown only if it is not already showing. A save repeated while
                    // it is open just refreshes its contents.
                    if(saveDialog != null && !saveDialog.isShowing())
                        saveDialog.show();
                    return ;
                } catch (FileNotFoundException filenotfoundexception) {
                    filenotfoundexception.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Unable to save", Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Unable to save", Toast.LENGTH_SHORT).show();
                }
                return ;

            } else
            {
                internetText.setVisibility(View.VISIBLE);
                internetText.startAnimation(shakeAnim);
            }
        } else if(SettingsStore.isNetworkAvailable(getApplicationContext())) {
            // Scans every tile: the tapped one is handled, and each other tile loses its selection
            // mark.
            for (int i = 0; i < frameImages.length; i++) {
                if (view == frameImages[i]) {
                    if (settings.lockStates[i].equalsIgnoreCase("0")) {
                        incrementAdCounter();
                        internetText.setVisibility(View.GONE);
                        selectIcons[i].setBackgroundResource(R.drawable.selected);
                        // With no cached result, the frame is selected, the bar is reset and
                        // processing starts through FilterApplier.apply. A cached result for a
                        // different frame is shown at once, and tapping the already selected frame
                        // again only counts the tap.
                        if (frameBitmaps[i] == null) {
                            selectedIndex = i;
                            resetProgress();
                            FilterApplier.apply(this);
                        } else if (selectedIndex != i) {
                            selectedIndex = i;
                            // resetProgress runs before editedBitmap is replaced, so any blend it
                            // triggers is overwritten by the unblended cached result.
                            resetProgress();
                            editedBitmap = frameBitmaps[i];
                            editedImage.setImageBitmap(editedBitmap);
                        }
                    } else {
                        // The index is saved for onActivityResult, and VideoScreen is started with
                        // request code 701.
                        lockedIndex = i;
                        startActivityForResult(new Intent(this, VideoScreen.class), 701);
                    }
                } else {
                    selectIcons[i].setBackgroundResource(0);
                }
            }
        } else {
            internetText.setVisibility(View.VISIBLE);
            internetText.startAnimation(shakeAnim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request 701 unlocks lockedIndex. The states are stored
        // in Arrays.toString form, e.g. {"0","1","0"} becomes "[0, 0, 0]" after index 1 is
        // unlocked.
        if(requestCode == 701)
            if(resultCode == RESULT_OK)
            {
                settings.lockStates[lockedIndex] = "0";
                SettingsStore.saveLockStates(Arrays.toString(settings.lockStates));
                // Only the lock icon is hidden here. The frame still has to be tapped again to be
                // processed.
                lockIcons[lockedIndex].setVisibility(View.GONE);
            }
    }

    // Blends the selected frame result with the original picture by the seek bar progress.
    final void applyBlend(int progress)
    {
        // Returns early when no frame is selected or its result is still null, so slider moves
        // before a result arrives change nothing.
        if(selectedIndex != -1)
        {
            Bitmap bitmap = frameBitmaps[selectedIndex];
            if(bitmap != null)
            {
                // Reloads the original from imageUri on each call, passing 1920, and blends it
                // with the frame result by progress, which runs 0 to 100 with the default seek bar
                // maximum. The blend replaces editedBitmap, so a later save writes it.
                editedBitmap = FilterApplier.blend(BitmapLoader.load(imageUri, getContentResolver(), 1920), bitmap, progress);
                editedImage.setImageBitmap(editedBitmap);
            }
        }
    }

    /**
     * Shows a non-cancellable waiting dialog with a randomly chosen ad, then either fetches a
     * token or uploads the picture for selectedIndex. It can run several times for one request,
     * since AdHelper readiness and upload failure both call it again. Each repeat refills the ad
     * slot and, with the dialog already showing, simply retries the work.
     */
    public final void showNativeDialog()
    {
        // The dialog and its views are built only once; later calls reuse them and only reshuffle
        // the ad.
        if(nativeDialog == null)
        {
            nativeDialog = new Dialog(this, R.style.Theme_Transparent);
            nativeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nativeDialog.setContentView(R.layout.native_dialog);
            nativeDialog.setCancelable(false);
            LinearLayout linearlayout = (LinearLayout)nativeDialog.findViewById(R.id.main_linear);
            nativeFrame = (FrameLayout)nativeDialog.findViewById(R.id.native_frame);
            startAppFrame = (FrameLayout)nativeDialog.findViewById(R.id.startapp_frame);
            LinearLayout linearlayout1 = (LinearLayout)nativeDialog.findViewById(R.id.loader_linear);
            descText = (TextView)nativeDialog.findViewById(R.id.desc);
            linearlayout1.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            linearlayout.setLayoutParams(layoutparams);
            int i = (80 * settings.screenHeight) / 1280;
            android.widget.LinearLayout.LayoutParams layoutparams1 = new android.widget.LinearLayout.LayoutParams(i, i);
            layoutparams1.rightMargin = (15 * settings.screenWidth) / 720;
            int j = (100 * settings.screenHeight) / 1280;
            LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, j);
            linearlayout1.setLayoutParams(layoutparams3);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize(40));
        }
        Random random = new Random();
        // picks which ad to show in the dialog
        int k = random.nextInt(5);
        // Both slots are hidden at the start of each call, so only the branch chosen below can
        // reveal one.
        nativeFrame.setVisibility(View.GONE);
        startAppFrame.setVisibility(View.GONE);
        // k is 0..4. A value of 0 or 1 (40%) fills nativeFrame with a native ad view, 2 or 3 (40%) puts a
        // banner there, and 4 (20%) shows startAppFrame instead.
        switch(k)
        {
        default:
            startAppFrame.setVisibility(View.VISIBLE);
            break;

        case 0:
        case 1:
            nativeFrame.setVisibility(View.VISIBLE);
            // The slot is cleared and hidden. It is shown again only from the listener's onAdLoaded()
            // callback.
            nativeFrame.removeAllViews();
            nativeFrame.setVisibility(View.GONE);
            NativeExpressAdView nativeAd = new NativeExpressAdView(getApplicationContext());
            nativeAd.setAdUnitId(getResources().getString(R.string.native_id));
            // -1 is AdSize.FULL_WIDTH, so the native ad spans the slot's width and is 150 dp tall.
            nativeAd.setAdSize(new AdSize(-1, 150));
            nativeAd.setAdListener(new AdListener() {

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                    nativeFrame.setVisibility(View.VISIBLE);
                }
            }
            );
            FrameLayout.LayoutParams layoutparams8 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            int k1 = (10 * settings.screenHeight) / 1280;
            layoutparams8.bottomMargin = k1;
            nativeFrame.addView(nativeAd, layoutparams8);
            nativeAd.loadAd(new AdRequest.Builder().build());
            break;

        case 2:
        case 3:
            nativeFrame.setVisibility(View.VISIBLE);
            nativeFrame.removeAllViews();
            nativeFrame.setVisibility(View.GONE);
            // A new handler is created on each call and handed to BannerAdListener. Its message is
            // what reveals the slot.
            nativeHandler = new Handler(new android.os.Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    nativeFrame.setVisibility(View.VISIBLE);
                    return false;
                }
            }
            );
            AdView banner = new AdView(this);
            banner.setAdUnitId(getResources().getString(R.string.banner_id));
            banner.setAdSize(AdSize.SMART_BANNER);
            banner.setAdListener(new BannerAdListener(this, nativeHandler));
            nativeFrame.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            banner.loadAd(new AdRequest.Builder().build());
            break;
        }
        if(nativeDialog != null && !nativeDialog.isShowing())
            nativeDialog.show();
        // An empty token means none has arrived yet. initAdHelper(true) fetches one and then calls
        // back into this method.
        if (token.equals("")) {
            initAdHelper(true);
        } else {
            // The picture is uploaded at 1920 or 1080, depending on ScreenInfo.isHighResolution.
            Bitmap bitmap = BitmapLoader.load(imageUri, getContentResolver(), screenInfo.isHighResolution() ? 1920 : 1080);
            // The value 16L is passed as it stands. The frame id is taken from settings.frameIds
            // at selectedIndex, so a frame must already be selected.
            ImageUploader.upload(getApplicationContext(), bitmap, token, imageUri, 16L, settings.frameIds.get(selectedIndex), screenInfo.getDeviceInfo(), new AsyncHttpResponseHandler() {

                @Override
                public final void onSuccess(int statusCode, Header[] headers, byte[] as) {
                    // The decoded reply is stored in settings, and fetchProcessedImage later reads
                    // its request id through getRequestId.
                    settings.uploadResponse = SettingsStore.decode(as);
                    // Waits 2500 ms before the first poll, then runs fetchProcessedImage on the UI
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    fetchProcessedImage();
                                }
                            });
                        }
                    }, 2500L);
                }

                @Override
                public final void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
                    throwable.printStackTrace();
                    // On failure, the whole method runs again. It redraws the ad and, since a
                    // token is held, retries the upload.
                    showNativeDialog();
                }
            });
        }
    }

    /**
     * Polls the server for the result of the last upload. The request id from
     * settings.getRequestId() must parse as a long, or Long.parseLong throws. Each reply is stored
     * in settings.resultResponse. While isResultReady() is false, or when the request fails, the
     * method calls itself again at once, with no pause, until a ready reply arrives.
     */
    public final void fetchProcessedImage() {
        String s = settings.getRequestId();
        ImageUploader.fetchResult(token, Long.parseLong(s), new AsyncHttpResponseHandler() {
            @Override
            public final void onSuccess(int statusCode, Header[] headers, byte[] as) {
                settings.resultResponse = SettingsStore.decode(as);
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (settings.isResultReady()) {
                            // Once the result is ready, the image at getResultUrl loads into
                            // editedImage. Only when loading completes is it cached, save and the
                            // slider shown, and the waiting dialog closed.
                            ImageLoader.getInstance().displayImage(settings.getResultUrl(), editedImage, displayOptions, new SimpleImageLoadingListener() {
                                @Override
                                public final void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                                    super.onLoadingComplete(uri, view, bitmap);
                                    // The bitmap is cached under selectedIndex as it stands when
                                    // loading completes, which makes later taps on that frame show
                                    // it without a new upload.
                                    frameBitmaps[selectedIndex] = bitmap;
                                    editedBitmap = bitmap;
                                    saveButton.setVisibility(View.VISIBLE);
                                    alphaSeekBar.setVisibility(View.VISIBLE);
                                    dismissNativeDialog();
                                }
                            });
                            return;
                        } else {
                            fetchProcessedImage();
                            return;
                        }
                    }

                });
            }

            @Override
            public final void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
                throwable.printStackTrace();
                fetchProcessedImage();
            }
        });
    }

    /**
     * Counts taps in the shared settings.clickCount. When the count passes clickLimit, it resets
     * to 0 and showAd is called with false. With a limit of 3, the fourth tap triggers it and
     * counting starts over.
     */
    final void incrementAdCounter()
    {
        settings.clickCount++;
        if(settings.clickCount > settings.clickLimit)
        {
            settings.clickCount = 0;
            settings.showAd(getApplicationContext(), false);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * the only way this method returns false.
     */
    final boolean isWhatsAppInstalled()
    {
        PackageManager packagemanager = getPackageManager();
        try {
            packagemanager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
        } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            return false;
        }

        return true;
    }

    /**
     * The null and isShowing checks make the call do nothing when the dialog was never built or is
     * already closed.
     */
    final void dismissNativeDialog()
    {
        if(nativeDialog != null && nativeDialog.isShowing())
            nativeDialog.dismiss();
    }

    /**
     * Puts the slider at 100. Through the listener, this reblends when the value actually changes;
     * a bar already at 100 fires no callback.
     */
    private void resetProgress() {
        alphaSeekBar.setProgress(100);
    }

}
