package com.zendarel.g.fun;

// Resource identifiers for drawables, dimensions, colours, attributes and animations.
public final class R {

  public static final class drawable {
    public static final int song_sheet_list_pop_loop_all=0x7f0202aa;
    public static final int song_sheet_list_pop_loop_random=0x7f0202ab;
    public static final int song_sheet_list_pop_loop_sequence=0x7f0202ac;
    public static final int song_sheet_list_pop_loop_single=0x7f0202ad;
    public static final int song_sheet_menu=0x7f0202ae;
    public static final int song_sheet_menu_checkbox_bg=0x7f0202af;
    public static final int song_sheet_menu_delete=0x7f0202b0;
    public static final int song_sheet_menu_delete_bottom=0x7f0202b1;
    public static final int song_sheet_menu_music_delete=0x7f0202b2;
    public static final int song_sheet_menu_next=0x7f0202b3;
    public static final int song_sheet_menu_top=0x7f0202b4;
    public static final int song_sheet_menu_tosheet=0x7f0202b5;
    public static final int song_sheet_next=0x7f0202b6;
    public static final int song_sheet_noselected=0x7f0202b7;
    public static final int song_sheet_pause_btn=0x7f0202b8;
    public static final int song_sheet_play_btn=0x7f0202b9;
    public static final int song_sheet_playing=0x7f0202ba;
    public static final int song_sheet_progressbar_drawable=0x7f0202bb;
    public static final int song_sheet_quality_hq=0x7f0202bc;
    public static final int song_sheet_quality_sq=0x7f0202bd;
    public static final int song_sheet_quality_standard=0x7f0202be;
    public static final int song_sheet_refresh=0x7f0202bf;
    public static final int song_sheet_selected=0x7f0202c0;
    public static final int song_sheet_single_menu_delete_shape=0x7f0202c1;
    public static final int song_sheet_topbar_background=0x7f0202c2;
    public static final int splash=0x7f0202c3;
    public static final int star_empty=0x7f0202c4;
    public static final int star_full=0x7f0202c5;
    public static final int step1=0x7f0202c6;
    public static final int step2=0x7f0202c7;
    public static final int step3=0x7f0202c8;
    public static final int stream=0x7f0202c9;
    public static final int stream_running=0x7f0202ca;
    public static final int stream_running_progress=0x7f0202cb;
    public static final int streamapp_icon_appdefault=0x7f0202cc;
    public static final int streamapp_icon_storeup=0x7f0202cd;
    public static final int streamapp_icon_unstoreup=0x7f0202ce;
    public static final int tab_selector=0x7f0202cf;
    public static final int tab_selector_checked_bg=0x7f0202d0;
    public static final int text_color_selector=0x7f0202d1;
    public static final int text_desc_shouqi_selector=0x7f0202d2;
    public static final int text_desc_zhankai_selector=0x7f0202d3;
    public static final int transparent=0x7f0202d4;
    public static final int update_dialog_background=0x7f0202d5;
    public static final int update_dialog_background_bottom=0x7f0202d6;
    public static final int update_dialog_background_top=0x7f0202d7;
    public static final int update_dialog_dismiss=0x7f0202d8;
    public static final int update_dialog_install=0x7f0202d9;
    public static final int update_dialog_progressbar_drawable=0x7f0202da;
    public static final int update_dialog_shape_btn=0x7f0202db;
    public static final int update_dialog_shape_info=0x7f0202dc;
    public static final int update_dialog_upgrade=0x7f0202dd;
    public static final int user_icon_chose=0x7f0202de;
    public static final int variety_bg_checkbox=0x7f0202df;
    public static final int variety_checkbox=0x7f0202e0;
    public static final int variety_detail_progress_ball=0x7f0202e1;
    public static final int vbtn_ideo_share=0x7f0202e2;
    public static final int version_info_right=0x7f0202e3;
    public static final int video_chose_all=0x7f0202e4;
    public static final int video_come_from_logo=0x7f0202e5;
    public static final int video_control_left=0x7f0202e6;
    public static final int video_control_progress_bg=0x7f0202e7;
    public static final int video_control_right=0x7f0202e8;
    public static final int video_detail_back=0x7f0202e9;
    public static final int video_detail_back_selected=0x7f0202ea;
    public static final int video_detail_back_selector=0x7f0202eb;
    public static final int video_detail_brightness_adjustment=0x7f0202ec;
    public static final int video_detail_forward=0x7f0202ed;
    public static final int video_detail_forward_selected=0x7f0202ee;
    public static final int video_detail_forward_selector=0x7f0202ef;
    public static final int video_detail_gesture_bg=0x7f0202f0;
    public static final int video_detail_narrow=0x7f0202f1;
    public static final int video_detail_narrow_selected=0x7f0202f2;
    public static final int video_detail_narrow_selector=0x7f0202f3;
    public static final int video_detail_pause=0x7f0202f4;
    public static final int video_detail_pause_selected=0x7f0202f5;
    public static final int video_detail_pause_selector=0x7f0202f6;
    public static final int video_detail_play=0x7f0202f7;
    public static final int video_detail_play_selected=0x7f0202f8;
    public static final int video_detail_play_selector=0x7f0202f9;
    public static final int video_detail_progress_ball=0x7f0202fa;
    public static final int video_detail_rewind=0x7f0202fb;
    public static final int video_detail_rewind_selected=0x7f0202fc;
    public static final int video_detail_rewind_selector=0x7f0202fd;
    public static final int video_detail_serial_selector=0x7f0202fe;
    public static final int video_detail_share_selected=0x7f0202ff;
    public static final int video_detail_top_bg=0x7f020300;
    public static final int video_detail_volume_up=0x7f020301;
    public static final int video_detail_volume_zero=0x7f020302;
    public static final int video_detail_watermark=0x7f020303;
    public static final int video_detail_zoom=0x7f020304;
    public static final int video_detail_zoom_selected=0x7f020305;
    public static final int video_detail_zoom_selector=0x7f020306;
    public static final int video_download_btn=0x7f020307;
    public static final int video_download_layout=0x7f020308;
    public static final int video_download_pop=0x7f020309;
    public static final int video_download_popdismiss=0x7f02030a;
    public static final int video_downloaded=0x7f02030b;
    public static final int video_downlod_selected=0x7f02030c;
    public static final int video_free=0x7f02030d;
    public static final int video_gesture_dialog_bg=0x7f02030e;
    public static final int video_gesture_part=0x7f02030f;
    public static final int video_gesture_progressbar_img=0x7f020310;
    public static final int video_gesture_total=0x7f020311;
    public static final int video_open=0x7f020312;
    public static final int video_pack_up=0x7f020313;
    public static final int video_plate_bg=0x7f020314;
    public static final int video_popwindow_close=0x7f020315;
    public static final int video_prediction=0x7f020316;
    public static final int video_radio_button_selector=0x7f020317;
    public static final int video_recommend_radio_selecte=0x7f020318;
    public static final int video_recommend_radio_selected=0x7f020319;
    public static final int video_screeshot_count=0x7f02031a;
    public static final int video_sincere_recommendation=0x7f02031b;
    public static final int video_start=0x7f02031c;
    public static final int video_subscribe_btn=0x7f02031d;
    public static final int video_subscribe_icon=0x7f02031e;
    public static final int video_title_bar_bg=0x7f02031f;
    public static final int video_without_chose_icon=0x7f020320;
    public static final int videodownload_btn_oncheck_selector=0x7f020321;
    public static final int wb=0x7f020322;
    public static final int weixin=0x7f020323;
    public static final int window_scale_shape=0x7f020324;
    public static final int window_shadow=0x7f020325;
    public static final int window_shape_filter=0x7f020326;
    public static final int xlistview_arrow=0x7f020327;
    public static final int zhankai_click=0x7f020328;
    public static final int zhankai_normal=0x7f020329;
    public static final int zoom=0x7f02032a;
  }
 
  public static final class dimen {

    public static final int activity_horizontal_margin=0x7f070034;

    public static final int activity_vertical_margin=0x7f070035;

    public static final int baseload_loading_error_height=0x7f070003;

    public static final int baseload_loading_error_margin=0x7f070004;

    public static final int baseload_loading_error_text_padding=0x7f070002;

    public static final int baseload_loading_height=0x7f070000;

    public static final int baseload_loading_textSize=0x7f070005;

    public static final int baseload_loading_text_marginLeft=0x7f070001;

    public static final int game_detail_header_height=0x7f07001f;

    public static final int game_detail_shots_height=0x7f07001d;

    public static final int game_detail_topbar_height=0x7f07001e;

    public static final int generic_advs_height=0x7f07000a;

    public static final int generic_lazyloading_height=0x7f07001b;

    public static final int generic_name_text_size=0x7f07000b;

    public static final int generic_tab_category_width=0x7f070009;

    public static final int generic_tab_red_icon=0x7f070008;

    public static final int generic_tab_textSize=0x7f070007;

    public static final int generic_text_size_big=0x7f070020;

    public static final int generic_text_size_standard=0x7f070021;

    public static final int header_footer_internal_padding=0x7f07002b;

    public static final int header_footer_left_right_padding=0x7f070029;

    public static final int header_footer_top_bottom_padding=0x7f07002a;

    public static final int indicator_corner_radius=0x7f070027;

    public static final int indicator_internal_padding=0x7f070028;

    public static final int indicator_right_padding=0x7f070026;

    public static final int live_list_margin_bottom=0x7f07000f;

    public static final int live_list_margin_left=0x7f07000e;

    public static final int live_list_space=0x7f07000d;

    public static final int main_sliding_shadow_overrange=0x7f07001c;

    public static final int main_top_bar_text_left=0x7f070006;

    public static final int pull_list_view_height=0x7f070013;

    public static final int pull_list_view_small_height=0x7f070014;

    public static final int pull_to_refresh_header_footer_left_right_padding=0x7f07003d;

    public static final int pull_to_refresh_header_footer_top_bottom_padding=0x7f07003e;

    public static final int pull_to_refresh_indicator_corner_radius=0x7f07003b;

    public static final int pull_to_refresh_indicator_internal_padding=0x7f07003c;

    public static final int pull_to_refresh_indicator_right_padding=0x7f07003a;

    public static final int search_recommend_first_height=0x7f070011;

    public static final int search_recommend_second_height=0x7f070012;

    public static final int serach_edit_text_size=0x7f070010;

    public static final int service_tab_height=0x7f070039;

    public static final int single_music_image=0x7f070025;

    public static final int single_music_lrc_height=0x7f070024;

    public static final int song_sheet_start_offset=0x7f070038;

    public static final int song_sheet_title_bar=0x7f070036;

    public static final int song_sheet_top_bar=0x7f070037;

    public static final int updata_dialog_margin_left=0x7f070023;

    public static final int updata_dialog_margin_top=0x7f070022;

    public static final int video_detail_gesture_height=0x7f07001a;

    public static final int video_detail_gesture_width=0x7f070019;

    public static final int video_detail_sources_height=0x7f070016;

    public static final int video_detail_sources_width=0x7f070015;

    public static final int video_detail_sources_x=0x7f070017;

    public static final int video_detail_sources_y=0x7f070018;

    public static final int video_item_height=0x7f07000c;

    public static final int watermark_height_land=0x7f07002f;

    public static final int watermark_height_portrait=0x7f07002d;

    public static final int watermark_right_margin_land=0x7f070033;

    public static final int watermark_right_margin_portrait=0x7f070031;

    public static final int watermark_top_margin_land=0x7f070032;

    public static final int watermark_top_margin_portrait=0x7f070030;

    public static final int watermark_width_land=0x7f07002e;

    public static final int watermark_width_portrait=0x7f07002c;
  }
 
  public static final class color {

    public static final int bg_download_progress=0x7f05003b;

    public static final int bg_download_progress_step=0x7f05003c;

    public static final int bg_titlebar_shap_endcolor=0x7f05005c;

    public static final int bg_titlebar_shap_startcolor=0x7f05005b;

    public static final int black=0x7f050027;

    public static final int blue=0x7f05002b;

    public static final int btn_left_foucus=0x7f050031;

    public static final int btn_left_unfoucus=0x7f050032;

    public static final int dark_gray=0x7f050029;

    public static final int dialog_btn_text_color=0x7f050024;

    public static final int dialog_generic_bg=0x7f050061;

    public static final int dialog_text_color=0x7f050025;

    public static final int feedback_text_selector=0x7f050062;

    public static final int generic_bg=0x7f050007;

    public static final int generic_blue_color=0x7f05000c;

    public static final int generic_color_blue_migu=0x7f05003f;

    public static final int generic_color_light_blue_migu=0x7f050040;

    public static final int generic_dialog_bg_transparent=0x7f05000e;

    public static final int generic_divider_list=0x7f050006;

    public static final int generic_name_color=0x7f05000d;

    public static final int generic_share_bg=0x7f050030;

    public static final int generic_sign_color=0x7f050005;

    public static final int generic_state_bar_bg=0x7f05000f;

    public static final int generic_summary_color=0x7f05000b;

    public static final int generic_summary_new_color=0x7f050009;

    public static final int generic_theme_bg=0x7f05005d;

    public static final int generic_transparent=0x7f050008;

    public static final int generic_white_color=0x7f05000a;

    public static final int gray=0x7f050028;

    public static final int green=0x7f050034;

    public static final int grid_item_selector_false=0x7f05003d;

    public static final int grid_item_selector_true=0x7f05003e;

    public static final int image_pick_title_btn_normal=0x7f05005f;

    public static final int image_pick_title_btn_pressed=0x7f05005e;

    public static final int ime_background=0x7f050060;

    public static final int left_login_yellow=0x7f05002f;

    public static final int login_register=0x7f050035;

    public static final int main_tab_tem=0x7f050004;

    public static final int main_tab_text_color=0x7f050002;

    public static final int main_tab_text_select_color=0x7f050003;

    public static final int main_text_color=0x7f050058;

    public static final int main_theme_color=0x7f050050;

    public static final int member_color_package_name=0x7f050036;

    public static final int member_divider_color=0x7f050044;

    public static final int member_lable_color=0x7f050045;

    public static final int member_tab_black_color=0x7f050042;

    public static final int member_tab_gray_color=0x7f050043;

    public static final int member_top_blue=0x7f050041;

    public static final int migubutton_color_disable=0x7f050053;

    public static final int migubutton_color_pressed=0x7f050052;

    public static final int order_button_default=0x7f05002d;

    public static final int order_button_focus=0x7f05002c;

    public static final int order_charge_price=0x7f050039;

    public static final int order_dailog_green=0x7f05002e;

    public static final int order_generic_bg=0x7f05003a;

    public static final int order_goods_charge_type=0x7f050038;

    public static final int order_text_date_time=0x7f050037;

    public static final int package_order_sure=0x7f050046;

    public static final int personal_feedback_btn=0x7f05001f;

    public static final int personal_feedback_submit_text=0x7f050020;

    public static final int personal_my_game_open=0x7f050021;

    public static final int personal_my_game_update=0x7f050022;

    public static final int personal_tab_default_text_color=0x7f05001d;

    public static final int personal_tab_selected_text_color=0x7f05001e;

    public static final int qg_dialog_bg=0x7f050047;

    public static final int qg_dialog_btn_text_color_selector=0x7f050063;

    public static final int qg_dialog_text_color=0x7f05004f;

    public static final int qg_red=0x7f050049;

    public static final int qg_tab_text_default=0x7f05004b;

    public static final int qg_text_disabled=0x7f05004e;

    public static final int qg_text_primary=0x7f05004a;

    public static final int qg_text_primary_inverse=0x7f05004d;

    public static final int qg_transparent=0x7f05004c;

    public static final int qg_title_orange=0x7f050048;

    public static final int red_light=0x7f05002a;

    public static final int search_change_click=0x7f050016;

    public static final int search_change_default=0x7f050015;

    public static final int search_change_text_color=0x7f050064;

    public static final int search_default=0x7f050010;

    public static final int search_default_bg=0x7f050014;

    public static final int search_recommend_text_color=0x7f050017;

    public static final int search_recommend_text_color_fifth=0x7f05001c;

    public static final int search_recommend_text_color_first=0x7f050018;

    public static final int search_recommend_text_color_fourth=0x7f05001b;

    public static final int search_recommend_text_color_second=0x7f050019;

    public static final int search_recommend_text_color_third=0x7f05001a;

    public static final int search_result_failed_textcolor=0x7f050011;

    public static final int search_result_item_more_bg=0x7f050012;

    public static final int search_result_item_more_pressed=0x7f050013;

    public static final int share_cancle_font=0x7f050065;

    public static final int slide_menu_textcolor_selector=0x7f050066;

    public static final int sso_color_red=0x7f050051;

    public static final int tab_label_selected_color=0x7f050033;

    public static final int tab_selector_tv_color=0x7f050067;

    public static final int text_login_dark=0x7f050056;

    public static final int text_login_login=0x7f050057;

    public static final int title_bar_color=0x7f050054;

    public static final int view_line=0x7f050055;

    public static final int variety_simple_intro_color=0x7f05005a;

    public static final int variety_title_color=0x7f050059;

    public static final int video_detail_live_comment_line=0x7f050023;

    public static final int white=0x7f050026;

    public static final int window_bg=0x7f050000;

    public static final int window_border=0x7f050001;
  }
 public static final class attr {
  public static final int actionSheetBackground=0x7f010032;
  public static final int actionSheetPadding=0x7f01003d;
  public static final int actionSheetStyle=0x7f010031;
  public static final int actionSheetTextSize=0x7f010040;
  public static final int adapterViewBackground=0x7f01000e;
  public static final int borderRadius=0x7f01000d;
  public static final int cancelButtonBackground=0x7f010033;
  public static final int cancelButtonMarginTop=0x7f01003f;
  public static final int cancelButtonTextColor=0x7f010039;
  public static final int destructiveButtonTextColor=0x7f01003b;
  public static final int effect=0x7f010000;
  public static final int headerBackground=0x7f01000f;
  public static final int headerTextColor=0x7f010010;
  public static final int max=0x7f01000a;
  public static final int max_velocity=0x7f010004;
  public static final int mode=0x7f010011;
  public static final int only_animate_fling=0x7f010002;
  public static final int only_animate_new_items=0x7f010001;
  public static final int otherButtonBottomBackground=0x7f010037;
  public static final int otherButtonMiddleBackground=0x7f010036;
  public static final int otherButtonSingleBackground=0x7f010038;
  public static final int otherButtonSpacing=0x7f01003e;
  public static final int otherButtonTextColor=0x7f01003a;
  public static final int otherButtonTitleBackground=0x7f010035;
  public static final int otherButtonTopBackground=0x7f010034;
  public static final int ptrAdapterViewBackground=0x7f010022;
  public static final int ptrAnimationStyle=0x7f01001e;
  public static final int ptrDrawable=0x7f010018;
  public static final int ptrDrawableBottom=0x7f010024;
  public static final int ptrDrawableEnd=0x7f01001a;
  public static final int ptrDrawableStart=0x7f010019;
  public static final int ptrDrawableTop=0x7f010023;
  public static final int ptrHeaderBackground=0x7f010013;
  public static final int ptrHeaderSubTextColor=0x7f010015;
  public static final int ptrHeaderTextAppearance=0x7f01001c;
  public static final int ptrHeaderTextColor=0x7f010014;
  public static final int ptrListViewExtrasEnabled=0x7f010020;
  public static final int ptrMode=0x7f010016;
  public static final int ptrOverScroll=0x7f01001b;
  public static final int ptrRefreshableViewBackground=0x7f010012;
  public static final int ptrRotateDrawableWhilePulling=0x7f010021;
  public static final int ptrScrollingWhileRefreshingEnabled=0x7f01001f;
  public static final int ptrShowIndicator=0x7f010017;
  public static final int ptrSubHeaderTextAppearance=0x7f01001d;
  public static final int roundColor=0x7f010005;
  public static final int roundProgressColor=0x7f010006;
  public static final int roundWidth=0x7f010007;
  public static final int scrollView=0x7f01002f;
  public static final int simulate_grid_with_list=0x7f010003;
  public static final int style=0x7f01000c;
  public static final int textColor=0x7f010008;
  public static final int textIsDisplayable=0x7f01000b;
  public static final int textSize=0x7f010009;
  public static final int titleButtonTextColor=0x7f01003c;
  public static final int umanoAnchorPoint=0x7f01002e;
  public static final int umanoClipPanel=0x7f01002d;
  public static final int umanoDragView=0x7f01002a;
  public static final int umanoFadeColor=0x7f010028;
  public static final int umanoFlingVelocity=0x7f010029;
  public static final int umanoInitialState=0x7f010030;
  public static final int umanoOverlay=0x7f01002c;
  public static final int umanoPanelHeight=0x7f010025;
  public static final int umanoParallaxOffset=0x7f010027;
  public static final int umanoScrollableView=0x7f01002b;
  public static final int umanoShadowHeight=0x7f010026;
 }
 public static final class anim {
  public static final int anim_circle_128=0x7f040000;
  public static final int dcloud_slide_in_from_top=0x7f040001;
  public static final int dcloud_slide_out_to_top=0x7f040002;
  public static final int fade_in=0x7f040003;
  public static final int fade_in_bottom=0x7f040004;
  public static final int fade_in_left=0x7f040005;
  public static final int fade_out=0x7f040006;
  public static final int fade_out_left=0x7f040007;
  public static final int in_righttoleft=0x7f040008;
  public static final int out_bottom=0x7f040009;
  public static final int out_lefttoright=0x7f04000a;
  public static final int page_loading=0x7f04000b;
  public static final int pophidden_anim=0x7f04000c;
  public static final int popshow_anim=0x7f04000d;
  public static final int push_left_in=0x7f04000e;
  public static final int push_left_out=0x7f04000f;
  public static final int push_out_bottom=0x7f040010;
  public static final int push_right_in=0x7f040011;
  public static final int push_right_out=0x7f040012;
  public static final int push_up_in=0x7f040013;
  public static final int scale=0x7f040014;
  public static final int scale_down=0x7f040015;
  public static final int single_music_rotate=0x7f040016;
  public static final int slide_in_bottom=0x7f040017;
  public static final int slide_in_top=0x7f040018;
  public static final int slide_out_bottom=0x7f040019;
  public static final int slide_out_top=0x7f04001a;
  public static final int window_scale_anim=0x7f04001b;
 }
}
