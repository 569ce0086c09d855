/*
 * Holds integer resource handles grouped into nested classes named after Android resource kinds,
 * with no behavior of its own: callers read a static field and pass the int to whatever lookup
 * takes a resource handle. Every field is static but not final, so the whole class is shared
 * mutable state for the process, and each access reads the field's current value instead of a
 * compile-time constant. Within each nested class the values rise in declaration order and share a
 * leading prefix that no other nested class uses. As a result no two fields anywhere in R_2 hold
 * the same value.
 */
package tina.chat;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated and serves
 * only as a namespace. Code reaches the groups through qualified names such as R_2.color.white or
 * R_2.string.cancel, and the qualifier matters because some field names appear in more than one
 * group.
 */
public final class R_2 {
  /**
   * Private and empty so no outside code can create an instance; each nested class repeats the
   * same pattern.
   */
  private R_2() {}

  /**
   * Color handles. Every value starts with 0x7f06 and they ascend from 0x7f060022 to 0x7f06037a,
   * but not densely: the first step goes straight from 0x7f060022 to 0x7f060086. No handle can be
   * derived from another by adding an offset.
   */
  public static final class color {
    private color() {}

    /**
     * Like every field in R_2, this one is static but not final, so it is not a constant
     * expression. It cannot be a case label in a switch, and any code in the process could
     * reassign it, which every later reader would then see.
     */
    public static int black=0x7f060022;

    /**
     * Shares its name with drawable.ic_launcher_background but holds a different value, 0x7f060086
     * here against 0x7f0800e2 there. An unqualified name cannot tell the two apart, so the
     * enclosing class must always be written.
     */
    public static int ic_launcher_background=0x7f060086;

    public static int navigation_bar_color=0x7f060315;

    /**
     * The ps_color_ fields form an unbroken run of 43 values, from 0x7f060321 up to 0x7f06034b,
     * each one higher than the last. Another field placed in this run by name would find no free
     * value inside it without shifting the ones after it.
     */
    public static int ps_color_0077F6=0x7f060321;

    public static int ps_color_20=0x7f060322;

    public static int ps_color_20c064=0x7f060323;

    public static int ps_color_33=0x7f060324;

    public static int ps_color_394a3e=0x7f060325;

    public static int ps_color_4d=0x7f060326;

    public static int ps_color_4e4d4e=0x7f060327;

    public static int ps_color_529BeA=0x7f060328;

    public static int ps_color_53575e=0x7f060329;

    public static int ps_color_66=0x7f06032a;

    public static int ps_color_70=0x7f06032b;

    public static int ps_color_80=0x7f06032c;

    public static int ps_color_8D57FC=0x7f06032d;

    public static int ps_color_99_black=0x7f06032e;

    public static int ps_color_9b=0x7f06032f;

    public static int ps_color_E4E4E4=0x7f060330;

    public static int ps_color_a83=0x7f060331;

    public static int ps_color_aab2bd=0x7f060332;

    public static int ps_color_ba3=0x7f060333;

    public static int ps_color_bd=0x7f060334;

    public static int ps_color_bfe85d=0x7f060335;

    public static int ps_color_black=0x7f060336;

    public static int ps_color_blue=0x7f060337;

    public static int ps_color_e=0x7f060338;

    public static int ps_color_e0ff6100=0x7f060339;

    public static int ps_color_eb=0x7f06033a;

    public static int ps_color_ec=0x7f06033b;

    public static int ps_color_f0=0x7f06033c;

    public static int ps_color_f2=0x7f06033d;

    public static int ps_color_fa=0x7f06033e;

    public static int ps_color_fa632d=0x7f06033f;

    public static int ps_color_ff572e=0x7f060340;

    public static int ps_color_ffd042=0x7f060341;

    public static int ps_color_ffe85d=0x7f060342;

    public static int ps_color_grey=0x7f060343;

    public static int ps_color_grey_3e=0x7f060344;

    public static int ps_color_half_grey=0x7f060345;

    public static int ps_color_half_white=0x7f060346;

    public static int ps_color_light_grey=0x7f060347;

    public static int ps_color_transparent=0x7f060348;

    public static int ps_color_transparent_e0db=0x7f060349;

    public static int ps_color_transparent_white=0x7f06034a;

    public static int ps_color_white=0x7f06034b;

    /**
     * After the ps_color_ run the values jump to 0x7f060352 here and to 0x7f06037a for the last
     * field, keeping the ascending order this class follows throughout.
     */
    public static int status_bar_color=0x7f060352;

    public static int white=0x7f06037a;
  }

  /**
   * Dimension handles with prefix 0x7f07. There are only two entries, and their values are far
   * apart, 0x7f0700bf and 0x7f07036c, so again nothing can be computed from their spacing.
   */
  public static final class dimen {
    private dimen() {}

    public static int input_text_size=0x7f0700bf;

    public static int voice_button_text_size=0x7f07036c;
  }

  /**
   * Drawable handles, all starting with 0x7f08 and ascending from 0x7f08008e to 0x7f08019b in
   * declaration order. Several short consecutive runs are separated by gaps.
   */
  public static final class drawable {
    private drawable() {}

    public static int button_primary_background=0x7f08008e;

    public static int camera_click=0x7f08008f;

    public static int camera_close=0x7f080090;

    public static int camera_download=0x7f080091;

    public static int camera_flashlight_off=0x7f080092;

    public static int camera_flashlight_on=0x7f080093;

    public static int camera_ok=0x7f080094;

    public static int camera_reverse=0x7f080095;

    public static int camera_share=0x7f080096;

    public static int camera_xiaotian=0x7f080097;

    public static int capture_button=0x7f080098;

    public static int capture_button_selected=0x7f080099;

    public static int circle_button=0x7f08009a;

    public static int custom_cursor=0x7f0800b0;

    public static int download_button=0x7f0800b8;

    public static int edit_text_background=0x7f0800b9;

    public static int ic_add=0x7f0800d6;

    public static int ic_keyboard=0x7f0800e0;

    /**
     * Same name as color.ic_launcher_background with a different value, and the next field's name,
     * ic_launcher_foreground, also appears in mipmap with 0x7f0f0001 against 0x7f0800e3 here. In
     * both pairs only the enclosing class picks the intended handle.
     */
    public static int ic_launcher_background=0x7f0800e2;

    public static int ic_launcher_foreground=0x7f0800e3;

    public static int ic_mic=0x7f0800e7;

    public static int ic_save_gray=0x7f0800ec;

    public static int ic_send=0x7f0800ee;

    public static int ic_share_gray=0x7f0800ef;

    public static int logo=0x7f0800f2;

    public static int native_input_background=0x7f08012d;

    /**
     * The ps_ drawables run consecutively from 0x7f08013c to 0x7f08014d, then resume at 0x7f080168
     * with ps_image_placeholder. No field in this class holds a value in between.
     */
    public static int ps_album_bg=0x7f08013c;

    public static int ps_anim_progress=0x7f08013d;

    public static int ps_audio_placeholder=0x7f08013e;

    public static int ps_btn_left_bottom_selector=0x7f08013f;

    public static int ps_btn_left_normal=0x7f080140;

    public static int ps_btn_left_select=0x7f080141;

    public static int ps_btn_right_bottom_selector=0x7f080142;

    public static int ps_btn_right_normal=0x7f080143;

    public static int ps_btn_right_select=0x7f080144;

    public static int ps_btn_selector=0x7f080145;

    public static int ps_cancel_default_bg=0x7f080146;

    public static int ps_checkbox_selector=0x7f080147;

    public static int ps_default_num_oval_normal=0x7f080148;

    public static int ps_default_num_oval_selected=0x7f080149;

    public static int ps_default_num_selector=0x7f08014a;

    public static int ps_dialog_loading_bg=0x7f08014b;

    public static int ps_dialog_shadow=0x7f08014c;

    public static int ps_gif_tag=0x7f08014d;

    public static int ps_image_placeholder=0x7f080168;

    public static int ps_item_select_bg=0x7f080169;

    public static int ps_layer_progress=0x7f08016a;

    public static int ps_num_oval=0x7f08016b;

    public static int ps_orange_oval=0x7f08016c;

    public static int ps_original_checkbox=0x7f08016d;

    public static int ps_original_wechat_normal=0x7f08016e;

    public static int ps_original_wechat_selected=0x7f08016f;

    public static int ps_preview_checkbox_selector=0x7f080170;

    public static int ps_preview_gallery_bg=0x7f080171;

    public static int ps_preview_gallery_frame=0x7f080172;

    public static int ps_seek_bar_thumb_normal=0x7f080173;

    public static int ps_seek_bar_thumb_pressed=0x7f080174;

    public static int ps_select_complete_bg=0x7f080175;

    public static int ps_select_complete_normal_bg=0x7f080176;

    public static int ps_transparent_space=0x7f080177;

    public static int ps_view_normal=0x7f080178;

    public static int ps_view_press=0x7f080179;

    public static int shape_session_text_input=0x7f08017a;

    public static int share_button=0x7f08017b;

    public static int splash=0x7f08017c;

    public static int splash_text=0x7f08017d;

    public static int voice_record_button_background=0x7f08019b;
  }

  /**
   * View id handles with prefix 0x7f09, ascending from 0x7f090083 to 0x7f0902e3. Because the
   * values strictly increase, no two ids here are equal.
   */
  public static final class id {
    private id() {}

    public static int btn_add=0x7f090083;

    public static int btn_capture=0x7f090085;

    public static int btn_close=0x7f090086;

    public static int btn_confirm=0x7f090088;

    public static int btn_download=0x7f090089;

    public static int btn_flash=0x7f09008a;

    public static int btn_preview_close=0x7f09008b;

    public static int btn_send=0x7f09008c;

    public static int btn_share=0x7f09008d;

    public static int btn_switch_camera=0x7f09008e;

    public static int btn_verify=0x7f09008f;

    public static int btn_voice_keyboard_toggle=0x7f090090;

    public static int btn_voice_record=0x7f090091;

    public static int container=0x7f0900b3;

    public static int et_input=0x7f0900f3;

    public static int et_invitation_code=0x7f0900f4;

    public static int footer=0x7f09010a;

    public static int header=0x7f090147;

    public static int iv_preview=0x7f09016f;

    public static int iv_title=0x7f090170;

    public static int native_input_container=0x7f0901c6;

    public static int preview_footer=0x7f090203;

    public static int preview_overlay=0x7f090205;

    public static int preview_view=0x7f090206;

    /**
     * This name and shareButton below are written in camelCase while their neighbors use
     * underscores. Java matches identifiers exactly, so references must keep this spelling.
     */
    public static int saveButton=0x7f09022c;

    public static int shareButton=0x7f090247;

    public static int text_input_container=0x7f09028b;

    public static int toolbar=0x7f0902a2;

    public static int tv_error_message=0x7f0902bd;

    public static int viewPager=0x7f0902d7;

    public static int webView=0x7f0902e3;
  }

  /**
   * Layout handles with prefix 0x7f0c: six entries between 0x7f0c001c and 0x7f0c0087, ascending
   * but not consecutive.
   */
  public static final class layout {
    private layout() {}

    public static int activity_custom_camera=0x7f0c001c;

    public static int activity_custom_web=0x7f0c001d;

    public static int activity_invitation_code=0x7f0c0022;

    public static int activity_photo_browser=0x7f0c0023;

    public static int auth_inject_placeholder=0x7f0c0027;

    public static int native_input_layout=0x7f0c0087;
  }

  /**
   * Mipmap handles with prefix 0x7f0f: three consecutive values starting at 0x7f0f0000. The
   * ic_launcher_foreground here is a separate field from drawable.ic_launcher_foreground and holds
   * a different value.
   */
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0f0000;

    public static int ic_launcher_foreground=0x7f0f0001;

    public static int ic_launcher_round=0x7f0f0002;
  }

  /**
   * A single entry with prefix 0x7f11. Its value, 0x7f110000, is the lowest possible after that
   * prefix.
   */
  public static final class raw {
    private raw() {}

    public static int keep=0x7f110000;
  }

  /**
   * String handles with prefix 0x7f12, the largest nested class, ascending from 0x7f12001c to
   * 0x7f1201ce. It opens with two long runs of hex-suffixed names and then continues with readable
   * names.
   */
  public static final class string {
    private string() {}

    /**
     * The agc_ run holds 59 fields on consecutive values from 0x7f12001c to 0x7f120056, one step
     * per field with no gap. Each name is agc_ followed by a 64-character hex suffix, and those
     * suffixes are used here only as opaque identifiers.
     */
    public static int agc_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E=0x7f12001c;

    public static int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470=0x7f12001d;

    public static int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034=0x7f12001e;

    public static int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9=0x7f12001f;

    public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F=0x7f120020;

    public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8=0x7f120021;

    public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA=0x7f120022;

    public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E=0x7f120023;

    public static int agc_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD=0x7f120024;

    public static int agc_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35=0x7f120025;

    public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3=0x7f120026;

    public static int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934=0x7f120027;

    public static int agc_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18=0x7f120028;

    public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536=0x7f120029;

    public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3=0x7f12002a;

    public static int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136=0x7f12002b;

    public static int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB=0x7f12002c;

    public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38=0x7f12002d;

    public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5=0x7f12002e;

    public static int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B=0x7f12002f;

    public static int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F=0x7f120030;

    public static int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B=0x7f120031;

    public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E=0x7f120032;

    public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544=0x7f120033;

    public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4=0x7f120034;

    public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890=0x7f120035;

    public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6=0x7f120036;

    public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98=0x7f120037;

    public static int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0=0x7f120038;

    public static int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952=0x7f120039;

    public static int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD=0x7f12003a;

    public static int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151=0x7f12003b;

    public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB=0x7f12003c;

    public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F=0x7f12003d;

    public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68=0x7f12003e;

    public static int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA=0x7f12003f;

    public static int agc_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3=0x7f120040;

    public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B=0x7f120041;

    public static int agc_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C=0x7f120042;

    public static int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19=0x7f120043;

    public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0=0x7f120044;

    public static int agc_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865=0x7f120045;

    public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B=0x7f120046;

    public static int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E=0x7f120047;

    /**
     * This suffix has no agc_plugin_ twin. The same holds for the agc_ fields at 0x7f120050 and
     * 0x7f120054, so the two runs are not in one-to-one correspondence.
     */
    public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC=0x7f120048;

    public static int agc_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D=0x7f120049;

    public static int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004=0x7f12004a;

    public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666=0x7f12004b;

    public static int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E=0x7f12004c;

    public static int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5=0x7f12004d;

    public static int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB=0x7f12004e;

    public static int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19=0x7f12004f;

    public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F=0x7f120050;

    public static int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168=0x7f120051;

    public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633=0x7f120052;

    public static int agc_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D=0x7f120053;

    public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767=0x7f120054;

    public static int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862=0x7f120055;

    public static int agc_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5=0x7f120056;

    /**
     * The agc_plugin_ run holds 57 fields on consecutive values from 0x7f120057 to 0x7f12008f,
     * starting right after the last agc_ value. Most of its suffixes repeat those of the agc_ run,
     * but every field has its own distinct value, so an agc_ handle never equals its agc_plugin_
     * namesake.
     */
    public static int agc_plugin_02CAC09AC82718922B7A47188A3EF7CB928CA8D0EBE456FE3A763223DC25E33E=0x7f120057;

    public static int agc_plugin_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470=0x7f120058;

    public static int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034=0x7f120059;

    public static int agc_plugin_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9=0x7f12005a;

    public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F=0x7f12005b;

    public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8=0x7f12005c;

    /**
     * This suffix has no matching agc_ field, and neither does the agc_plugin_ entry at
     * 0x7f12008a. Each run therefore contains names the other lacks.
     */
    public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3=0x7f12005d;

    public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E=0x7f12005e;

    public static int agc_plugin_346F273384FE025F17324187A93E7E3BFB08DD081290E00F942EE066625A31DD=0x7f12005f;

    public static int agc_plugin_35623988AD86DCDA34F1257D6E93F34177702C6302115D897E60D38E0816CD35=0x7f120060;

    public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3=0x7f120061;

    public static int agc_plugin_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934=0x7f120062;

    public static int agc_plugin_3FC6CD8093B4922272D7E36E11F6576A13C3767B8DFE7E7C806E0B096B233E18=0x7f120063;

    public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536=0x7f120064;

    public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3=0x7f120065;

    public static int agc_plugin_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136=0x7f120066;

    public static int agc_plugin_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB=0x7f120067;

    public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38=0x7f120068;

    public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5=0x7f120069;

    public static int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B=0x7f12006a;

    public static int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F=0x7f12006b;

    public static int agc_plugin_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B=0x7f12006c;

    public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E=0x7f12006d;

    public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544=0x7f12006e;

    public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4=0x7f12006f;

    public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890=0x7f120070;

    public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6=0x7f120071;

    public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98=0x7f120072;

    public static int agc_plugin_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0=0x7f120073;

    public static int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952=0x7f120074;

    public static int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD=0x7f120075;

    public static int agc_plugin_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151=0x7f120076;

    public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB=0x7f120077;

    public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F=0x7f120078;

    public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68=0x7f120079;

    public static int agc_plugin_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA=0x7f12007a;

    public static int agc_plugin_921057513A7C8EA60A9AB168E9BE65F5A2A40F47A2725FF4CDDC8793353BD4D3=0x7f12007b;

    public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B=0x7f12007c;

    public static int agc_plugin_9DC49C8F80976A4BBF66BAEB9E45411D48B9FF330496D999644E7835EBBC949C=0x7f12007d;

    public static int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19=0x7f12007e;

    public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0=0x7f12007f;

    public static int agc_plugin_B27AF20A9C5C1AF5C9321B038A090D4201968080E00BC532C796B6B908962865=0x7f120080;

    public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B=0x7f120081;

    public static int agc_plugin_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E=0x7f120082;

    public static int agc_plugin_BBDF9F0726A01601D4E4BF9E72773A433618FB3F7514B54A33FF474E7DAB506D=0x7f120083;

    public static int agc_plugin_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004=0x7f120084;

    public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666=0x7f120085;

    public static int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E=0x7f120086;

    public static int agc_plugin_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5=0x7f120087;

    public static int agc_plugin_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB=0x7f120088;

    public static int agc_plugin_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19=0x7f120089;

    public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4=0x7f12008a;

    public static int agc_plugin_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168=0x7f12008b;

    public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633=0x7f12008c;

    public static int agc_plugin_EE001E9D3CDF6CA23C0A5C2EBFBC2CBC03C17F2BF79DC1B5241B449FE461874D=0x7f12008d;

    public static int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862=0x7f12008e;

    public static int agc_plugin_FD0DD1D94F57432D9B43A79F2E139F3DEFAF32FD2DEAB955F17285863E78F8A5=0x7f12008f;

    /**
     * After the agc_plugin_ run the values skip 0x7f120090 and resume here with readable names.
     * They keep ascending until try_again at 0x7f1201ce.
     */
    public static int app_name=0x7f120091;

    public static int are_you_sure=0x7f120093;

    public static int camera_permission_denied=0x7f1200a2;

    public static int camera_start_failed=0x7f1200a3;

    public static int cancel=0x7f1200a4;

    public static int confirm=0x7f1200bb;

    public static int download=0x7f1200bd;

    public static int enter_invitation_code=0x7f1200be;

    public static int exit=0x7f1200c1;

    public static int failed=0x7f1200c5;

    public static int flashlight_off=0x7f1200c9;

    public static int flashlight_on=0x7f1200ca;

    /**
     * The invitation_ strings sit on consecutive values from 0x7f1200f1 through 0x7f1200fd. This
     * class only holds their handles and chooses none of them.
     */
    public static int invitation_code_invalid=0x7f1200f1;

    public static int invitation_code_label=0x7f1200f2;

    public static int invitation_code_used=0x7f1200f3;

    public static int invitation_contact_admin=0x7f1200f4;

    public static int invitation_error_empty=0x7f1200f5;

    public static int invitation_error_too_long=0x7f1200f6;

    public static int invitation_error_too_short=0x7f1200f7;

    public static int invitation_no_code=0x7f1200f8;

    public static int invitation_subtitle=0x7f1200f9;

    public static int invitation_success=0x7f1200fa;

    public static int invitation_title=0x7f1200fb;

    public static int invitation_verify_button=0x7f1200fc;

    public static int invitation_verifying=0x7f1200fd;

    public static int loading=0x7f1200ff;

    public static int network_error=0x7f120164;

    public static int photo_saved_failed=0x7f12016b;

    public static int photo_saved_successfully=0x7f12016c;

    public static int photo_taken_failed=0x7f12016d;

    public static int save=0x7f1201bc;

    public static int share=0x7f1201c1;

    public static int share_failed=0x7f1201c2;

    public static int storage_permission_denied=0x7f1201c6;

    public static int success=0x7f1201c7;

    public static int switch_camera=0x7f1201c8;

    public static int take_photo=0x7f1201c9;

    public static int title_activity_custom_camera=0x7f1201ca;

    public static int title_activity_invitation_code=0x7f1201cb;

    public static int title_activity_main=0x7f1201cc;

    public static int title_activity_multi_web_view_container=0x7f1201cd;

    public static int try_again=0x7f1201ce;
  }

  /**
   * Style handles with prefix 0x7f13: three consecutive values from 0x7f13000c to 0x7f13000e. The
   * underscores are part of the Java identifiers and must be spelled exactly so by any reference.
   */
  public static final class style {
    private style() {}

    public static int AppTheme=0x7f13000c;

    public static int AppTheme_NoActionBar=0x7f13000d;

    public static int AppTheme_NoActionBarLaunch=0x7f13000e;
  }

  /**
   * Handles for XML entries with prefix 0x7f15: four consecutive values from 0x7f150000 to
   * 0x7f150003. This is the highest prefix of any nested class in R_2, so these are its largest
   * values.
   */
  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f150000;

    public static int config=0x7f150001;

    public static int data_extraction_rules=0x7f150002;

    public static int file_paths=0x7f150003;
  }
}
