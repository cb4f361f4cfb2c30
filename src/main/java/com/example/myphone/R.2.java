package com.example.myphone;

public final class R {
    public static final class drawable {
        public static final int imgbg=0x7f02015e;
		public static final int info=0x7f02015f;
		public static final int info_blue=0x7f020160;
		public static final int info_close=0x7f020161;
		public static final int item_signature_iv_menu_defaul=0x7f020162;
		public static final int iv_face=0x7f020163;
		public static final int iv_face_pressed=0x7f020164;

		public static final int login_screen_bg=0x7f020165;
		public static final int login_screen_button_bg=0x7f020166;
		public static final int login_screen_input_bg=0x7f020167;
		public static final int login_textview_bg=0x7f020168;
		public static final int login_textview_label_bg=0x7f020169;
		public static final int logout_select_button_bg=0x7f02016a;

		public static final int luck_money_rules_bg=0x7f02016b;
		public static final int luck_money_rules_cancel=0x7f02016c;
		public static final int luck_money_screen_empty=0x7f02016d;
		public static final int luck_money_screen_full=0x7f02016e;
		public static final int luck_money_screen_hard=0x7f02016f;
		public static final int luck_money_screen_help=0x7f020170;
		public static final int main_screen_logo=0x7f020171;
		public static final int main_screen_logo_luck=0x7f020172;
		public static final int manual_screen_1=0x7f020173;
		public static final int manual_screen_2=0x7f020174;
		public static final int manual_screen_3=0x7f020175;
		public static final int manual_screen_4=0x7f020176;
		public static final int manual_screen_5=0x7f020177;
		public static final int manual_screen_6=0x7f020178;
		public static final int manual_screen_7=0x7f020179;

		public static final int user_history_list_screen_close=0x7f02026a;
		public static final int user_history_list_screen_pause=0x7f02026b;
		public static final int user_history_list_screen_play=0x7f02026c;
		public static final int share_friends=0x7f0201e4;
		public static final int share_qq=0x7f0201e5;
		public static final int share_sms=0x7f0201e6;
		public static final int share_space=0x7f0201e7;
		public static final int share_wechat=0x7f0201e8;
		public static final int sign_in=0x7f0201e9;
		public static final int sms_customer_import_screen_checkbox_selector=0x7f0201eb;
		public static final int sms_customer_search_delete=0x7f0201ec;
		public static final int splash_screen_bg=0x7f0201ed;

		public static final int seven_background=0x7f0201e2;
		public static final int seven_close=0x7f0201e3;
        public static final int three_background=0x7f0201f0;
        public static final int textview_border=0x7f0201ef;
		public static final int transfer=0x7f020202;
        public static final int sign_in_=0x7f0201ea;

		public static final int red_background=0x7f0201da;
		public static final int red_coverage=0x7f0201db;
		public static final int repeat_bg=0x7f0201df;
		public static final int red_packet=0x7f0201dc;
		public static final int red_packet_dialog=0x7f0201dd;
		public static final int red_packet_open=0x7f0201de;
		public static final int open_red_packet=0x7f0201c1;
		public static final int open_red_packet_belt=0x7f0201c2;
		public static final int weixin_icon=0x7f02026f;
		public static final int yanzhengma_normal=0x7f020271;
		public static final int yanzhengma_pressed=0x7f020272;

		public static final int wxcircel=0x7f020270;
		public static final int umeng_common_gradient_green=0x7f020203;
		public static final int umeng_common_gradient_orange=0x7f020204;
		public static final int umeng_common_gradient_red=0x7f020205;
		public static final int umeng_socialize_action_back=0x7f020206;
		public static final int umeng_socialize_action_back_normal=0x7f020207;
		public static final int umeng_socialize_action_back_selected=0x7f020208;
		public static final int umeng_socialize_at_button=0x7f020209;
		public static final int umeng_socialize_at_normal=0x7f02020a;
		public static final int umeng_socialize_at_selected=0x7f02020b;
		public static final int umeng_socialize_bind_bg=0x7f02020c;
		public static final int umeng_socialize_button_blue=0x7f02020d;
		public static final int umeng_socialize_button_grey=0x7f02020e;
		public static final int umeng_socialize_button_grey_blue=0x7f02020f;
		public static final int umeng_socialize_button_login=0x7f020210;
		public static final int umeng_socialize_button_login_normal=0x7f020211;
		public static final int umeng_socialize_button_login_pressed=0x7f020212;
		public static final int umeng_socialize_button_red=0x7f020213;
		public static final int umeng_socialize_button_red_blue=0x7f020214;
		public static final int umeng_socialize_button_white=0x7f020215;
		public static final int umeng_socialize_button_white_blue=0x7f020216;
		public static final int umeng_socialize_default_avatar=0x7f020217;
		public static final int umeng_socialize_douban_off=0x7f020218;
		public static final int umeng_socialize_douban_on=0x7f020219;
		public static final int umeng_socialize_facebook=0x7f02021a;
		public static final int umeng_socialize_fetch_image=0x7f02021b;
		public static final int umeng_socialize_follow_check=0x7f02021c;
		public static final int umeng_socialize_follow_off=0x7f02021d;
		public static final int umeng_socialize_follow_on=0x7f02021e;
		public static final int umeng_socialize_google=0x7f02021f;
		public static final int umeng_socialize_light_bar_bg=0x7f020220;
		public static final int umeng_socialize_light_bar_bg_pad=0x7f020221;
		public static final int umeng_socialize_location_ic=0x7f020222;
		public static final int umeng_socialize_location_off=0x7f020223;
		public static final int umeng_socialize_location_on=0x7f020224;
		public static final int umeng_socialize_nav_bar_bg=0x7f020225;
		public static final int umeng_socialize_nav_bar_bg_pad=0x7f020226;
		public static final int umeng_socialize_oauth_check=0x7f020227;
		public static final int umeng_socialize_oauth_check_off=0x7f020228;
		public static final int umeng_socialize_oauth_check_on=0x7f020229;
		public static final int umeng_socialize_qq_off=0x7f02022a;
		public static final int umeng_socialize_qq_on=0x7f02022b;
		public static final int umeng_socialize_qzone_off=0x7f02022c;
		public static final int umeng_socialize_qzone_on=0x7f02022d;
		public static final int umeng_socialize_refersh=0x7f02022e;
		public static final int umeng_socialize_renren_off=0x7f02022f;
		public static final int umeng_socialize_renren_on=0x7f020230;
		public static final int umeng_socialize_search_icon=0x7f020231;
		public static final int umeng_socialize_shape_solid_black=0x7f020232;
		public static final int umeng_socialize_shape_solid_grey=0x7f020233;
		public static final int umeng_socialize_share_music=0x7f020234;
		public static final int umeng_socialize_share_pic=0x7f020235;
		public static final int umeng_socialize_share_to_button=0x7f020236;
		public static final int umeng_socialize_share_transparent_corner=0x7f020237;
		public static final int umeng_socialize_share_video=0x7f020238;
		public static final int umeng_socialize_shareboard_item_background=0x7f020239;
		public static final int umeng_socialize_sidebar_normal=0x7f02023a;
		public static final int umeng_socialize_sidebar_selected=0x7f02023b;
		public static final int umeng_socialize_sidebar_selector=0x7f02023c;
		public static final int umeng_socialize_sina_off=0x7f02023d;
		public static final int umeng_socialize_sina_on=0x7f02023e;
		public static final int umeng_socialize_title_back_bt=0x7f02023f;
		public static final int umeng_socialize_title_back_bt_normal=0x7f020240;
		public static final int umeng_socialize_title_back_bt_selected=0x7f020241;
		public static final int umeng_socialize_title_right_bt=0x7f020242;
		public static final int umeng_socialize_title_right_bt_normal=0x7f020243;
		public static final int umeng_socialize_title_right_bt_selected=0x7f020244;
		public static final int umeng_socialize_title_tab_button_left=0x7f020245;
		public static final int umeng_socialize_title_tab_button_right=0x7f020246;
		public static final int umeng_socialize_title_tab_left_normal=0x7f020247;
		public static final int umeng_socialize_title_tab_left_pressed=0x7f020248;
		public static final int umeng_socialize_title_tab_right_normal=0x7f020249;
		public static final int umeng_socialize_title_tab_right_pressed=0x7f02024a;
		public static final int umeng_socialize_twitter=0x7f02024b;
		public static final int umeng_socialize_tx_off=0x7f02024c;
		public static final int umeng_socialize_tx_on=0x7f02024d;
		public static final int umeng_socialize_wechat=0x7f02024e;
		public static final int umeng_socialize_wechat_gray=0x7f02024f;
		public static final int umeng_socialize_window_shadow_pad=0x7f020250;
		public static final int umeng_socialize_wxcircle=0x7f020251;
		public static final int umeng_socialize_wxcircle_gray=0x7f020252;
		public static final int umeng_socialize_x_button=0x7f020253;
		public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020254;
		public static final int umeng_update_btn_check_off_holo_light=0x7f020255;
		public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020256;
		public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020257;
		public static final int umeng_update_btn_check_on_holo_light=0x7f020258;
		public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020259;
		public static final int umeng_update_button_cancel_bg_focused=0x7f02025a;
		public static final int umeng_update_button_cancel_bg_normal=0x7f02025b;
		public static final int umeng_update_button_cancel_bg_selector=0x7f02025c;
		public static final int umeng_update_button_cancel_bg_tap=0x7f02025d;
		public static final int umeng_update_button_check_selector=0x7f02025e;
		public static final int umeng_update_button_close_bg_selector=0x7f02025f;
		public static final int umeng_update_button_ok_bg_focused=0x7f020260;
		public static final int umeng_update_button_ok_bg_normal=0x7f020261;
		public static final int umeng_update_button_ok_bg_selector=0x7f020262;
		public static final int umeng_update_button_ok_bg_tap=0x7f020263;
		public static final int umeng_update_close_bg_normal=0x7f020264;
		public static final int umeng_update_close_bg_tap=0x7f020265;
		public static final int umeng_update_dialog_bg=0x7f020266;
		public static final int umeng_update_title_bg=0x7f020267;
		public static final int umeng_update_wifi_disable=0x7f020268;

		public static final int more_logo=0x7f0201bc;

		public static final int me_bg=0x7f02017d;
		public static final int notice_logo=0x7f0201c0;
		public static final int my_points=0x7f0201bd;
		public static final int my_wallet_top_select_button_bg=0x7f0201be;
		public static final int points_rule_close=0x7f0201cf;
		public static final int points_sanjiao=0x7f0201d0;
		public static final int notice_list_red_dot=0x7f0201bf;
		public static final int user=0x7f020269;
		public static final int top_logo=0x7f0201fd;
		public static final int top_logo_onner=0x7f0201fe;
		public static final int wechat_logo=0x7f02026d;
		public static final int wechat_msg_list_dot=0x7f02026e;
		public static final int top_select_button_bg=0x7f0201ff;
		public static final int top_select_button_bg_left=0x7f020200;
		public static final int top_select_button_bg_right=0x7f020201;
		public static final int task_top_select_button_bg=0x7f0201ee;
		public static final int me_avatar=0x7f02017b;
		public static final int me_bar=0x7f02017c;
		public static final int me_evaluate=0x7f020181;
		public static final int me_feedback=0x7f020182;
		public static final int me_jifen=0x7f02018c;
		public static final int me_jifen_click=0x7f02018d;
		public static final int me_jifen_selector=0x7f02018e;
		public static final int me_weidianxiaoxi=0x7f0201ab;
		public static final int me_weidianxiaoxi_click=0x7f0201ac;
		public static final int me_weidianxiaoxi_selector=0x7f0201b1;
		public static final int me_weidianxiaoxi_have=0x7f0201ad;
		public static final int me_weidianxiaoxi_have_click=0x7f0201ae;
		public static final int me_weidianxiaoxi_have_selector=0x7f0201af;
		public static final int me_weidianxiaoxi_invalid=0x7f0201b0;
		public static final int me_lishikehu=0x7f020190;
		public static final int me_lishikehu_click=0x7f020191;
		public static final int me_lishikehu_selector=0x7f020192;
		public static final int me_gonggao=0x7f020186;
		public static final int me_gonggao_click=0x7f020187;
		public static final int me_gonggao_have=0x7f020188;
		public static final int me_gonggao_have_click=0x7f020189;
		public static final int me_gonggao_have_selector=0x7f02018a;
		public static final int me_gonggao_selector=0x7f02018b;
		public static final int me_shangjipingjia=0x7f0201a8;
		public static final int me_shangjipingjia_click=0x7f0201a9;
		public static final int me_shangjipingjia_selector=0x7f0201aa;
		public static final int me_qianbao=0x7f02019f;
		public static final int me_qianbao_click=0x7f0201a0;
		public static final int me_qianbao_selector=0x7f0201a1;
		public static final int me_qicheweidian=0x7f0201a2;
		public static final int me_qicheweidian_click=0x7f0201a3;
		public static final int me_qicheweidian_invalid=0x7f0201a4;
		public static final int me_qicheweidian_selector=0x7f0201a5;
		public static final int me_yijianfankui=0x7f0201b2;
		public static final int me_yijianfankui_click=0x7f0201b3;
		public static final int me_yijianfankui_have=0x7f0201b4;
		public static final int me_yijianfankui_have_click=0x7f0201b5;
		public static final int me_yijianfankui_have_selector=0x7f0201b6;
		public static final int me_yijianfankui_selector=0x7f0201b7;
		public static final int me_yuyuejilu=0x7f0201b8;
		public static final int me_yuyuejilu_click=0x7f0201b9;
		public static final int me_yuyuejilu_invalid=0x7f0201ba;
		public static final int me_yuyuejilu_selector=0x7f0201bb;
		public static final int me_duanxinmoban=0x7f02017e;
		public static final int me_duanxinmoban_click=0x7f02017f;
		public static final int me_duanxinmoban_selector=0x7f020180;

		public static final int me_gerensubao=0x7f020183;
		public static final int me_gerensubao_click=0x7f020184;
		public static final int me_gerensubao_have_selector=0x7f020185;
		public static final int me_learn=0x7f02018f;
		public static final int me_logout=0x7f020193;
		public static final int me_luck_money=0x7f020194;
		public static final int me_message=0x7f020195;
		public static final int me_more=0x7f020196;
		public static final int me_more2=0x7f020197;
		public static final int me_more2_click=0x7f020198;
		public static final int me_more2_selector=0x7f020199;
		public static final int me_none=0x7f02019a;
		public static final int me_notify=0x7f02019b;
		public static final int me_pub_follow=0x7f02019c;
		public static final int me_pub_msg=0x7f02019d;
		public static final int me_pub_msg_dot=0x7f02019e;
		public static final int pub_msg_list_dot=0x7f0201d4;
		public static final int pub_msg_pobwindow_cancel=0x7f0201d5;

		public static final int pwd=0x7f0201d6;

		public static final int seekbar_progress=0x7f0201e1;
		public static final int progress_background=0x7f0201d1;
		public static final int progress_progress=0x7f0201d2;
		public static final int progress_thumb=0x7f0201d3;

		public static final int report_top_select_button_bg=0x7f0201e0;

		public static final int phone_call_mode_screen_notice =0x7f0201c4;
		public static final int phone_call_mode_screen_phone =0x7f0201c5;
		public static final int personinfo_cancle_selector =0x7f0201c3;
		public static final int radio_button_bg_style =0x7f0201d7;
		public static final int radio_button_normal =0x7f0201d8;
		public static final int radio_button_press =0x7f0201d9;

		public static final int marketing_campaign_list_item = 0x7f02017a;
		public static final int me_report = 0x7f0201a6;
		public static final int me_score_rank = 0x7f0201a7;

        public static final int plugin_camera_back_btn = 0x7f0201c6;
        public static final int plugin_camera_back_btn_pressed = 0x7f0201c7;
        public static final int plugin_camera_cancel = 0x7f0201c8;
        public static final int plugin_camera_cancel_pressed = 0x7f0201c9;
        public static final int plugin_camera_ok_btn_state = 0x7f0201ca;
        public static final int plugin_camera_send_focused = 0x7f0201cb;
        public static final int plugin_camera_send_pressed = 0x7f0201cc;
        public static final int plugin_camera_send_unselected = 0x7f0201cd;
        public static final int plugin_camera_title_btn_back = 0x7f0201ce;

        public static final int toolbar_customer = 0x7f0201f5;
        public static final int toolbar_customer_s = 0x7f0201f6;
        public static final int toolbar_dashboard = 0x7f0201f7;
        public static final int toolbar_dashboard_s = 0x7f0201f8;
        public static final int toolbar_my = 0x7f0201f9;
        public static final int toolbar_my_s = 0x7f0201fa;
        public static final int toolbar_retouch_task = 0x7f0201fb;
        public static final int toolbar_retouch_task_s = 0x7f0201fc;
        public static final int tool_bar_button_customer_selector = 0x7f0201f1;
        public static final int tool_bar_button_dashboard_selector = 0x7f0201f2;
        public static final int tool_bar_button_my_selector = 0x7f0201f3;
        public static final int tool_bar_button_retouch_task_selector = 0x7f0201f4;
    }

    public static final class id {
        public static final int FaceRelativeLayout=0x7f0700d5;
		public static final int album_image=0x7f07045f;
		public static final int confirm_btn=0x7f07048e;
		public static final int cancel_btn=0x7f07048d;
		public static final int cancel_text=0x7f070568;
		public static final int bottom_ll=0x7f07048c;

    	public static final int btn_reister_getphone_yzm=0x7f0703d2;
    	public static final int edit_reister_phone_yzm=0x7f0703d3;
    	public static final int checkView=0x7f0703cd;
    	public static final int dialog=0x7f070397;
		public static final int dialog_title_image=0x7f070567;
		public static final int dialog_button_cancel=0x7f070569;
		public static final int dialog_button_ok=0x7f07056a;
		public static final int content=0x7f07039b;
		public static final int dialog_content=0x7f070399;
		public static final int dialog_btn=0x7f07039c;

        public static final int bar_chart_report=0x7f07054c;

        public static final int animateX=0x7f0706e1;
		public static final int animateY=0x7f0706e2;
		public static final int animateXY=0x7f0706e3;

		public static final int actionToggleValues=0x7f0706dd;
		public static final int actionToggleXVals=0x7f0706de;
		public static final int actionTogglePercent=0x7f0706df;

		public static final int actionToggleHole=0x7f0706e0;
		public static final int actionDrawCenter=0x7f0706e4;
		public static final int actionSave=0x7f0706e5;

		public static final int decode=0x7f070001;
		public static final int decode_failed=0x7f070002;
		public static final int decode_succeeded=0x7f070003;
		public static final int auto_focus=0x7f070000;

		public static final int bottom_line=0x7f07004d;
        public static final int call=0x7f0703aa;
		public static final int divider_line =0x7f0700df;
		public static final int discuss=0x7f0700dd;
        public static final int button1=0x7f0703f1;
        public static final int checkBox1=0x7f0703ef;
        public static final int container=0x7f0704a5;
        public static final int button2=0x7f0703f2;
        public static final int btn_makesure=0x7f0700a2;
        public static final int button3=0x7f0703f6;

        public static final int check_box_history_stage_grid_item=0x7f0704a6;
        public static final int btn_logout=0x7f0704f2;
        public static final int button_change_screen_submit =0x7f070087;
        public static final int edit_text_change_screen_password =0x7f070085;
        public static final int edit_text_change_screen_password_confirm =0x7f070086;

        public static final int edit_text_common_input_dialog_content =0x7f0700c5;
       public static final int button_book_record_detail_screen_comein=0x7f070040;
       public static final int button_book_record_detail_screen_comeout=0x7f070041;
        public static final int button_book_record_detail_list_item_ok=0x7f070039;
        public static final int check_box_book_record_detail_list_item_select=0x7f070029;

        public static final int edit_text_call_phone_log_dialog = 0x7f070077;
        public static final int check_box_call_phone_log_grid_item = 0x7f070079;

        public static final int button_customer_form_screen_save=0x7f0701c9;
        public static final int button_customer_create_mode_screen_salelead = 0x7f0700ef;
        public static final int button_customer_create_mode_screen_create = 0x7f0700f0;
        public static final int button_customer_create_mode_screen_import = 0x7f0700f1;
        public static final int button_customer_create_mode_screen_cancel = 0x7f0700f2;
        public static final int button_customer_import_screen_save = 0x7f070208;
        public static final int check_box_customer_import_list_item_select = 0x7f070207;
        public static final int check_box_customer_import_screen_select_all_customer = 0x7f07020a;
        public static final int check_box_sms_customer_search_list_item_select = 0x7f07062a;
        public static final int button_sms_customer_import_screen_save = 0x7f070634;
        public static final int button_sms_customer_import_screen_bt_selectall = 0x7f070631;
        public static final int button_sms_customer_import_screen_bt_cancleselectall = 0x7f070632;
        public static final int button_sms_customer_import_screen_bt_deselectall = 0x7f070633;
        public static final int button_sms_list_screen_save = 0x7f07063f;
        public static final int button_sms_send_screen_send = 0x7f07064a;
        public static final int button_customer_info_vehicle_history_form_screen_save = 0x7f0702c7;
        public static final int button_customer_info_new_screen_save = 0x7f070248;

        public static final int button_customer_search_list_screen_search = 0x7f070322;
        public static final int button_customer_info_vehicle_booking_history_form_screen_save = 0x7f070293;

		public static final int button_history_image_upload_mode_screen_pick_from_album=0x7f070492;

        public static final int button_history_image_upload_mode_screen_delete=0x7f070490;

        public static final int button_history_image_upload_mode_screen_take_picture =0x7f070493;
        public static final int button_common_image_upload_mode_screen_take_picture =0x7f0700c3;
        public static final int button_common_image_upload_mode_screen_pick_from_album =0x7f0700c2;
        public static final int button_common_image_upload_mode_screen_cancel =0x7f0700c4;
        public static final int button_history_image_upload_mode_screen_cancel =0x7f070491;
        public static final int button_history_stages_image_detail_pager_delete =0x7f0704ab;
        public static final int button_history_form_screen_save =0x7f070424;
        public static final int button_history_form_booking_delivery_screen_save =0x7f0703f9;

        public static final int button_comment_list_screen_refresh=0x7f0700be;
        public static final int button_dashboard_customer_deal_screen_refresh=0x7f07034e;
        public static final int button_dashboard_customer_saleleadlist_screen_refresh=0x7f070355;
        public static final int button_dashboard_customer_usermessages_screen_refresh=0x7f070358;
        public static final int button_dashboard_new_customer_screen_refresh=0x7f07038b;
        public static final int button_dashboard_new_deal_customer_screen_refresh=0x7f070394;
        public static final int button_retouch_task_list_item_cancel=0x7f070580;
        public static final int button_retouch_task_list_item_conversion=0x7f070581;
        public static final int button_salelead_task_list_item_cancel=0x7f0705d9;
        public static final int button_salelead_task_list_item_ok=0x7f0705da;
        public static final int button_salelead_form_screen_save=0x7f070585;

        public static final int button_login_screen_submit=0x7f07007e;
        public static final int button_found_screen_submit_next=0x7f0703cf;

    	public static final int check_box_lose_reason_grid_item=0x7f0704bc;

        public static final int button_luck_money_screen_get=0x7f0704c9;
        public static final int button_my_points_screen_get=0x7f070504;
        public static final int button_my_points_screen_income=0x7f070508;
        public static final int button_my_points_year_select_year_screen_2015=0x7f070511;
        public static final int button_my_points_year_select_year_screen_2016=0x7f070510;
        public static final int button_my_points_year_select_year_screen_cancel=0x7f070512;
        public static final int button_my_wallet_screen_get=0x7f07051a;
        public static final int button_phone_call_mode_screen_cancel=0x7f070538;
        public static final int button_sign_in_red_packet_screen_cancel=0x7f0705e7;

        public static final int cancel=0x7f0704bd;
    }
}
