/*
 * Turns an Action's type string into either a new fragment instance or an activity launch that
 * carries the action in its intent. createFragment compares the type against the ACTION_ constants
 * in a single if/else chain and returns the fragment for the first match. The startFragment
 * overloads pack the action, and optionally a title and three flags, into an Intent. They choose
 * the host activity by checking whether the type is one of the two web types. Both halves depend
 * on the same constants, so a type added to one half is not known to the other until it is added
 * there too.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.GenericH5Activity;
import com.garvezo.openx.ui.activity.GenericTransparentActivity;
import com.garvezo.openx.ui.fragment.HistoryFragmentSet.HistoryCartoonFragment;
import com.garvezo.openx.ui.fragment.HistoryFragmentSet.HistoryComicFragment;
import com.garvezo.openx.ui.fragment.HistoryFragmentSet.HistoryMusicFragment;
import com.garvezo.openx.ui.fragment.HistoryFragmentSet.HistoryReadFragment;
import com.garvezo.openx.ui.fragment.HistoryFragmentSet.HistoryVideoFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionCartoonFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionComicFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionLiveFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionMusicFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionReadFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionSpecialFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionVarietyFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionVideoFragment;
import com.garvezo.openx.ui.fragment.downloadmanager.DownloadManagerFragment;
import com.garvezo.openx.util.ResourcesUtil;

public class FragmentFactory 
{
	
	/**
	 * The constructor is private and every member is static, so the class is only used through its
	 * static methods and constants.
	 */
	private FragmentFactory ()
	{
		
	}
	
	/**
	 * Returns null when the action is null, when its type is null, or when the type matches no
	 * constant, so callers must check for null before using the result.
	 */
	public static BaseFragment createFragment(Context context, Action action)
	{
		// The empty default lets a null action fall through every comparison instead of throwing,
		// and the method then returns null.
		String type = "";
		if (action != null)
		{
			type = action.getType();
		}
	    BaseFragment fragment = null;
	    // Each test calls equals on the constant rather than on the type, so a null type from
	    // getType() simply fails every test instead of throwing a NullPointerException.
	    if (ACTION_MIGU_CONTENT.equals(type)) 
	    {	    	
	        // This is the only branch that neither uses new nor calls setSerializable, so the
	        // fragment it returns is not handed the action that selected it.
	        fragment = CustomPageFragment.getInstance();
	    }
	    else if(ACTION_GAME_DETAIL.equals(type))
	    {
	    	fragment =new GameDetailsFragment();
	    	// Every branch below passes the action to the new fragment through setSerializable, so
	    	// each fragment receives the same Action that chose it.
	    	fragment.setSerializable(action);
	    }
	    else if(ACTION_REGISTER_GETCODE.equals(type))
	    {
	    	// RegisterFragment is built for two types, "register_getcode" here and "user_register"
	    	// further down, so the fragment can only tell the two cases apart from the action it
	    	// receives.
	    	fragment =new RegisterFragment();
	    	fragment.setSerializable(action);
	    }
	    else if(ACTION_COMIC_DETAIL.equals(type))
	    {
    	    // Matching is exact and case-sensitive: a type of "Comic_Detail" reaches this branch,
    	    // while "comic_detail" matches nothing and the method returns null.
    	    fragment = new ComicDetailFragment();
    	    fragment.setSerializable(action);
	    }
	    else if (ACTION_VIDEO_DETAIL.equals(type)) 
	    {
	    	fragment = new VideoDetailFragment();
	    	fragment.setSerializable(action);
	    }
	    else if (ACTION_ALBUM_DETAIL.equals(type)) 
	    {
	    	fragment = new MusicDetailFragment();
	    	fragment.setSerializable(action);
	    }
	    else if (ACTION_CARTOON_DETAIL.equals(type)) 
	    {
	    	fragment = new CartoonDetailFragment();
	    	fragment.setSerializable(action);
	    }
	    else if (ACTION_DOWNLOAD_MANAGER.equals(type)) 
	    {
	    	fragment = new DownloadManagerFragment();
	    	fragment.setSerializable(action);
	    }
	    else if (ACTION_ORDER_QUERY.equals(type)) 
	    {
	    	// "orderQuery" maps to OrderFragment, while the separate "order" type maps to
	    	// OrderListFragment and "orderDetail" maps to OrderDetailsFragment.
	    	fragment  = new OrderFragment();
	    	fragment.setSerializable(action);
	    }
	    else if (ACTION_SEARCH.equals(type)) 
	    {
	    	fragment  = new SearchMainFragment();
	    	fragment.setSerializable(action);
	    }
	    else if (ACTION_READ_CONTENT.equals(type)) 
	    {
	    	fragment = new ReadContentFragment();
	    	fragment.setSerializable(action);
	    }
	    else if (ACTION_READ_DETAIL.equals(type)) 
	    {
	    	fragment  = new ReadDetailFragment();
	    	fragment.setSerializable(action);
	    }
	    else if (ACTION_SINGLE_IMAGE_SHOW.equals(type)) 
	    {
	    	fragment  = new SingleImageShowFragment();
	    	fragment.setSerializable(action);
	    }
		else if(ACTION_FILE_MANAGER.equals(type))
		{
		    fragment = new FileManagerFragment();
		    fragment.setSerializable(action);
		}
		else if(ACTION_CUSTOM_WEB.equals(type))
		{
		    // This type also sends startFragment to GenericH5Activity instead of the generic
		    // hosts.
		    fragment = new CustomWebFragment();
		    fragment.setSerializable(action);
		}
		else if(ACTION_IMAGE_SHOW.equals(type))
		{
		    fragment = new ImageShowFragment();
		    fragment.setSerializable(action);
		}	
		else if (ACTION_SINGLE_MUSIC_DETAIL.equals(type)) 
		{
			fragment = new SingleMusicDetailFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_SETTING.equals(type)) 
		{
			fragment = new SettingFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_ABOUT.equals(type)) 
		{
			fragment = new AboutFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_USEAGREEMENT.equals(type)) 
		{
			fragment = new UseAgreementFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_REGISTER.equals(type)) 
		{
			fragment = new RegisterFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_SUGGEST.equals(type)) 
		{
			fragment = new SuggestFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_CARTOON_CHAPTER.equals(type)) 
		{
			fragment = new CartoonChapterFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_ORDER.equals(type)) 
		{
			fragment = new OrderListFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_H5_WEB_PAGE.equals(type)) 
		{
			// This is the second type that startFragment routes to GenericH5Activity.
			fragment = new CustomH5Fragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_READ_CHAPTER.equals(type)) 
		{
			fragment = new ReadChaptersFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_ORDER_DETAIL.equals(type)) 
		{
			fragment = new OrderDetailsFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_INFO.equals(type)) 
		{
			fragment = new InformationDetailFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_MEMBER_DETAIL.equals(type))
		{
			fragment = new MemberDetailFragment();
			fragment.setSerializable(action);
		}
		else if(ACTION_USER_ICON_SETTING.equals(type))
		{
		    fragment = new UserIconSettingFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_SONG_SHEET.equals(type)) 
		{
			fragment = new SongSheetDetailFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_SONG_SHEET_MENU.equals(type)) 
		{
			fragment = new SongSheetMenuFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_VERSION_INFO.equals(type))
		{
			fragment = new VersionInfoFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_QUESTIONNAIRE.equals(type))
		{
			fragment = new QuestionnaireFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_QUESTIONNAIRE_RESULT.equals(type))
		{
			fragment = new QuestionnaireResultFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_IM_SERRVER.equals(type))
		{
			fragment = new OnlineServiceFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_HOME_DIALOG.equals(type))
		{
			fragment = new HomeDialogFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_FAST_LOGIN.equals(type))
		{
			fragment = new FastLoginFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_PAY.equals(type))
		{
			fragment = new PayFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_VARIETY_FRAGMENT.equals(type))
		{
			fragment = new VarietyFragment();
			fragment.setSerializable(action);
		}
		else if (ACTION_COLLECTION_VIDEO.equals(type))
		{
		    // The eight collection types each map one-to-one to a fragment from the
		    // collectionmanager package.
		    fragment = new CollectionVideoFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_COLLECTION_CARTOON.equals(type))
		{
		    fragment = new CollectionCartoonFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_COLLECTION_COMIC.equals(type))
		{
		    fragment = new CollectionComicFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_COLLECTION_MUSIC.equals(type))
		{
		    fragment = new CollectionMusicFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_COLLECTION_READ.equals(type))
		{
		    fragment = new CollectionReadFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_COLLECTION_SPECIAL.equals(type))
		{
		    fragment = new CollectionSpecialFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_COLLECTION_LIVE.equals(type))
		{
		    fragment = new CollectionLiveFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_COLLECTION_VARIETY.equals(type))
		{
		    fragment = new CollectionVarietyFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_HISTORY_VIDEO.equals(type))
		{
		    // The five history fragments are nested classes of HistoryFragmentSet, imported
		    // individually at the top of the file.
		    fragment = new HistoryVideoFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_HISTORY_CARTOON.equals(type))
		{
		    fragment = new HistoryCartoonFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_HISTORY_READ.equals(type))
		{
		    fragment = new HistoryReadFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_HISTORY_MUSIC.equals(type))
		{
		    fragment = new HistoryMusicFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_HISTORY_COMIC.equals(type))
		{
		    fragment = new HistoryComicFragment();
		    fragment.setSerializable(action);
		}
		else if (ACTION_D3CIRCLE.equals(type))
		{
			fragment = new D3CircleFragment();
			fragment.setSerializable(action);
		}

	    // Only one branch can run, so if two constants ever shared a value, the one tested earlier
	    // in the chain would always win.
	    return fragment;
	}
	   

	
	/**
	 * These values are the exact strings compared against Action.getType(), so renaming a value
	 * stops any Action built with the old string from resolving to its fragment or host.
	 */
	public final static String ACTION_MIGU_CONTENT = "Main";
	public final static String ACTION_SEARCH = "search";
	public final static String ACTION_GAME_DETAIL = "GameDetail";
	public final static String ACTION_COMIC_DETAIL = "Comic_Detail";
	public final static String ACTION_VIDEO_DETAIL = "Video_Detail";
	public final static String ACTION_ALBUM_DETAIL = "Album_Detail";
	public final static String ACTION_CARTOON_DETAIL = "Cartoon_Detail";
	public final static String ACTION_DOWNLOAD_MANAGER="DownloadManager";
	public final static String ACTION_ORDER_QUERY="orderQuery";
	public final static String ACTION_READ_CONTENT="read_content";
	public final static String ACTION_READ_DETAIL="read_detail";
	public final static String ACTION_SINGLE_IMAGE_SHOW="single_image_show";
	public final static String ACTION_FILE_MANAGER="file_manager";
    /**
     * This value is also checked by every startFragment overload to pick GenericH5Activity.
     */
    public final static String ACTION_CUSTOM_WEB = "custom_web_content";
	public final static String ACTION_IMAGE_SHOW = "image_show";
	public final static String ACTION_SINGLE_MUSIC_DETAIL = "Single_Music_Detail";
	public final static String ACTION_SETTING = "setting";
	public final static String ACTION_ABOUT = "about";
	public final static String ACTION_USEAGREEMENT = "useagreement";
	public final static String ACTION_REGISTER = "user_register";
	public final static String ACTION_REGISTER_GETCODE = "register_getcode";
	public final static String ACTION_SUGGEST = "suggest";
	public final static String ACTION_CARTOON_CHAPTER = "cartoonChapter";
	public final static String ACTION_ORDER = "order";
	/**
	 * This value is also checked by every startFragment overload to pick GenericH5Activity.
	 */
	public final static String ACTION_H5_WEB_PAGE = "h5webpage";
	public final static String ACTION_READ_CHAPTER = "readChapter";
	public final static String ACTION_ORDER_DETAIL = "orderDetail";
	public final static String ACTION_INFO = "infoDetail";
	public final static String ACTION_MEMBER_DETAIL = "memberDetail";	
	public final static String ACTION_USER_ICON_SETTING = "userIconSetting";	
	public final static String ACTION_SONG_SHEET = "songSheetDetail";
	public final static String ACTION_SONG_SHEET_MENU = "songSheetMenu";
	public final static String ACTION_VERSION_INFO = "versionInfo";
	public final static String ACTION_QUESTIONNAIRE = "questionnaire";
	public final static String ACTION_QUESTIONNAIRE_RESULT = "questionnaireResult";
	public final static String ACTION_IM_SERRVER = "imServer";
	public final static String ACTION_HOME_DIALOG = "homeDialog";
	public final static String ACTION_FAST_LOGIN = "fastLogin";
	public final static String ACTION_PAY = "thirdPay";
	public final static String ACTION_VARIETY_FRAGMENT = "varietyDetail";
	public final static String ACTION_COLLECTION_VIDEO = "collectionVideo";
	public final static String ACTION_COLLECTION_CARTOON = "collectionCartoon";
	public final static String ACTION_COLLECTION_COMIC = "collectionComic";
	public final static String ACTION_COLLECTION_MUSIC = "collectionMusic";
	public final static String ACTION_COLLECTION_READ = "collectionRead";
	public final static String ACTION_COLLECTION_SPECIAL = "collectionSpecial";
	public final static String ACTION_COLLECTION_LIVE = "collectionLive";
	public final static String ACTION_COLLECTION_VARIETY = "collectionVariety";
	public final static String ACTION_HISTORY_VIDEO = "historyVideo";
	public final static String ACTION_HISTORY_CARTOON = "historyCartoon";
	public final static String ACTION_HISTORY_READ = "historyRead";
	public final static String ACTION_HISTORY_MUSIC = "historyMusic";
	public final static String ACTION_HISTORY_COMIC = "historyComic";
	public final static String ACTION_D3CIRCLE = "d3circle";
	
	
	/**
	 * Starts a host activity for the action, passing the title and the search, share and download
	 * flags as extras under fixed string keys, which the receiving activity must read back with
	 * the same keys.
	 */
	public static void startFragment(final Activity context, final Action action, final String title,boolean isSearch,boolean isShare,boolean isDownLoad) 
	{
	    Intent intent = new Intent();
	    intent.putExtra("EXTRA_TITLE_NAME", title);
	    // For putExtra to accept the action, Action must be Serializable or Parcelable, so the
	    // receiver gets the action through the intent's extras.
	    intent.putExtra("EXTRA_ACTION", action);
	    intent.putExtra("EXTRA_ACTION_SEARCH", isSearch);
	    intent.putExtra("EXTRA_ACTION_SHARE", isShare);
	    intent.putExtra("EXTRA_ACTION_DOWNLOAD", isDownLoad);
		// A null action leaves the type empty, so it fails both web checks and is routed to
		// GenericActivity.
		String type = "";
		if (action != null)
		{
			type = action.getType();
		}
	    // For example, the type "h5webpage" fails the second test and goes to GenericH5Activity,
	    // while "setting" passes both tests and goes to GenericActivity.
	    if (!ACTION_CUSTOM_WEB.equals(type) && !ACTION_H5_WEB_PAGE.equals(type))
	    {
            intent.setClass(context, GenericActivity.class);  
	    }
	    else
	    {
            intent.setClass(context, GenericH5Activity.class);
	    }
	    // overridePendingTransition is called right after startActivity so that the named
	    // animations apply to this transition.
	    context.startActivity(intent);
	    // The enter and exit animation ids are looked up by resource name through ResourcesUtil.
	    context.overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
	}
	
	/**
	 * Works like the six-argument overload but never puts the three boolean extras, so the
	 * receiving activity sees whatever default it uses for a missing extra.
	 */
	public static void startFragment(final Activity context, final Action action, final String title) 
	{
      Intent intent = new Intent();
      intent.putExtra("EXTRA_TITLE_NAME", title);
      intent.putExtra("EXTRA_ACTION", action);
		String type = "";
		if (action != null)
		{
			type = action.getType();
		}
      if (!ACTION_CUSTOM_WEB.equals(type) && !ACTION_H5_WEB_PAGE.equals(type))
      {
        intent.setClass(context, GenericActivity.class);
      }
      else
      {
        intent.setClass(context, GenericH5Activity.class);
      }
      context.startActivity(intent);
      context.overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
    }
	
	/**
	 * Puts only the action extra, with no title. Non-web types go to GenericTransparentActivity
	 * instead of GenericActivity.
	 */
	public static void startFragment(final Activity context, final Action action) 
	{
      Intent intent = new Intent();
      intent.putExtra("EXTRA_ACTION", action);

    String type = "";
    if (action != null)
    {
      type = action.getType();
    }
    // The web check matches the other overloads, so the two web types still open GenericH5Activity
    // from here.
    if (!ACTION_CUSTOM_WEB.equals(type) && !ACTION_H5_WEB_PAGE.equals(type))
    {
      intent.setClass(context, GenericTransparentActivity.class);
    }
    else
    {
      intent.setClass(context, GenericH5Activity.class);
    }
    // No overridePendingTransition call follows, so this launch uses the default transition rather
    // than the named animations.
    context.startActivity(intent);
  }
	
}
