/*
 * Static helpers shared by the screens: stepped progress animations, text files in an "All" folder
 * on external storage, vibration, keyboard hiding, version-dependent background setters and a
 * drawn menu icon. readFile and writeFile both resolve their paths against getAppDirectory, which
 * creates the folder on demand. Most helpers swallow their exceptions, so callers see no failure
 * from them.
 */
package org.lanlezo.azan.scheduler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class UiUtils {
	/**
	 * Picks the progress or reprogress animation, then fixes it at 1000 ms with StepInterpolator,
	 * so it advances in 32 jumps about 31 ms apart.
	 */
	public static Animation getProgressAnimation(Context context, boolean run) {
		Animation progressAnimation = null;
		
		if (run) {
			progressAnimation = AnimationUtils.loadAnimation(context, R.anim.progress);
		} else {
			progressAnimation = AnimationUtils.loadAnimation(context, R.anim.reprogress);
		}
		
		progressAnimation.setDuration(1000L);
		progressAnimation.setInterpolator(new StepInterpolator());
		
		return progressAnimation;
	}

	/**
	 * Reads one char at a time until read returns a non-positive value (-1 at end of stream); any
	 * exception, such as a missing file, is swallowed, so the result is whatever was read, empty
	 * if nothing.
	 */
	public static String readFile(Context context, String filePath){
		String _data = "";
		
		try {
			FileReader _reader = new FileReader(
					new File(getAppDirectory(), filePath));
			
			int _readData = 0;
			
			while ((_readData = _reader.read()) > 0) {
				_data += (char) _readData;
			}
			
			_reader.close();
		} catch (Exception e) {
		}
		
		return _data;
	}

	/**
	 * Returns "" on success or an error text otherwise; FileWriter replaces any existing content,
	 * and the finally block closes the writer even when write fails.
	 */
	public static String writeFile(Context context, String filePath, String data) {
		String _result = "";

		if (!UiUtils.isExternalStorageMounted()) {
			_result = "Cannot access storage!";
		} else {
			try {
				FileWriter _writer = new FileWriter(new File(getAppDirectory(),	filePath));
				try {
					_writer.write(data);
				} finally {
					_writer.close();
				}
			} catch (Exception e) {
				_result = "Cannot save file! " + e.getMessage();
			}
		}
		
		return _result;
	}

	public static void vibrate(long ms, Context context) {
		((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}
	
	public static void cancelVibrate(Context context) {
		((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}

	/**
	 * Any exception is ignored, so callers need no handling.
	 */
	public static void hideKeyboard(View view) {
		try {
			((InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	public static void setImageBackground(ImageView imageView, Drawable d) {
		try {
			// Before API 16 only setBackgroundDrawable exists; from JELLY_BEAN on, setBackground
			// is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				imageView.setBackgroundDrawable(d);
			} else {
				imageView.setBackground(d);
			}
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	public static void setLayoutBackground(LinearLayout imageLayout, Drawable d) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				imageLayout.setBackgroundDrawable(d);
			} else {
				imageLayout.setBackground(d);
			}
		} catch (Exception e) {
		}
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Uses the external storage root plus "/All/"; mkdirs runs on every call and its result is
	 * ignored, so a folder that cannot be created shows up later as a file error.
	 */
	private static String getAppDirectory() {
		String _appDir = Environment.getExternalStorageDirectory().getPath() + "/All/";
		new File(_appDir).mkdirs();
		
		return _appDir;
	}

	/**
	 * Draws three half-transparent white bars on a 64x64 bitmap, each 44 px wide and 12 px tall at
	 * y 10, 26 and 42, leaving 4 px gaps, with a white glow of radius 2.
	 */
	public static Drawable createMenuIcon(Context context) {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setSubpixelText(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setShadowLayer(2, 0, 0, 0xFFFFFFFF);

		paint.setColor(0x80ffffff);
		canvas.drawRoundRect(new RectF(10, 10, 54, 22), 2, 2, paint);
		canvas.drawRoundRect(new RectF(10, 26, 54, 38), 2, 2, paint);
		canvas.drawRoundRect(new RectF(10, 42, 54, 54), 2, 2, paint);

		return new BitmapDrawable(context.getResources(), bitmap);
	}

}
