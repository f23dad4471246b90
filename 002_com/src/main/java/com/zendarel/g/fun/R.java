package com.zendarel.g.fun;

public final class R {

	public static final class style {
		public static final int DCloudTheme = 2131099648;
		public static final int DeviceDefault_Light = 2131099649;
		public static final int DeviceDefault = 2131099650;
		public static final int TranslucentTheme = 2131099651;
		public static final int dcloud_anim_dialog_window_in_out = 2131099652;
		public static final int dcloud_defalut_dialog = 2131099653;
		public static final int CustomTheme = 2131099654;
		public static final int SplashTheme = 2131099655;
		public static final int ActionSheetStyleIOS6 = 2131099656;
		public static final int ActionSheetStyleIOS7 = 2131099657;
		public static final int featureLossDialog = 2131099658;
		public static final int task_dialog = 2131099659;
		public static final int AppBaseTheme = 2131099660;
		public static final int AppLoadTheme = 2131099661;
		public static final int ApplicationTheme = 2131099662;
		public static final int AppTheme = 2131099663;
		public static final int AppTheme_Fullscreen = 2131099664;
		public static final int dialog = 2131099665;
		public static final int AppBaseButton = 2131099666;
		public static final int AppButton = 2131099667;
		public static final int ProgressBarHorizontal = 2131099668;
		public static final int video_seekbar_style = 2131099669;
		public static final int variety_seekbar_style = 2131099670;
		public static final int AnimationRightFade = 2131099671;
		public static final int AnimationBottomFadeForShare = 2131099672;
		public static final int qg_color_primary_sp18 = 2131099673;
		public static final int qg_color_primary_sp16 = 2131099674;
		public static final int qg_color444444sp16 = 2131099675;
		public static final int qg_color_red_12 = 2131099676;
		public static final int qg_DialogButton = 2131099677;
		public static final int qg_ActiveButton = 2131099678;
		public static final int qg_ContentOverlay = 2131099679;
	}

	public static final class styleable {
		public static final int[] JazzyListView = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004 };
		public static final int JazzyListView_effect = 0;
		public static final int JazzyListView_only_animate_new_items = 1;
		public static final int JazzyListView_only_animate_fling = 2;
		public static final int JazzyListView_simulate_grid_with_list = 3;
		public static final int JazzyListView_max_velocity = 4;
		public static final int[] ActionSheets = { 0x7f010031 };
		public static final int ActionSheets_actionSheetStyle = 0;
		public static final int[] ActionSheet = { 0x7f010032, 0x7f010033,
				0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038,
				0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d,
				0x7f01003e, 0x7f01003f, 0x7f010040 };
		public static final int ActionSheet_actionSheetBackground = 0;
		public static final int ActionSheet_cancelButtonBackground = 1;
		public static final int ActionSheet_otherButtonTopBackground = 2;
		public static final int ActionSheet_otherButtonTitleBackground = 3;
		public static final int ActionSheet_otherButtonMiddleBackground = 4;
		public static final int ActionSheet_otherButtonBottomBackground = 5;
		public static final int ActionSheet_otherButtonSingleBackground = 6;
		public static final int ActionSheet_cancelButtonTextColor = 7;
		public static final int ActionSheet_otherButtonTextColor = 8;
		public static final int ActionSheet_destructiveButtonTextColor = 9;
		public static final int ActionSheet_titleButtonTextColor = 10;
		public static final int ActionSheet_actionSheetPadding = 11;
		public static final int ActionSheet_otherButtonSpacing = 12;
		public static final int ActionSheet_cancelButtonMarginTop = 13;
		public static final int ActionSheet_actionSheetTextSize = 14;
		public static final int[] CircleNumberProgressBar = { 0x7f010005,
				0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c };
		public static final int CircleNumberProgressBar_roundColor = 0;
		public static final int CircleNumberProgressBar_roundProgressColor = 1;
		public static final int CircleNumberProgressBar_roundWidth = 2;
		public static final int CircleNumberProgressBar_textColor = 3;
		public static final int CircleNumberProgressBar_textSize = 4;
		public static final int CircleNumberProgressBar_max = 5;
		public static final int CircleNumberProgressBar_textIsDisplayable = 6;
		public static final int CircleNumberProgressBar_style = 7;
		public static final int[] PullToRefreshStyle = { 0x7f01000e,
				0x7f01000f, 0x7f010010, 0x7f010011 };
		public static final int PullToRefreshStyle_adapterViewBackground = 0;
		public static final int PullToRefreshStyle_headerBackground = 1;
		public static final int PullToRefreshStyle_headerTextColor = 2;
		public static final int PullToRefreshStyle_mode = 3;
		public static final int[] CircleImageView = { 0x7f01000d };
		public static final int CircleImageView_borderRadius = 0;
		public static final int[] PullToRefresh = { 0x7f010012, 0x7f010013,
				0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
				0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
				0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
				0x7f010023, 0x7f010024 };
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int[] SlidingUpPanelLayout = { 0x7f010025,
				0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
				0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
				0x7f010030 };
		public static final int SlidingUpPanelLayout_umanoPanelHeight = 0;
		public static final int SlidingUpPanelLayout_umanoShadowHeight = 1;
		public static final int SlidingUpPanelLayout_umanoParallaxOffset = 2;
		public static final int SlidingUpPanelLayout_umanoFadeColor = 3;
		public static final int SlidingUpPanelLayout_umanoFlingVelocity = 4;
		public static final int SlidingUpPanelLayout_umanoDragView = 5;
		public static final int SlidingUpPanelLayout_umanoScrollableView = 6;
		public static final int SlidingUpPanelLayout_umanoOverlay = 7;
		public static final int SlidingUpPanelLayout_umanoClipPanel = 8;
		public static final int SlidingUpPanelLayout_umanoAnchorPoint = 9;
		public static final int SlidingUpPanelLayout_scrollView = 10;
		public static final int SlidingUpPanelLayout_umanoInitialState = 11;
	}
}
