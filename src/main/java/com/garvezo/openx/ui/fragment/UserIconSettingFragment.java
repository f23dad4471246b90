/*
 * Shows the signed-in user's avatar in a large square and lets the user replace it or save a copy.
 * The icon and the "more" text both open a popup with three actions: take a photo, pick one from
 * the gallery, or save the displayed avatar as a PNG in the download folder. A captured or picked
 * image goes to a timestamped JPEG under the external-storage "saveIcon" folder, is shrunk and
 * cropped to a centered square, then uploaded by UpdateUserIconLoader. On success, UserIconLoader
 * fetches the icon record again, and the new URL goes to the in-memory user, to SharedPreferences
 * and to other screens through a refresh broadcast. mCameraPicName carries the photo's file name
 * from the camera launch to onActivityResult, and a progress dialog stays open from the start of
 * an upload or save until one of its end paths closes it.
 */
package com.garvezo.openx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.loader.UpdateUserIconLoader;
import com.garvezo.openx.loader.UserIconLoader;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.LocalUserInfo;
import com.garvezo.openx.ui.entity.UserIconInfo;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ImageUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.UserUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * <b>UserIconSettingFragment</b> 用户头像编辑页面
 * </p>
 */

public class UserIconSettingFragment extends BaseFragment {
    protected static final String TAG = "MiguYuLe-"
            + UserIconSettingFragment.class.getSimpleName();
    @SuppressWarnings("unused")
    private UserIconInfo currentIconInfo;
    /**
     * File name, such as "<millis>.jpg", of the working image inside the saveIcon folder.
     * takePhoto sets it before the camera starts, and onActivityResult reads it when the result
     * arrives.
     */
    private String mCameraPicName;
    /**
     * The single progress dialog, or null when none is showing; dismisProgressDialog cancels it
     * and resets it to null.
     */
    private Dialog progressDialog;
    /**
     * Rounded-corner display options with radius 5, built in init and used when the current icon
     * is loaded.
     */
    private DisplayImageOptions option;
    private RelativeLayout wholeView, wrapper;
    private Button btnBack;
    private ImageView ivShowCurrentIcon;
    /**
     * Side length in pixels of the square icon view; it is 0 until init sets it, and
     * showChoseDialog derives the popup width from it.
     */
    private int mGenericWidth = 0;
    private TextView choseMore;
    // 调用照相机返回图片文件
    public static final int TAKE_CAMERA_WITH_DATA = 103;
    // 调用相册选择
    public static final int PHOTO_PICKED_WITH_DATA = 104;
    private static final String KEY_CAMERA_PIC_NAME = "mCameraPicName";

    public class ViewHolder {
        public ImageView memberContentImg;
        public TextView memberContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file name when the activity was destroyed while the camera
        // app was in front. Without it, the TAKE_CAMERA_WITH_DATA branch would build new File(dir,
        // null), which throws a NullPointerException.
        if (savedInstanceState != null && mCameraPicName == null) {
            mCameraPicName = savedInstanceState.getString(KEY_CAMERA_PIC_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, because Bundle accepts null strings and onCreate only restores
        // into a null field.
        outState.putString(KEY_CAMERA_PIC_NAME, mCameraPicName);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((GenericActivity) getActivity()).showTitleBar(false);
        // Inflated with no parent, so this root view is returned as the fragment's view and the
        // container attaches it.
        wholeView = (RelativeLayout) inflater.inflate(
                ResourcesUtil.getLayout("layout_user_icon_setting"), null);

        btnBack = (Button) wholeView
                .findViewById(ResourcesUtil.getId("btnUserIconSettingBack"));
        choseMore = (TextView) wholeView
                .findViewById(ResourcesUtil.getId("btnShowSelect"));
        ivShowCurrentIcon = (ImageView) wholeView
                .findViewById(ResourcesUtil.getId("ivShowUserIcon"));

        // Tapping the icon opens the same action popup as the "more" text, anchored to whichever
        // view was tapped.
        ivShowCurrentIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showChoseDialog(v);
            }
        });
        // Must run after ivShowCurrentIcon is looked up, because it resizes that view. It also
        // sets mGenericWidth, which the popup later needs for its width.
        init();

        btnBack.setOnClickListener(new OnClickListener() {

            // 返回
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        choseMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showChoseDialog(v);
            }
        });
        return wholeView;
    }

    @SuppressWarnings("deprecation")
    private void showChoseDialog(View parent) {
        // A new layout and a new PopupWindow are built on every call, and no reference is kept;
        // the popup lives until it is dismissed.
        View layout = LayoutInflater.from(getActivity()).inflate(
                ResourcesUtil.getLayout("layout_user_icon_chose"), null);
        TextView tvPhoto = (TextView) layout.findViewById(ResourcesUtil.getId("tvTakePhoto"));

        TextView tvselect = (TextView) layout.findViewById(ResourcesUtil.getId("tvChoseFromPhoto"));

        TextView tvsave = (TextView) layout.findViewById(ResourcesUtil.getId("tvSaveToLocal"));
        // Width is half of mGenericWidth minus 90 px, and height is a fixed 362 px. For example, a
        // 1080 px screen gives mGenericWidth 1040 and a width of 520 - 90 = 430 px. Passing true
        // makes the popup focusable, so the Back key dismisses it.
        PopupWindow mPopupWindow = new PopupWindow(layout, (mGenericWidth / 2 - 90), 362,
                true);
        tvPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        tvselect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getLocalPic();
            }
        });
        tvsave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown first. The current avatar URL is then loaded synchronously
                // through Universal Image Loader on the calling thread and written as
                // "<millis>.png". If no bitmap comes back, the dialog closes without a message.
                showProgressDialog();
                Bitmap b = ImageLoader
                        .getInstance()
                        .loadImageSync(
                                LoginRegisterUtil.getUser().getUserIcon());
                if (b != null) {
                    saveBitmap2File(b,
                            System.currentTimeMillis() + "");
                } else {
                    dismisProgressDialog();
                }
            }
        });

        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        dw.setAlpha(125);

        // Dims the whole activity window to 40% opacity while the popup is open. closePopupWindow
        // restores it from the dismiss listener, so that listener must stay attached or the screen
        // stays dim.
        WindowManager.LayoutParams activityParam = getActivity().getWindow()
                .getAttributes();
        activityParam.alpha = 0.4f;
        getActivity().getWindow().setAttributes(activityParam);

        // A background drawable is what lets an outside touch dismiss a PopupWindow on older
        // Android versions.
        mPopupWindow.setBackgroundDrawable(dw);

        // Returning false means touches are never consumed here, so the popup's normal handling,
        // including outside-touch dismissal, still runs.
        mPopupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        closePopupWindow();
                    }
                });
        // Fixed pixel offsets, 310 px across and 150 px down from the top of the parent's window,
        // are not scaled by screen density.
        mPopupWindow.showAtLocation(parent, Gravity.TOP, 310, 150);
    }

    private void save2Local() {
        OpenSetting os = new OpenSetting(getActivity());
        String oldPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/saveIcon/" + mCameraPicName;
        String newPath = os.getDownloadDir() + "userIcon/"
                + mCameraPicName;
        File newPathFile = new File(os.getDownloadDir()
                + "userIcon/");
        if (!newPathFile.exists()) {
            newPathFile.mkdir();
        }
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                File newfile = new File(newPath);
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                try {
                    MediaStore.Images.Media.insertImage(getActivity()
                            .getContentResolver(), newPath, mCameraPicName,
                            null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 最后通知图库更新
                getActivity()
                        .sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + newPath)));
                dismisProgressDialog();
                ToastManager.showShort(getActivity(), "保存成功");
            }
            dismisProgressDialog();
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            dismisProgressDialog();
        }
    }

    /**
     * Writes the bitmap to "<download dir>userIcon/<bitmapName>.png", replacing any file of the
     * same name. mkdir creates only the last folder level, so if the download directory is missing
     * the open fails. That FileNotFoundException path only closes the dialog, with no toast.
     */
    private void saveBitmap2File(Bitmap bitmap, String bitmapName) {
        OpenSetting os = new OpenSetting(getActivity());
        String dirPath = os.getDownloadDir() + "userIcon/";
        File parentFile = new File(dirPath);
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }
        File file = new File(dirPath + bitmapName + ".png");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The media scanner broadcast makes the new file appear in gallery apps. It is sent
            // only after the stream is closed, so the scanner sees the complete file.
            getActivity()
                    .sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + dirPath + bitmapName
                                            + ".png")));
            // Each exit from this method closes the progress dialog that the "save" click opened.
            dismisProgressDialog();
            ToastManager.showShort(getActivity(), "保存成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dismisProgressDialog();
        } catch (IOException e) {
            e.printStackTrace();
            dismisProgressDialog();
        }
    }

    /**
     * Undoes the 0.4 window dimming from showChoseDialog by setting alpha back to fully opaque.
     */
    private void closePopupWindow() {
        WindowManager.LayoutParams activityParam = getActivity().getWindow()
                .getAttributes();
        activityParam.alpha = 1f;
        getActivity().getWindow().setAttributes(activityParam);
    }

    /**
     * The camera app writes its full-size image straight to the file passed in EXTRA_OUTPUT rather
     * than returning data in the result. That is why the file name must be remembered in
     * mCameraPicName.
     */
    private void takePhoto() {
        Intent takePhotoIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/saveIcon/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Millisecond timestamps give each capture its own name, so a new photo does not overwrite
        // an earlier working file unless two launches share the same millisecond.
        mCameraPicName = System.currentTimeMillis() + ".jpg";
        File f = new File(dir, mCameraPicName);
        Uri u = Uri.fromFile(f);
        // "orientation" and "autofocus" are passed as raw string keys, not MediaStore constants,
        // so only camera apps that look for them will act on them.
        takePhotoIntent.putExtra("orientation", 0);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        takePhotoIntent.putExtra("autofocus", true);

        // If no activity can handle the capture intent, the exception is caught and only a stack
        // trace is printed. The user sees nothing happen.
        try {
            startActivityForResult(takePhotoIntent, TAKE_CAMERA_WITH_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 调用系统相册 **/
    private void getLocalPic() {
        // The picker returns the chosen image as a content Uri in the result Intent's data, which
        // the PHOTO_PICKED_WITH_DATA branch opens as a stream.
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
    }

    private void loadUserIcon() {
        if (LoginRegisterUtil.getUser() == null) {
            ImageLoaderUtil
                    .getInstance()
                    .loadImage(
                            "http://media.example/publish/poms/image/3005/247/580/600113_HSJ1080H.jpg",
                            ivShowCurrentIcon);
        } else {
            if (LoginRegisterUtil.getUser().getMsisdn() != null) {
                ivShowCurrentIcon
                        .setBackgroundDrawable(ResourcesUtil.getDrawable("ic_launcher"));
            }
        }
    }

    /**
     * Encodes the bitmap bytes with UIUtil.bytesToHexString and uploads them through
     * UpdateUserIconLoader with "1" as its third argument. Loader id 0 is also used by
     * checkUserIcon and loadData, and restartLoader replaces whichever loader held that id. On
     * success the dialog stays open while checkUserIcon runs; on failure it closes with a toast.
     */
    private void setUserIcon(Bitmap bitmap) {
        byte[] bytes = OpenUtil.getBytesFromBitmapRes(bitmap);
        final String hexString = UIUtil.bytesToHexString(bytes);
        getLoaderManager().restartLoader(0, null,
                new BaseLoaderCallbacks<String>() {

                    @Override
                    public Loader<LoaderResult<String>> onCreateLoader(int id,
                            Bundle args) {
                        return new UpdateUserIconLoader(getActivity(),
                                hexString, "1");
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<String>> loader, String data,
                            boolean sameLoader) {
                        checkUserIcon();
                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<String>> loader, Exception e,
                            boolean sameLoader) {
                        dismisProgressDialog();
                        ToastManager.showShort(getActivity(),
                                "icon setting failed!");
                    }
                });
    }

    /**
     * Fetches the icon record after an upload. A null record is handled like a failure, which only
     * closes the dialog. Otherwise the in-memory user takes the new URL, other screens get the
     * "userIconChanged" refresh, and a non-empty URL is shown and saved to SharedPreferences
     * before the success toast.
     */
    private void checkUserIcon() {
        getLoaderManager().restartLoader(0, null,
                new BaseLoaderCallbacks<UserIconInfo>() {

                    @Override
                    public Loader<LoaderResult<UserIconInfo>> onCreateLoader(
                            int id, Bundle args) {
                        return new UserIconLoader(getActivity());
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<UserIconInfo>> loader,
                            final UserIconInfo data, boolean sameLoader) {
                        // The dialog is closed first, so every branch below runs with it already
                        // dismissed.
                        dismisProgressDialog();
                        if (data == null) {
                            onLoadFailure(loader, null, sameLoader);
                        } else {
                            LoginRegisterUtil.getUser().setUserIcon(
                                    data.getIcon());
                            cn.emagsoftware.ui.GenericActivity.sendRefresh(
                                    getActivity(), "userIconChanged", null);
                            if (data.getIcon() != null
                                    && !TextUtils.isEmpty(data.getIcon())) {

                                // This load passes no display options, so the new icon is shown
                                // without the rounded corners that init applies.
                                ImageLoaderUtil.getInstance().loadImage(
                                        data.getIcon(), ivShowCurrentIcon);
                                saveUserInfo(getActivity(),
                                        data.getIcon());
                            }
                            ToastManager.showShort(getActivity(), "头像上传成功!");
                        }
                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<UserIconInfo>> loader,
                            Exception e, boolean sameLoader) {
                        dismisProgressDialog();
                    }
                });
    }

    /**
     * Runs on a new background thread, so the SharedPreferences read-modify-write stays off the
     * main thread. If no user is stored, nothing is written. Calls that overlap are not ordered
     * relative to each other.
     */
    public void saveUserInfo(final Context context, final String icon) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (UserUtil.getUserFromSP(context) != null) {
                    LocalUserInfo info = UserUtil.getUserFromSP(context);
                    info.setUserIcon(icon);
                    UserUtil.saveUserToSP(context, info);
                }
            }
        }).start();
    }

    /**
     * Makes the icon view a square whose side is the screen width minus 40 px, for example 720 →
     * 680 px. It then loads the signed-in user's icon URL into it with rounded corners. The user
     * returned by LoginRegisterUtil.getUser() is dereferenced directly, so a signed-in user is a
     * precondition here.
     */
    private void init() {
        mGenericWidth = UIUtil.getScreenWidth(getActivity()) - 40;
        android.view.ViewGroup.LayoutParams param = ivShowCurrentIcon
                .getLayoutParams();
        param.height = mGenericWidth;
        param.width = mGenericWidth;
        ivShowCurrentIcon.setLayoutParams(param);
        option = ImageLoaderUtil.createRoundedDisplayImageOptions(5);
        String url;
        url = LoginRegisterUtil.getUser().getUserIcon();
        ImageLoaderUtil.getInstance().loadImage(url, ivShowCurrentIcon, option);
    }

    private void loadData() {
        getLoaderManager().restartLoader(0, null,
                new BaseLoaderCallbacks<UserIconInfo>() {

                    @Override
                    public Loader<LoaderResult<UserIconInfo>> onCreateLoader(
                            int id, Bundle args) {
                        return new UserIconLoader(getActivity());
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<UserIconInfo>> loader,
                            UserIconInfo data, boolean sameLoader) {
                        if (data == null) {
                            onLoadFailure(loader, null, sameLoader);
                        } else {
                            currentIconInfo = data;
                            if (data.getIcon() != null
                                    && !TextUtils.isEmpty(data.getIcon()))
                                ImageLoaderUtil.getInstance().loadImage(
                                        data.getIcon(), ivShowCurrentIcon,
                                        option);
                        }
                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<UserIconInfo>> loader,
                            Exception e, boolean sameLoader) {
                    }
                });
    }

    /**
     * 将bitmap截取成正方形，防拉伸
     * 
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap getCropBitmap(Bitmap bitmap) {
        // Cuts the largest centered square out of the bitmap so that a later square display does
        // not stretch it. For 800x600 the side is 600 and retX = (800-600)/2 = 100, with retY 0.
        // For 600x800, retY = 100. A square input takes the else branches, so the offsets stay 0.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int retX = 0;
        int retY =0;
        int rectLength = 0;
        if (w > h) {
            rectLength = h;
        } else {
            rectLength = w;
        }
        if (w > h) {
            // Integer division rounds down. For 801x600, retX is 100, so 100 columns are dropped
            // on the left and 101 on the right.
            retX = (w - h) / 2;
        } else {
            retY = (h - w) / 2;
        }
        // A null matrix with filtering off copies the pixels without scaling.
        return Bitmap.createBitmap(bitmap, retX, retY,
                rectLength, rectLength, null, false);
    }

    /**
     * The dialog is kept in the field so that whichever end path runs last, whether success,
     * failure or exception, can close it.
     */
    private void showProgressDialog() {
        progressDialog = DialogManager.showProgressDialog(getActivity(), "提示",
                "正在上传头像...", null, null, false, true);
    }

    private void dismisProgressDialog() {
        // The null check and the reset make repeated calls harmless, since several callbacks may
        // each try to close the same dialog.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker result is ignored; no dialog has been shown at that point,
        // so nothing needs closing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
                // The result can arrive after the fragment is detached, and the code below needs
                // an attached activity for the content resolver and the toasts.
                if (getActivity() != null) {
                    showProgressDialog();
                    // The gallery Uri is opened as a stream and compressed into a new
                    // "<millis>.jpg" under saveIcon, which also replaces mCameraPicName. The file
                    // is then decoded, cropped to a square, passed through ImageUtil.Comp with 100
                    // and uploaded. Any exception closes the dialog and shows the failure toast.
                    Uri uri = data.getData();
                    try {
                        InputStream stream = getActivity()
                                .getContentResolver().openInputStream(uri);
                        File dir = new File(Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/saveIcon/");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        mCameraPicName = System.currentTimeMillis()
                                + ".jpg";
                        final File f = new File(dir, mCameraPicName);
                        Utils.compressPic(stream, f.getPath());
                        // The 500 x 500 target only serves to check that the file decodes. The
                        // bitmap actually uploaded is loaded again below through ImageLoader.
                        float width = 500;
                        float height = 500;
                        Bitmap photo = Utils.getSmallBitmap(
                                f.getPath(), width, height);
                        if (photo != null) {
                            Bitmap b = ImageLoader.getInstance()
                                    .loadImageSync(
                                            ImageDownloader.Scheme.FILE
                                                    .wrap(f.getPath()));
                            Bitmap bitmap = getCropBitmap(b);

                            setUserIcon(ImageUtil
                                    .Comp(bitmap, 100));
                        } else {
                            dismisProgressDialog();
                            ToastManager.showShort(getActivity(),
                                    "icon setting failed!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismisProgressDialog();
                        ToastManager.showShort(getActivity(),
                                "icon setting failed!");
                    }
                }
                break;
            // The camera has already written the photo to saveIcon/mCameraPicName, which takePhoto
            // set or onCreate restored. The photo is compressed in place, because input and output
            // are the same path, and then follows the same crop and upload steps as a gallery
            // pick. Exceptions from this branch are not caught here.
            case TAKE_CAMERA_WITH_DATA:// 调用照相机返回的
                if (getActivity() != null) {
                    showProgressDialog();
                    File dir = new File(Environment
                            .getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/saveIcon/");
                    File f = new File(dir, mCameraPicName);
                    Utils.compressPic(f.getPath(), f.getPath());
                    float width = 500;
                    float height = 500;
                    Bitmap photo = Utils.getSmallBitmap(f.getPath(),
                            width, height);
                    if (photo != null) {
                        Bitmap b = ImageLoader.getInstance().loadImageSync(
                                ImageDownloader.Scheme.FILE.wrap(f.getPath()));
                        Bitmap bitmap = getCropBitmap(b);
                        setUserIcon(ImageUtil.Comp(bitmap, 100));
                    } else {
                        dismisProgressDialog();
                        ToastManager.showShort(getActivity(),
                                "icon setting failed!");
                    }
                }
                break;

            }

        }

    }

}
