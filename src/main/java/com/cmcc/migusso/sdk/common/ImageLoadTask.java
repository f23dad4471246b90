/*
 * Loads an image from a URL off the UI thread and shows it in an ImageView, keeping a copy on disk
 * for later loads. doInBackground resolves the cache directory, then either downloads at once when
 * its Boolean argument is true, or tries the cached file first and downloads only on a miss. A
 * downloaded image is decoded at reduced size and handed to the cache under a file name hashed
 * from the URL. onPostExecute runs on the UI thread and sets the bitmap only if the weakly held
 * view still exists.
 */
package com.cmcc.migusso.sdk.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * @description 网络图片异步加载，带本地文件缓存，通过采样和压缩减少内存
 */
public final class ImageLoadTask extends AsyncTask<Boolean, Void, Bitmap> {
    /** 
     * 缓存子目录名*/
    private final String folder = "";
    /**url */
    private final String url;
    /**上下文*/
    private Context context;
    /**
     * 图片控件*/
    private final WeakReference<ImageView> imageViewRef;
    /**
     * 强制下载*/
    boolean forceDownload = false;
    /**
     * 缓存目录*/
    private String cacheDir;

    public ImageLoadTask(Context context, ImageView imageView, String url) {
        super();
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.url = url;
        this.context = context;
    }

    @Override
    protected final Bitmap doInBackground(Boolean... params) {
        // cacheDir must be set before loadCachedBitmap or addBitmapToCache build paths from it, so
        // it is resolved first, on the worker thread.
        this.cacheDir = new File(getCacheDir(context), folder).getPath();
        // execute must be given at least one Boolean: with no argument this throws
        // ArrayIndexOutOfBoundsException, and a null Boolean throws on unboxing.
        this.forceDownload = params[0];
        Bitmap bitmap;
        // A forced download skips the cache read but still writes the cached file, so the next
        // unforced load sees the new image.
        if (forceDownload) {
            bitmap = downloadBitmap(url);
        } else {
            // 先读缓存，没有再下载
            bitmap = loadCachedBitmap(url);
            if (bitmap != null) {
                return bitmap;
            }
            new StringBuilder().append(url);
            bitmap = downloadBitmap(url);
        }

        return bitmap;
    }

    /** 下载bitmap*/
    private Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(8000);
            inputStream = new BufferedInputStream(conn.getInputStream());
            bitmap = decodeSampled(inputStream);
            // The cache entry is keyed by url.toString(), while loadCachedBitmap hashes the raw
            // string given to the task; a later hit depends on the two texts matching.
            addBitmapToCache(url.toString(), bitmap);
            conn.disconnect();
            return bitmap;
        } catch (MalformedURLException e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.logError(e.getLocalizedMessage(), e);
                }
            }
        }
        return null;
    }

    /** 装入缓存*/
    private void addBitmapToCache(String key, Bitmap bitmap) {
        try {
            key = hashKey(key);
            File file = new File(cacheDir, key);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // If decoding produced a null bitmap, compress throws here and the catch only logs it,
            // so nothing is cached.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
            file.getPath();
        } catch (Exception e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
        }
    }

    /** 加载缓存*/
    private Bitmap loadCachedBitmap(String key) {
        try {
            key = hashKey(key);
            File file = new File(cacheDir, key);
            if (!file.exists()) {
                return null;
            }

            // An undecodable file makes decodeStream return null and a read error is caught, so
            // either way the caller treats it as a miss and downloads.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
            file.getPath();
            return bitmap;
        } catch (Exception e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * 取得bitmap缓存目录
     * @return 缓存目录
     */
    private static String getCacheDir(Context context) {
        String cachePath;
        // External cache is used when storage is mounted or built in (not removable) and
        // getExternalCacheDir is non-null, since that call can return null; otherwise the app's
        // internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator).getPath();
    }

    /** 摘要生成bitmap缓存文件名*/
    private static String hashKey(String plainText) {
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(plainText.getBytes());
            byte[] b = md.digest();
            StringBuilder buf = new StringBuilder();
            // Each byte becomes exactly two lowercase hex digits: a negative byte is lifted into
            // 0..255 (-1 becomes 255, giving "ff") and a single digit is left-padded (10 gives
            // "a", written as "0a").
            for (int i = 0; i < b.length; i++) {
                int value = b[i];
                if (value < 0) {
                    value += 256;
                }
                String hex = Integer.toHexString(value);
                if (hex.length() == 1) {
                    buf.append('0');
                }
                buf.append(hex);
            }
            resultString = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // If the digest is unavailable the name falls back to the decimal String.hashCode,
            // which may carry a minus sign and can be the same for different URLs.
            resultString = String.valueOf(plainText.hashCode());
        }
        return resultString;

    }

    /** 采样压缩*/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static Bitmap decodeSampled(InputStream stream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] buffer;
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        try {
            // The stream is buffered whole because it is decoded twice, and a network stream
            // cannot be rewound.
            buffer = readAllBytes(stream);
            // With inJustDecodeBounds set, decoding only fills outWidth and outHeight and
            // allocates no pixels, so the full-size image is never held in memory.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

            // Calculate inSampleSize
            options.inJustDecodeBounds = false;
            int width = options.outWidth;
            int height = options.outHeight;
            options.inSampleSize = calculateInSampleSize(options);
            // Decode bitmap with inSampleSize set
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
            width = options.outWidth;
            height = options.outHeight;
            new StringBuilder("compress png size: ").append(bitmap.getByteCount()).append(" Bytes");
            // compress quality
            baos = new ByteArrayOutputStream();
            // The sampled bitmap is re-encoded as JPEG at quality 100 and decoded again, so the
            // returned bitmap has no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            buffer = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            new StringBuilder("quality compress png size: ").append(bitmap.getByteCount()).append(" Bytes");
        } catch (Exception e) {
            LogUtil.logError(e.getLocalizedMessage(), e);
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e1) {
                    LogUtil.logError(e.getLocalizedMessage(), e);
                }
            }
        }
        // After an exception this returns whichever bitmap was last assigned: the sampled image
        // not yet re-encoded, or null.
        return bitmap;
    }

    /**
     * 计算采样率，使宽高都不超过256左右
     */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the sample size while both halved sides, divided by it, stay above 256. For 1024
        // wide by 768 high the halves are 512 and 384; at 1 both exceed 256, so it becomes 2; then
        // 384/2 = 192 stops the loop, giving 2 and a decode of about 512 by 384. For 600 by 300
        // the halves are 300 and 150, so it stays 1.
        if (height > 256 || width > 256) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > 256 && (halfWidth / inSampleSize) > 256) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 读取输入流的全部字节，读完后关闭输入流
     */
    private static byte[] readAllBytes(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];

        int i = 0;
        while ((i = input.read(buff)) != -1) {
            output.write(buff, 0, i);
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works afterwards;
        // the input is closed here for the caller.
        output.close();
        input.close();

        byte[] mByte = output.toByteArray();

        return mByte;
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (imageViewRef != null && bitmap != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                // With forceDownload set, context must be a UserManageActivity, as it is cast to
                // one to refresh the avatar row; unforced loads never use it here.
                if (forceDownload && context != null) {
                    ((UserManageActivity) context).applyAvatarRowBackground();
                }
            }
        }
    }
}
