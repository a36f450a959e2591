package com.zalvadex;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int primary_dark = 0x7f050246;

    public static int white = 0x7f050261;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_img_blender_connect = 0x7f070055;

    public static int assets_img_cookv2 = 0x7f070056;

    public static int assets_img_cuve_drawablexxhdpi_cuve = 0x7f070057;

    public static int assets_img_cuveblender_drawablexxhdpi_cuveblender = 0x7f070058;

    public static int assets_img_home_header_opt = 0x7f070059;

    public static int assets_img_icon = 0x7f07005a;

    public static int assets_img_recipe_form_link = 0x7f07005b;

    public static int assets_img_tutorial_blender_step_01 = 0x7f07005c;

    public static int assets_img_tutorial_blender_step_02_android = 0x7f07005d;

    public static int assets_img_tutorial_blender_step_02_android_tablets = 0x7f07005e;

    public static int assets_img_tutorial_blender_step_02_ios = 0x7f07005f;

    public static int assets_img_tutorial_blender_step_02_ios_tablets = 0x7f070060;

    public static int assets_img_tutorial_blender_step_03_android = 0x7f070061;

    public static int assets_img_tutorial_blender_step_03_android_tablets = 0x7f070062;

    public static int assets_img_tutorial_blender_step_03_ios = 0x7f070063;

    public static int assets_img_tutorial_blender_step_03_ios_tablets = 0x7f070064;

    public static int assets_img_tutorial_blender_step_04 = 0x7f070065;

    public static int assets_img_tutorial_blender_step_04_1 = 0x7f070066;

    public static int assets_img_tutorial_blender_step_04_1_android_tablets = 0x7f070067;

    public static int assets_img_tutorial_blender_step_04_1_ios_tablets = 0x7f070068;

    public static int assets_img_tutorial_blender_step_04_android_tablets = 0x7f070069;

    public static int assets_img_tutorial_blender_step_04_ios_tablets = 0x7f07006a;

    public static int assets_img_tutorial_blender_step_05 = 0x7f07006b;

    public static int assets_img_tutorial_blender_step_05_tablets = 0x7f07006c;

    public static int assets_img_tutorial_connect_android_phones_01 = 0x7f07006d;

    public static int assets_img_tutorial_connect_android_phones_02 = 0x7f07006e;

    public static int assets_img_tutorial_connect_android_phones_03 = 0x7f07006f;

    public static int assets_img_tutorial_connect_android_phones_04 = 0x7f070070;

    public static int assets_img_tutorial_connect_android_phones_05 = 0x7f070071;

    public static int assets_img_tutorial_connect_android_tabs_01 = 0x7f070072;

    public static int assets_img_tutorial_connect_android_tabs_02 = 0x7f070073;

    public static int assets_img_tutorial_connect_android_tabs_03 = 0x7f070074;

    public static int assets_img_tutorial_connect_android_tabs_04 = 0x7f070075;

    public static int assets_img_tutorial_connect_android_tabs_05 = 0x7f070076;

    public static int assets_img_tutorial_connect_connect_key = 0x7f070077;

    public static int assets_img_tutorial_connect_ios_phones_01 = 0x7f070078;

    public static int assets_img_tutorial_connect_ios_phones_02 = 0x7f070079;

    public static int assets_img_tutorial_connect_ios_phones_03 = 0x7f07007a;

    public static int assets_img_tutorial_connect_ios_phones_04 = 0x7f07007b;

    public static int assets_img_tutorial_connect_ios_phones_05 = 0x7f07007c;

    public static int assets_img_tutorial_connect_ios_tabs_01 = 0x7f07007d;

    public static int assets_img_tutorial_connect_ios_tabs_02 = 0x7f07007e;

    public static int assets_img_tutorial_connect_ios_tabs_03 = 0x7f07007f;

    public static int assets_img_tutorial_connect_ios_tabs_04 = 0x7f070080;

    public static int assets_img_tutorial_connect_ios_tabs_05 = 0x7f070081;

    public static int assets_mgx_icons_component_accountblock_calories_xxxhdpi_component_accountblock_calories = 0x7f070082;

    public static int assets_mgx_icons_component_accountblock_favorite_xxxhdpi_component_accountblock_favorite = 0x7f070083;

    public static int assets_mgx_icons_component_accountblock_logout_xxxhdpi_component_accountblock_logout = 0x7f070084;

    public static int assets_mgx_icons_component_accountblock_menu_xxxhdpi_component_accountblock_menu = 0x7f070085;

    public static int assets_mgx_icons_component_accountblock_profile_xxxhdpi_component_accountblock_profile = 0x7f070086;

    public static int assets_mgx_icons_component_accountblock_shopping_xxxhdpi_component_accountblock_shopping = 0x7f070087;

    public static int assets_mgx_icons_component_accountblock_stats_xxxhdpi_component_accountblock_stats = 0x7f070088;

    public static int assets_mgx_icons_component_checkerboard_checked_xxxhdpi_component_checkerboard_checked = 0x7f070089;

    public static int assets_mgx_icons_component_datememo_memooff_xxxhdpi_component_datememo_memooff = 0x7f07008a;

    public static int assets_mgx_icons_component_edit_pencil_xxxhdpi_component_edit_pencil = 0x7f07008b;

    public static int assets_mgx_icons_component_footer_account_xxxhdpi_component_footer_account = 0x7f07008c;

    public static int assets_mgx_icons_component_footer_favorite_xxxhdpi_component_footer_favorite = 0x7f07008d;

    public static int assets_mgx_icons_component_footer_fontsize_xxxhdpi_component_footer_fontsize = 0x7f07008e;

    public static int assets_mgx_icons_component_footer_home_xxxhdpi_component_footer_home = 0x7f07008f;

    public static int assets_mgx_icons_component_footer_search_xxxhdpi_component_footer_search = 0x7f070090;

    public static int assets_mgx_icons_component_nav_about_xxxhdpi_component_nav_about = 0x7f070091;

    public static int assets_mgx_icons_component_nav_advices_xxxhdpi_component_nav_advices = 0x7f070092;

    public static int assets_mgx_icons_component_nav_products_xxxhdpi_component_nav_products = 0x7f070093;

    public static int assets_mgx_icons_component_nav_remote_xxxhdpi_component_nav_remote = 0x7f070094;

    public static int assets_mgx_icons_component_nav_settings_xxxhdpi_component_nav_settings = 0x7f070095;

    public static int assets_mgx_icons_component_nav_timer_xxxhdpi_component_nav_timer = 0x7f070096;

    public static int assets_mgx_icons_component_nav_useraccount_xxxhdpi_component_nav_useraccount = 0x7f070097;

    public static int assets_mgx_icons_component_nav_userfavorites_xxxhdpi_component_nav_userfavorites = 0x7f070098;

    public static int assets_mgx_icons_component_nav_userfshopping_xxxhdpi_component_nav_userfshopping = 0x7f070099;

    public static int assets_mgx_icons_component_nav_userkcal_xxxhdpi_component_nav_userkcal = 0x7f07009a;

    public static int assets_mgx_icons_component_nav_userlogout_xxxhdpi_component_nav_userlogout = 0x7f07009b;

    public static int assets_mgx_icons_component_nav_usermenus_xxxhdpi_component_nav_usermenus = 0x7f07009c;

    public static int assets_mgx_icons_component_nav_userstats_xxxhdpi_component_nav_userstats = 0x7f07009d;

    public static int assets_mgx_icons_component_press_long_xxxhdpi_component_press_long = 0x7f07009e;

    public static int assets_mgx_icons_component_recipeblock_comment_xxxhdpi_component_recipeblock_comment = 0x7f07009f;

    public static int assets_mgx_icons_component_recipeblock_favoriteoff_xxxhdpi_component_recipeblock_favoriteoff = 0x7f0700a0;

    public static int assets_mgx_icons_component_recipeblock_favoriteon_xxxhdpi_component_recipeblock_favoriteon = 0x7f0700a1;

    public static int assets_mgx_icons_component_recipeblock_menuoff_xxxhdpi_component_recipeblock_menuoff = 0x7f0700a2;

    public static int assets_mgx_icons_component_recipeblock_menuon_xxxhdpi_component_recipeblock_menuon = 0x7f0700a3;

    public static int assets_mgx_icons_component_recipeblock_noteoff_xxxhdpi_component_recipeblock_noteoff = 0x7f0700a4;

    public static int assets_mgx_icons_component_recipeblock_noteon_xxxhdpi_component_recipeblock_noteon = 0x7f0700a5;

    public static int assets_mgx_icons_component_recipeblock_share_xxxhdpi_component_recipeblock_share = 0x7f0700a6;

    public static int assets_mgx_icons_component_recipeblock_shareandroid_xxxhdpi_component_recipeblock_shareandroid = 0x7f0700a7;

    public static int assets_mgx_icons_component_recipeblock_shoppingoff_xxxhdpi_component_recipeblock_shoppingoff = 0x7f0700a8;

    public static int assets_mgx_icons_component_recipeblock_shoppingon_xxxhdpi_component_recipeblock_shoppingon = 0x7f0700a9;

    public static int assets_mgx_icons_component_recipedisplay_community_xxxhdpi_component_recipedisplay_community = 0x7f0700aa;

    public static int assets_mgx_icons_component_recipedisplay_delete_xxxhdpi_component_recipedisplay_delete = 0x7f0700ab;

    public static int assets_mgx_icons_component_recipedisplay_favoriteoff_xxxhdpi_component_recipedisplay_favoriteoff = 0x7f0700ac;

    public static int assets_mgx_icons_component_recipedisplay_favoriteon_xxxhdpi_component_recipedisplay_favoriteon = 0x7f0700ad;

    public static int assets_mgx_icons_component_recipedisplay_magimix_xxxhdpi_component_recipedisplay_magimix = 0x7f0700ae;

    public static int assets_mgx_icons_component_recipedisplay_shoppingoff_xxxhdpi_component_recipedisplay_shoppingoff = 0x7f0700af;

    public static int assets_mgx_icons_component_recipedisplay_shoppingon_xxxhdpi_component_recipedisplay_shoppingon = 0x7f0700b0;

    public static int assets_mgx_icons_component_recipeorder_alphaasc_xxxhdpi_component_recipeorder_alphaasc = 0x7f0700b1;

    public static int assets_mgx_icons_component_recipeorder_alphadesc_xxxhdpi_component_recipeorder_alphadesc = 0x7f0700b2;

    public static int assets_mgx_icons_component_recipeorder_difficulty_xxxhdpi_component_recipeorder_difficulty = 0x7f0700b3;

    public static int assets_mgx_icons_component_recipeorder_new_xxxhdpi_component_recipeorder_new = 0x7f0700b4;

    public static int assets_mgx_icons_component_recipeorder_note_xxxhdpi_component_recipeorder_note = 0x7f0700b5;

    public static int assets_mgx_icons_component_recipeorder_recipetype_xxxhdpi_component_recipeorder_recipetype = 0x7f0700b6;

    public static int assets_mgx_icons_component_recipeorder_time_xxxhdpi_component_recipeorder_time = 0x7f0700b7;

    public static int assets_mgx_icons_component_search_timer15_xxxhdpi_component_search_timer15 = 0x7f0700b8;

    public static int assets_mgx_icons_component_search_timer30_xxxhdpi_component_search_timer30 = 0x7f0700b9;

    public static int assets_mgx_icons_component_search_timer45_xxxhdpi_component_search_timer45 = 0x7f0700ba;

    public static int assets_mgx_icons_component_vote_staroff_xxxhdpi_component_vote_staroff = 0x7f0700bb;

    public static int assets_mgx_icons_component_vote_staron_xxxhdpi_component_vote_staron = 0x7f0700bc;

    public static int assets_mgx_icons_page_calories_man_xxxhdpi_page_calories_man = 0x7f0700bd;

    public static int assets_mgx_icons_page_calories_women_xxxhdpi_page_calories_women = 0x7f0700be;

    public static int assets_mgx_icons_page_connect_mail_xxxhdpi_page_connect_mail = 0x7f0700bf;

    public static int assets_mgx_icons_page_recipehome_personnumber_xxxhdpi_page_recipehome_personnumber = 0x7f0700c0;

    public static int assets_mgx_icons_page_recipehome_preparationtime_xxxhdpi_page_recipehome_preparationtime = 0x7f0700c1;

    public static int assets_mgx_icons_page_recipehome_startcooking_xxxhdpi_page_recipehome_startcooking = 0x7f0700c2;

    public static int assets_mgx_icons_page_recipehome_totaltime_xxxhdpi_page_recipehome_totaltime = 0x7f0700c3;

    public static int assets_mgx_icons_page_recipestep_balance_xxxhdpi_page_recipestep_balance = 0x7f0700c4;

    public static int assets_mgx_icons_page_recipestep_timer_xxxhdpi_page_recipestep_timer = 0x7f0700c5;

    public static int assets_mgx_icons_page_recipestep_valid_xxxhdpi_page_recipestep_valid = 0x7f0700c6;

    public static int assets_mgx_icons_page_shopping_ingredients_xxxhdpi_page_shopping_ingredients = 0x7f0700c7;

    public static int assets_mgx_icons_page_shopping_recipeview_xxxhdpi_page_shopping_recipeview = 0x7f0700c8;

    public static int assets_mgx_icons_page_shopping_remove_xxxhdpi_page_shopping_remove = 0x7f0700c9;

    public static int assets_mgx_icons_page_shopping_share_xxxhdpi_page_shopping_share = 0x7f0700ca;

    public static int assets_mgx_icons_page_shopping_shareandroid_xxxhdpi_page_shopping_shareandroid = 0x7f0700cb;

    public static int assets_mgx_icons_page_userprofile_changepassword_xxxhdpi_page_userprofile_changepassword = 0x7f0700cc;

    public static int assets_mgx_icons_page_userprofile_newsletter_xxxhdpi_page_userprofile_newsletter = 0x7f0700cd;

    public static int launch_screen = 0x7f0700fe;

    public static int launch_screen_land = 0x7f0700ff;

    public static int node_modules_magimixicons_png_circle = 0x7f07011d;

    public static int node_modules_magimixicons_png_nopicture = 0x7f07011e;

    public static int node_modules_magimixicons_zeplin_blender_clean_drawablexxxhdpi_blender_clean = 0x7f07011f;

    public static int node_modules_magimixicons_zeplin_blender_gear_speed_drawablexxxhdpi_blender_gear_speed = 0x7f070120;

    public static int node_modules_magimixicons_zeplin_cook_bakery_beaten_egg_whites_color_drawablexxxhdpi_cook_bakery_beaten_egg_whites_color = 0x7f070121;

    public static int node_modules_magimixicons_zeplin_cook_bakery_bread_brioche_color_drawablexxxhdpi_cook_bakery_bread_brioche_color = 0x7f070122;

    public static int node_modules_magimixicons_zeplin_cook_bakery_chocolat_color_drawablexxxhdpi_cook_bakery_chocolat_color = 0x7f070123;

    public static int node_modules_magimixicons_zeplin_cook_bakery_crepes_color_drawablexxxhdpi_cook_bakery_crepes_color = 0x7f070124;

    public static int node_modules_magimixicons_zeplin_cook_bakery_pastry_cake_color_drawablexxxhdpi_cook_bakery_pastry_cake_color = 0x7f070125;

    public static int node_modules_magimixicons_zeplin_cook_bakery_pizza_color_drawablexxxhdpi_cook_bakery_pizza_color = 0x7f070126;

    public static int node_modules_magimixicons_zeplin_cook_baking_cream_soup_color_drawablexxxhdpi_cook_baking_cream_soup_color = 0x7f070127;

    public static int node_modules_magimixicons_zeplin_cook_baking_doughhookxl_color_drawablexxxhdpi_cook_baking_doughhookxl_color = 0x7f070128;

    public static int node_modules_magimixicons_zeplin_cook_baking_pureed_soup_color_drawablexxxhdpi_cook_baking_pureed_soup_color = 0x7f070129;

    public static int node_modules_magimixicons_zeplin_cook_baking_simmering_color_drawablexxxhdpi_cook_baking_simmering_color = 0x7f07012a;

    public static int node_modules_magimixicons_zeplin_cook_baking_steam_color_drawablexxxhdpi_cook_baking_steam_color = 0x7f07012b;

    public static int node_modules_magimixicons_zeplin_cook_baking_steamerxxl_color_drawablexxxhdpi_cook_baking_steamerxxl_color = 0x7f07012c;

    public static int node_modules_magimixicons_zeplin_cook_baking_stirfry_color_drawablexxxhdpi_cook_baking_stirfry_color = 0x7f07012d;

    public static int node_modules_magimixicons_zeplin_cook_blender_crushed_ice_color_drawablexxxhdpi_cook_blender_crushed_ice_color = 0x7f07012e;

    public static int node_modules_magimixicons_zeplin_cook_blender_frozen_dessert_color_drawablexxxhdpi_cook_blender_frozen_dessert_color = 0x7f07012f;

    public static int node_modules_magimixicons_zeplin_cook_blender_smoothie_color_drawablexxxhdpi_cook_blender_smoothie_color = 0x7f070130;

    public static int node_modules_magimixicons_zeplin_cook_child_safety_drawablexxxhdpi_cook_child_safety = 0x7f070131;

    public static int node_modules_magimixicons_zeplin_cook_cleaning_eco_color_drawablexxxhdpi_cook_cleaning_eco_color = 0x7f070132;

    public static int node_modules_magimixicons_zeplin_cook_cleaning_intensive_color_drawablexxxhdpi_cook_cleaning_intensive_color = 0x7f070133;

    public static int node_modules_magimixicons_zeplin_cook_cleaning_regular_color_drawablexxxhdpi_cook_cleaning_regular_color = 0x7f070134;

    public static int node_modules_magimixicons_zeplin_cook_cocotte_keepwarm_color_drawablexxxhdpi_cook_cocotte_keepwarm_color = 0x7f070135;

    public static int node_modules_magimixicons_zeplin_cook_cocotte_saute_color_drawablexxxhdpi_cook_cocotte_saute_color = 0x7f070136;

    public static int node_modules_magimixicons_zeplin_cook_cocotte_simmering_color_drawablexxxhdpi_cook_cocotte_simmering_color = 0x7f070137;

    public static int node_modules_magimixicons_zeplin_cook_fan_disabled_drawablexxxhdpi_cook_fan_disabled = 0x7f070138;

    public static int node_modules_magimixicons_zeplin_cook_fan_drawablexxxhdpi_cook_fan = 0x7f070139;

    public static int node_modules_magimixicons_zeplin_cook_menu_bakery_color_drawablexxxhdpi_cook_menu_bakery_color = 0x7f07013a;

    public static int node_modules_magimixicons_zeplin_cook_menu_baking_color_drawablexxxhdpi_cook_menu_baking_color = 0x7f07013b;

    public static int node_modules_magimixicons_zeplin_cook_menu_blender_color_drawablexxxhdpi_cook_menu_blender_color = 0x7f07013c;

    public static int node_modules_magimixicons_zeplin_cook_menu_cocotte_color_drawablexxxhdpi_cook_menu_cocotte_color = 0x7f07013d;

    public static int node_modules_magimixicons_zeplin_cook_menu_expert_color_drawablexxxhdpi_cook_menu_expert_color = 0x7f07013e;

    public static int node_modules_magimixicons_zeplin_cook_menu_recipe_color_drawablexxxhdpi_cook_menu_recipe_color = 0x7f07013f;

    public static int node_modules_magimixicons_zeplin_cook_menu_rinsing_color_drawablexxxhdpi_cook_menu_rinsing_color = 0x7f070140;

    public static int node_modules_magimixicons_zeplin_cook_menu_robot_color_drawablexxxhdpi_cook_menu_robot_color = 0x7f070141;

    public static int node_modules_magimixicons_zeplin_cook_menu_setting_color_drawablexxxhdpi_cook_menu_setting_color = 0x7f070142;

    public static int node_modules_magimixicons_zeplin_cook_recipe_android_color_drawablexxxhdpi_cook_recipe_android_color = 0x7f070143;

    public static int node_modules_magimixicons_zeplin_cook_recipe_apple_color_drawablexxxhdpi_cook_recipe_apple_color = 0x7f070144;

    public static int node_modules_magimixicons_zeplin_cook_recipe_internet_color_drawablexxxhdpi_cook_recipe_internet_color = 0x7f070145;

    public static int node_modules_magimixicons_zeplin_cook_rinsing_auto_outlined_drawablexxxhdpi_cook_rinsing_auto_outlined = 0x7f070146;

    public static int node_modules_magimixicons_zeplin_cook_termo_10_light_drawablexxxhdpi_cook_termo_10_light = 0x7f070147;

    public static int node_modules_magimixicons_zeplin_cook_termo_11_light_drawablexxxhdpi_cook_termo_11_light = 0x7f070148;

    public static int node_modules_magimixicons_zeplin_cook_termo_12_light_drawablexxxhdpi_cook_termo_12_light = 0x7f070149;

    public static int node_modules_magimixicons_zeplin_cook_termo_13_light_drawablexxxhdpi_cook_termo_13_light = 0x7f07014a;

    public static int node_modules_magimixicons_zeplin_cook_termo_14_light_drawablexxxhdpi_cook_termo_14_light = 0x7f07014b;

    public static int node_modules_magimixicons_zeplin_cook_termo_15_light_drawablexxxhdpi_cook_termo_15_light = 0x7f07014c;

    public static int node_modules_magimixicons_zeplin_cook_termo_16_light_drawablexxxhdpi_cook_termo_16_light = 0x7f07014d;

    public static int node_modules_magimixicons_zeplin_cook_termo_17_light_drawablexxxhdpi_cook_termo_17_light = 0x7f07014e;

    public static int node_modules_magimixicons_zeplin_cook_termo_18_light_drawablexxxhdpi_cook_termo_18_light = 0x7f07014f;

    public static int node_modules_magimixicons_zeplin_cook_termo_19_light_drawablexxxhdpi_cook_termo_19_light = 0x7f070150;

    public static int node_modules_magimixicons_zeplin_cook_termo_1_light_drawablexxxhdpi_cook_termo_1_light = 0x7f070151;

    public static int node_modules_magimixicons_zeplin_cook_termo_20_light_drawablexxxhdpi_cook_termo_20_light = 0x7f070152;

    public static int node_modules_magimixicons_zeplin_cook_termo_21_light_drawablexxxhdpi_cook_termo_21_light = 0x7f070153;

    public static int node_modules_magimixicons_zeplin_cook_termo_22_light_drawablexxxhdpi_cook_termo_22_light = 0x7f070154;

    public static int node_modules_magimixicons_zeplin_cook_termo_23_light_drawablexxxhdpi_cook_termo_23_light = 0x7f070155;

    public static int node_modules_magimixicons_zeplin_cook_termo_24_light_drawablexxxhdpi_cook_termo_24_light = 0x7f070156;

    public static int node_modules_magimixicons_zeplin_cook_termo_2_light_drawablexxxhdpi_cook_termo_2_light = 0x7f070157;

    public static int node_modules_magimixicons_zeplin_cook_termo_3_light_drawablexxxhdpi_cook_termo_3_light = 0x7f070158;

    public static int node_modules_magimixicons_zeplin_cook_termo_4_light_drawablexxxhdpi_cook_termo_4_light = 0x7f070159;

    public static int node_modules_magimixicons_zeplin_cook_termo_5_light_drawablexxxhdpi_cook_termo_5_light = 0x7f07015a;

    public static int node_modules_magimixicons_zeplin_cook_termo_6_light_drawablexxxhdpi_cook_termo_6_light = 0x7f07015b;

    public static int node_modules_magimixicons_zeplin_cook_termo_7_light_drawablexxxhdpi_cook_termo_7_light = 0x7f07015c;

    public static int node_modules_magimixicons_zeplin_cook_termo_8_light_drawablexxxhdpi_cook_termo_8_light = 0x7f07015d;

    public static int node_modules_magimixicons_zeplin_cook_termo_9_light_drawablexxxhdpi_cook_termo_9_light = 0x7f07015e;

    public static int node_modules_magimixicons_zeplin_cook_termo_red_1_light_drawablexxxhdpi_cook_termo_red_1_light = 0x7f07015f;

    public static int node_modules_magimixicons_zeplin_cook_termo_red_2_light_drawablexxxhdpi_cook_termo_red_2_light = 0x7f070160;

    public static int node_modules_magimixicons_zeplin_cook_termo_red_3_light_drawablexxxhdpi_cook_termo_red_3_light = 0x7f070161;

    public static int node_modules_magimixicons_zeplin_cook_termo_red_4_light_drawablexxxhdpi_cook_termo_red_4_light = 0x7f070162;

    public static int node_modules_magimixicons_zeplin_cook_termo_red_5_light_drawablexxxhdpi_cook_termo_red_5_light = 0x7f070163;

    public static int node_modules_magimixicons_zeplin_cook_termo_red_6_light_drawablexxxhdpi_cook_termo_red_6_light = 0x7f070164;

    public static int node_modules_magimixicons_zeplin_cook_timing_disabled_drawablexxxhdpi_cook_timing_disabled = 0x7f070165;

    public static int node_modules_magimixicons_zeplin_cook_timing_drawablexxxhdpi_cook_timing = 0x7f070166;

    public static int node_modules_magimixicons_zeplin_flag_au_drawablexxxhdpi_flag_au = 0x7f070167;

    public static int node_modules_magimixicons_zeplin_flag_be_drawablexxxhdpi_flag_be = 0x7f070168;

    public static int node_modules_magimixicons_zeplin_flag_ch_drawablexxxhdpi_flag_ch = 0x7f070169;

    public static int node_modules_magimixicons_zeplin_flag_de_drawablexxxhdpi_flag_de = 0x7f07016a;

    public static int node_modules_magimixicons_zeplin_flag_es_drawablexxxhdpi_flag_es = 0x7f07016b;

    public static int node_modules_magimixicons_zeplin_flag_fr_drawablexxxhdpi_flag_fr = 0x7f07016c;

    public static int node_modules_magimixicons_zeplin_flag_gb_drawablexxxhdpi_flag_gb = 0x7f07016d;

    public static int node_modules_magimixicons_zeplin_flag_ie_drawablexxxhdpi_flag_ie = 0x7f07016e;

    public static int node_modules_magimixicons_zeplin_flag_it_drawablexxxhdpi_flag_it = 0x7f07016f;

    public static int node_modules_magimixicons_zeplin_flag_lu_drawablexxxhdpi_flag_lu = 0x7f070170;

    public static int node_modules_magimixicons_zeplin_flag_nl_drawablexxxhdpi_flag_nl = 0x7f070171;

    public static int node_modules_magimixicons_zeplin_flag_nz_drawablexxxhdpi_flag_nz = 0x7f070172;

    public static int node_modules_magimixicons_zeplin_flag_us_drawablexxxhdpi_flag_us = 0x7f070173;

    public static int node_modules_magimixicons_zeplin_hand_drawablexxxhdpi_hand = 0x7f070174;

    public static int node_modules_magimixicons_zeplin_icon_add_drawablexxxhdpi_icon_add = 0x7f070175;

    public static int node_modules_magimixicons_zeplin_icon_close_drawablexxxhdpi_icon_close = 0x7f070176;

    public static int node_modules_magimixicons_zeplin_icon_connect_lock_drawablexxxhdpi_icon_connect_lock = 0x7f070177;

    public static int node_modules_magimixicons_zeplin_icon_done_drawablexxxhdpi_icon_done = 0x7f070178;

    public static int node_modules_magimixicons_zeplin_icon_search_drawablexxxhdpi_icon_search = 0x7f070179;

    public static int node_modules_magimixicons_zeplin_icon_verticalarrow_drawablexxxhdpi_icon_verticalarrow = 0x7f07017a;

    public static int node_modules_magimixicons_zeplin_no_picture_drawablexxxhdpi_no_picture = 0x7f07017b;

    public static int node_modules_magimixicons_zeplin_warning_drawablexxxhdpi_warning = 0x7f07017c;

    public static int node_modules_reactnative_libraries_newappscreen_components_logo = 0x7f07017d;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowdown = 0x7f07017e;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowup = 0x7f07017f;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_close = 0x7f070180;

    public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_tick = 0x7f070181;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowdown = 0x7f070182;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowup = 0x7f070183;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_close = 0x7f070184;

    public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_tick = 0x7f070185;

    public static int node_modules_reactnativeratings_dist_images_airbnbstar = 0x7f070186;

    public static int node_modules_reactnativeratings_dist_images_airbnbstarselected = 0x7f070187;

    public static int node_modules_reactnativeratings_dist_images_bell = 0x7f070188;

    public static int node_modules_reactnativeratings_dist_images_heart = 0x7f070189;

    public static int node_modules_reactnativeratings_dist_images_rocket = 0x7f07018a;

    public static int node_modules_reactnativeratings_dist_images_star = 0x7f07018b;

    public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 0x7f07018c;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f07018d;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f07018e;

    public static int rn_edit_text_material = 0x7f07019e;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f090034;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen = 0x7f0b002f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_round = 0x7f0c0001;

    public static int ic_notification = 0x7f0c0002;
  }

  public static final class raw {
    private raw() {}

    public static int my_ca1 = 0x7f0e0001;

    public static int my_ca2 = 0x7f0e0002;

    public static int my_ca3 = 0x7f0e0003;

    public static int notif_timer = 0x7f0e0004;

    public static int ring_bip = 0x7f0e0005;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f001d;

    public static int default_notification_channel_id = 0x7f0f0053;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f10000a;

    public static int MgxSplashScreen = 0x7f10012b;

    public static int Theme_FullScreenDialog = 0x7f10022a;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f120001;
  }
}
