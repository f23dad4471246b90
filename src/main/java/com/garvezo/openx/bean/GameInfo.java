/*
 * Carries the details of one game as a serializable bean and publishes the string keys under which
 * those details are named outside the class. Values are only stored and returned: no method
 * converts, validates or derives one, and sizes, counts and times are all kept as strings. Two
 * accessor pairs, getmPackageName/setmPackageName and getPackageName/setPackageName, share the
 * single mPackageName field, so a write through either is seen by both. The screenshot list starts
 * empty and putShot rebuilds it if it was set to null, while the divider flag starts true and the
 * subscribe value starts as an empty string.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameInfo implements Serializable {

    /**
     * Fixed serial version; changing it makes streams written with the current value fail to
     * deserialize with InvalidClassException.
     */
    private static final long          serialVersionUID     = 8728853573991570758L;

    /**
     * Key names only: none of these constants is read by this class, and no accessor looks a value
     * up by them, so renaming a key never changes what a getter returns.
     */
    public static final String         GAMENAME             = "gameName";
    public static final String         GAME_TYPE_ID         = "gameTypeId";
    public static final String         GAMEID               = "gameId";
    public static final String         GAME_DOWNLOAD_URL    = "downUrl";
    public static final String         GAME_VERSION         = "pkgVersionName";
    public static final String         GAME_TYPE_NAME       = "gameTypeName";

    /**
     * Keys are case-sensitive strings, so the capitalised values here and in GAME_IMAGE_LIST must
     * be matched with exactly that case.
     */
    public static final String         GAMEIMAGE            = "GameImage";
    public static final String         GAMESICON            = "gameSIcon";
    public static final String         GAMEBICON            = "gameBIcon";
    public static final String         GAMEWICON            = "gameWIcon";
    public static final String         GAMEMICON            = "gameMIcon";

    public static final String         GAME_DESC            = "gameDesc";

    public static final String         GAME_IMAGE_LIST      = "GameImageList";
    public static final String         URL                  = "url";

    public static final String         FILESIZE             = "fileSize";
    public static final String         GAME_INSTALL_NUMBER  = "installNumber";

    public static final String         GAME_UPDATE_TIME     = "lastTime";

    public static final String         GAME_FIRM            = "gameCpName";

    public static final String         GAME_PACKAGE_NAME    = "gamePackageName";
    public static final String         GAME_COMMENT         = "comment";

    public static final String         ISSUBSCRIBE = "isSubscribe";

    public static final String         USER_INFO            = "userInfo";
    public static final String         USER_PKGID           = "pkgId";
    public static final String         USER_PKGNAME         = "pkgName";
    public static final String         USER_LEVEL           = "level";
    public static final String         USER_STATUS          = "status";
    public static final String         JUMP_ASPIRECN_URL    = "jumpAspirecnUrl";

    /**
     * PACKAGENAME through PACKAGEPRICE have the same values as OrderInfo's ORDER_NMAE through
     * ORDER_PRICE, so both classes name the same keys.
     */
    public static final String         PACKAGEINFO          = "packageInfo";
    public static final String         PACKAGENAME          = "packageName";
    public static final String         PACKAGEDESC          = "packageDesc";
    public static final String         PACKAGENUM           = "packageNumber";
    public static final String         PACKAGEPIC           = "packagePic";
    public static final String         PACKAGEPRICE         = "packagePrice";


    /**
     * Backs both getmPackageName and getPackageName and both setters; there is one stored package
     * name, not two.
     */
    private String                     mPackageName;
    private String                     mName;
    private String                     mIcon;
    private String                     mSummary;
    /**
     * Starts as an empty list so getShots returns a non-null list on a new instance; only
     * setShots(null) can make it null.
     */
    private List<String>               mShots               = new ArrayList<String>();
    private String                     mSize;
    private String                     mVisitTimes;
    private String                     mDownloadUrl;
    private String                     mType;
    private String                     mId;
    private String                     mInstallNumber;

    private String                     lastTime;
    private String                     comment;
    private String                     gameCpName;
    private String                     pkgVersionName;

    private String                     level;
    private String                     status;
    private String                     memberPkgId;
    private String                     memberPkgName;
    /**
     * The field name itself begins with get, which is why its accessors are
     * getGetMemberPackageName and setGetMemberPackageName.
     */
    private String                     getMemberPackageName;
    private String                     getMemberPackagePrice;
    /**
     * Defaults to true, so isNeedShowDivider reports true until setNeedShowDivider(false) is
     * called.
     */
    private boolean                    isNeedShowDivider    = true;
	/**
	 * Starts as an empty string, so getIsSubscribe returns "" rather than null until set;
	 * setIsSubscribe(null) still stores null.
	 */
	private String isSubscribe = "";
	private String jumpAspirecnUrl;

    public boolean isNeedShowDivider() {
        return isNeedShowDivider;
    }

    public void setNeedShowDivider(boolean isNeedShowDivider) {
        this.isNeedShowDivider = isNeedShowDivider;
    }

    public GameInfo() {

    }

    /**
     * Same field as getPackageName; the two getters always return the same value.
     */
    public String getmPackageName() {
        return mPackageName;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    /**
     * mInstallNumber has only these m-prefixed accessors, unlike mName or mIcon whose accessors
     * drop the prefix.
     */
    public String getmInstallNumber() {
        return mInstallNumber;
    }

    public void setmInstallNumber(String mInstallNumber) {
        this.mInstallNumber = mInstallNumber;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * this object's screenshots.
     */
    public List<String> getShots() {
        return mShots;
    }

    /**
     * Keeps the reference given without copying it; null is accepted and later repaired by
     * putShot.
     */
    public void setShots(List<String> mShots) {
        this.mShots = mShots;
    }

    /**
     * Appends one URL, creating the list first when it is null, so putShot works after
     * setShots(null); for example setShots(null) then putShot("a") leaves a one-element list. Null
     * and duplicate URLs are appended as given.
     */
    public void putShot(String url) {
        if (mShots == null) {
            mShots = new ArrayList<String>();
        }
        mShots.add(url);
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String mSize) {
        this.mSize = mSize;
    }

    public String getVisitTimes() {
        return mVisitTimes;
    }

    public void setVisitTimes(String mVisitTimes) {
        this.mVisitTimes = mVisitTimes;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getGameCpName() {
        return gameCpName;
    }

    public void setGameCpName(String gameCpName) {
        this.gameCpName = gameCpName;
    }

    public String getPkgVersionName() {
        return pkgVersionName;
    }

    public void setPkgVersionName(String pkgVersionName) {
        this.pkgVersionName = pkgVersionName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setMemberPkgId(String memberPkgId) {
        this.memberPkgId = memberPkgId;
    }

    public String getMemberPkgId() {
        return memberPkgId;
    }

    public void setMemberPkgName(String memberPkgName) {
        this.memberPkgName = memberPkgName;
    }

    public String getMemberPkgName() {
        return memberPkgName;
    }

    public void setGetMemberPackageName(String getMemberPackageName) {
        this.getMemberPackageName = getMemberPackageName;
    }

    public String getGetMemberPackageName() {
        return getMemberPackageName;
    }

    public void setGetMemberPackagePrice(String getMemberPackagePrice) {
        this.getMemberPackagePrice = getMemberPackagePrice;
    }

    public String getGetMemberPackagePrice() {
        return getMemberPackagePrice;
    }

	public String getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(String isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

    public String getJumpAspirecnUrl() {
        return jumpAspirecnUrl;
}

    public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
        this.jumpAspirecnUrl = jumpAspirecnUrl;
    }

}
