/*
 * Lets the user pick an image, previews it as the control center wallpaper with an optional blur
 * overlay, and stores it. LoadWallpaperTask decodes a picked image on a worker thread, turns it
 * upright from its EXIF orientation, caps it at 1920 pixels high and keeps it as a Base64 JPEG in
 * wallpaperBase64; onCreate also fills that field from storage. The blur button draws a Blurry
 * overlay on the container and records its state under "is_blur" for the next launch. Saving
 * writes the unblurred string first, then SaveWallpaperTask stores whatever bitmap the preview
 * holds under a second flag.
 */
package com.privedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.center.controlcenter.R;
import com.privedex.settings.AppPreferences;
import com.privedex.settings.WallpaperStorage;
import com.privedex.util.InterstitialAdUtils;
import com.privedex.util.PermissionUtils;
import com.privedex.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BackgroundActivity extends Activity {
	ImageView wallpaperView;
	/**
	 * Base64 JPEG of the current unblurred image. It is empty when nothing is stored or picked,
	 * which saveWallpaper and onActivityResult test for.
	 */
	public String wallpaperBase64;
	public RelativeLayout loadingContainer;
	/**
	 * Whether the Blurry overlay is showing. The blur button flips it, and picking a new image
	 * clears it.
	 */
	public boolean blurEnabled;
	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	private int pickRequestCode = 1;

	/**
	 * Returns a new bitmap turned by the given angle. For 90 or 270 degrees the width and height
	 * swap, so 3000x4000 becomes 4000x3000. The true flag filters pixels during the transform.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Mirrors the bitmap with a scale of -1 on each chosen axis. createBitmap shifts the mirrored
	 * bounds back to the origin, so the size stays the same.
	 */
	public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
		Matrix matrix = new Matrix();
		matrix.preScale(horizontal ? -1.0f : 1.0f, vertical ? -1.0f : 1.0f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Inverse of encodeBase64, where flag 0 is Base64.DEFAULT. BitmapFactory returns null when the
	 * bytes are not a decodable image.
	 */
	public static Bitmap decodeBase64(String base64) {
		byte[] bytes = Base64.decode(base64, 0);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Compresses at JPEG quality 100, which drops any transparency, then Base64-encodes with
	 * default flags, which wrap the output with line breaks.
	 */
	public static String encodeBase64(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
	}

	View.OnClickListener clickListener = view -> {
        // All three button containers share this listener from onCreate, so it dispatches on the
        // clicked view's id.
        switch (view.getId()) {
            case R.id.bt_blur_container:
                boolean wasBlurred = BackgroundActivity.this.blurEnabled;
                // An existing overlay is removed with Blurry.delete. Otherwise a radius 20,
                // sampling 7 blur is built off the main thread and faded in over 200 ms on top of
                // the container.
                if (wasBlurred) {
                    jp.wasabeef.blurry.Blurry.delete((ViewGroup) BackgroundActivity.this.findViewById(R.id.iv_wallpaper_container));
                } else {
                    jp.wasabeef.blurry.Blurry.Composer blurRequest = jp.wasabeef.blurry.Blurry.with(BackgroundActivity.this);
                    blurRequest.radius(20);
                    blurRequest.sampling(7);
                    blurRequest.async();
                    blurRequest.animate(200);
                    blurRequest.onto((ViewGroup) BackgroundActivity.this.findViewById(R.id.iv_wallpaper_container));
                }
                BackgroundActivity.this.blurEnabled = !wasBlurred;
                // Persisting the flag lets onCreate reapply the blur on the next launch.
                AppPreferences.getInstance(BackgroundActivity.this).putBoolean("is_blur", BackgroundActivity.this.blurEnabled);
                break;
            case R.id.bt_save_container:
                BackgroundActivity.this.saveWallpaper();
                // finish runs at once, while the stored copy under the second flag is written
                // later by the handler and task that saveWallpaper queues.
                BackgroundActivity.this.finish();
                break;
            case R.id.bt_select_container:
                BackgroundActivity.this.pickImage();
                break;
        }
    };

	/**
	 * Loads the picked image off the main thread. The spinner shown in onPreExecute is hidden
	 * again in onPostExecute.
	 */
	@SuppressLint("StaticFieldLeak")
	class LoadWallpaperTask extends AsyncTask<Intent, Void, Bitmap> {
		public void onPreExecute() {
			super.onPreExecute();
			loadingContainer.setVisibility(View.VISIBLE);
		}

		public Bitmap doInBackground(Intent... intents) {
			Bitmap bitmap = null;
			try {
				Bitmap decoded;
				// The URI comes from the GET_CONTENT result, and try-with-resources closes the
				// stream once the image is decoded.
				try (InputStream in = getContentResolver().openInputStream(intents[0].getData())) {
					decoded = BitmapFactory.decodeStream(in);
				}
				bitmap = applyExifOrientation(decoded, intents[0].getData());
				int height = bitmap.getHeight();
				// Limit the stored wallpaper to a height of 1920 pixels
				if (height > 1920) {
					// Keeps the aspect ratio, and multiplying before dividing limits integer
					// truncation. For example, 3000x4000 becomes 1440x1920.
					bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() * 1920) / height, 1920, true);
				}
			} catch (Exception e) {
			}
			// A swallowed exception leaves bitmap at its last assigned value, which is null when
			// decoding or orientation fails. In that case wallpaperBase64 keeps its previous
			// value.
			if (bitmap != null) {
				wallpaperBase64 = encodeBase64(bitmap);
			}
			return bitmap;
		}

		public void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			loadingContainer.setVisibility(View.GONE);
			if (bitmap != null) {
				wallpaperView.setImageBitmap(bitmap);
				wallpaperView.refreshDrawableState();
			}
			// The new image is shown unblurred, matching the blurEnabled flag cleared in
			// onActivityResult, so the stored blur flag is reset as well.
			AppPreferences.getInstance(BackgroundActivity.this).putBoolean("is_blur", false);
		}
	}

	/**
	 * Stores the bitmap wallpaperView holds when the task runs under flag true, then requests a
	 * wallpaper update.
	 */
	@SuppressLint("StaticFieldLeak")
	class SaveWallpaperTask extends AsyncTask<Void, Void, Void> {
		@SuppressLint("WrongThread")
		public Void doInBackground(Void... params) {
			// Reads the view's drawable directly, so the cast needs the BitmapDrawable that
			// setImageBitmap installs.
			WallpaperStorage.saveWallpaper(BackgroundActivity.this, encodeBase64(((BitmapDrawable) wallpaperView.getDrawable()).getBitmap()), true);
			PermissionUtils.requestWallpaperUpdate(BackgroundActivity.this);
			return null;
		}

		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			ToastUtil.show(BackgroundActivity.this, getString(R.string.str_saved), 0);
		}
	}

	/**
	 * Resolves a document URI to a file path through the MediaStore images table. It returns an
	 * empty string when no row matches or any step throws, such as for a URI that is not a
	 * document.
	 */
	private String getPathFromDocumentUri(Uri uri) {
		try {
			String realPath;
			String newString = null;
			if (Build.VERSION.SDK_INT >= 19) {
				// A document id such as "image:42" yields the row id "42".
				newString = DocumentsContract.getDocumentId(uri).split(":")[1];
			}
			String[] projection = new String[]{MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=?", new String[]{newString}, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(projection[0]);
				if (cursor.moveToFirst()) {
					realPath = cursor.getString(columnIndex);
				} else {
					realPath = "";
				}
				cursor.close();
			} else {
				realPath = "";
			}
			return realPath;
			
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Fallback for content URIs that reads the _data column of the first row. It uses the URI's
	 * own path when the query gives no cursor, and returns an empty string on any exception.
	 */
	private String getPathFromContentUri(Uri uri) {
		Cursor contentResolverQuery = null;
		try {
			contentResolverQuery = this.getContentResolver().query(uri, null, null, null, null);
			String path;
			if (contentResolverQuery == null) {
				path = uri.getPath();
			} else {
				contentResolverQuery.moveToFirst();
				path = contentResolverQuery.getString(contentResolverQuery.getColumnIndex("_data"));
				contentResolverQuery.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Covers the exception path; on success the cursor was already closed above.
			if (contentResolverQuery != null) contentResolverQuery.close();
		}
		return "";
	}

	/**
	 * Turns the image upright using the EXIF Orientation tag of the file behind the URI. When
	 * neither lookup finds a path, the bitmap is returned as is.
	 */
	public Bitmap applyExifOrientation(Bitmap bitmap, Uri uri) {
		String path = getPathFromDocumentUri(uri);
		if (path.equals("")) {
			path = getPathFromContentUri(uri);
		}
		if (path.equals("")) {
			return bitmap;
		}
		androidx.exifinterface.media.ExifInterface exif = null;
		try {
			exif = new androidx.exifinterface.media.ExifInterface(new File(path).getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing tag reads as 1 and an unreadable file as 0, and both fall through to return
		// the bitmap unchanged.
		int orientation = exif != null ? exif.getAttributeInt("Orientation", 1) : 0;
		float degrees = 90.0f;
		// Handles EXIF values 6 (rotate 90), 8 (rotate 270), 3 (rotate 180), 2 (mirror
		// horizontally) and 4 (mirror vertically). Values 1, 5, 7 and any others return the input.
		// For example, 6 sets 90 degrees and falls through to rotateBitmap.
		if (orientation == 6) {
			degrees = 90.0f;
		} else if (orientation == 8) {
			degrees = 270.0f;
		} else {
			if (orientation == 2) {
				return flipBitmap(bitmap, true, false);
			} else if (orientation == 3) {
				degrees = 180.0f;
			} else if (orientation != 4) {
				return bitmap;
			} else {
				return flipBitmap(bitmap, false, true);
			}
		}
		return rotateBitmap(bitmap, degrees);
	}

	/**
	 * Stores the unblurred image with flag false and sets wallpaper_type. When the image is
	 * non-empty and blur is on, a blurred copy is drawn into the preview, and 200 ms later
	 * SaveWallpaperTask stores the preview's bitmap.
	 */
	public void saveWallpaper() {
		loadingContainer.setVisibility(View.VISIBLE);
		AppPreferences.getInstance(this).putInt("wallpaper_type", 2);
		WallpaperStorage.saveWallpaper(this, wallpaperBase64, false);
		// With no image, only the empty string is stored and no task runs.
		if (!wallpaperBase64.equals("")) {
			Bitmap bitmap = decodeBase64(wallpaperBase64);
			if (blurEnabled) {
				jp.wasabeef.blurry.Blurry.Composer blurRequest = jp.wasabeef.blurry.Blurry.with(this);
				blurRequest.radius(20);
				blurRequest.sampling(7);
				blurRequest.from(bitmap).into(wallpaperView);
			}
			// The Handler binds to the main looper, so the task still starts after the click
			// handler has called finish.
			new Handler().postDelayed(() -> new SaveWallpaperTask().execute(new Void[0]), 200);
		}
		loadingContainer.setVisibility(View.GONE);
	}

	/**
	 * OPENABLE limits the choices to URIs that openInputStream can read, which LoadWallpaperTask
	 * relies on.
	 */
	public void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.OPENABLE");
		startActivityForResult(intent, pickRequestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == pickRequestCode) {
			// -1 is RESULT_OK. A new image clears any blur overlay before loading so the preview
			// starts unblurred.
			if (resultCode == -1 && intent != null && intent.getData() != null) {
				jp.wasabeef.blurry.Blurry.delete((ViewGroup) findViewById(R.id.iv_wallpaper_container));
				blurEnabled = false;
				new LoadWallpaperTask().execute(intent);
			} else if (wallpaperBase64.equals("")) {
				finish();
			}
		}
	}

	/**
	 * Replaces the default back action with a dialog that cannot be cancelled. Its positive button
	 * discards the changes and its negative button saves them.
	 */
	public void onBackPressed() {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_save_dialog_title));
		builder.setMessage(getString(R.string.str_save_dialog_content));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.str_dont_save), (dialog, which) -> {
			dialog.dismiss();
			finish();
		});
		builder.setNegativeButton(getString(R.string.str_save), (dialog, which) -> {
			dialog.dismiss();
			saveWallpaper();
			finish();
		});
		builder.create().show();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_backgound);
		InterstitialAdUtils.showInterstitial();
		// Read before the views are set up. The blur is reapplied only when a stored image exists.
		boolean blurSaved = AppPreferences.getInstance(this).getBoolean("is_blur", false);
		loadingContainer = findViewById(R.id.loading_container);
		((ProgressBar) findViewById(R.id.avi_loading)).getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
		wallpaperView = findViewById(R.id.iv_wallpaper);
		// The flag-false copy is the unblurred image written by saveWallpaper.
		wallpaperBase64 = WallpaperStorage.loadWallpaper(this, false);
		if (!wallpaperBase64.equals("")) {
			Bitmap bitmap = decodeBase64(wallpaperBase64);
			wallpaperView.setImageBitmap(bitmap);
			if (blurSaved) {
				// Deferred with post so it runs after onCreate returns and the container is in
				// place.
				wallpaperView.post(() -> {
                    jp.wasabeef.blurry.Blurry.Composer blurRequest = jp.wasabeef.blurry.Blurry.with(BackgroundActivity.this);
                    blurRequest.radius(20);
                    blurRequest.sampling(7);
                    blurRequest.async();
                    blurRequest.animate(200);
                    blurRequest.onto((ViewGroup) BackgroundActivity.this.findViewById(R.id.iv_wallpaper_container));
                    BackgroundActivity.this.blurEnabled = true;
                });
			}
		} else {
			// With nothing stored, a bundled default image is shown and the picker opens at once.
			wallpaperView.setImageResource(R.drawable.wallpaper);
			pickImage();
		}
		findViewById(R.id.bt_select_container).setOnClickListener(clickListener);
		findViewById(R.id.bt_blur_container).setOnClickListener(clickListener);
		findViewById(R.id.bt_save_container).setOnClickListener(clickListener);
	}
}
