/*
 * An ImageView that decodes a bitmap from a path off the main thread through the framework
 * LoaderManager. Decoded bitmaps are cached in memory, keyed by path. When a LoaderManager uses
 * this view as its callbacks, onCreateLoader captures the path set by setImagePath and the current
 * String tag. BitmapLoader returns the cached or freshly decoded bitmap, and onLoadFinished shows
 * it only if the tag is unchanged, so a reused view does not show an image meant for earlier
 * content. Path and tag must therefore be set before the loader is created.
 */
package jp.co.selsato.jrqapp.view;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import app.util.BitmapUtils;

/**
 * 画像を非同期読み込みしてキャッシュも効く便利なクラス
 */
public class AsyncLoaderImageView extends ImageView implements LoaderManager.LoaderCallbacks<NamedBitmap> {
    static LruCache<String,Bitmap> bitmapCache;
    String imagePath;
    public AsyncLoaderImageView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    public AsyncLoaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Bitmapキャッシュの生成
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        // The field is static, so each constructed view replaces the shared cache and drops the
        // entries of the previous one.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<NamedBitmap> l, NamedBitmap data) {
        // TagがImageView作成時と変わっていたら表示しない
        if (data.name.equals((String)getTag())) {
            setImageBitmap(data.bitmap);
        }
    }

    @Override
    public void onLoaderReset(Loader<NamedBitmap> l) {
        // 特に何もしない
    }

    @Override
    public Loader<NamedBitmap> onCreateLoader(int id, Bundle args) {
        return new BitmapLoader(getContext(), imagePath, (String)getTag());
    }
    public void setImagePath(String path){
        imagePath = path;
    }

    /**
     * 非同期でBitmapをロードするクラス
     */
    static class BitmapLoader extends AsyncTaskLoader<NamedBitmap> {
        private String imageUrl;
        private String cacheKey;

        public BitmapLoader(Context context, String imageUrl, String cacheKey) {
            super(context);
            this.imageUrl = imageUrl;
            this.cacheKey = cacheKey;
        }

        @Override
        public NamedBitmap loadInBackground() {
            // A null path skips both the cache and decoding, so the result carries a null bitmap.
            Bitmap bitmap = imageUrl != null ? bitmapCache.get(imageUrl) : null;
            if (bitmap == null && imageUrl!=null) {
                bitmap = BitmapUtils.loadFileFit(getContext(), imageUrl, 0);
                bitmapCache.put(imageUrl, bitmap);
            }
            return new NamedBitmap(cacheKey, bitmap);
        }
    }
}
