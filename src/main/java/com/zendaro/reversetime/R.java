package com.zendaro.reversetime;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int gray = 2130968576;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
        public static final int addItem_divider = 2131034114;
        public static final int addItem_horizontal_margin = 2131034115;
        public static final int additem_button_vertical_topmargin = 2131034116;
        public static final int additem_listname_vertical_topmargin = 2131034117;
        public static final int bottomheight = 2131034118;
    }

    public static final class drawable {
        public static final int arrow = 2130837504;
        public static final int back = 2130837505;
        public static final int background = 2130837506;
        public static final int baidu = 2130837507;
        public static final int fenghuangwang = 2130837508;
        public static final int file = 2130837509;
        public static final int folder = 2130837510;
        public static final int gradshap = 2130837511;
        public static final int guid = 2130837512;
        public static final int ic_action_new = 2130837513;
        public static final int ic_launcher = 2130837514;
        public static final int itemdefault = 2130837515;
        public static final int jingdongshangcheng = 2130837516;
        public static final int mguid = 2130837517;
        public static final int renrenwang = 2130837518;
        public static final int sina = 2130837519;
        public static final int souhu = 2130837520;
        public static final int taobao = 2130837521;
        public static final int tengxunkongjian = 2130837522;
        public static final int textview_border = 2130837523;
        public static final int wangyi = 2130837524;
        public static final int xinlangweibo = 2130837525;
    }

    public static final class id {
        public static final int FrameMainLayout = 2131296285;
        public static final int SearchEdit = 2131296288;
        public static final int action_Backup = 2131296323;
        public static final int action_Introduce = 2131296328;
        public static final int action_New = 2131296322;
        public static final int action_Recover = 2131296324;
        public static final int action_Recover_Change = 2131296325;
        public static final int action_Recover_Change_Ask = 2131296326;
        public static final int action_RegisteMM = 2131296327;
        public static final int action_ReturnToRecover = 2131296320;
        public static final int action_settings = 2131296321;
        public static final int actvItemName = 2131296275;
        public static final int btDismiss = 2131296318;
        public static final int btDismissIntro = 2131296308;
        public static final int btSubbmit = 2131296284;
        public static final int button_random = 2131296281;
        public static final int checkBoxShowPass = 2131296280;
        public static final int descTextView1 = 2131296312;
        public static final int descTextView2 = 2131296313;
        public static final int edtInput = 2131296292;
        public static final int etItemUrl = 2131296277;
        public static final int etUserName = 2131296279;
        public static final int etUserpassword = 2131296283;
        public static final int fdButtonCancel = 2131296301;
        public static final int fdButtonCreate = 2131296302;
        public static final int fdButtonNew = 2131296296;
        public static final int fdButtonSelect = 2131296297;
        public static final int fdEditTextFile = 2131296300;
        public static final int fdLinearLayoutCreate = 2131296298;
        public static final int fdLinearLayoutList = 2131296294;
        public static final int fdLinearLayoutSelect = 2131296295;
        public static final int fdrowimage = 2131296304;
        public static final int fdrowtext = 2131296305;
        public static final int flMain = 2131296256;
        public static final int hideButton = 2131296289;
        public static final int text1 = 2131296257;
        public static final int text2 = 2131296258;
        public static final int text3 = 2131296259;
        public static final int text4 = 2131296260;
        public static final int textViewFilename = 2131296299;
        public static final int titleTextView = 2131296311;
        public static final int tvItemName = 2131296274;
        public static final int tvUrl = 2131296276;
        public static final int tvUserPassword = 2131296282;
        public static final int tvUsername = 2131296278;
        public static final int tvtitle = 2131296273;
        public static final int x0 = 2131296271;
        public static final int x1 = 2131296261;
        public static final int x2 = 2131296262;
        public static final int x3 = 2131296263;
        public static final int x4 = 2131296264;
        public static final int x5 = 2131296265;
        public static final int x6 = 2131296266;
        public static final int x7 = 2131296267;
        public static final int x8 = 2131296268;
        public static final int x9 = 2131296269;
        public static final int xback = 2131296272;
        public static final int xconfirm = 2131296270;
        public static final int xstar = 2131296291;
        public static final int listViewItem = 2131296286;
        public static final int llayout = 2131296287;
        public static final int tblayoutKey = 2131296290;
        public static final int relativeLayout01 = 2131296293;
        public static final int popintro = 2131296306;
        public static final int introContent = 2131296307;
        public static final int imageView = 2131296309;
        public static final int nullTextView = 2131296310;
        public static final int popelements = 2131296314;
        public static final int popItemname = 2131296315;
        public static final int popAcountname = 2131296316;
        public static final int passPic = 2131296317;
        public static final int registInput = 2131296319;
        public static final int path = 2131296303;
    }

    public static final class layout {
        public static final int activity_acquire = 2130903040;
        public static final int activity_addnewitem = 2130903041;
        public static final int activity_main = 2130903042;
        public static final int codeinput = 2130903043;
        public static final int file_dialog_main = 2130903044;
        public static final int file_dialog_row = 2130903045;
        public static final int intro_popup = 2130903046;
        public static final int mylistview = 2130903047;
        public static final int pass_popup = 2130903048;
        public static final int registcodeinput = 2130903049;
    }

    public static final class menu {
        public static final int acquire = 2131230720;
        public static final int get_password = 2131230721;
        public static final int main = 2131230722;
    }

    public static final class string {
        public static final int action_backup = 2131099651;
        public static final int action_introduce = 2131099702;
        public static final int action_modifypassword = 2131099656;
        public static final int action_new = 2131099661;
        public static final int action_recover = 2131099652;
        public static final int action_recover_change = 2131099653;
        public static final int action_recover_change_ask = 2131099655;
        public static final int action_registemm = 2131099654;
        public static final int action_returntorecover = 2131099659;
        public static final int action_settings = 2131099649;
        public static final int app_name = 2131099648;
        public static final int app_name_add = 2131099650;
        public static final int bt_subbmit = 2131099671;
        public static final int btdis = 2131099693;
        public static final int btintro = 2131099694;
        public static final int buttonrandom = 2131099675;
        public static final int cancel = 2131099708;
        public static final int cant_read_folder = 2131099704;
        public static final int nnew = 2131099705;
        public static final int location = 2131099703;
        public static final int select = 2131099706;
        public static final int file_name = 2131099707;
        public static final int create = 2131099709;
        public static final int no_data = 2131099710;
        public static final int err = 2131099711;
        public static final int openfiledialog = 2131099712;
        public static final int version = 2131099713;
        public static final int confirmsetpass = 2131099697;
        public static final int firstsetpass = 2131099696;
        public static final int getpass = 2131099698;
        public static final int desripPasspic = 2131099699;
        public static final int empty = 2131099701;
        public static final int showpasscheck = 2131099700;
        public static final int confirmbttext = 2131099674;
        public static final int hello_world = 2131099660;
        public static final int hint_hide = 2131099676;
        public static final int hint_item_name = 2131099664;
        public static final int hint_item_url = 2131099666;
        public static final int hint_search = 2131099673;
        public static final int hint_user_name = 2131099668;
        public static final int hint_user_password = 2131099670;
        public static final int inputhint = 2131099662;
        public static final int item_name = 2131099663;
        public static final int item_url = 2131099665;
        public static final int regist_intro = 2131099657;
        public static final int registhint = 2131099658;
        public static final int num0 = 2131099687;
        public static final int num1 = 2131099677;
        public static final int num2 = 2131099678;
        public static final int num3 = 2131099679;
        public static final int num4 = 2131099680;
        public static final int num5 = 2131099681;
        public static final int num6 = 2131099682;
        public static final int num7 = 2131099683;
        public static final int num8 = 2131099684;
        public static final int num9 = 2131099685;
        public static final int numback = 2131099688;
        public static final int numstar = 2131099686;
        public static final int confirm = 2131099689;
        public static final int picdis = 2131099690;
        public static final int title_activity_get_password = 2131099691;
        public static final int title_activity_acquire = 2131099692;
        public static final int menutitle = 2131099695;
        public static final int user_password = 2131099669;
        public static final int title_name = 2131099672;
        public static final int username = 2131099667;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int AppTheme_ActionBar = 2131165186;
    }
}
