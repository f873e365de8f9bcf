/*
 * Runs the app's start screen. On creation it stores the screen size and a lock-state table in the
 * shared SettingsStore, sizes every view in proportion to the screen, and loads a banner that
 * stays hidden until its listener posts a load message. The gallery and camera buttons open a
 * chooser dialog, which starts either a content picker or a camera capture. onActivityResult then
 * turns the returned URI into a file path and an EXIF rotation and passes all three to
 * EditActivity. Four tiles rate the app, share it, open DownloadGrid or list six store entries in
 * a dialog with its own banner, and back opens an exit dialog; each dialog is built on first use
 * and reused.
 */
package com.zaltelin.makemebeauty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.BannerAdListener;

import filter.FilterApplier;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jazzyworlds.sticker.StickerList;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The activity is itself the click listener for the main-screen buttons, the four tiles and the
 * six app-dialog entries, so onClick tells them apart by comparing view references.
 */
public class MainScreen extends Activity implements OnClickListener {

	FrameLayout 	adContainer;
	ImageView 		mainImage, galleryIcon, cameraIcon;
	
	LinearLayout 	topButtons, bottomButtons, galleryButton, cameraButton;
	TextView 		galleryText, cameraText;
	
	/**
	 * One instance from getInstance; this activity writes the screen size, lock states, banner
	 * height and frame ids into it.
	 */
	SettingsStore store = SettingsStore.getInstance();
	
	Dialog appDialog, chooseDialog, exitDialog;
	FrameLayout dialogAdBar;
	
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult to tell a camera
	 * result from a picker result.
	 */
	private final int 	cameraRequestCode = 100, galleryRequestCode = 200;
	/**
	 * Set by the chooser's camera button before capture, or from the picker's result data, and
	 * then read by openSelectedImage.
	 */
	private Uri 		imageUri;
	
	/**
	 * Main-screen tiles bound to ids app1 to app4; in onClick, index 0 rates, 1 shares, 2 opens
	 * DownloadGrid and 3 opens the app dialog.
	 */
	FrameLayout[] 	appFrames 	= new FrameLayout[4];
	ImageView[] 	appIcons 	= new ImageView
			[4];
	TextView[] 		appTexts 	= new TextView[4];
	
	String shareText = "Hey, Look at this:\n";
	
	/**
	 * Records which main-screen button opened the chooser; it is set just before showChooseDialog.
	 */
	boolean pickFromGallery = true;
	
	/**
	 * appTitles, appPackageSuffixes and appIconIds are parallel: index i of each describes the
	 * same dialog entry, and each has six items to match the six-slot arrays below.
	 */
	String[] appTitles = {
			"Photo Art\nFilter",
			"Photo Paint\nEffect",
			"3D Photo\nEffect",
			"Photo Pixel\nEffect",
			"Photo Lab\nShattering",
			"Horror Face\nMaker"
	};
	
	String[] appPackageSuffixes = {
			"picart",
			"paintandsketcheffect",
			"photoeffect3d",
			"photopixel",
			"photoeffectshattering",
			"horrorfacemaker"
	};
	
	int[] appIconIds = {
			R.drawable.icon_photo_effects, 
			R.drawable.icon_paint_sketch, 
			R.drawable.icon_3d_effect, 
			R.drawable.icon_photo_pixel,
			R.drawable.icon_photo_lab,
			R.drawable.icon_horror	};
	
	/**
	 * Filled by showAppDialog from the dialog's own app1 to app6 ids; these stay null until the
	 * dialog is first shown.
	 */
	LinearLayout[] appLayouts = new LinearLayout[6];
	ImageView[] appDialogIcons = new ImageView[6];
	TextView[] appDialogLabels = new TextView[6];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		StartAppSDK.init(MainScreen.this, "YOUR_STARTAPP_APP_ID", true);
		// Keeps the display awake while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The pixel size is stored before initViews, because every size and margin set there is
		// scaled from these two values.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		store.screenHeight = displayMetrics.heightPixels;
		store.screenWidth = displayMetrics.widthPixels;
		
		store.init(getApplicationContext());
		// This 150-slot table is used only when nothing is saved yet; otherwise the parsed saved
		// text replaces it.
		store.lockStates = new String[150];
		
		if(SettingsStore.loadLockStates().equals("")) {
			
			// Marks "1" at indices 5, 10, and so on up to 50, and at every index from 52 to 149;
			// all others get "0". For example, index 50 gets "1", 51 gets "0" and 52 gets "1".
			for(int i = 0; i < store.lockStates.length; i++)
				if(i == 5 || i == 10 || i == 15 || i == 20 || i == 25 || i == 30 || i == 35 || i == 40 || i == 45 || i == 50 || i > 51)
					store.lockStates[i] = "1";
				else 					
					store.lockStates[i] = "0";
			
			// Saved as Arrays.toString text such as "[0, 0, 1]". On later launches the else branch
			// strips the brackets and spaces and splits on commas, giving {"0","0","1"}, so the
			// array length follows the saved text rather than the 150 above.
			SettingsStore.saveLockStates(Arrays.toString(store.lockStates));
			
		} else store.lockStates = SettingsStore.loadLockStates().replace("[", "").replace("]", "").replace(" ", "").split(",");
		
		// Must run after the screen size is stored, because initViews and layoutViews size views
		// from store.screenWidth and store.screenHeight.
		initViews();
		
		// The bar takes no space until the banner handler gets AD_LOADED.
		adContainer.setVisibility(View.GONE);
		
		bannerHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Only AD_LOADED reveals the bar, and its height is stored in store.adHeight once
				// the bar has been laid out. Returning false lets the Handler's own handleMessage run
				// as well.
				if(msg.what == BannerAdListener.AD_LOADED){
					adContainer.setVisibility(View.VISIBLE);
					adContainer.post(new Runnable() {
						
						@Override
						public void run() {
							store.adHeight = adContainer.getHeight();
						}
					});
				}
				return false;
			}
		});
		
		// The handler is created first so that the listener can be given it; the listener reports
		// load events through it.
		AdView adView = new AdView(MainScreen.this);
		adView.setAdUnitId(getResources().getString(R.string.banner_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new BannerAdListener(MainScreen.this, bannerHandler));
			
		adContainer.addView(adView, 
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL));
		
		adView.loadAd(new AdRequest.Builder().build());
		
		// The field initializer resets shareText for each new instance, so the store link is
		// appended once per instance.
		shareText += "\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
		
		store.loadAds();
		FilterApplier.apply(getApplicationContext());
	}
	
	private void initViews() {
		
		mainImage 		= (ImageView) 		findViewById(R.id.image);
		
		topButtons 		= (LinearLayout) 	findViewById(R.id.top_btn_linear);
		
		galleryButton 	= (LinearLayout) 	findViewById(R.id.gallery_btn);
		galleryIcon 	= (ImageView) 		findViewById(R.id.gallery_icon);
		galleryText 	= (TextView) 		findViewById(R.id.gallery_text);
		
		cameraButton 	= (LinearLayout) 	findViewById(R.id.camera_btn);
		cameraIcon 		= (ImageView) 		findViewById(R.id.camera_icon);
		cameraText 		= (TextView) 		findViewById(R.id.camera_text);
		
		bottomButtons 	= (LinearLayout) 	findViewById(R.id.bottom_btn_linear);
		adContainer 	= (FrameLayout)		findViewById(R.id.adbar);
		
		// Looks up the four tiles by composed resource names, so the layout must define
		// app1..app4, icon1..icon4 and text1..text4.
		for(int i = 0; i < appIcons.length; i++) {
		
			appFrames[i] 	= (FrameLayout) findViewById(getResources().getIdentifier(
					"app" + (i+1), "id", getPackageName()));
			appIcons[i] 	= (ImageView) 	findViewById(getResources().getIdentifier(
					"icon" + (i+1), "id", getPackageName()));
			
			appTexts[i] 	= (TextView) 	findViewById(getResources().getIdentifier(
					"text" + (i+1), "id", getPackageName()));
			// Text sizes are in pixels and scaled from a 720-wide reference: a 1080-pixel screen
			// gives 1080*22/720 = 33 px.
			appTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 22 / 720);
			appFrames[i].setOnClickListener(this);
		}
		
		// Integer division drops fractions: 1080*25/720 is 37.5, which is stored as 37 px.
		galleryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 25 / 720);
		cameraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 25 / 720);
		
		galleryButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		
		// Runs after every view above has been found, since it replaces their layout params.
		layoutViews();
		
		// The store is shared, so the list is cleared before the ids are added; a second onCreate
		// would otherwise append them twice.
		store.frameIds.clear();
		
		for(int i = 0; i < StickerList.ids.length; i++)
			store.frameIds.add(StickerList.ids[i]);
		
		// Sorted in ascending natural order after all ids are in.
		Collections.sort(store.frameIds);
	}
	
	private void layoutViews() {
		
		// The image keeps a 720:794 shape at full width; a 1080-pixel width gives a height of
		// 1080*794/720 = 1191 px.
		int height = (store.screenWidth * 794 / 720), width = store.screenWidth;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	
		mainImage.setLayoutParams(params);
		
		// The four tile icons share one params object, a square of 160/720 of the width, which is
		// 240 px on a 1080-pixel screen.
		height = (store.screenWidth * 160 / 720);
		width = (store.screenWidth * 160 / 720);
		params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	
		for(int i = 0; i < appIcons.length; i++)
			appIcons[i].setLayoutParams(params);
		
		LinearLayout.LayoutParams llParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		galleryButton.setLayoutParams(llParams);
		cameraButton.setLayoutParams(llParams);
		
		// The gallery and camera icons are squares of 220/720 of the width, which is 330 px at
		// 1080.
		llParams = new LinearLayout.LayoutParams(store.screenWidth * 220 / 720, store.screenWidth * 220 / 720);
		
		galleryIcon.setLayoutParams(llParams);
		cameraIcon.setLayoutParams(llParams);
		
		llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.bottomMargin = store.screenHeight * 10 / 720;
		llParams.topMargin = store.screenHeight * 50 / 1280;
		
		bottomButtons.setLayoutParams(llParams);
		
		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Places the top button row at 700/1280 of the screen height, which is 1050 px on a
		// 1920-pixel screen.
		params.topMargin = store.screenHeight * 700 / 1280;
		
		topButtons.setLayoutParams(params);
		
		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = store.screenHeight * 15 / 1280;
		
		for(int i = 0; i < appTexts.length; i++)
			appTexts[i].setLayoutParams(params);
		
		llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The negative top margin pulls each label up over its icon by 40/1280 of the height,
		// which is -60 px at 1920.
		llParams.topMargin = -(store.screenHeight * 40 / 1280);
		
		galleryText.setLayoutParams(llParams);
		cameraText.setLayoutParams(llParams);
		
	}

	@Override
	public void onClick(View v) {
		
		// Compares references, so only these exact view instances match; any other view falls
		// through to the dialog-entry loop.
		if(v == galleryButton) {
			
			pickFromGallery = true;
			showChooseDialog();
			
		} else if(v == cameraButton) {
			
			pickFromGallery = false;
			showChooseDialog();
			
		} else if(v == appFrames[0]) {
			
			// Tries the store app's market scheme first; when no activity handles it,
			// ActivityNotFoundException falls back to the web page for the same package.
			try {
			
				startActivity(new Intent("android.intent.action.VIEW", 
						Uri.parse("market://details?id=" + getPackageName())));
			
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent("android.intent.action.VIEW", 
		                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));    
			}
			
		} else if(v == appFrames[1]) {
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			
			try {
				
				// The chooser lists the apps that accept plain text; if none can be found, a toast
				// is shown instead.
				startActivity(Intent.createChooser(shareIntent, "Share App by..."));
				
			} catch(android.content.ActivityNotFoundException anfe) {
				Toast.makeText(getApplicationContext(), "No Application can found", Toast.LENGTH_SHORT).show();
			}
		
		} else if(v == appFrames[2]) {
			
			startActivity(new Intent(getApplicationContext(), DownloadGrid.class));
			
		} else if(v == appFrames[3]) {
			
			showAppDialog();
			
		} else {
			
			// Matches the app dialog's entries. Before the dialog is built these slots are null
			// and never equal v. Entry i opens the store page for the package ending in
			// appPackageSuffixes[i], with the same market-then-web fallback.
			for(int i = 0; i < appDialogIcons.length; i++) {
				
				if(v == appLayouts[i]) {
					
					try {
						
						startActivity(new Intent("android.intent.action.VIEW", 
								Uri.parse("market://details?id=com.examplestudio." + appPackageSuffixes[i])));
						
					} catch(android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent("android.intent.action.VIEW", 
				                Uri.parse("http://play.google.com/store/apps/details?id=com.examplestudio." + appPackageSuffixes[i])));    
					}						
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// For a camera result the data intent is not read; the image goes to the imageUri created
		// when the camera was started.
		if (requestCode == cameraRequestCode){
            if (resultCode == RESULT_OK){
            	
                try {
                	
                    openSelectedImage();            
                    
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }         
		} else {
			// The URI comes from the result data. A null data intent throws inside the try, is
			// logged, and no editor opens.
			if (resultCode == RESULT_OK && requestCode == galleryRequestCode){
	            try {
	            	
	                imageUri = data.getData();
	                openSelectedImage();
	            } catch (Exception e) {
	            	
	                e.printStackTrace();
	            }
	        }
		}
	}
	
	@SuppressLint("NewApi")
	private void openSelectedImage() {
		
		String imagePath = null;		
		Context context = getApplicationContext();
	
		// DocumentsContract exists from KitKat on; the SuppressLint above covers these calls.
		boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		
		if (isKitKat && DocumentsContract.isDocumentUri(context, imageUri)) {
			
			if ("com.android.externalstorage.documents".equals(imageUri.getAuthority())) {
				// An id such as "primary:DCIM/a.jpg" splits to type "primary" and "DCIM/a.jpg",
				// giving the external storage directory plus "/DCIM/a.jpg". Other volumes leave
				// the path null.
				String docId = DocumentsContract.getDocumentId(imageUri);
				String[] split = docId.split(":");
				String type = split[0];

				if ("primary".equalsIgnoreCase(type))
					imagePath = Environment.getExternalStorageDirectory() + "/"+ split[1];
				
			} else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
			   
				String id = DocumentsContract.getDocumentId(imageUri);
				// Newer systems give ids such as "raw:/storage/emulated/0/Download/a.jpg", which hold
				// the path itself, or "msf:42", a row of MediaStore's files. Older ids are plain
				// numbers of the public downloads.
				if (id.startsWith("raw:"))
					imagePath = id.substring(4);
				else if (id.startsWith("msf:"))
					imagePath = queryDataPath(context, MediaStore.Files.getContentUri("external"),
							MediaStore.MediaColumns._ID + "=?", new String[] {id.substring(4)});
				else {
					// A plain numeric id such as "17" is appended to the public downloads URI. An
					// id that is not a number makes Long.valueOf throw, and onActivityResult
					// catches it, so no editor opens.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
					imagePath = queryDataPath(context, contentUri, null, null);
				}
	           
			} else if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
			    
				// An id such as "image:42" selects the Images table with _id = 42; video and audio
				// map to their own tables.
				String docId = DocumentsContract.getDocumentId(imageUri);
			    String[] split = docId.split(":");
			    String type = split[0];
	
			    Uri contentUri = null;
			    if ("image".equals(type))
			        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			    else if ("video".equals(type))
			        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			    else if ("audio".equals(type))
			        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	
			    String selection = MediaStore.MediaColumns._ID + "=?";
			    String[] selectionArgs = new String[] {split[1]};
	
			    imagePath = queryDataPath(context, contentUri, selection, selectionArgs);
			}
		} else if ("content".equalsIgnoreCase(imageUri.getScheme()))
			imagePath = queryDataPath(context, imageUri, null, null);
		else if ("file".equalsIgnoreCase(imageUri.getScheme()))
		    imagePath = imageUri.getPath();

		
		// Reads the rotation from the resolved path; when the path is null, readImageRotation
		// returns 0.
		int orientation = readImageRotation(getApplicationContext(), imageUri, imagePath);
		
		// pickFromGallery records which main-screen button opened the chooser, not which source
		// was picked inside it. Both branches open EditActivity with the same three extras, and
		// "path" may be null.
		if(pickFromGallery) {
			
			Intent i = new Intent(getApplicationContext(), EditActivity.class);
			i.putExtra("imageUri", imageUri.toString());
			i.putExtra("path", imagePath);
			i.putExtra("orientation", orientation);
			startActivity(i);
			overridePendingTransition(0, 0);
			
		} else {
		
			Intent i = new Intent(getApplicationContext(), EditActivity.class);
			i.putExtra("imageUri", imageUri.toString());
			i.putExtra("path", imagePath);
			i.putExtra("orientation", orientation);
			startActivity(i);
			overridePendingTransition(0, 0);
		}
		
	}
	
	/**
	 * Returns the _data column of the first row, or null when the query fails or gives no cursor
	 * or no rows. The cursor is closed on every path, including the early returns.
	 */
	private static String queryDataPath(Context context, Uri imageUri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
	    final String column = MediaStore.MediaColumns.DATA;
	    final String[] projection = { column };
	    try {
	        cursor = context.getContentResolver().query(imageUri, projection, selection, selectionArgs, null);
	        if (cursor != null && cursor.moveToFirst()) {
	            // getColumnIndexOrThrow throws when the provider has no such column; the catch
	            // turns that into null.
	            final int column_index = cursor.getColumnIndexOrThrow(column);
	            return cursor.getString(column_index);
	        }
	    } catch (Throwable t) {
	        // a failed query yields no path, as an empty one does
	        return null;
	    } finally {
	        if (cursor != null)
	            cursor.close();
	    }
	    return null;
	}
	
	/**
	 * Maps the EXIF orientation of the file at imagePath to clockwise degrees. Any exception,
	 * including the one new File throws for a null path, is logged and leaves 0.
	 */
	private static int readImageRotation(Context context, Uri imageUri, String imagePath) {
		int rotateValue = 0;
		try {
			
			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
		
			// An image with no orientation tag reads as ORIENTATION_NORMAL and so yields 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			
			// Only the three pure rotations map to degrees, for example ROTATE_270 to 270;
			// mirrored or transposed values fall to the default of 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotateValue = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateValue = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotateValue = 270;
				break;
			default:
				rotateValue = 0;
				break;
			}
			
			Log.i("RotateImage", "Exif orientation: " + orientation);
			Log.i("RotateImage", "Rotate value: " + rotateValue);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		return rotateValue;
	}
	

	/**
	 * super is not called, so back never closes the activity directly; it finishes only from the
	 * dialog's exit button.
	 */
	@Override
	public void onBackPressed() {
		
		// Built and sized once; later presses reuse the same dialog and listeners.
		if(exitDialog == null) {
		
			exitDialog = new Dialog(this, R.style.Theme_Transparent);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setContentView(R.layout.exit);
			// Cancelable, so the back key dismisses it without finishing the activity.
			exitDialog.setCancelable(true);
			
			LinearLayout mainLinear 		= (LinearLayout) 	exitDialog.findViewById(R.id.main_linear);
			TextView title 					= (TextView) 		exitDialog.findViewById(R.id.title);
			TextView desc 					= (TextView) 		exitDialog.findViewById(R.id.desc);
			LinearLayout buttonLinear 		= (LinearLayout) 	exitDialog.findViewById(R.id.button_linear);
			TextView exitButton 			= (TextView) 		exitDialog.findViewById(R.id.exit);
			TextView rateUs 				= (TextView) 		exitDialog.findViewById(R.id.rate);
			TextView later 					= (TextView) 		exitDialog.findViewById(R.id.later);
			
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 45 / 720);
			desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 35 / 720);
			exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 33 / 720);
			rateUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 33 / 720);
			later.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 33 / 720);
			
			int height = store.screenHeight * 100 / 1280;
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			llParams.bottomMargin = store.screenHeight * 15 / 1280;
			
			title.setLayoutParams(llParams);
			
			// The button row is 670/720 of the width (1005 px at 1080) and 100/1280 of the height
			// (150 px at 1920).
			int width = store.screenWidth * 670 / 720;
			llParams = new LinearLayout.LayoutParams(width, height);
			llParams.bottomMargin = store.screenHeight * 15 / 1280;
			llParams.topMargin = store.screenHeight * 55 / 1280;
			
			buttonLinear.setLayoutParams(llParams);
			
			// A weight of 1 with MATCH_PARENT splits the row equally; rateUs gets its own params
			// so it alone has side margins of 20/720 of the width.
			llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			
			exitButton.setLayoutParams(llParams);
			later.setLayoutParams(llParams);
			
			llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			llParams.leftMargin = llParams.rightMargin = store.screenWidth * 20 / 720;
			
			rateUs.setLayoutParams(llParams);
					
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			params.leftMargin = params.rightMargin = store.screenWidth * 10 / 720;
			
			mainLinear.setLayoutParams(params);
			
			exitButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismisses the dialog before finishing, so it is not left attached to the
					// closing activity.
					exitDialog.dismiss();
					finish();
				}
			});
			
			rateUs.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						
						startActivity(new Intent("android.intent.action.VIEW", 
								Uri.parse("market://details?id=" + getPackageName())));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent("android.intent.action.VIEW", 
				                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));      
					}
				}
			});
			
			later.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(exitDialog != null && exitDialog.isShowing())
						exitDialog.dismiss();
				}
			});
			
		}
		
		// Shows only when not already showing.
		if(exitDialog != null && !exitDialog.isShowing())
			exitDialog.show();
	}
	
	private void showChooseDialog() {
		
		if(chooseDialog == null) {
		
			chooseDialog = new Dialog(this, R.style.Theme_Transparent);
			chooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chooseDialog.setContentView(R.layout.choose);
			// Not cancelable, so the back key does nothing here; only the gallery, camera and
			// close buttons dismiss it.
			chooseDialog.setCancelable(false);
			
			LinearLayout mainFrame 	= (LinearLayout) 	chooseDialog.findViewById(R.id.main_linear);
			TextView title 			= (TextView)		chooseDialog.findViewById(R.id.title);
			
			LinearLayout llFrame 	= (LinearLayout)	chooseDialog.findViewById(R.id.top_btn_linear);
			
			FrameLayout	galleryBtn 	= (FrameLayout) 	chooseDialog.findViewById(R.id.gallery_btn);
			ImageView 	galleryIcon = (ImageView)		chooseDialog.findViewById(R.id.gallery_icon);
			TextView 	galleryText = (TextView)		chooseDialog.findViewById(R.id.gallery_text);
			
			FrameLayout cameraBtn 	= (FrameLayout) 	chooseDialog.findViewById(R.id.camera_btn);
			ImageView 	cameraIcon 	= (ImageView)		chooseDialog.findViewById(R.id.camera_icon);
			TextView 	cameraText 	= (TextView)		chooseDialog.findViewById(R.id.camera_text);
			
			ImageView 	close 		= (ImageView)		chooseDialog.findViewById(R.id.close);
			
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 45 / 720);
			
			galleryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 25 / 720);
			cameraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 25 / 720);
			
			int height = store.screenHeight * 100 / 1280;
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			llParams.bottomMargin = store.screenHeight * 15 / 1280;
			
			title.setLayoutParams(llParams);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(store.screenWidth * 220 / 720, store.screenWidth * 220 / 720,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			galleryIcon.setLayoutParams(params);
			cameraIcon.setLayoutParams(params);
			
			params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			params.bottomMargin = store.screenHeight * 12 / 1280;
			
			galleryText.setLayoutParams(params);
			cameraText.setLayoutParams(params);
					
			llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llParams.leftMargin = llParams.rightMargin = store.screenWidth * 5 / 720;
			
			galleryBtn.setLayoutParams(llParams);
			cameraBtn.setLayoutParams(llParams);
			
			llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llParams.bottomMargin = store.screenHeight * 35 / 1280;
			
			llFrame.setLayoutParams(llParams);
			
			int width = store.screenWidth * 520 / 720;
			params = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			
			mainFrame.setLayoutParams(params);
			
			width = store.screenWidth * 70 / 720;
			params = new FrameLayout.LayoutParams(width, width, Gravity.TOP | Gravity.RIGHT);
			// Negative margins let the close icon overhang the top-right corner, by 15/720 of the
			// width (-22 px at 1080).
			params.topMargin = params.rightMargin = -(store.screenWidth * 15 / 720);
			
			close.setLayoutParams(params);
			
			galleryBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The picker starts only when external storage reports MEDIA_MOUNTED.
					// Otherwise nothing starts, but the dialog still closes below.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)
							&& !Environment.getExternalStorageState().equals(
									Environment.MEDIA_CHECKING)) {
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.setType("image/*");
						startActivityForResult(i, galleryRequestCode);
						
						
					}
					
					if(chooseDialog != null && chooseDialog.isShowing())
						chooseDialog.dismiss();
				}
			});
			
			cameraBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ContentValues values = new ContentValues();   
					values.put(MediaStore.Images.Media.TITLE, "Pic Art");
					values.put(MediaStore.Images.Media.DESCRIPTION, "Example Studio");  
	
					// Inserts a MediaStore row to get a content URI. The camera writes its photo
					// there through EXTRA_OUTPUT, and the field keeps it for onActivityResult.
					imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(cameraIntent, cameraRequestCode);
					
					if(chooseDialog != null && chooseDialog.isShowing())
						chooseDialog.dismiss();
				}
			});
			
			close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(chooseDialog != null && chooseDialog.isShowing())
						chooseDialog.dismiss();
				}
			});
		}
		
		if(chooseDialog != null && !chooseDialog.isShowing()) {
			
			
			chooseDialog.show();
		}
	}
	
	/**
	 * bannerHandler is set once in onCreate; dialogAdHandler is replaced each time showAppDialog
	 * runs.
	 */
	Handler bannerHandler, dialogAdHandler;
	private void showAppDialog() {
		
		// The views, sizes and listeners are set up only on the first call; later calls go
		// straight to the banner refresh below.
		if(appDialog == null) {
			
			appDialog = new Dialog(this, R.style.Theme_Transparent);
			appDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			appDialog.setContentView(R.layout.app_dialog);
			appDialog.setCancelable(true);
			
			FrameLayout topFrame = (FrameLayout) 	appDialog.findViewById(R.id.top_frame);
			TextView download = (TextView)			appDialog.findViewById(R.id.download);
			ImageView close = (ImageView) 			appDialog.findViewById(R.id.close);
			dialogAdBar = (FrameLayout) 			appDialog.findViewById(R.id.adbar);
			download.setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 35 / 720);
		
			// Looks ids up on the dialog, so these app1..app6 views are separate from the main
			// screen's app1..app4 tiles. Each is filled from the parallel arrays at the same
			// index.
			for(int i = 0; i < appDialogIcons.length; i++) {
				
				appLayouts[i] 		= (LinearLayout) 	appDialog.findViewById(getResources().getIdentifier(
						"app" + (i+1), "id", getPackageName()));
				appDialogIcons[i] 	= (ImageView) 		appDialog.findViewById(getResources().getIdentifier(
						"icon" + (i+1), "id", getPackageName()));
				appDialogLabels[i]	= (TextView)		appDialog.findViewById(getResources().getIdentifier(
						"text" + (i+1), "id", getPackageName()));
				
				appDialogLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, store.screenWidth * 30 / 720);
				
				appDialogIcons[i].setImageResource(appIconIds[i]);
				appDialogLabels[i].setText(appTitles[i]);				
				// The activity handles these clicks, so onClick's fallback loop maps a click on
				// entry i to appPackageSuffixes[i].
				appLayouts[i].setOnClickListener(this);
			}
			
			int height = store.screenHeight * 100 / 1280;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			topFrame.setLayoutParams(params);
			
			height = store.screenWidth * 100 / 720;
			// Icons are squares of 100/720 of the width, while their vertical margins scale with
			// the height.
			params = new LinearLayout.LayoutParams(height, height);
			params.bottomMargin = store.screenHeight * 5 / 1280;
			params.topMargin = store.screenHeight * 10 / 1280;
			
			for(int i = 0; i < appDialogIcons.length; i++)
				appDialogIcons[i].setLayoutParams(params);
			
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = store.screenHeight * 20 / 1280;
			
			for(int i = 0; i < appDialogIcons.length; i++)
				appDialogLabels[i].setLayoutParams(params);
			
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = store.screenHeight * 10 / 1280;
			
			topFrame.setLayoutParams(params);
			
			height = store.screenHeight * 80 / 1280;
			// The close button is a square of 80/1280 of the height, 100 px at 1920, centered
			// vertically at the right edge.
			FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(height, height,
					Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			closeParams.rightMargin = store.screenWidth * 5 / 720;
			
			close.setLayoutParams(closeParams);
			
			close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(appDialog != null && appDialog.isShowing())
						appDialog.dismiss();
				}
			});
		}
		
		// The dialog is built once, but a new banner is made each time it is shown. The old banner
		// is destroyed and removed, and the bar stays hidden until the new banner's handler gets
		// AD_LOADED.
		for(int i = 0; i < dialogAdBar.getChildCount(); i++)
			((AdView) dialogAdBar.getChildAt(i)).destroy();
		dialogAdBar.removeAllViews();
		dialogAdBar.setVisibility(View.GONE);
		
		// A new handler is made for each new banner, and it reveals only the current dialog bar.
		dialogAdHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				if(msg.what == BannerAdListener.AD_LOADED)					
					dialogAdBar.setVisibility(View.VISIBLE);
					
				
				return false;
			}
		});
		
		AdView dialogAdView = new AdView(MainScreen.this);
		dialogAdView.setAdUnitId(getResources().getString(R.string.banner_id));
		dialogAdView.setAdSize(AdSize.SMART_BANNER);
		dialogAdView.setAdListener(new BannerAdListener(MainScreen.this, dialogAdHandler));
		
		dialogAdBar.addView(dialogAdView, 
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL));
		
		dialogAdView.loadAd(new AdRequest.Builder().build());
		
		// Shows the dialog only if it is not already showing; the banner has been reloaded either
		// way.
		if(appDialog != null && !appDialog.isShowing())
			appDialog.show();
	}
}
