package com.pelvevex.ninexgenlibs;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int disappear=2130771996;
        public static final int down_from_top=2130771997;
        public static final int grow_from_bottom=2130771999;
        public static final int grow_from_bottomleft_to_topright=2130772000;
        public static final int grow_from_bottomright_to_topleft=2130772001;
        public static final int grow_from_top=2130772002;
        public static final int grow_from_topleft_to_bottomright=2130772003;
        public static final int grow_from_topright_to_bottomleft=2130772004;
        public static final int progress_bg=2130772020;
        public static final int pump_bottom=2130772021;
        public static final int pump_top=2130772022;
        public static final int rail=2130772023;
        public static final int shrink_from_bottom=2130772024;
        public static final int shrink_from_bottomleft_to_topright=2130772025;
        public static final int shrink_from_bottomright_to_topleft=2130772026;
        public static final int shrink_from_top=2130772027;
        public static final int shrink_from_topleft_to_bottomright=2130772028;
        public static final int shrink_from_topright_to_bottomleft=2130772029;
        public static final int slide_in_left=2130772030;
        public static final int slide_in_right=2130772031;
        public static final int slide_out_left=2130772032;
        public static final int slide_out_right=2130772033;
        public static final int slide_up=2130772034;
        public static final int up_from_bottom=2130772035;

        private anim() {
        }
    }

    public static final class color {
        public static final int Red_bg=2131034112;
        public static final int black=2131034147;
        public static final int black_gray=2131034148;
        public static final int black_total=2131034149;
        public static final int black_transparent=2131034150;
        public static final int blue=2131034151;
        public static final int blue_green=2131034152;
        public static final int blue_green_dark=2131034153;
        public static final int blue_light_text=2131034156;
        public static final int blue_text=2131034157;
        public static final int dark_green=2131034190;
        public static final int gray=2131034237;
        public static final int gray_light=2131034238;
        public static final int gray_light_text=2131034239;
        public static final int gray_line=2131034240;
        public static final int gray_select=2131034241;
        public static final int gray_text=2131034242;
        public static final int gray_transparent=2131034243;
        public static final int green=2131034244;
        public static final int organge=2131035179;
        public static final int pink=2131035180;
        public static final int red_light_text=2131035191;
        public static final int red_text=2131035192;
        public static final int transparent=2131035209;
        public static final int white=2131035210;
        public static final int white_blue_transparent=2131035211;
        public static final int white_transparent=2131035212;
        public static final int yellow=2131035213;

        private color() {
        }
    }

    public static final class dimen {
        public static final int margin_panding_bold_line=2131100203;
        public static final int margin_panding_extra=2131100204;
        public static final int margin_panding_large=2131100205;
        public static final int margin_panding_line=2131100206;
        public static final int margin_panding_medium=2131100207;
        public static final int margin_panding_medium_large=2131100208;
        public static final int margin_panding_mega=2131100209;
        public static final int margin_panding_normal=2131100210;
        public static final int margin_panding_small=2131100211;
        public static final int margin_panding_super_extra=2131100212;
        public static final int margin_panding_super_large=2131100213;
        public static final int margin_panding_super_mega=2131100214;
        public static final int text_size_extra=2131100485;
        public static final int text_size_large=2131100486;
        public static final int text_size_medium=2131100487;
        public static final int text_size_mega=2131100488;
        public static final int text_size_normal=2131100489;
        public static final int text_size_small=2131100490;
        public static final int text_size_super_extra=2131100491;
        public static final int text_size_super_large=2131100492;
        public static final int text_size_super_mega=2131100493;
        public static final int width_height_extra=2131100502;
        public static final int width_height_large=2131100503;
        public static final int width_height_maxi=2131100504;
        public static final int width_height_medium=2131100505;
        public static final int width_height_medium_large=2131100506;
        public static final int width_height_mega=2131100507;
        public static final int width_height_mega_extra=2131100508;
        public static final int width_height_midle_small_negative=2131100509;
        public static final int width_height_normal=2131100510;
        public static final int width_height_normal_medium=2131100511;
        public static final int width_height_small=2131100512;
        public static final int width_height_super_extra=2131100513;
        public static final int width_height_super_large=2131100514;
        public static final int width_height_super_maxi=2131100515;
        public static final int width_height_super_mega=2131100516;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int background_fill=2131165308;
        public static final int border_bottom_gray=2131165314;
        public static final int border_bottom_gray_white=2131165315;
        public static final int border_bottom_white=2131165316;
        public static final int border_corner_cycle_black=2131165317;
        public static final int border_corner_cycle_white=2131165318;
        public static final int border_corner_gray=2131165319;
        public static final int border_corner_white=2131165320;
        public static final int border_corner_white_black_transparent=2131165321;
        public static final int border_corner_white_gray_transparent=2131165322;
        public static final int border_gray=2131165323;
        public static final int border_left_gray=2131165324;
        public static final int border_left_white=2131165325;
        public static final int border_right_gray=2131165326;
        public static final int border_right_left_white=2131165327;
        public static final int border_right_white=2131165328;
        public static final int border_top_black_transparent=2131165329;
        public static final int border_top_gray=2131165330;
        public static final int border_top_gray_backgroud_white_tranparent=2131165331;
        public static final int border_white=2131165332;
        public static final int border_white_black_transparent=2131165333;
        public static final int border_white_top_gray=2131165334;
        public static final int corner_black=2131165362;
        public static final int corner_black_transparent=2131165363;
        public static final int corner_cycle_black=2131165364;
        public static final int corner_cycle_blue=2131165365;
        public static final int corner_cycle_blue_green=2131165366;
        public static final int corner_cycle_red=2131165367;
        public static final int corner_gray=2131165369;
        public static final int corner_right_white=2131165370;
        public static final int corner_white=2131165371;
        public static final int corner_white_tranparent=2131165372;
        public static final int custom_scroll_style=2131165373;
        public static final int cycle_black_transparent=2131165374;
        public static final int cycle_gray_transparent=2131165375;
        public static final int cycle_white=2131165376;
        public static final int gray_select=2131165387;
        public static final int gray_tranparent_select=2131165388;
        public static final int ic_arrow_down=2131165393;
        public static final int ic_arrow_up=2131165394;
        public static final int ic_ninex=2131165636;
        public static final int progress=2131165873;
        public static final int progress_fill=2131165874;
        public static final int selector_tranparent=2131165875;
        public static final int symbol=2131165876;
        public static final int thumb=2131165878;
        public static final int tranparent=2131165881;
        public static final int x_gen_process_bar_10=2131165882;
        public static final int x_gen_process_bar_11=2131165883;
        public static final int x_gen_process_bar_4=2131165884;
        public static final int x_gen_process_bar_5=2131165885;
        public static final int x_gen_process_bar_6=2131165886;
        public static final int x_gen_process_bar_7=2131165887;
        public static final int x_gen_process_bar_8=2131165888;
        public static final int x_gen_process_bar_9=2131165889;

        private drawable() {
        }
    }

    public static final class id {
        public static final int arrow_down=2131230807;
        public static final int arrow_up=2131230808;
        public static final int etConfirmNewPassWord=2131230912;
        public static final int etContent=2131230913;
        public static final int etNewPassWord=2131230916;
        public static final int etPassWord=2131230917;
        public static final int imageView1=2131230972;
        public static final int imageView2=2131230973;
        public static final int imgCMCDDialog=2131230979;
        public static final int imgDialog=2131230984;
        public static final int iv_icon=2131231025;
        public static final int llButton=2131231042;
        public static final int llCMCDButton=2131231043;
        public static final int lvCMCDContent=2131231053;
        public static final int rlCMCDCancel=2131231265;
        public static final int rlCancel=2131231266;
        public static final int rlOK=2131231271;
        public static final int rlOk=2131231272;
        public static final int rll=2131231277;
        public static final int scroller=2131231297;
        public static final int tracks=2131231391;
        public static final int tvAction=2131231403;
        public static final int tvCMCDCancel=2131231412;
        public static final int tvCMCDTitle=2131231413;
        public static final int tvCSODAZ=2131231414;
        public static final int tvCSODLastToNow=2131231415;
        public static final int tvCSODNowToLast=2131231416;
        public static final int tvCSODZA=2131231417;
        public static final int tvCancel=2131231418;
        public static final int tvClick=2131231420;
        public static final int tvContent=2131231422;
        public static final int tvOK=2131231439;
        public static final int tvSortBySize=2131231452;
        public static final int tvTitle=2131231457;
        public static final int tv_content_mess=2131231464;

        private id() {
        }
    }

    public static final class layout {
        public static final int action_item=2131427356;
        public static final int custom_confirm_dialog=2131427370;
        public static final int custom_create_password_dialog=2131427371;
        public static final int custom_edittext_dialog=2131427373;
        public static final int custom_list_dialog=2131427375;
        public static final int custom_progress_dialog=2131427378;
        public static final int custom_sort_option_dialog=2131427382;
        public static final int custom_warning_dialog=2131427383;
        public static final int group_text=2131427414;
        public static final int popup_vertical=2131427513;

        private layout() {
        }
    }

    public static final class style {
        public static final int AppTheme=2131820555;
        public static final int CustomDialog=2131820836;
        public static final int CustomProgressDialog=2131820837;
        public static final int DialogTheme=2131820838;

        private style() {
        }
    }
}
