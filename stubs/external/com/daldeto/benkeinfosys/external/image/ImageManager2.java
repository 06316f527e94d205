// Stand-in for the outside ImageManager2 image loader: fetches a picture by url off the UI thread and shows it in an ImageView.
package com.daldeto.benkeinfosys.external.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

public class ImageManager2 {

	private static ImageManager2 instance;

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	// Small memory cache, counted in bytes.
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ImageManager2(Context context) {
		this.context = context;
	}

	/**
	 * One loader, and so one cache, per application.
	 */
	public static synchronized ImageManager2 from(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new ImageManager2(appContext);
		}
		return instance;
	}

	/**
	 * Shows defaultResId (0 = none) at once, then the picture at url once it is loaded, unless
	 * the view has been given another url meanwhile.
	 */
	public void displayImage(final ImageView imageView, final String url, int defaultResId) {
		imageView.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The decoded picture, or null when it cannot be fetched or decoded.
	 */
	private Bitmap loadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
