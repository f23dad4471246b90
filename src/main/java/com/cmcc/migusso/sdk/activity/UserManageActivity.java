/*
 * Shows the signed-in account's profile screen (avatar, nickname, phone, email and password state)
 * and sends each row to its own editing flow. initVariables reads the app id, app key and login
 * id; initViews then asks AuthnHelper for the profile. Its listener copies the fields into this
 * activity and posts message 17 to the main-thread handler, which fills the row texts. A row tap
 * starts a sub-activity with a request code, and onActivityResult writes the returned value back
 * into the fields and views. Changing the avatar runs pick or capture, then crop, then upload; the
 * avatar-row click sets the two file Uris that the later results read.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ImageLoadTask;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.dialog.ChangeAvatarDialog;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.view.CircleImageView;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.migusso.sdk.view.ToastView;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ViewUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Fields shared by the listeners, the handler and onActivityResult hold the profile. Several are
 * package-private so the anonymous handler and listener classes can write them directly.
 */
public class UserManageActivity extends BaseActivity {
    private AuthnHelper authnHelper;
    /**
     * Bound to the main looper, so AuthnHelper callbacks that post here update views on the UI
     * thread. Every message hides the loading indicator first, including what values with no case,
     * such as 21, which only do that.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            UserManageActivity.this.hideLoading();
            switch (msg.what) {
                // Sent after a successful profile query. Each empty field shows a placeholder
                // label in logoColor; a non-empty field shows its value in the normal text color.
                // For example, an email of "" shows the not-bound label.
                case 17:
                    if (!TextUtils.isEmpty(UserManageActivity.this.nickName)) {
                        UserManageActivity.this.nicknameText.setText(UserManageActivity.this.nickName);
                        UserManageActivity.this.nicknameText.setTextColor(-9276814);
                    } else {
                        UserManageActivity.this.nicknameText.setText("未设置");
                        UserManageActivity.this.nicknameText.setTextColor(UserManageActivity.this.logoColor);
                    }
                    if (!TextUtils.isEmpty(UserManageActivity.this.phoneNumber)) {
                        UserManageActivity.this.phoneText.setText(UserManageActivity.this.phoneNumber);
                        UserManageActivity.this.phoneText.setTextColor(-9276814);
                    } else {
                        UserManageActivity.this.phoneText.setText("未绑定");
                        UserManageActivity.this.phoneText.setTextColor(UserManageActivity.this.logoColor);
                    }
                    if (!TextUtils.isEmpty(UserManageActivity.this.email)) {
                        UserManageActivity.this.emailText.setText(UserManageActivity.this.email);
                        UserManageActivity.this.emailText.setTextColor(-9276814);
                    } else {
                        UserManageActivity.this.emailText.setText("未绑定");
                        UserManageActivity.this.emailText.setTextColor(UserManageActivity.this.logoColor);
                    }
                    // A flag of "1" shows the not-set label; any other non-empty value shows the
                    // set label. An empty flag leaves the text as createContentView made it, which
                    // is blank.
                    if (!TextUtils.isEmpty(UserManageActivity.this.passwordSetFlag)) {
                        if (UserManageActivity.this.passwordSetFlag.equals("1")) {
                            UserManageActivity.this.passwordText.setText("未设置");
                            UserManageActivity.this.passwordText.setTextColor(UserManageActivity.this.logoColor);
                        } else {
                            UserManageActivity.this.passwordText.setText("已设置");
                            UserManageActivity.this.passwordText.setTextColor(-9276814);
                        }
                    }
                    // The image loads only when the profile has an avatar URL; otherwise the
                    // default "avatar" asset set in createContentView stays. The task gets false
                    // here and true after an upload.
                    if (!TextUtils.isEmpty(UserManageActivity.this.avatarUrl)) {
                        new ImageLoadTask(UserManageActivity.this.context, UserManageActivity.this.avatarView, UserManageActivity.this.avatarUrl).execute(new Boolean[]{Boolean.valueOf(false)});
                        return;
                    }
                    return;
                // Sent when the profile query fails, with the result code in arg1 and resultString
                // in obj. The only visible effect is that loading is hidden.
                case 18:
                    if (msg.obj != null) {
                        new StringBuilder("resultCode : ").append(msg.arg1).append(" resultString ：").append(msg.obj.toString());
                        return;
                    }
                    return;
                // Sent when an upload succeeds. The toast's vertical position is 60dp below the
                // bottom of passwordRow. obj holds the new avatar value, which replaces avatarUrl
                // and is loaded into avatarView.
                case 20:
                    ToastView toastView = new ToastView(UserManageActivity.this.context, "新头像已上传");
                    toastView.show(UserManageActivity.this.passwordRow.getBottom() + ViewUtil.dpToPx(UserManageActivity.this.context, 60.0f));
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        UserManageActivity.this.avatarUrl = msg.obj.toString();
                        new ImageLoadTask(UserManageActivity.this.context, UserManageActivity.this.avatarView, UserManageActivity.this.avatarUrl).execute(new Boolean[]{Boolean.valueOf(true)});
                        return;
                    }
                    return;
                // Sent when the upload result is null or carries one of the listed failure codes.
                // The dialog text is fixed, so the resultString in obj is not shown.
                case 22:
                    new CommonReminderDialog(UserManageActivity.this.context, "头像上传失败", "网络忙，请稍后再试~", (byte) 0).show();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * The app id and key are read from MiguUI in initVariables and passed to every AuthnHelper
     * call.
     */
    private String miguUiAppId;
    private String miguUiAppKey;
    /**
     * This is the camera's output file, set on each avatar-row click. Once the crop finishes, the
     * file is deleted.
     */
    private Uri captureAvatarUri;
    /**
     * The crop activity writes its result to this file, and this path is what gets uploaded. It is
     * set on the same click as captureAvatarUri.
     */
    private Uri cropAvatarUri;
    private RelativeLayout emailRow;
    TextView emailText;
    /**
     * Starts as the "LoginId" intent extra and is replaced by the new number after a phone bind or
     * verify. It is sent as "userName" to the nickname, bind and password screens.
     */
    private String loginId;
    private ChangeAvatarDialog avatarDialog;
    CircleImageView avatarView;
    private RelativeLayout avatarRow;
    /**
     * The avatar-row click picks this directory: the app's external cache subfolder, or the
     * internal cache dir as a fallback.
     */
    private File imageDir;
    String avatarUrl;
    String nickName;
    private RelativeLayout nicknameRow;
    TextView nicknameText;
    RelativeLayout passwordRow;
    /**
     * Holds the profile's "implicit" value. "1" drives the set-password flow and "0" the
     * change-password flow; both the handler and the password row read it.
     */
    String passwordSetFlag;
    TextView passwordText;
    private RelativeLayout phoneRow;
    TextView phoneText;
    String phoneNumber;
    String email;
    private TitleBar titleBar;

    @Override
    protected final void initVariables() {
        // applyLogoStyle receives miguUiAppId, so it must be read first.
        this.miguUiAppId = MiguUI.getInstance().getAppid();
        applyLogoStyle(this.miguUiAppId);
        this.miguUiAppKey = MiguUI.getInstance().getAppkey();
        this.authnHelper = new AuthnHelper(this);
        // When logoHidden is set, placeholder texts use MiguUI's theme color in place of the
        // existing logoColor.
        if (this.logoHidden) {
            this.logoColor = MiguUI.getInstance().getThemeColor();
        }
        // Stays null if the launching intent has no "LoginId" extra, and is passed on unchanged to
        // the query.
        this.loginId = getIntent().getStringExtra("LoginId");
        setRequestedOrientation(1);
    }

    @Override
    protected final void initViews() {
        // With no authnHelper, no query runs and the rows keep their blank initial text.
        if (this.authnHelper == null) {
            return;
        }
        this.authnHelper.queryUserInfo(this.miguUiAppId, this.miguUiAppKey, this.loginId, new TokenListener() {
            @Override
            public final void onGetTokenComplete(JSONObject result) {
                JSONObject info = result;
                // optInt returns 0 when "resultCode" is missing, so a reply without it takes the
                // failure path with arg1 = 0.
                int resultCode = info.optInt("resultCode");
                // Only code 102000 copies the profile into the fields. optString turns any missing
                // key into "", which the handler treats as empty.
                if (resultCode == 102000) {
                    UserManageActivity.this.avatarUrl = info.optString("avatar");
                    UserManageActivity.this.nickName = info.optString("nickname");
                    UserManageActivity.this.phoneNumber = info.optString("msisdn");
                    UserManageActivity.this.email = info.optString("email");
                    UserManageActivity.this.passwordSetFlag = info.optString("implicit");
                    UserManageActivity.this.handler.sendEmptyMessage(17);
                    return;
                }
                // Any other code is posted as message 18 so the handler still runs and hides
                // loading.
                String resultString = info.optString("resultString");
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = resultCode;
                message.obj = resultString;
                UserManageActivity.this.handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode -1 (Activity.RESULT_OK) is acted on; a cancelled pick, crop or edit
        // changes nothing. super is called for every result.
        if (-1 == resultCode) {
            switch (requestCode) {
                // This is the album pick. The chosen image's Uri comes in data and goes straight
                // to the crop.
                case 0:
                    startCrop(data.getData());
                    break;
                // This is the camera capture. The photo was written to captureAvatarUri through
                // the "output" extra, so data is not read.
                case 1:
                    startCrop(this.captureAvatarUri);
                    break;
                // The crop has finished and its JPEG is at cropAvatarUri. Both Uris are set
                // together on the avatar-row click, so a non-null crop Uri means the capture Uri
                // exists too.
                case 2:
                    if (this.cropAvatarUri == null) {
                        Log.e("CMCC_AUTH_PAY_SDK", " captureAvatarUri in empty");
                        break;
                    }
                    // The camera's temporary file is removed before the upload, whether or not
                    // this crop came from the camera. The delete result is not checked.
                    File file = new File(this.captureAvatarUri.getPath());
                    if (file.exists()) {
                        new StringBuilder().append(file.delete());
                    }
                    if (this.cropAvatarUri != null && !TextUtils.isEmpty(this.cropAvatarUri.getPath())) {
                        String imagePath = this.cropAvatarUri.getPath();
                        imagePath.toString();
                        // Loading stays visible until the handler gets any message back from the
                        // upload listener.
                        showLoading();
                        if (this.authnHelper != null) {
                            this.authnHelper.upLoadAvatar(this.miguUiAppId, this.miguUiAppKey, this.loginId, imagePath, new TokenListener() {
                                @Override
                                public final void onGetTokenComplete(JSONObject result) {
                                    JSONObject resultobj = result;
                                    Message msg;
                                    if (resultobj == null) {
                                        msg = Message.obtain();
                                        msg.what = 22;
                                        UserManageActivity.this.handler.sendMessage(msg);
                                        return;
                                    }
                                    // A missing code becomes -1 and falls into the generic
                                    // non-success branch, which posts message 21.
                                    int resultCode = resultobj.optInt("resultCode", -1);
                                    // These five codes are treated as upload failures and show the
                                    // failure dialog through message 22.
                                    if (resultCode == 102220 || resultCode == 102221 || resultCode == 102222 || resultCode == 102102 || resultCode == 102101) {
                                        msg = Message.obtain();
                                        msg.what = 22;
                                        msg.obj = UserManageActivity.extractResultString(resultobj);
                                        UserManageActivity.this.handler.sendMessage(msg);
                                        return;
                                    } else if (resultCode != 102000) {
                                        msg = Message.obtain();
                                        msg.what = 21;
                                        msg.arg1 = resultCode;
                                        msg.obj = UserManageActivity.extractResultString(resultobj);
                                        UserManageActivity.this.handler.sendMessage(msg);
                                        return;
                                    } else {
                                        // On 102000 the reply's "avatar" value is posted as
                                        // message 20, which stores it in avatarUrl and reloads the
                                        // image.
                                        String avatarIdentify = resultobj.optString("avatar");
                                        msg = Message.obtain();
                                        msg.what = 20;
                                        msg.obj = avatarIdentify;
                                        UserManageActivity.this.handler.sendMessage(msg);
                                        return;
                                    }
                                }
                            });
                        }
                    }
                    break;
                // This is the return from the nickname screen. The field is overwritten even when
                // the extra is empty, but the label changes only for a non-empty name.
                case 97:
                    if (data != null) {
                        this.nickName = data.getStringExtra("nickName");
                        if (!TextUtils.isEmpty(this.nickName)) {
                            this.nicknameText.setText(this.nickName);
                            this.nicknameText.setTextColor(-9276814);
                        }
                    }
                    break;
                // The bind-phone and verify-old-phone flows both return the number under
                // "newbindphone", so they share one update.
                case 98:
                    updatePhoneNumber(data);
                    break;
                case 99:
                    updatePhoneNumber(data);
                    break;
                // This is the return from the set-password screen. The flag is rewritten to match
                // what the password row expects: "0" when "settedPwd" is true, "1" otherwise.
                // Request 101, from change-password, falls to default.
                case 102:
                    if (data != null) {
                        if (data.getBooleanExtra("settedPwd", false)) {
                            this.passwordSetFlag = "0";
                            this.passwordText.setText("已设置");
                            this.passwordText.setTextColor(-9276814);
                            break;
                        }
                        this.passwordSetFlag = "1";
                        this.passwordText.setText("未设置");
                        this.passwordText.setTextColor(this.logoColor);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets phoneNumber and loginId from "newbindphone" even when the extra is null, so later row
     * taps send the new id. The label is updated only for a non-empty number.
     */
    private void updatePhoneNumber(Intent data) {
        if (data != null) {
            this.phoneNumber = data.getStringExtra("newbindphone");
            this.loginId = this.phoneNumber;
            if (!TextUtils.isEmpty(this.phoneNumber)) {
                this.phoneText.setText(this.phoneNumber);
                this.phoneText.setTextColor(-9276814);
            }
        }
    }

    /**
     * Asks a crop activity for a 1:1 square scaled to 256x256. The JPEG is written to
     * cropAvatarUri instead of being returned in data, so cropAvatarUri must be set before this
     * runs. The result comes back as request 2.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("output", this.cropAvatarUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2);
    }

    /**
     * Returns null for a null object, and "" when the object has no "resultString" key.
     */
    private static String extractResultString(JSONObject result) {
        String resultString = null;
        if (result != null) {
            resultString = result.optString("resultString");
        }
        return resultString;
    }

    /**
     * Relies on the rows and titleBar built in createContentView; calling this earlier would
     * dereference null fields.
     */
    @Override
    protected final void initListeners() {
        this.titleBar.setBackClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                UserManageActivity.this.finish();
            }
        });
        this.avatarRow.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // External storage counts as unusable only when its state equals "removed". In
                // that case, or when getExternalCacheDir returns null, images go to the internal
                // cache dir.
                boolean SdStatus = Environment.getExternalStorageState().equals("removed");
                new StringBuilder("SD CARD STARTE : ").append(Environment.getExternalStorageState().toString());
                String sdCardPath = null;
                if (UserManageActivity.this.context.getExternalCacheDir() != null) {
                    // For example, an external cache dir of /x/cache gives
                    // /x/cache/com.cmcc.migusso. mkdir creates just that one level.
                    sdCardPath = UserManageActivity.this.context.getExternalCacheDir().getPath() + File.separator + "com.cmcc.migusso";
                }
                String internalPath = UserManageActivity.this.getCacheDir().getPath();
                if (SdStatus || sdCardPath == null) {
                    UserManageActivity.this.imageDir = new File(internalPath);
                    if (!UserManageActivity.this.imageDir.exists()) {
                        UserManageActivity.this.imageDir.mkdir();
                    }
                } else {
                    UserManageActivity.this.imageDir = new File(sdCardPath);
                    if (!UserManageActivity.this.imageDir.exists()) {
                        UserManageActivity.this.imageDir.mkdir();
                    }
                }
                // The file names are fixed, so each avatar change reuses the same two files. Both
                // Uris are set before the dialog opens so the later onActivityResult branches can
                // read them.
                UserManageActivity.this.captureAvatarUri = Uri.fromFile(new File(UserManageActivity.this.imageDir, "miguAvatarImage.jpg"));
                UserManageActivity.this.cropAvatarUri = Uri.fromFile(new File(UserManageActivity.this.imageDir, "cropAvatarImage.jpg"));

                UserManageActivity.this.avatarDialog = new ChangeAvatarDialog(UserManageActivity.this.context);
                UserManageActivity.this.avatarDialog.setListener(new ChangeAvatarDialog.AvatarChangeListener() {
                    @Override
                    public final void onTakePhoto() {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The camera writes full output to captureAvatarUri, which request 1 then
                        // passes to the crop.
                        intent.putExtra("output", UserManageActivity.this.captureAvatarUri);
                        UserManageActivity.this.startActivityForResult(intent, 1);
                    }

                    @Override
                    public final void onPickFromAlbum() {
                        // Request 0 gets back a content Uri for the chosen image from the external
                        // media store.
                        Intent intent = new Intent("android.intent.action.PICK");
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        UserManageActivity.this.startActivityForResult(intent, 0);
                    }
                });
                UserManageActivity.this.avatarDialog.show();
            }
        });
        // Request 97 expects a "nickName" extra back.
        this.nicknameRow.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userName", UserManageActivity.this.loginId);
                intent.setClass(UserManageActivity.this, ChangeNickNameActivity.class);
                UserManageActivity.this.startActivityForResult(intent, 97);
            }
        });
        this.phoneRow.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // An empty number opens the bind flow (request 98). A number that passes
                // PhoneUtil.isPhoneNumber opens the verify flow (request 99). A non-empty number
                // that fails the check does nothing.
                if (TextUtils.isEmpty(UserManageActivity.this.phoneNumber)) {
                    Intent intent = new Intent();
                    intent.putExtra("userName", UserManageActivity.this.loginId);
                    intent.setClass(UserManageActivity.this, BindPhoneNumActivity.class);
                    UserManageActivity.this.startActivityForResult(intent, 98);
                } else if (PhoneUtil.isPhoneNumber(UserManageActivity.this.phoneNumber)) {
                    Intent intent = new Intent();
                    intent.putExtra("msisdn", UserManageActivity.this.phoneNumber);
                    intent.setClass(UserManageActivity.this, VerifyOldPhoneActivity.class);
                    UserManageActivity.this.startActivityForResult(intent, 99);
                }
            }
        });
        // Email has no edit flow: the listener does nothing, and the row's arrow is hidden and it
        // has no pressed highlight.
        this.emailRow.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
        this.passwordRow.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // "1" opens set-password (request 102) and "0" opens change-password (request
                // 101). An empty or other flag, such as one from a failed query, does nothing.
                if (!TextUtils.isEmpty(UserManageActivity.this.passwordSetFlag) && "1".equals(UserManageActivity.this.passwordSetFlag)) {
                    Intent intent = new Intent();
                    intent.putExtra("userName", UserManageActivity.this.loginId);
                    intent.setClass(UserManageActivity.this, SetPasswordActivity.class);
                    UserManageActivity.this.startActivityForResult(intent, 102);
                } else if (!TextUtils.isEmpty(UserManageActivity.this.passwordSetFlag) && "0".equals(UserManageActivity.this.passwordSetFlag)) {
                    Intent intent = new Intent();
                    intent.putExtra("userName", UserManageActivity.this.loginId);
                    intent.setClass(UserManageActivity.this, ChangePasswordActivity.class);
                    UserManageActivity.this.startActivityForResult(intent, 101);
                }
            }
        });
    }

    /**
     * Only reads the id; the rows get their taps from the listeners set in initListeners.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Gives the avatar row a new copy of the same pressed/default background createContentView
     * sets.
     */
    public final void applyAvatarRowBackground() {
        this.avatarRow.setBackgroundDrawable(createRowBackground());
    }

    /**
     * Builds a background that shows gray for the four pressed or focused state sets and white
     * otherwise. A StateListDrawable uses the first entry that matches, so the empty state set,
     * which matches everything, is added last. Each call builds new drawables, so each row gets
     * its own instance.
     */
    private static StateListDrawable createRowBackground() {
        StateListDrawable backdrop = new StateListDrawable();
        RectShape localRect = new RectShape();
        ShapeDrawable shapeDefault;
        (shapeDefault = new ShapeDrawable(localRect)).getPaint().setColor(-1);
        ShapeDrawable shapePressed;
        (shapePressed = new ShapeDrawable(localRect)).getPaint().setColor(-1710619);
        backdrop.addState(new int[]{16842910, 16842908}, shapePressed);
        backdrop.addState(new int[]{16842919, 16842910}, shapePressed);
        backdrop.addState(new int[]{16842908}, shapePressed);
        backdrop.addState(new int[]{16842919}, shapePressed);
        backdrop.addState(new int[0], shapeDefault);
        return backdrop;
    }

    @Override
    protected final View createContentView() {
        LinearLayout rootLayout;
        (rootLayout = new LinearLayout(this.context)).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(1);
        rootLayout.setBackgroundColor(-855310);
        this.titleBar = new TitleBar(this.context);
        LinearLayout.LayoutParams titleBarParams;
        (titleBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 40.0f))).bottomMargin = ViewUtil.dpToPx(this.context, 15.0f);
        this.titleBar.setLayoutParams(titleBarParams);
        this.titleBar.setTitle("咪咕账号");
        this.titleBar.setTitleSize();
        this.titleBar.showDivider();
        this.titleBar.setBackgroundColor(-1);
        TextView divider1;
        (divider1 = new TextView(this.context)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 1.0f)));
        divider1.setBackgroundColor(-1710619);
        this.avatarRow = new RelativeLayout(this.context);
        // Row and arrow ids let RelativeLayout rules refer to siblings. Each value text uses
        // addRule(RelativeLayout.LEFT_OF, id) to sit left of its own row's arrow, so the ids here and in those rules
        // must match.
        this.avatarRow.setId(2131296311);
        LinearLayout.LayoutParams avatarRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 65.0f));
        this.avatarRow.setLayoutParams(avatarRowParams);
        this.avatarRow.setBackgroundDrawable(createRowBackground());
        this.avatarRow.setClickable(true);
        TextView avatarTitle = new TextView(this.context);
        RelativeLayout.LayoutParams avatarTitleParams;
        (avatarTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).leftMargin = ViewUtil.dpToPx(this.context, 25.0f);
        avatarTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        avatarTitle.setLayoutParams(avatarTitleParams);
        avatarTitle.setText("头像");
        avatarTitle.setTextSize(15.0f);
        avatarTitle.setTextColor(-12961222);
        ImageView AvatarArrow;
        (AvatarArrow = new ImageView(this.context)).setId(2131296305);
        RelativeLayout.LayoutParams avatarArrowParams;
        (avatarArrowParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(this.context, 11.0f), ViewUtil.dpToPx(this.context, 17.0f))).rightMargin = ViewUtil.dpToPx(this.context, 25.0f);
        avatarArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        avatarArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        AvatarArrow.setLayoutParams(avatarArrowParams);
        AvatarArrow.setBackgroundDrawable(ViewUtil.loadAssetDrawable(this.context, "right_arrow"));
        // The 50dp circular avatar sits 10dp left of the avatar arrow and shows the "avatar" asset
        // until the handler loads a URL.
        this.avatarView = new CircleImageView(this.context);
        RelativeLayout.LayoutParams avatarViewParams;
        (avatarViewParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(this.context, 50.0f), ViewUtil.dpToPx(this.context, 50.0f))).rightMargin = ViewUtil.dpToPx(this.context, 10.0f);
        avatarViewParams.addRule(RelativeLayout.LEFT_OF, 2131296305);
        avatarViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.avatarView.setLayoutParams(avatarViewParams);
        this.avatarView.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, "avatar"));
        TextView avatarDivider;
        (avatarDivider = new TextView(this.context)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 1.0f)));
        avatarDivider.setBackgroundColor(-1710619);
        ((RelativeLayout.LayoutParams) avatarDivider.getLayoutParams()).setMargins(ViewUtil.dpToPx(this.context, 25.0f), 0, ViewUtil.dpToPx(this.context, 25.0f), 0);
        ((RelativeLayout.LayoutParams) avatarDivider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.avatarRow.addView(avatarTitle);
        this.avatarRow.addView(AvatarArrow);
        this.avatarRow.addView(this.avatarView);
        this.avatarRow.addView(avatarDivider);
        this.nicknameRow = new RelativeLayout(this.context);
        this.nicknameRow.setId(2131296312);
        LinearLayout.LayoutParams nicknameRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 44.0f));
        this.nicknameRow.setLayoutParams(nicknameRowParams);
        this.nicknameRow.setBackgroundDrawable(createRowBackground());
        this.nicknameRow.setClickable(true);
        TextView nickNameTitle = new TextView(this.context);
        RelativeLayout.LayoutParams nickNameTitleParams;
        (nickNameTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).leftMargin = ViewUtil.dpToPx(this.context, 25.0f);
        nickNameTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nickNameTitle.setLayoutParams(nickNameTitleParams);
        nickNameTitle.setText("昵称");
        nickNameTitle.setTextSize(15.0f);
        nickNameTitle.setTextColor(-12961222);
        ImageView nicknameArrow;
        (nicknameArrow = new ImageView(this.context)).setId(2131296306);
        RelativeLayout.LayoutParams nicknameArrowParams;
        (nicknameArrowParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(this.context, 11.0f), ViewUtil.dpToPx(this.context, 17.0f))).rightMargin = ViewUtil.dpToPx(this.context, 25.0f);
        nicknameArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nicknameArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nicknameArrow.setLayoutParams(nicknameArrowParams);
        nicknameArrow.setBackgroundDrawable(ViewUtil.loadAssetDrawable(this.context, "right_arrow"));
        // The value text starts empty in logoColor; message 17 or a returned result fills it.
        this.nicknameText = new TextView(this.context);
        RelativeLayout.LayoutParams nicknameTextParams;
        (nicknameTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).rightMargin = ViewUtil.dpToPx(this.context, 10.0f);
        nicknameTextParams.addRule(RelativeLayout.LEFT_OF, 2131296306);
        nicknameTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.nicknameText.setLayoutParams(nicknameTextParams);
        this.nicknameText.setTextSize(12.0f);
        this.nicknameText.setText("");
        this.nicknameText.setTextColor(this.logoColor);
        // Each RelativeLayout child is placed by its rules, not by the order it is added. The
        // nickname row has no inner divider because divider2 closes the group.
        this.nicknameRow.addView(nicknameArrow);
        this.nicknameRow.addView(this.nicknameText);
        this.nicknameRow.addView(nickNameTitle);
        TextView divider2;
        (divider2 = new TextView(this.context)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 1.0f)));
        divider2.setBackgroundColor(-1710619);
        // divider3's 15dp top margin makes the gap between the two groups; it draws the top edge
        // of the phone row.
        TextView divider3;
        (divider3 = new TextView(this.context)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 1.0f)));
        ((LinearLayout.LayoutParams) divider3.getLayoutParams()).topMargin = ViewUtil.dpToPx(this.context, 15.0f);
        divider3.setBackgroundColor(-1710619);
        this.phoneRow = new RelativeLayout(this.context);
        this.phoneRow.setId(2131296313);
        LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 44.0f));
        this.phoneRow.setLayoutParams(phoneRowParams);
        this.phoneRow.setBackgroundDrawable(createRowBackground());
        this.phoneRow.setClickable(true);
        TextView phoneNumberTitle = new TextView(this.context);
        RelativeLayout.LayoutParams phoneNumberTitleParams;
        (phoneNumberTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).leftMargin = ViewUtil.dpToPx(this.context, 25.0f);
        phoneNumberTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneNumberTitle.setLayoutParams(phoneNumberTitleParams);
        phoneNumberTitle.setText("手机号码");
        phoneNumberTitle.setTextSize(15.0f);
        phoneNumberTitle.setTextColor(-12961222);
        ImageView phoneArrow;
        (phoneArrow = new ImageView(this.context)).setId(2131296307);
        RelativeLayout.LayoutParams phoneArrowParams;
        (phoneArrowParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(this.context, 11.0f), ViewUtil.dpToPx(this.context, 17.0f))).rightMargin = ViewUtil.dpToPx(this.context, 25.0f);
        phoneArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        phoneArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneArrow.setLayoutParams(phoneArrowParams);
        phoneArrow.setBackgroundDrawable(ViewUtil.loadAssetDrawable(this.context, "right_arrow"));
        this.phoneText = new TextView(this.context);
        RelativeLayout.LayoutParams phoneTextParams;
        (phoneTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).rightMargin = ViewUtil.dpToPx(this.context, 10.0f);
        phoneTextParams.addRule(RelativeLayout.LEFT_OF, 2131296307);
        phoneTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.phoneText.setLayoutParams(phoneTextParams);
        this.phoneText.setTextSize(12.0f);
        this.phoneText.setText("");
        this.phoneText.setTextColor(this.logoColor);
        TextView phoneDivider;
        (phoneDivider = new TextView(this.context)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 1.0f)));
        phoneDivider.setBackgroundColor(-1710619);
        ((RelativeLayout.LayoutParams) phoneDivider.getLayoutParams()).setMargins(ViewUtil.dpToPx(this.context, 25.0f), 0, ViewUtil.dpToPx(this.context, 25.0f), 0);
        ((RelativeLayout.LayoutParams) phoneDivider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.phoneRow.addView(phoneNumberTitle);
        this.phoneRow.addView(phoneArrow);
        this.phoneRow.addView(this.phoneText);
        this.phoneRow.addView(phoneDivider);
        this.emailRow = new RelativeLayout(this.context);
        this.emailRow.setId(2131296314);
        LinearLayout.LayoutParams emailRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 44.0f));
        this.emailRow.setLayoutParams(emailRowParams);
        // A plain white background is used here instead of createRowBackground, so tapping the
        // email row shows no highlight.
        this.emailRow.setBackgroundColor(-1);
        this.emailRow.setClickable(true);
        TextView emailTitle = new TextView(this.context);
        RelativeLayout.LayoutParams emailTitleParams;
        (emailTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).leftMargin = ViewUtil.dpToPx(this.context, 25.0f);
        emailTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        emailTitle.setLayoutParams(emailTitleParams);
        emailTitle.setText("邮箱");
        emailTitle.setTextSize(15.0f);
        emailTitle.setTextColor(-12961222);
        ImageView emailArrow;
        (emailArrow = new ImageView(this.context)).setId(2131296308);
        RelativeLayout.LayoutParams emailArrowParams;
        (emailArrowParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(this.context, 11.0f), ViewUtil.dpToPx(this.context, 17.0f))).rightMargin = ViewUtil.dpToPx(this.context, 25.0f);
        emailArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        emailArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        emailArrow.setLayoutParams(emailArrowParams);
        emailArrow.setBackgroundDrawable(ViewUtil.loadAssetDrawable(this.context, "right_arrow"));
        // INVISIBLE keeps the arrow in the layout, so emailText still lines up with the other
        // value texts through LEFT_OF.
        emailArrow.setVisibility(View.INVISIBLE);
        this.emailText = new TextView(this.context);
        RelativeLayout.LayoutParams emailTextParams;
        (emailTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).rightMargin = ViewUtil.dpToPx(this.context, 10.0f);
        emailTextParams.addRule(RelativeLayout.LEFT_OF, 2131296308);
        emailTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.emailText.setLayoutParams(emailTextParams);
        this.emailText.setTextSize(12.0f);
        this.emailText.setText("");
        this.emailText.setTextColor(this.logoColor);
        TextView emailDivider;
        (emailDivider = new TextView(this.context)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 1.0f)));
        emailDivider.setBackgroundColor(-1710619);
        ((RelativeLayout.LayoutParams) emailDivider.getLayoutParams()).setMargins(ViewUtil.dpToPx(this.context, 25.0f), 0, ViewUtil.dpToPx(this.context, 25.0f), 0);
        ((RelativeLayout.LayoutParams) emailDivider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.emailRow.addView(emailTitle);
        this.emailRow.addView(emailArrow);
        this.emailRow.addView(this.emailText);
        this.emailRow.addView(emailDivider);
        this.passwordRow = new RelativeLayout(this.context);
        this.passwordRow.setId(2131296315);
        LinearLayout.LayoutParams passwordRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 44.0f));
        this.passwordRow.setLayoutParams(passwordRowParams);
        this.passwordRow.setBackgroundDrawable(createRowBackground());
        this.passwordRow.setClickable(true);
        TextView loginPasswordTitle = new TextView(this.context);
        RelativeLayout.LayoutParams loginPasswordTitleParams;
        (loginPasswordTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).leftMargin = ViewUtil.dpToPx(this.context, 25.0f);
        loginPasswordTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loginPasswordTitle.setLayoutParams(loginPasswordTitleParams);
        loginPasswordTitle.setText("登录密码");
        loginPasswordTitle.setTextSize(15.0f);
        loginPasswordTitle.setTextColor(-12961222);
        ImageView passwordArrow;
        (passwordArrow = new ImageView(this.context)).setId(2131296309);
        RelativeLayout.LayoutParams passwordArrowParams;
        (passwordArrowParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(this.context, 11.0f), ViewUtil.dpToPx(this.context, 17.0f))).rightMargin = ViewUtil.dpToPx(this.context, 25.0f);
        passwordArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        passwordArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        passwordArrow.setLayoutParams(passwordArrowParams);
        passwordArrow.setFocusable(false);
        passwordArrow.setBackgroundDrawable(ViewUtil.loadAssetDrawable(this.context, "right_arrow"));
        this.passwordText = new TextView(this.context);
        RelativeLayout.LayoutParams passwordTextParams;
        (passwordTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).rightMargin = ViewUtil.dpToPx(this.context, 10.0f);
        passwordTextParams.addRule(RelativeLayout.LEFT_OF, 2131296309);
        passwordTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.passwordText.setLayoutParams(passwordTextParams);
        this.passwordText.setTextSize(12.0f);
        this.passwordText.setText("");
        this.passwordText.setTextColor(this.logoColor);
        // The password row has no inner divider; the last divider, added to the root, closes the
        // group.
        this.passwordRow.addView(loginPasswordTitle);
        this.passwordRow.addView(passwordArrow);
        this.passwordRow.addView(this.passwordText);
        TextView divider;
        (divider = new TextView(this.context)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this.context, 1.0f)));
        divider.setBackgroundColor(-1710619);
        // The order of these addView calls is the order of the rows on screen.
        rootLayout.addView(this.titleBar);
        rootLayout.addView(divider1);
        rootLayout.addView(this.avatarRow);
        rootLayout.addView(this.nicknameRow);
        rootLayout.addView(divider2);
        rootLayout.addView(divider3);
        rootLayout.addView(this.phoneRow);
        rootLayout.addView(this.emailRow);
        rootLayout.addView(this.passwordRow);
        rootLayout.addView(divider);

        return rootLayout;
    }
}
