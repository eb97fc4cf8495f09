/*
 * Saves the bitmap of a view as JPEG pictures. captureView takes the view's drawing cache and
 * passes it to saveBitmap. saveBitmap writes one copy into a photoalbum folder at the root of
 * external storage and a second into the DCIM Camera folder under the same name. It then adds the
 * bitmap to the media store, asks the media scanner to index the camera copy and shows a toast.
 */
package com.weldatra.paysdk.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户截图工具类
 *
 */
public class ScreenShotUtil {
	public static void saveBitmap(Context context, Bitmap bitmap) {
		String cameraDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
		File appDir = new File(Environment.getExternalStorageDirectory(), "photoalbum");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// Current time in milliseconds plus .jpg, reused for the camera copy so both files share
		// one name.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		// Write errors here are only printed; the method goes on to the second copy and the toast
		// either way.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String path = null;
		File cameraFile = null;
		FileOutputStream os = null;
		try {
			cameraFile = new File(cameraDir,fileName);
			path = cameraFile.toString();
			os = new FileOutputStream(path);
			if (os != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			}
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		MediaStore.Images.Media.insertImage(context.getContentResolver(),bitmap, path, null);
		//通知更新相册
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(cameraFile);
		intent.setData(uri);
		context.sendBroadcast(intent);

		Toast.makeText(context, "账号密码已截图保存" , Toast.LENGTH_SHORT).show();
	}

	public static void captureView(View captureView, Activity activity) {
		try {
			// Turns on the drawing cache so that getDrawingCache returns the view's current
			// picture as a bitmap.
			captureView.setDrawingCacheEnabled(true);
			captureView.buildDrawingCache();
			saveBitmap(activity, captureView.getDrawingCache());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
