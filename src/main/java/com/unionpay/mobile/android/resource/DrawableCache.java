/*
 * Builds drawables from integer ids and keeps weak references to their constant states so that
 * repeat requests for an id reuse them. The thousands band of an id picks the builder: 2000s
 * combine four drawables that are each built recursively, and 3000s and 4000s read gradient and
 * shape parameters from ResourceConfig at the id's remainder. Anything those bands do not produce
 * is decoded as an image from assets/data.bin. One instance is held statically, and clear recycles
 * cached bitmaps and drops it so the next getInstance builds a fresh one.
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.NinePatchDrawable;

import com.unionpay.mobile.android.utils.DebugLog;
import com.unionpay.mobile.android.utils.DrawableFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public final class DrawableCache {

	/**
	 * Set on the first getInstance call and reset only by clear, so the context from that first
	 * call is the one used.
	 */
	private static DrawableCache instance = null;
	/**
	 * Keyed by id alone; entries whose state has been collected are removed on the next lookup of
	 * that id.
	 */
	private HashMap<Integer, WeakReference<ConstantState>> cache;
	private Context context = null;

	private DrawableCache(Context context) {
		cache = new HashMap<Integer, WeakReference<ConstantState>>();
		this.context = context;
	}

	public static DrawableCache getInstance(Context context) {
		if (instance == null)
			instance = new DrawableCache(context);
		return instance;
	}

	public final Drawable getDrawable(int index) {
		return getScaledDrawable(index, -1, -1);
	}

	/**
	 * A value of -1 for w or h means it is not given; if only one is given, the other is derived
	 * to keep the image's aspect ratio.
	 */
	public final Drawable getScaledDrawable(int index, int w, int h) {

		Drawable d = null;

		// The loop runs once so that each break jumps straight to the return.
		do {

			// Negative ids, such as the -1 slots in ResourceConfig.drawableIds, yield null.
			if (index < 0)
				break;

			WeakReference<ConstantState> ref = cache.get(index);
			if (ref != null) {
				ConstantState cs = ref.get();
				if (cs != null) {
					d = cs.newDrawable();
					break;
				} else {
					cache.remove(index);
				}
			}

			// Example: id 3007 gives band 3000 and subIndex 7.
			int band = index / 1000 * 1000;
			int subIndex = index - band;
			switch (band) {

			case 2000:
				int[] data = ResourceConfig.drawableIds[subIndex];
				d = DrawableFactory.createStateDrawable(getScaledDrawable(data[0], w, h), getScaledDrawable(data[1], w, h), getScaledDrawable(data[2], w, h), getScaledDrawable(data[3], w, h));

				break;

			case 3000:
				int shapeType = ResourceConfig.shapeTypes[subIndex];
				int colors[] = ResourceConfig.colorTable[subIndex];
				float stops[] = ResourceConfig.gradientStops[subIndex];
				float matrix[] = ResourceConfig.alphaMatrices[subIndex];
				d = DrawableFactory.createGradientDrawable(shapeType, colors, stops, matrix[0], matrix[1], matrix[2], matrix[3]);

				break;

			case 4000:
				d = DrawableFactory.createShapeDrawable(ResourceConfig.fillColors[subIndex], ResourceConfig.cornerRadii[subIndex], ResourceConfig.sizes[subIndex]);
				break;

			default:
				break;
			}

			ConstantState cs = null;
			if (d == null) {
				InputStream is = ResourceAnchor.class.getClassLoader().getResourceAsStream("assets/data.bin");
				DataInputStream dis = new DataInputStream(is);
				// data.bin starts with an 8-byte entry per image: its offset and its length
				int start = index - 1000;
				try {
					// Example: id 1005 gives start 5, so 40 bytes are skipped to reach its table
					// entry.
					int offset = start * 8;
					long skipCnt = 0;
					// skip may move fewer bytes than asked, so it is repeated on the remainder.
					while ((skipCnt = dis.skip(offset)) < offset) {
						offset -= skipCnt;
					}

					int dataOffset = dis.readInt();
					int length = dis.readInt();
					// After the entry is read, the stream sits at 8 + 8 * start, so only the gap
					// up to dataOffset is skipped: start 5 and dataOffset 1000 skip 952.
					offset = dataOffset - (8 + 8 * start);
					while ((skipCnt = dis.skip(offset)) < offset) {
						offset -= skipCnt;
					}

					dis.mark(length);
					Bitmap bitmap = BitmapFactory.decodeStream(dis);
					Rect padding = new Rect();
					// A non-null chunk marks a nine-patch image, which is wrapped without any
					// scaling.
					byte[] chunk = bitmap.getNinePatchChunk();

					float ratio;

					if (chunk == null) {

						if (-1 != h && -1 != w) {

							Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
							// createScaledBitmap can return the same bitmap, and recycling it then
							// would break the drawable.
							if (scaledBitmap != bitmap)
								bitmap.recycle();
							d = new BitmapDrawable(context.getResources(), scaledBitmap);

						} else if (-1 != h && -1 == w) {

							// Example: a 200x100 bitmap with h 50 gives ratio 2 and w 100.
							ratio = bitmap.getWidth() / (float) bitmap.getHeight();
							w = (int) (ratio * h);
							DebugLog.log("img", "w=" + w + ",h=" + h);
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
							if (scaledBitmap != bitmap)
								bitmap.recycle();
							d = new BitmapDrawable(context.getResources(), scaledBitmap);

						} else if (-1 != w && -1 == h) {

							ratio = bitmap.getHeight() / (float) bitmap.getWidth();
							h = (int) (ratio * w);
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
							if (scaledBitmap != bitmap)
								bitmap.recycle();
							d = new BitmapDrawable(context.getResources(), scaledBitmap);

						} else {

							d = new BitmapDrawable(context.getResources(), bitmap);

						}

					} else {

						d = new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);

					}

				} catch (IOException e) {
					e.printStackTrace();
					// A read failure returns null and nothing is cached for the id.
					d = null;
				} finally {
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (d != null) {
				// Because the key ignores w and h, a later call for this id returns this size
				// whatever sizes it passes.
				cs = d.getConstantState();
				cache.put(index, new WeakReference<ConstantState>(cs));
			}

		} while (false);

		return d;

	}

	public final void clear() {
		// A BitmapDrawable made from a cached state shares its bitmap, so recycling it frees the
		// cached image.
		Iterator<WeakReference<ConstantState>> iter = cache.values().iterator();
		while (iter.hasNext()) {
			WeakReference<ConstantState> ref = iter.next();
			ConstantState cs = ref.get();
			if (cs != null) {
				Drawable d = cs.newDrawable();
				if (d instanceof BitmapDrawable) {
					BitmapDrawable bmpDrawable = (BitmapDrawable) d;
					Bitmap bmp = bmpDrawable.getBitmap();
					bmp.recycle();
				}
			}
		}

		cache.clear();
		instance = null;
	}

}
