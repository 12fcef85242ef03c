/*
 * Shows an image to crop and writes the cropped result back to a URI supplied by the caller. The
 * launching intent carries the source image as its data URI, the destination in
 * MediaStore.EXTRA_OUTPUT and an analytics source under "key_from". onCreate decodes the source,
 * downsampled toward the screen width, into the CropImageView. The submit button logs an event and
 * runs an AsyncTask that compresses the crop to JPEG and writes it to the destination behind a
 * non-cancelable spinner. onSaveResult then reports RESULT_OK or RESULT_CANCELED and finishes,
 * while the back button finishes without setting a result.
 */
package com.uc.vmlite.ui.me.profile.crop;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private ImageButton submitButton;
	private CropImageView cropImageView;
	/**
	 * Display width in pixels, read in onCreate before any decode, because decodeBitmap sizes its
	 * sampling against it.
	 */
	private int screenWidth;
	private Uri outputUri;
	private String mFromKey;

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop);
        
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        screenWidth = d.widthPixels;
    
        backButton = (ImageButton) findViewById(R.id.btnBack);
        backButton.setOnClickListener(CropActivity.this);
        
        submitButton = (ImageButton) findViewById(R.id.btnCropSubmit);
        submitButton.setOnClickListener(CropActivity.this);
        
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        final Intent intent = getIntent();
        if (intent != null) {
        	mFromKey = intent.getStringExtra("key_from");
            Uri uri = intent.getData();
            outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Any decode failure, including an unreadable URI or running out of memory, is printed
            // and leaves the crop view empty instead of crashing the activity.
            try {
	            if (uri != null && !uri.equals("")) {
	                Bitmap bmp = decodeBitmap(uri);
	                if (bmp != null) {
	                	cropImageView.setImageBitmap(bmp);
	                }
	            }
            } catch (Throwable e) {
        	    e.printStackTrace();
            }
        }
    }

	/**
	 * Makes two passes over the stream: the first reads only the dimensions, the second reopens it
	 * and decodes with a power-of-two sample size. Returns null when the bounds pass cannot read a
	 * size (outWidth or outHeight of -1), and throws IOException if the URI cannot be opened.
	 */
	public Bitmap decodeBitmap(Uri selectedImage) throws IOException {
		ContentResolver cr = getContentResolver();
		InputStream inputStream = null;
		inputStream = cr.openInputStream(selectedImage);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inDither = true;  
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
		// filled. The stream is consumed by this pass, so it is closed here and opened again for
		// the real decode.
		BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();
		if (options.outWidth != -1 && options.outHeight != -1) {
		    int maxNumOfPixels = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;

		    double ratio = 1.0;
		    // An image whose longer side fits the screen width keeps ratio 1.0 and decodes at full
		    // size. Integer division truncates: a 4000x3000 image on a 1080-wide screen gives
		    // 4000/1080 = 3.
		    if (maxNumOfPixels > screenWidth) {
		        ratio = maxNumOfPixels / screenWidth;
		    }
		    BitmapFactory.Options opts2 = new BitmapFactory.Options();
		    opts2.inSampleSize = computeSampleSize(ratio);
		    opts2.inDither = true;  
		    opts2.inPreferredConfig = Bitmap.Config.ARGB_8888;

		    inputStream = cr.openInputStream(selectedImage);
		    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts2);
		    inputStream.close();
		    return bitmap;
		}
		return null;
	}
	
	/**
	 * Floors the ratio and rounds it down to a power of two, never below 1. Ratio 3.0 gives 2, so
	 * the 4000x3000 example decodes at 2000x1500, and ratio 1.0 gives 1.
	 */
	private int computeSampleSize(double ratio) {
	    int initialSize = (int) Math.floor(ratio);

	    int roundedSize = Integer.highestOneBit(initialSize);
	    if (roundedSize == 0) {
	        roundedSize = 1;
	    }
	    return roundedSize;
	}

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
    	if (view == backButton) {
    		finish();
    	} else if (view == submitButton) {
    		Analytics.getInstance().logEvent("ugc_avator_selected", "from", mFromKey
    				, "uid", LoginHelper.getUid());
    		final ProgressDialog progressDialog = new ProgressDialog(this);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.setMessage(getString(R.string.ugc_me_profile_avatar_saveing));
        	progressDialog.setIndeterminate(false);
        	progressDialog.setCancelable(false);
        	
        	AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					progressDialog.show();
				}

				@Override
				protected Boolean doInBackground(String... params) {
					return makeTranslucent();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					onSaveResult(progressDialog, result);
				}
			};
			
			// From Honeycomb on, the task goes to the thread pool executor, so it runs in parallel
			// with other AsyncTasks instead of queuing behind them on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
    	}
    }
    
    /**
     * Runs on the background thread. Compresses the crop to JPEG at quality 90 in memory, then
     * writes the bytes to outputUri through the content resolver, closing the stream even when the
     * write throws. Returns true only when a destination and a cropped bitmap both exist and the
     * write completes; any exception yields false.
     */
    private boolean makeTranslucent() {
    	Bitmap bmpCropped = null;
    	try {
    		bmpCropped = cropImageView.getCroppedBitmap();
    		if (outputUri != null && !outputUri.equals("") && bmpCropped != null) {
    			ByteArrayOutputStream os = new ByteArrayOutputStream();
    			bmpCropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
    			OutputStream outputStream = getContentResolver().openOutputStream(outputUri);
    			try {
    				outputStream.write(os.toByteArray());
    			} finally {
    				outputStream.close();
    			}
    			return true;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    private void onSaveResult(ProgressDialog progressDialog, boolean success) {
    	// Does nothing once the activity is already finishing, so no dialog or result changes
    	// after the user has left.
    	if (isFinishing()) {
    		return;
    	}
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
	    // On failure a toast is shown and RESULT_CANCELED is returned; in both cases the activity
	    // then closes.
	    if (success) {
	    	setResult(RESULT_OK);
	    } else {
	    	ToastUtils.showShortRes(R.string.ugc_me_profile_avatar_saving_fail);
	    	setResult(RESULT_CANCELED);
	    }
	    finish();
    }
}
