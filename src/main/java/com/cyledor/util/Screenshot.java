package com.cyledor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.sylarix.lib.SylarixActivity;
import com.sylarix.lib.SylarixGLSurfaceView;
import com.sylarix.lib.SylarixRenderer;

import java.io.FileOutputStream;
import java.io.IOException;

public class Screenshot {

	/**
	 * Asks the renderer for the next drawn game frame and writes it to path, as PNG when path
	 * ends with ".png" and as JPEG otherwise. Returns at once; the file is written on the GL thread.
	 */
	public static void shoot(Activity a, final String path) {
		SylarixGLSurfaceView view = ((SylarixActivity) a).getGLView();
		final SylarixRenderer renderer = view.getRenderer();
		renderer.createOpenGlBitmap(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = renderer.getOpenGlBitmap();
				if (bitmap == null) {
					return;
				}
				boolean png = path.toLowerCase().endsWith(".png");
				try {
					FileOutputStream out = new FileOutputStream(path);
					try {
						bitmap.compress(png ? Bitmap.CompressFormat.PNG
								: Bitmap.CompressFormat.JPEG, 90, out);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					Log.e("Screenshot", "cannot write " + path, e);
				}
			}
		});
		view.requestRender();
	}
}
