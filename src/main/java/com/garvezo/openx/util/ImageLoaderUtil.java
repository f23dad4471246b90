/*
 * Wraps a Universal Image Loader setup and a GIF loading path behind a lazily created singleton.
 * init must run before any loading method: it makes the cache directories, one thread pool, one
 * disk cache and the default placeholder options. The pool and disk cache are shared by
 * ImageLoader and the GIF engine. Static images go through ImageLoader.getInstance().displayImage,
 * while GIF loads build a LoadAndDisplayGifTask, handing it a main-looper Handler, and submit it
 * to the engine. Several loaders repair a "http.//" prefix first, and the getShareIcon methods
 * write a bitmap to a PNG file and return its path.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.garvezo.openx.ui.tools.imageloader.TransitionBitmapDisplayer;
import com.garvezo.openx.ui.tools.imageloader.TransitionCircleBitmapDisplayer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.patch.GifImageAware;
import com.nostra13.universalimageloader.patch.GifImageLoaderConfiguration;
import com.nostra13.universalimageloader.patch.GifImageLoaderEngine;
import com.nostra13.universalimageloader.patch.GifImageLoadingInfo;
import com.nostra13.universalimageloader.patch.LoadAndDisplayGifTask;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import pl.droidsonroids.gif.GifFrame;
import pl.droidsonroids.gif.GifImageView;

public class ImageLoaderUtil{

    /**
     * Created on the first getInstance call; init is a separate step.
     */
    private static ImageLoaderUtil mInstance;

    /**
     * Built in init; loadBackground uses it, and setDefaultDisplayImageOption can replace it.
     */
    private DisplayImageOptions mDefaultDisplayImageOption;
    /**
     * Sized to the screen; its max image size bounds GIF target sizes.
     */
    private GifImageLoaderConfiguration mConfiguration;
    private GifImageLoaderEngine engine;
    private Handler mHandler;
    /**
     * Shared by ImageLoader and the GIF engine, so static and GIF loads compete for the same
     * threads.
     */
    private ThreadPoolExecutor mThreadExecutor;
    /**
     * Shared by both loaders, because the GIF configuration is given this same cache;
     * checkImageExist queries it.
     */
    private DiskCache mCommonDiskCache;

    /**
     * Stays -1 until init; getIdentifier yields 0 if no drawable named "default_icon" exists in
     * the app package.
     */
    private int mDefaultImageStubId = -1;

    /**
     * Because the task queue in init is unbounded, ThreadPoolExecutor queues extra tasks instead
     * of growing past these three core threads.
     */
    private int threadPoolSize = 3;
    static final String IMG_CACHE_DIR = "image";
    static final String GIF_CACHE_DIR = "gif";
    /**
     * Absolute path with a trailing separator, set in init.
     */
    String mImgCachePath = null;
    String mGifCachePath = null;
    private int threadPoolMaxSize = 4;
    /**
     * Passed to Thread.setPriority; 3 is below Thread.NORM_PRIORITY, which is 5.
     */
    private int threadPriority = 3;

    private ImageLoaderUtil(){
    }

    /**
     * Synchronized so two concurrent calls do not interleave; each call builds a new pool, disk
     * cache and options.
     */
    public synchronized void init(Context context){

        // Screen size in pixels caps both the GIF max size and the decoded size kept in the memory
        // cache.
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        int SCREEN_HEIGHT = display.heightPixels;
        int SCREEN_WIDTH = display.widthPixels;

        StringBuilder sb = new StringBuilder();
        sb.append(context.getCacheDir().getAbsolutePath())
                .append(File.separator)
                .append(IMG_CACHE_DIR)
                .append(File.separator);

        File dir = new File(sb.toString());
        // getCacheDir already exists, so creating one level below it is enough.
        if(!dir.isDirectory()){
            dir.mkdir();
        }
        mImgCachePath = sb.toString();
        // Clears the builder so the GIF path is built from scratch.
        sb.setLength(0);

        sb.append(context.getCacheDir().getAbsolutePath())
                .append(File.separator)
                .append(GIF_CACHE_DIR)
                .append(File.separator);

        dir = new File(sb.toString());
        if(!dir.isDirectory()){
            dir.mkdir();
        }
        mGifCachePath = sb.toString();

        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        // Keep-alive 0 applies only to threads above the core count; core threads stay alive.
        mThreadExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolMaxSize, 0L, TimeUnit.MILLISECONDS, taskQueue,
                new DefaultThreadFactory(threadPriority, "OpenApp_ImageloaderUtil"));



        ImageDownloader downloader = DefaultConfigurationFactory.createImageDownloader(context);
        // Size 0 with count 400 limits this cache by file count alone, at 400 files.
        mCommonDiskCache = DefaultConfigurationFactory.createDiskCache(
                context, DefaultConfigurationFactory.createFileNameGenerator(), 0, 400);

        mConfiguration = new GifImageLoaderConfiguration(context,
                SCREEN_WIDTH, SCREEN_HEIGHT, downloader, mCommonDiskCache);
        // The GIF engine runs on the same executor as ImageLoader.
        engine = new GifImageLoaderEngine(mThreadExecutor);

        mHandler = new Handler(Looper.getMainLooper());

        mDefaultImageStubId = context.getResources().getIdentifier("default_icon", "drawable", context.getPackageName());
        // One placeholder for loading, failure and empty URI, with caching both in memory and on
        // disk.
        mDefaultDisplayImageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(mDefaultImageStubId)
                .showImageOnFail(mDefaultImageStubId)
                .showImageForEmptyUri(mDefaultImageStubId)
                .build();


        // Only one decoded size per URI is kept in memory; the memory cache gets 40*1024*1024 =
        // 41,943,040 bytes.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
            .denyCacheImageMultipleSizesInMemory()
            .memoryCacheSize(40*1024*1024)
            .memoryCacheExtraOptions(SCREEN_WIDTH, SCREEN_HEIGHT)
            .taskExecutor(mThreadExecutor)
            .imageDownloader(downloader)
            .diskCache(mCommonDiskCache);

        // ImageLoader copies these options into its configuration; they apply whenever
        // displayImage is called without options.
        builder.defaultDisplayImageOptions(mDefaultDisplayImageOption);
        ImageLoader.getInstance().init(builder.build());

    }

    /**
     * Lazy creation; the second null check inside the lock stops two racing threads from each
     * constructing an instance.
     */
    public static ImageLoaderUtil getInstance(){
        if(mInstance == null){
            synchronized (ImageLoaderUtil.class) {
                if(mInstance == null){
                    mInstance = new ImageLoaderUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Loads a URL with no view so that it lands in the caches; null or empty URLs are ignored. The
     * suffix test is case-sensitive, so "a.GIF" takes the static branch.
     */
    public void cacheNetImage(String url){
        if(!TextUtils.isEmpty(url)) {
            if(url.endsWith(".gif")) {
                // NonViewAware reports the configured max size, so the target size equals that
                // maximum.
                NonViewAware nonViewAware = new NonViewAware(
                        url, mConfiguration.getMaxImageSize(),
                        ViewScaleType.FIT_INSIDE);
                ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(
                        nonViewAware, mConfiguration.getMaxImageSize());
                // Key is URL plus target size, e.g. "u" at 1080x1920 gives "u_1080x1920".
                String memoryCacheKey = MemoryCacheUtils.generateKey(url, targetSize);
                // The key is registered against the aware before the task is built and submitted;
                // loadGifImage uses the same order.
                engine.prepareDisplayTaskFor(nonViewAware, memoryCacheKey);

                GifImageLoadingInfo imageLoadingInfo = new GifImageLoadingInfo(url, nonViewAware,
                        targetSize, memoryCacheKey, null, null, engine.getLockForUri(url));
                LoadAndDisplayGifTask loadAndDisplayGifTask = new LoadAndDisplayGifTask(
                        engine, imageLoadingInfo, mConfiguration, mHandler);
                engine.submit(loadAndDisplayGifTask);
            } else {
                NonViewAware nonViewAware = new NonViewAware(
                        url, mConfiguration.getMaxImageSize(),
                        ViewScaleType.FIT_INSIDE);
                // Runs with the default options from init, so the image is cached in memory and on
                // disk.
                ImageLoader.getInstance().displayImage(url, nonViewAware);
            }
        }
    }
    /**
     * True only for a non-empty URL whose disk-cache file exists; the memory cache is not
     * consulted.
     */
    public boolean checkImageExist(String url) {
        if(!TextUtils.isEmpty(url)){
        	final File localCacheFile = mCommonDiskCache.get(url);
        	if (localCacheFile!=null && localCacheFile.exists()) {
				return true;
			}
            return false;
        }
        return false;
    }
    /**
     * Decodes only the first frame, then destroys the decoder; the returned bitmap belongs to the
     * caller.
     */
    public Bitmap loadGifFirstFrame(String filePath) {
        GifFrame frame = new GifFrame.Builder().setFilePath(filePath).build();
        Bitmap bmp = frame.createFirstFrame();
        frame.destroy();
        return bmp;
    }

    /**
     * The target size comes from the view through GifImageAware, capped by the configured max
     * size. An empty URL does nothing, so the view keeps its current content.
     */
    public void loadGifImage(String url, GifImageView imageView){
        if(!TextUtils.isEmpty(url)) {
            url = url.trim();
            // repair a malformed "http.//" scheme
            if(url.toLowerCase().startsWith("http.//")){
                url =  "http://" + url.substring(7);
            }

            GifImageAware gifImageAware = new GifImageAware(imageView);
            ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(
                    gifImageAware, mConfiguration.getMaxImageSize());
            String memoryCacheKey = MemoryCacheUtils.generateKey(url, targetSize);
            engine.prepareDisplayTaskFor(gifImageAware, memoryCacheKey);

            GifImageLoadingInfo imageLoadingInfo = new GifImageLoadingInfo(url, gifImageAware,
                    targetSize, memoryCacheKey, null, null, engine.getLockForUri(url));
            LoadAndDisplayGifTask loadAndDisplayGifTask = new LoadAndDisplayGifTask(
                    engine, imageLoadingInfo, mConfiguration, mHandler);
            engine.submit(loadAndDisplayGifTask);

        }
    }

    /**
     * An empty URL sets the placeholder as the background directly. Otherwise the image is loaded
     * as a background with corners rounded by radius round. The placeholders from the default
     * options also pass through the overridden setters below, so they are rounded too.
     */
    public void loadBackground(String imgUrl, View view, final int round) {
        String url = "";
        if(TextUtils.isEmpty(imgUrl)){
            view.setBackgroundResource(mDefaultImageStubId);
        } else {
            url = imgUrl.trim();
            // A whitespace-only URL trims to "" and is still passed on, so ImageLoader shows the
            // empty-URI placeholder.
            if(!TextUtils.isEmpty(url)){
                if(url.toLowerCase().startsWith("http.//")){
                    url =  "http://" + url.substring(7);
                }
            }
            ViewAware mViewAware = new ViewAware(view) {
                @Override
                protected void setImageDrawableInto(Drawable drawable, View view) {
                    view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), ImageUtil.getRoundedCornerBitmap(drawable, round)));
                }

                @Override
                protected void setImageBitmapInto(Bitmap bitmap, View view) {
                    view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), ImageUtil.getRoundedCornerBitmap(bitmap, round)));
                }
            };
            ImageLoader.getInstance().displayImage(url, mViewAware, mDefaultDisplayImageOption);
        }
    }

    /**
     * The parameter shadows the field; fresh options are built on every call using the given
     * placeholder. A null or empty URL becomes "", which shows that placeholder.
     */
    public void loadImage(String imgUrl, ImageView imageView, int mDefaultImageStubId) {
        String url = "";
        DisplayImageOptions displayImageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(mDefaultImageStubId)
                .showImageOnFail(mDefaultImageStubId)
                .showImageForEmptyUri(mDefaultImageStubId)
                .build();
        if(!TextUtils.isEmpty(imgUrl)){
            url = imgUrl.trim();
            if(url.toLowerCase().startsWith("http.//")){
                url =  "http://" + url.substring(7);
            }
        }
        ImageLoader.getInstance().displayImage(url, imageView, displayImageOption);
    }
    
	/**
	 * Decodes the resource, round-trips it through PNG bytes and writes it as name + ".png". The
	 * file goes to the external storage root when storage is mounted, or to the app cache
	 * directory otherwise. Returns the path, or null if the file cannot be opened; an existing
	 * file is overwritten.
	 */
	public String getShareIcon(Context mContext,int Id,String name){
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), Id);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] Buf = baos.toByteArray();
        Bitmap temp = BitmapFactory.decodeByteArray(Buf, 0, Buf.length);
        String sdThumPath = "";
        // For name "share" this gives the external storage directory + "/share.png".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	sdThumPath = Environment.getExternalStorageDirectory() + "/"+name+".png";
        } else {
        	sdThumPath = mContext.getCacheDir().getAbsolutePath() + File.separator+name+".png";
        }
        File f = new File(sdThumPath);
        try {
			// A failure here is only logged; FileOutputStream below creates the file if it is
			// still missing.
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returns null when the file cannot be opened for writing.
            return null;
        }
        temp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        try {
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sdThumPath;
    }
	
	/**
	 * Same steps as the resource version, starting from the given bitmap; that bitmap is only read
	 * and compressed.
	 */
	public String getShareIcon(Context mContext,Bitmap bitmap,String name){
		Bitmap bmp = bitmap;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] Buf = baos.toByteArray();
        Bitmap temp = BitmapFactory.decodeByteArray(Buf, 0, Buf.length);
        String sdThumPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	sdThumPath = Environment.getExternalStorageDirectory() + "/"+name+".png";
        } else {
        	sdThumPath = mContext.getCacheDir().getAbsolutePath() + File.separator+name+".png";
        }
        File f = new File(sdThumPath);
        try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        temp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        try {
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sdThumPath;
    }

    /**
     * Uses the stub id found in init; before init it is -1.
     */
    public void loadImage(String imgUrl, ImageView imageView) {
        loadImage(imgUrl, imageView, mDefaultImageStubId);
    }

    /**
     * show the default image in the given view
     * @param imageView
     */
    public void loadDefault(ImageView imageView) {
        imageView.setImageResource(mDefaultImageStubId);
    }

    /**
     * load an image into the view with the given display options
     * @param imgUrl
     * @param imageView
     * @param displayImageOptions
     */
    public void loadImage(String imgUrl, ImageView imageView, DisplayImageOptions displayImageOptions){
        String url = "";
        if(!TextUtils.isEmpty(imgUrl)){
            url = imgUrl.trim();
            if(url.toLowerCase().startsWith("http.//")){
                url =  "http://" + url.substring(7);
            }
        }
        // If the options are null, ImageLoader falls back to the defaults given to it in init.
        ImageLoader.getInstance().displayImage(url, imageView, displayImageOptions);
    }

    /**
     * create a imageoption for circle image
     * @param defaultIconResId the default image when image loading and loaded fail.
     * @param cacheOnDisk whether to use disk cache for image
     */
    public static DisplayImageOptions createCircleDisplayImageOptions(int defaultIconResId, boolean cacheOnDisk){
        // considerExifParams rotates the image according to its EXIF orientation, and
        // IN_SAMPLE_INT subsamples the decode by a whole-number factor.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultIconResId)
                .showImageForEmptyUri(defaultIconResId)
                .showImageOnFail(defaultIconResId)

                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .displayer(new TransitionCircleBitmapDisplayer(defaultIconResId, 200,true, true, false))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Same settings as createCircleDisplayImageOptions, but with TransitionBitmapDisplayer in
     * place of the circle displayer.
     */
    public static DisplayImageOptions createNoRoundedDisplayImageOptions(
            int defaultIconResId, boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultIconResId)
                .showImageForEmptyUri(defaultIconResId)
                .showImageOnFail(defaultIconResId)

                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .displayer(new TransitionBitmapDisplayer(defaultIconResId, 200, true, true, false))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Memory-only caching; cacheOnDisk keeps the builder's default of false.
     */
    public DisplayImageOptions createNoDiskcacheImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(mDefaultImageStubId)
                .showImageForEmptyUri(mDefaultImageStubId)
                .showImageOnFail(mDefaultImageStubId)
                .cacheInMemory(true)
                .build();
    }

    /**
     * create a imageoption for rounded corner image
     * @param round rounded corner radius
     */
    public static DisplayImageOptions createRoundedDisplayImageOptions(int round){
        // Static, but it reads the singleton's stub id, so it must be called after init to get the
        // real placeholder; getInstance creates the instance if needed.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(getInstance().mDefaultImageStubId)
                .showImageForEmptyUri(getInstance().mDefaultImageStubId)
                .showImageOnFail(getInstance().mDefaultImageStubId)

                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(round))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * get default display image option
     */
    public DisplayImageOptions getDefaultDisplayImageOption() {
        return mDefaultDisplayImageOption;
    }

    /**
     * set default display image option
     * @param mDefaultDisplayImageOption
     */
    public void setDefaultDisplayImageOption(DisplayImageOptions mDefaultDisplayImageOption) {
        // Only affects loadBackground; ImageLoader keeps the defaults it was given in init.
        this.mDefaultDisplayImageOption = mDefaultDisplayImageOption;
    }

    /**
     * thread pool factory
     *
     */
    private static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each factory gets a distinct number, e.g. first names
         * "OpenApp_ImageloaderUtil1-thread-1", "...1-thread-2".
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int threadPriority;

        DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
            this.threadPriority = threadPriority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = threadNamePrefix + poolNumber.getAndIncrement() +"-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Stack size 0 means the platform default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // Pool threads are non-daemon, even if the creating thread's group would make them
            // daemons.
            if (t.isDaemon()) t.setDaemon(false);
            t.setPriority(threadPriority);
            return t;
        }
    }
}
