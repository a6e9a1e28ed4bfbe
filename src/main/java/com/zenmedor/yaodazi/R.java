package com.zenmedor.yaodazi;

public final class R {
	public static final class activity_pic {
		public static final int bottom_ly=0x7f0c0001;
		public static final int downloadBtn=0x7f0c0002;
		public static final int image_iv=0x7f0c0000;
	}
	public static final class activityheader {
		public static final int activityName_tx=0x7f100001;
		public static final int activity_help_rl=0x7f100005;
		public static final int beginTime_tx=0x7f100003;
		public static final int contentLy=0x7f100000;
		public static final int joinBtn=0x7f100002;
		public static final int leftarrow=0x7f100006;
		public static final int positionName_tx=0x7f100004;
		public static final int rightarrow=0x7f100007;
	}
	public static final class addActivity {
		public static final int activityPicImg=0x7f120017;
		public static final int activityPicLy=0x7f120016;
		public static final int activityType_group=0x7f12001d;
		public static final int activity_name_et=0x7f120014;
		public static final int addActivityBtn=0x7f120025;
		public static final int addLinkLyinfo_tx=0x7f120021;
		public static final int amuseRadio=0x7f120013;
		public static final int changeImgLy=0x7f12000b;
		public static final int changeMobileImg=0x7f12000c;
		public static final int changeMobileLy=0x7f120007;
		public static final int changeTx=0x7f12000d;
		public static final int contentLy=0x7f120001;
		public static final int currPositionName_Tx=0x7f12001c;
		public static final int description_et=0x7f120015;
		public static final int endTime_tx=0x7f120019;
		public static final int formLy=0x7f12000e;
		public static final int getAddressTipTx=0x7f12001b;
		public static final int interestRadio=0x7f120010;
		public static final int linearly=0x7f120008;
		public static final int linkLy=0x7f120020;
		public static final int loadcontactBtn=0x7f120024;
		public static final int loadlinker_ly=0x7f120023;
		public static final int mapImg=0x7f12001a;
		public static final int mobileTx=0x7f12000a;
		public static final int mobile_et=0x7f120009;
		public static final int mobile_tx=0x7f120006;
		public static final int name_mobile_ly=0x7f120003;
		public static final int option_group=0x7f12000f;
		public static final int partyRadio=0x7f120011;
		public static final int portraitImg=0x7f120002;
		public static final int privateRadio=0x7f12001f;
		public static final int publicRadio=0x7f12001e;
		public static final int scrollView=0x7f120000;
		public static final int scrolllayout=0x7f120022;
		public static final int sportRadio=0x7f120012;
		public static final int startAc_tx=0x7f120005;
		public static final int startTime_tx=0x7f120018;
		public static final int username_tx=0x7f120004;
	}
	public static final class activityItem {
		public static final int activityName_tx=0x7f0e0002;
		public static final int begintime_tx=0x7f0e0003;
		public static final int joinnerNumber_tx=0x7f0e0004;
		public static final int title1_tx=0x7f0e0005;
		public static final int title2_tx=0x7f0e0006;
		public static final int title_tx=0x7f0e0000;
		public static final int typeLy=0x7f0e0001;
	}
	public static final class activitydetails {
		public static final int activityName_tx=0x7f0b0003;
		public static final int beginTime_tx=0x7f0b000b;
		public static final int bottomBtn=0x7f0b0008;
		public static final int callCreator_ll=0x7f0b000f;
		public static final int creatorName_tx=0x7f0b0010;
		public static final int detailDescription_tx=0x7f0b0011;
		public static final int detailsLy=0x7f0b0001;
		public static final int endTime_tx=0x7f0b000c;
		public static final int errorLy=0x7f0b0016;
		public static final int error_tx=0x7f0b0017;
		public static final int favQty_tx=0x7f0b0009;
		public static final int joinOrTalkBtn=0x7f0b0007;
		public static final int joinQty_tx=0x7f0b0006;
		public static final int joinerFlipper=0x7f0b0014;
		public static final int kong_ge_ll=0x7f0b0002;
		public static final int logoImg=0x7f0b0005;
		public static final int logoImgBg=0x7f0b0004;
		public static final int nextBtn=0x7f0b0015;
		public static final int positionNameLy=0x7f0b000d;
		public static final int positionName_tx=0x7f0b000e;
		public static final int previousBtn=0x7f0b0013;
		public static final int refreshBtn=0x7f0b0018;
		public static final int scrollView=0x7f0b0000;
		public static final int scrolllayout=0x7f0b0012;
		public static final int updateActivityBtn=0x7f0b000a;
	}
	public static final class activityMap {
		public static final int activeAddressListView=0x7f11000a;
		public static final int activeAdsBtn=0x7f110001;
		public static final int activityListView=0x7f110009;
		public static final int addActivityListView=0x7f110008;
		public static final int backBtn=0x7f110000;
		public static final int bottom_ly=0x7f11000b;
		public static final int myMapView=0x7f110002;
		public static final int mylocationBtn=0x7f11000c;
		public static final int searchListView=0x7f110007;
		public static final int search_Btn=0x7f110005;
		public static final int search_et=0x7f110004;
		public static final int search_ll=0x7f110003;
		public static final int showActivityListBtn=0x7f11000d;
		public static final int tishi_tv=0x7f110006;
	}
	public static final class addActivityMap {
		public static final int activeAddressBtn=0x7f130002;
		public static final int activeAddressListView=0x7f13000a;
		public static final int addActivityListView=0x7f130009;
		public static final int backBtn=0x7f130001;
		public static final int bottom_ly=0x7f13000b;
		public static final int myMapView=0x7f130003;
		public static final int mylocationBtn=0x7f13000c;
		public static final int navly=0x7f130000;
		public static final int searchListView=0x7f130008;
		public static final int search_Btn=0x7f130006;
		public static final int search_et=0x7f130005;
		public static final int search_ll=0x7f130004;
		public static final int tishi_tv=0x7f130007;
	}
	public static final class anim {
		public static final int activeaddresslist_down=0x7f040000;
		public static final int activeaddresslist_up=0x7f040001;
		public static final int activity_slide_in_left=0x7f040002;
		public static final int activity_slide_in_right=0x7f040003;
		public static final int activity_slide_out_left=0x7f040004;
		public static final int activity_slide_out_right=0x7f040005;
		public static final int downtranslate_action=0x7f040006;
		public static final int enteralpha=0x7f040007;
		public static final int exitalpha=0x7f040008;
		public static final int menu_down=0x7f040009;
		public static final int menu_up=0x7f04000a;
		public static final int my_scale_action=0x7f04000b;
		public static final int my_translate_action=0x7f04000c;
		public static final int push_left_in=0x7f04000d;
		public static final int push_left_out=0x7f04000e;
		public static final int push_right_in=0x7f04000f;
		public static final int push_right_out=0x7f040010;
		public static final int registorlogin_left_translate=0x7f040011;
		public static final int registorlogin_right_translate=0x7f040012;
		public static final int rote_loading=0x7f040013;
		public static final int rote_loading2=0x7f040014;
	}
	public static final class appdescription {
		public static final int backBtn=0x7f150003;
		public static final int body=0x7f150000;
		public static final int contently=0x7f150004;
		public static final int descriptiontx1=0x7f150006;
		public static final int descriptiontx2=0x7f150007;
		public static final int headerView=0x7f150005;
		public static final int navly=0x7f150002;
		public static final int pointLy=0x7f150001;
		public static final int startYaodaziBtn=0x7f150008;
	}
	public static final class call {
		public static final int callBtn=0x7f160000;
		public static final int cancelBtn=0x7f160001;
	}
	public static final class camera {
		public static final int cameraBtn=0x7f180000;
		public static final int cancelBtn=0x7f180002;
		public static final int sdpicBtn=0x7f180001;
	}
	public static final class cameradialog {
		public static final int activity_cover_tv=0x7f170000;
	}
	public static final class chat_room {
		public static final int righthelp_iv=0x7f1a0001;
		public static final int righthelp_rl=0x7f1a0000;
	}
	public static final class color {
		public static final int loadingbg=0x7f070000;
		public static final int tishiyu=0x7f070001;
		public static final int transparent=0x7f070002;
		public static final int white=0x7f070003;
		public static final int inputtextcolor=0x7f070004;
		public static final int inputboxbg=0x7f070005;
		public static final int forgetorreg=0x7f070006;
	}
	public static final class detailsMap {
		public static final int backBtn=0x7f1b0001;
		public static final int myMapView=0x7f1b0002;
		public static final int navly=0x7f1b0000;
		public static final int positionName_tv=0x7f1b0003;
	}
	public static final class dimen {
		public static final int bottom_tab_font_size=0x7f080002;
		public static final int bottom_tab_padding_drawable=0x7f080000;
		public static final int bottom_tab_padding_up=0x7f080001;
		public static final int register_or_login_height=0x7f080003;
	}
	public static final class forgetpwd {
		public static final int forgetpwd_detele_btn=0x7f1c0001;
		public static final int forgetpwd_mobile_et=0x7f1c0000;
	}
	public static final class friends {
		public static final int friendsLv=0x7f1e0001;
		public static final int searchEt=0x7f1e0000;
	}
	public static final class id {
		public static final int backBtn=0x7f060006;
		public static final int body=0x7f060008;
		public static final int bottom=0x7f060001;
		public static final int buttonDel=0x7f060017;
		public static final int datePicker1=0x7f060009;
		public static final int head_arrowImageView=0x7f06000d;
		public static final int head_contentLayout=0x7f06000c;
		public static final int head_lastUpdatedTextView=0x7f06000f;
		public static final int head_progressBar=0x7f06000b;
		public static final int head_tipsTextView=0x7f06000e;
		public static final int imageView1=0x7f060013;
		public static final int left=0x7f060002;
		public static final int left_Panel=0x7f060015;
		public static final int linearLayout_focus=0x7f060005;
		public static final int map_bubbleText=0x7f060012;
		public static final int map_bubbleTitle=0x7f060011;
		public static final int navRightLy=0x7f060007;
		public static final int navly=0x7f060004;
		public static final int right=0x7f060003;
		public static final int right_Panel=0x7f060016;
		public static final int textView2=0x7f060014;
		public static final int timePicker1=0x7f06000a;
		public static final int top=0x7f060000;
		public static final int viewPager1=0x7f060010;
	}
	public static final class invite {
		public static final int acitivtyName=0x7f140001;
		public static final int affirmBtn=0x7f140002;
		public static final int realName=0x7f140000;
	}
	public static final class layout {
		public static final int activity_details=0x7f030000;
		public static final int activity_pic=0x7f030001;
		public static final int activity_pic_preview=0x7f030002;
		public static final int activityitem_for_twodays=0x7f030003;
		public static final int activityitem_for_underway=0x7f030004;
		public static final int activitylist=0x7f030005;
		public static final int activitylist_header=0x7f030006;
		public static final int activitylist_item=0x7f030007;
		public static final int activitymap=0x7f030008;
		public static final int add_activity=0x7f030009;
		public static final int addactivitymap=0x7f03000a;
		public static final int affrimnameforinvite=0x7f03000b;
		public static final int appdescription=0x7f03000c;
		public static final int appdescription_end=0x7f03000d;
		public static final int base_layout=0x7f03000e;
		public static final int calldialog=0x7f03000f;
		public static final int cameradialog=0x7f030010;
		public static final int chat_room=0x7f030011;
		public static final int date_time_dialog=0x7f030012;
		public static final int detailsmap=0x7f030013;
		public static final int foot=0x7f030014;
		public static final int forgetpwd=0x7f030015;
		public static final int friendlist_item=0x7f030016;
		public static final int friends=0x7f030017;
		public static final int fromimgitem=0x7f030018;
		public static final int frommsgitem=0x7f030019;
		public static final int head=0x7f03001a;
		public static final int input_smscode=0x7f03001b;
		public static final int joiner_item=0x7f03001c;
		public static final int joinnerlist=0x7f03001d;
		public static final int linkeritem=0x7f03001e;
		public static final int loadinggif=0x7f03001f;
		public static final int lodinganim=0x7f030020;
		public static final int login=0x7f030021;
		public static final int main=0x7f030022;
		public static final int message_item=0x7f030023;
		public static final int newlogin=0x7f030024;
		public static final int newregister=0x7f030025;
		public static final int openanim=0x7f030026;
		public static final int picture_browse=0x7f030027;
		public static final int picture_browse_item=0x7f030028;
		public static final int popwindows=0x7f030029;
		public static final int progressdialog=0x7f03002a;
		public static final int register=0x7f03002b;
		public static final int register_or_login=0x7f03002c;
		public static final int register_or_login_item=0x7f03002d;
		public static final int register_step1=0x7f03002e;
		public static final int register_step2=0x7f03002f;
		public static final int register_step3=0x7f030030;
		public static final int register_step4=0x7f030031;
		public static final int searchword_item=0x7f030032;
		public static final int sendimgitem=0x7f030033;
		public static final int sendmsgitem=0x7f030034;
		public static final int sendvericode=0x7f030035;
		public static final int splash=0x7f030036;
		public static final int start_or_find_activity=0x7f030037;
		public static final int talkactivity=0x7f030038;
		public static final int talkjoinner_item=0x7f030039;
		public static final int update_name_and_portrait=0x7f03003a;
		public static final int updateactivity=0x7f03003b;
		public static final int usermanager=0x7f03003c;
		public static final int usermessage=0x7f03003d;
		public static final int users_activity=0x7f03003e;
		public static final int usersactivitylist=0x7f03003f;
	}
	public static final class linker {
		public static final int contactname_tx=0x7f230003;
		public static final int linkStatusTx=0x7f230002;
		public static final int portraitImg=0x7f230001;
		public static final int portraitImgLy=0x7f230000;
		public static final int username_tx=0x7f230004;
	}
	public static final class loadinggif {
		public static final int gif_ll=0x7f240000;
		public static final int gifview_gv=0x7f240001;
	}
	public static final class login {
		public static final int contentLy=0x7f260002;
		public static final int forgetpwd_btn=0x7f260007;
		public static final int login_btn=0x7f260008;
		public static final int login_forgetpwd_ll=0x7f260011;
		public static final int login_go_btn=0x7f26000e;
		public static final int login_go_tv=0x7f26000f;
		public static final int login_mobile_et=0x7f26000a;
		public static final int login_name_delete_btn=0x7f26000b;
		public static final int login_portrait_img=0x7f260009;
		public static final int login_pwd_delete_btn=0x7f26000d;
		public static final int login_pwd_et=0x7f26000c;
		public static final int login_register_ll=0x7f260012;
		public static final int mobile_et=0x7f260004;
		public static final int navly_ll=0x7f260000;
		public static final int portrait_img=0x7f260003;
		public static final int progressbar=0x7f260010;
		public static final int pwd_et=0x7f260006;
		public static final int rightcancelbtn=0x7f260001;
		public static final int user_name_delete_btn=0x7f260005;
	}
	public static final class messageItem {
		public static final int msgContentTx=0x7f270000;
		public static final int msgCreateTimeTx=0x7f270001;
	}
	public static final class newregister {
		public static final int regProgressbar=0x7f28000e;
		public static final int register_contentLy=0x7f280000;
		public static final int register_go_now=0x7f28000d;
		public static final int register_mobile_correct=0x7f280005;
		public static final int register_mobile_error=0x7f280004;
		public static final int register_mobile_et=0x7f280002;
		public static final int register_name_delete_btn=0x7f280003;
		public static final int register_nickNameNum_Tx=0x7f28000c;
		public static final int register_nick_delete_btn=0x7f28000b;
		public static final int register_nickname_et=0x7f28000a;
		public static final int register_portrait_img=0x7f280001;
		public static final int register_pwd_correct=0x7f280009;
		public static final int register_pwd_delete_btn=0x7f280007;
		public static final int register_pwd_error=0x7f280008;
		public static final int register_pwd_et=0x7f280006;
	}
	public static final class openanim {
		public static final int imageview=0x7f290000;
	}
	public static final class pic_preview {
		public static final int bottom_ly=0x7f0d0002;
		public static final int cancelbtn=0x7f0d0004;
		public static final int image_iv=0x7f0d0000;
		public static final int okbtn=0x7f0d0003;
		public static final int xuanzhuan_btn=0x7f0d0001;
	}
	public static final class progressdialog {
		public static final int progressb_tv=0x7f2c0001;
		public static final int progressbar=0x7f2c0000;
	}
	public static final class raw {
		public static final int loading=0x7f050000;
		public static final int open=0x7f050001;
	}
	public static final class register {
		public static final int affirmportrait_Img=0x7f2d0013;
		public static final int camera_Btn=0x7f2d0010;
		public static final int can_input_num_tv=0x7f2d0004;
		public static final int contentLy3=0x7f2d000d;
		public static final int del_edit_iv=0x7f2d0003;
		public static final int finish_Btn=0x7f2d0014;
		public static final int flipper=0x7f2d0000;
		public static final int header1=0x7f2d0001;
		public static final int header2=0x7f2d0006;
		public static final int header33=0x7f2d000c;
		public static final int mobile_cancel_btn=0x7f2d0008;
		public static final int mobile_et=0x7f2d0007;
		public static final int portraitImg=0x7f2d000e;
		public static final int pwd_cancel_btn=0x7f2d000a;
		public static final int pwd_et=0x7f2d0009;
		public static final int selectImg_Btn=0x7f2d0011;
		public static final int step1Next_Btn=0x7f2d0005;
		public static final int step2Next_Btn=0x7f2d000b;
		public static final int step3Next_Btn=0x7f2d0012;
		public static final int step3userNameTx=0x7f2d000f;
		public static final int username_et=0x7f2d0002;
	}
	public static final class sendVericode {
		public static final int time_tx=0x7f300000;
		public static final int vericode_et=0x7f300001;
	}
	public static final class splash {
		public static final int gifview_gv=0x7f320000;
	}
	public static final class splsh {
		public static final int gif_ll=0x7f310000;
	}
	public static final class start_or_find {
		public static final int find_activity=0x7f330005;
		public static final int panelContent_right_tv=0x7f330003;
		public static final int panelContent_tv=0x7f330000;
		public static final int panelHandle_ll=0x7f330001;
		public static final int panelHandle_right_ll=0x7f330004;
		public static final int start_activity=0x7f330002;
	}
	public static final class string {
		public static final int addlinkActivity=0x7f09001a;
		public static final int app_name=0x7f090003;
		public static final int appdescriptionend1=0x7f09000f;
		public static final int appdescriptionend2=0x7f090010;
		public static final int callme=0x7f090004;
		public static final int canjian=0x7f090015;
		public static final int canyuliaotian=0x7f090017;
		public static final int gongtongactivity=0x7f090019;
		public static final int haveNoActivity=0x7f090014;
		public static final int haveNoActivityFirst=0x7f090013;
		public static final int haveNoMessage=0x7f090012;
		public static final int haveNoMessageFirst=0x7f090011;
		public static final int havinginfo=0x7f090016;
		public static final int hello=0x7f090002;
		public static final int hudong_guoqitishi=0x7f09000d;
		public static final int hudong_tuichutishi=0x7f09000e;
		public static final int inputVericode=0x7f09000b;
		public static final int joinednum=0x7f09000c;
		public static final int loadingcontent=0x7f090006;
		public static final int login=0x7f090007;
		public static final int mobileError=0x7f090008;
		public static final int nextstep=0x7f090005;
		public static final int pwdlengthLess=0x7f090009;
		public static final int registerOrlogin_login=0x7f090001;
		public static final int registerOrlogin_newMember=0x7f090000;
		public static final int resetpwd=0x7f09000a;
		public static final int yaoqingactivity=0x7f090018;
	}
	public static final class style {
		public static final int Theme_CustomDialog=0x7f0a0005;
		public static final int affrimnamedialog=0x7f0a0002;
		public static final int dialog=0x7f0a0001;
		public static final int talk_dialog=0x7f0a0003;
		public static final int theme_dialog_alert=0x7f0a0004;
		public static final int userManager_radio=0x7f0a0000;
	}
	public static final class styleable {
		public static final int Panel_animationDuration=0;
		public static final int Panel_closedHandle=7;
		public static final int Panel_content=3;
		public static final int Panel_handle=2;
		public static final int Panel_linearFlying=4;
		public static final int Panel_openedHandle=6;
		public static final int Panel_position=1;
		public static final int Panel_weight=5;
		public static final int SmoothButton_transitionDrawable=0;
		public static final int SmoothButton_transitionDrawableLength=1;
		public static final int SmoothButton_transitionTextColorDown=3;
		public static final int SmoothButton_transitionTextColorUp=2;
		public static final int Switcher_animationDuration=0;
		public static final int Switcher_decreaseButton=2;
		public static final int Switcher_idleTimeout=1;
		public static final int Switcher_increaseButton=3;
		public static final int[] Panel = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
		};
		public static final int[] SmoothButton = {
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
		};
		public static final int[] Switcher = {
			0x7f010000, 0x7f01000c, 0x7f01000d, 0x7f01000e
		};
	}
	public static final class talkActivity {
		public static final int backBtn=0x7f190001;
		public static final int chatList=0x7f190008;
		public static final int emptyMessage_ll=0x7f190006;
		public static final int emptyMessage_tv=0x7f190007;
		public static final int joinedNum_Tx=0x7f19000d;
		public static final int joinnerCount_tx=0x7f190002;
		public static final int joinner_Lv=0x7f19000e;
		public static final int linkBtn=0x7f19000c;
		public static final int navly=0x7f190000;
		public static final int sendImgBtn=0x7f190009;
		public static final int sendMsgBtn=0x7f19000b;
		public static final int sendMsg_et=0x7f19000a;
		public static final int stopJoinImg=0x7f190004;
		public static final int stopJoinLy=0x7f190003;
		public static final int stopJoin_tx=0x7f190005;
		public static final int viewPage=0x7f19000f;
	}
	public static final class updateActivity {
		public static final int contact_et=0x7f360000;
		public static final int description_tx=0x7f360003;
		public static final int endTime_tx=0x7f360002;
		public static final int imgLy=0x7f360004;
		public static final int logoImg=0x7f360005;
		public static final int startTime_tx=0x7f360001;
		public static final int submitBtn=0x7f360006;
	}
	public static final class updateInformation {
		public static final int camera_Btn=0x7f350004;
		public static final int contentLy3=0x7f350001;
		public static final int header33=0x7f350000;
		public static final int portraitImg=0x7f350002;
		public static final int selectImg_Btn=0x7f350005;
		public static final int step3Next_Btn=0x7f350006;
		public static final int step3userNameTx=0x7f350003;
	}
	public static final class userManager {
		public static final int logoutBtn=0x7f370000;
		public static final int myactivityLv=0x7f37000a;
		public static final int myactivity_btn=0x7f370007;
		public static final int myhudongLv=0x7f370009;
		public static final int myhudong_btn=0x7f370006;
		public static final int myposistion_btn=0x7f370008;
		public static final int option_group=0x7f370005;
		public static final int portraitImg=0x7f370002;
		public static final int posistionSwitchBtn=0x7f370011;
		public static final int set_posistionSwitchBtn_ll=0x7f370010;
		public static final int set_ui_ll=0x7f370004;
		public static final int tishi_canjia_tv=0x7f37000f;
		public static final int tishi_ll=0x7f37000b;
		public static final int tishi_wuhuodong_tv=0x7f37000e;
		public static final int tishi_wuxiaoxi_tv=0x7f37000d;
		public static final int tishi_zhengzaihuoqu_tv=0x7f37000c;
		public static final int userName_and_portraitIma_ll=0x7f370001;
		public static final int userName_tx=0x7f370003;
	}
	public static final class userMessage {
		public static final int message_huoqu_tv=0x7f380002;
		public static final int msgLv=0x7f380001;
		public static final int navly=0x7f380000;
		public static final int nullMsgLy=0x7f380003;
	}
	public static final class usersActivity {
		public static final int joinActivityBtn=0x7f390004;
		public static final int portraitImg=0x7f390000;
		public static final int sameActivityBtn=0x7f390002;
		public static final int submitActivityBtn=0x7f390003;
		public static final int userName_tx=0x7f390001;
		public static final int xingquActivityBtn=0x7f390005;
	}
	public static final class usersActivityList {
		public static final int emptyActivity_tv=0x7f3a0000;
		public static final int lisView=0x7f3a0001;
	}
	public static final class friendsitem {
		public static final int contactTx=0x7f1d0001;
		public static final int contactname_tx=0x7f1d0006;
		public static final int linkBtn=0x7f1d0008;
		public static final int name_ly=0x7f1d0005;
		public static final int portraitImg=0x7f1d0004;
		public static final int portraitImgBg=0x7f1d0003;
		public static final int ui_rl=0x7f1d0002;
		public static final int username_tx=0x7f1d0007;
		public static final int yaodaziTx=0x7f1d0000;
	}
	public static final class msgItem {
		public static final int createTime_tx=0x7f1f0004;
		public static final int imgContent=0x7f1f0001;
		public static final int imgly=0x7f1f0000;
		public static final int msgContent=0x7f1f0005;
		public static final int portraitImg=0x7f1f0002;
		public static final int reSendBtn=0x7f1f0007;
		public static final int reSendImgBtn=0x7f1f0006;
		public static final int username_tx=0x7f1f0003;
	}
	public static final class reOrLogin {
		public static final int goLogin_Btn=0x7f2f0000;
		public static final int goRegister_Btn=0x7f2f0001;
	}
	public static final class regOrLogin {
		public static final int headView=0x7f2e0001;
		public static final int pager=0x7f2e0002;
		public static final int roundView=0x7f2e0000;
	}
	public static final class joiner {
		public static final int contactName_tx=0x7f210002;
		public static final int portraitImg=0x7f210001;
		public static final int portraitImgBg=0x7f210000;
		public static final int username_tx=0x7f210003;
	}
	public static final class input_smscode {
		public static final int code_delete_btn=0x7f200003;
		public static final int code_et=0x7f200002;
		public static final int code_timedown_tv=0x7f200001;
		public static final int receiverorinfo_tv=0x7f200000;
	}
	public static final class joinnerItem {
		public static final int contactname_tx=0x7f340004;
		public static final int creator_tx=0x7f340006;
		public static final int name_ly=0x7f340003;
		public static final int portraitImg=0x7f340002;
		public static final int portraitImgBg=0x7f340001;
		public static final int ui_rl=0x7f340000;
		public static final int username_tx=0x7f340005;
	}
	public static final class attr {
		public static final int animationDuration=0x7f010000;
		public static final int position=0x7f010001;
		public static final int handle=0x7f010002;
		public static final int content=0x7f010003;
		public static final int linearFlying=0x7f010004;
		public static final int weight=0x7f010005;
		public static final int openedHandle=0x7f010006;
		public static final int closedHandle=0x7f010007;
		public static final int transitionDrawable=0x7f010008;
		public static final int transitionDrawableLength=0x7f010009;
		public static final int transitionTextColorUp=0x7f01000a;
		public static final int transitionTextColorDown=0x7f01000b;
		public static final int idleTimeout=0x7f01000c;
		public static final int decreaseButton=0x7f01000d;
		public static final int increaseButton=0x7f01000e;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f020026;
		public static final int regorloginbtn=0x7f02006d;
		public static final int regorloginbtn_hover=0x7f02006e;
		public static final int regorloginbutton=0x7f02006f;
		public static final int mainbutton=0x7f020046;
		public static final int navbutton=0x7f020054;
		public static final int rightbackbtn=0x7f020072;
		public static final int right_nav_backbutton=0x7f020070;
		public static final int right_nav_backbutton_tapped=0x7f020071;
		public static final int backbtn=0x7f02000b;
		public static final int start_one_bg=0x7f02007b;
		public static final int mylocationbtn=0x7f02004d;
		public static final int my_location=0x7f02004b;
		public static final int my_location_tapped=0x7f02004c;
		public static final int camera=0x7f020011;
		public static final int addlinker=0x7f020005;
		public static final int add_friends=0x7f020003;
		public static final int address_friends=0x7f020006;
		public static final int ico_nickname=0x7f02002b;
		public static final int ico_pswd=0x7f02002d;
		public static final int editbg=0x7f02001e;
		public static final int editborder=0x7f02001f;
		public static final int btn_sign=0x7f02000e;
		public static final int camera_tapped=0x7f020012;
		public static final int showlistbtn=0x7f020075;
		public static final int searchet_bg=0x7f020073;
		public static final int ic_btn_search=0x7f020024;
		public static final int ic_dialog_time=0x7f020025;
		public static final int addactivitybtn=0x7f020004;
		public static final int loading=0x7f02003f;
		public static final int app_icon=0x7f020007;
		public static final int ico_phone=0x7f02002c;
		public static final int bg_home=0x7f02000c;
		public static final int icon_forgetpassword=0x7f020033;
		public static final int gather=0x7f020023;
		public static final int party=0x7f02005a;
		public static final int sports=0x7f020078;
		public static final int interest=0x7f02003c;
		public static final int camerabtn=0x7f020013;
		public static final int usermanager_btn_bg=0x7f02008a;
		public static final int ico_help=0x7f02002a;
		public static final int editnotfocus=0x7f020021;
		public static final int editfocus=0x7f020020;
		public static final int option_btn=0x7f020058;
		public static final int option_btn_tapped=0x7f020059;
		public static final int bgline_sign=0x7f02000d;
		public static final int start_event=0x7f020079;
		public static final int start_event_tapped=0x7f02007a;
		public static final int bubble_background=0x7f02000f;
		public static final int call=0x7f020010;
		public static final int photozone_empty=0x7f02005b;
		public static final int nav_button=0x7f020050;
		public static final int nav_button_tapped=0x7f020051;
		public static final int ico_correct=0x7f020028;
		public static final int nav_slider=0x7f020053;
		public static final int nav_home=0x7f020052;
		public static final int nav_backbutton_tapped=0x7f02004f;
		public static final int nav_backbutton=0x7f02004e;
		public static final int transparent=0x7f02008b;
		public static final int loading_b=0x7f020040;
		public static final int loading_t=0x7f020041;
		public static final int open=0x7f020055;
		public static final int open_b=0x7f020056;
		public static final int open_t=0x7f020057;
		public static final int ico_arrow=0x7f020027;
		public static final int login_password_bg=0x7f020043;
		public static final int upload_delete=0x7f020089;
		public static final int login_name_bg=0x7f020042;
		public static final int register_nickname_bg=0x7f02006c;
		public static final int main_btn=0x7f020044;
		public static final int main_btn_tapped=0x7f020045;
		public static final int msg_state_read=0x7f02004a;
		public static final int filled_box=0x7f020022;
		public static final int map_pop=0x7f020049;
		public static final int icon_delete=0x7f020032;
		public static final int shake_match_ok=0x7f020074;
		public static final int icon_rotation_90degree=0x7f020038;
		public static final int time_arrow_right=0x7f020080;
		public static final int map=0x7f020047;
		public static final int map_1=0x7f020048;
		public static final int pic_guide_01=0x7f02005c;
		public static final int pic_guide_02=0x7f02005d;
		public static final int pic_guide_03=0x7f02005e;
		public static final int pic_guide_04=0x7f02005f;
		public static final int pic_guide_05=0x7f020060;
		public static final int pics_bg=0x7f020061;
		public static final int point=0x7f020062;
		public static final int procedure_three=0x7f02006a;
		public static final int procedure_two=0x7f02006b;
		public static final int procedure_one=0x7f020069;
		public static final int procedure_circle=0x7f020067;
		public static final int procedure_line=0x7f020068;
		public static final int tap_circle_bg=0x7f02007e;
		public static final int tap_circle_border=0x7f02007f;
		public static final int sms_left=0x7f020076;
		public static final int sms_right=0x7f020077;
		public static final int status=0x7f02007c;
		public static final int status_mask=0x7f02007d;
		public static final int tutorial_sport=0x7f020087;
		public static final int tutorial_interest=0x7f020083;
		public static final int tutorial_amuse=0x7f020082;
		public static final int tutorial_party=0x7f020085;
		public static final int tutorial_l_arrow=0x7f020084;
		public static final int tutorial_r_arrow=0x7f020086;
		public static final int tutorial_start=0x7f020088;
		public static final int circle_allevent=0x7f020014;
		public static final int circle_allevent_tapped=0x7f020015;
		public static final int circle_sport=0x7f02001c;
		public static final int circle_sport_tapped=0x7f02001d;
		public static final int circle_party=0x7f02001a;
		public static final int circle_party_tapped=0x7f02001b;
		public static final int circle_interest=0x7f020018;
		public static final int circle_interest_tapped=0x7f020019;
		public static final int list=0x7f02003d;
		public static final int list_tapped=0x7f02003e;
		public static final int circle_amuse=0x7f020016;
		public static final int circle_amuse_tapped=0x7f020017;
		public static final int portrait_l=0x7f020064;
		public static final int icon_all=0x7f02002e;
		public static final int icon_all_spotlight=0x7f02002f;
		public static final int icon_amuse_spotlight=0x7f020031;
		public static final int icon_amuse=0x7f020030;
		public static final int portrait=0x7f020063;
		public static final int icon_party_spotlight=0x7f020037;
		public static final int icon_party=0x7f020036;
		public static final int icon_sport_spotlight=0x7f02003a;
		public static final int icon_sport=0x7f020039;
		public static final int icon_interest=0x7f020034;
		public static final int icon_interest_spotlight=0x7f020035;
		public static final int arrow_left=0x7f020009;
		public static final int arrow_right=0x7f02000a;
		public static final int icon_warning=0x7f02003b;
		public static final int ico_error=0x7f020029;
		public static final int arrow=0x7f020008;
		public static final int activity_radion_chosen=0x7f020001;
		public static final int activityradio=0x7f020002;
		public static final int activity_radio=0x7f020000;
		public static final int position_pointing=0x7f020066;
		public static final int transit=0x7f020081;
		public static final int position=0x7f020065;
	}
	public static final class picture_browse_item {
		public static final int picture_iv=0x7f2b0000;
		public static final int textview=0x7f2b0001;
	}
	public static final class picture_browse {
		public static final int pic_browse_gl=0x7f2a0000;
		public static final int bottom_ly=0x7f2a0001;
		public static final int downloadBtn=0x7f2a0002;
		public static final int uploadBtn=0x7f2a0003;
	}
	public static final class joinnerList {
		public static final int navly=0x7f220000;
	}
	public static final class loadinganim {
		public static final int imageview=0x7f250000;
		public static final int empty_tv=0x7f250001;
	}
	public static final class main {
		public static final int allList=0x7f0f0005;
		public static final int funList=0x7f0f0007;
		public static final int help_tips_addactivity_iv=0x7f0f0010;
		public static final int help_tips_amuse_iv=0x7f0f000f;
		public static final int help_tips_interest_iv=0x7f0f000c;
		public static final int help_tips_party_iv=0x7f0f000e;
		public static final int help_tips_rl=0x7f0f000b;
		public static final int help_tips_sport_iv=0x7f0f000d;
		public static final int juhuiList=0x7f0f0008;
		public static final int list_rely=0x7f0f0004;
		public static final int menuLy=0x7f0f000a;
		public static final int msgnumber_tx=0x7f0f0002;
		public static final int nowPosition_tx=0x7f0f0003;
		public static final int portraitImg=0x7f0f0000;
		public static final int sportList=0x7f0f0006;
		public static final int userName_tx=0x7f0f0001;
		public static final int xingquList=0x7f0f0009;
	}
}
