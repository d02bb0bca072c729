package ata.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import ata.core.clients.Client;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows images from the media server in ImageViews. Decoded images are kept in memory caches
 * that a screen creates and removes by id. Used on the main thread only.
 */
public class ImageLoadingUtils {

	private static final String TAG = ImageLoadingUtils.class.getSimpleName();

	private static final Map<Long, LruCache<String, Bitmap>> CACHES = new HashMap<Long, LruCache<String, Bitmap>>();
	private static long lastCacheId;

	/**
	 * A new cache holding up to maxBytes of images; returns its id.
	 */
	public static long createCache(int maxBytes) {
		CACHES.put(++lastCacheId, new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String path, Bitmap image) {
				return image.getByteCount();
			}
		});
		return lastCacheId;
	}

	public static void removeCache(long cacheId) {
		CACHES.remove(cacheId);
	}

	/**
	 * Shows the image at path on the client's server, from the cache when it holds it. The view
	 * keeps what it shows until the image arrives; if the view was given another path meanwhile
	 * (a recycled row), the image is only cached.
	 */
	public static void loadImage(final ImageView view, final String path, Client client, final long cacheId) {
		view.setTag(path);
		LruCache<String, Bitmap> cache = CACHES.get(cacheId);
		Bitmap cached = cache == null ? null : cache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		client.performBinaryRemoteCall(path, new Callback<InputStream>() {
			@Override
			public void onSuccess(InputStream stream) {
				Bitmap image = BitmapFactory.decodeStream(stream);
				if (image == null) {
					DebugLog.e(TAG, "Not an image: " + path);
					return;
				}
				LruCache<String, Bitmap> cache = CACHES.get(cacheId);
				if (cache != null) {
					cache.put(path, image);
				}
				if (path.equals(view.getTag())) {
					view.setImageBitmap(image);
				}
			}

			@Override
			public void onFailure(Failure failure) {
				DebugLog.e(TAG, path + ": " + failure.reason);
			}
		});
	}
}
