package com.huawei.android.launcher.superlauncher;

public final class R {
    public static final class color {
        public static final int colorWindowsBg = 2131099755;
    }

    public static final class dimen {
        public static final int emui_text_size_body2 = 2131165860;
    }

    public static final class drawable {
        public static final int bg_dialog = 2131230882;
        public static final int ic_device_type_car = 2131231454;
        public static final int ic_device_type_smartscreen = 2131231455;
        public static final int ic_notification_icon = 2131231522;
        public static final int img_connected = 2131231606;
        public static final int img_not_connected = 2131231607;
    }

    public static final class id {
        public static final int auth_animation = 2131361966;
        public static final int device_name = 2131362179;
        public static final int device_settings_text = 2131362180;
        public static final int device_status = 2131362181;
        public static final int device_type = 2131362182;
        public static final int devices_list = 2131362185;
        public static final int dialog_description = 2131362188;
        public static final int dialog_title = 2131362199;
        public static final int divider = 2131362214;
        public static final int hwtoolbar = 2131362407;
        public static final int img_device_is_connected = 2131362423;
        public static final int my_devices_layout = 2131362557;
        public static final int paire_permission_desc = 2131362624;
        public static final int prompt_again = 2131362687;
        public static final int super_launcher_description = 2131362857;
        public static final int switch_device_settings = 2131362863;
        public static final int switch_super_launcher = 2131362865;
        public static final int text_content = 2131362904;
        public static final int text_title = 2131362909;
    }

    public static final class layout {
        public static final int device_pair_permission_dialog = 2131558524;
        public static final int device_settings = 2131558526;
        public static final int dialog_high_thermal_layout = 2131558535;
        public static final int item_devices = 2131558596;
        public static final int super_launcher = 2131558744;
        public static final int super_launcher_device_pairing_dialog = 2131558745;
        public static final int super_launcher_device_waiting_pairing_dialog = 2131558746;
    }

    public static final class string {
        public static final int allowed = 2131755198;
        public static final int cancel = 2131755293;
        public static final int cancel_count = 2131755295;
        public static final int click_to_learn_more = 2131755325;
        public static final int connected = 2131755362;
        public static final int device_not_reconnect_toast = 2131755433;
        public static final int device_not_support_toast = 2131755434;
        public static final int device_pair_dialog_content_main = 2131755436;
        public static final int device_pair_dialog_permission = 2131755437;
        public static final int device_pair_dialog_title = 2131755438;
        public static final int device_settings_text_connected1 = 2131755441;
        public static final int device_settings_text_not_connected1 = 2131755443;
        public static final int dialog_confirm = 2131755447;
        public static final int disconnect = 2131755458;
        public static final int keywords_super_launcher = 2131755665;
        public static final int not_connected = 2131755791;
        public static final int other_device_connecting_toast = 2131755809;
        public static final int permission_usage_description = 2131755858;
        public static final int phone_disconnected_super_launcher = 2131755864;
        public static final int phone_high_thermal_dialog_description = 2131755865;
        public static final int phone_high_thermal_dialog_title = 2131755866;
        public static final int phone_super_high_thermal_dialog_description = 2131755873;
        public static final int subtitle_paire_permission = 2131755952;
        public static final int super_launcher = 2131755790;
        public static final int super_launcher_cancle_pairing = 2131755960;
        public static final int super_launcher_center_title_new = 2131755962;
        public static final int super_launcher_connection_successful = 2131755963;
        public static final int super_launcher_notification_with_app = 2131755965;
        public static final int super_launcher_notification_with_app_screen = 2131755966;
        public static final int super_launcher_notification_without_app = 2131755967;
        public static final int super_launcher_waiting_auth_failed = 2131755968;
        public static final int super_launcher_waiting_auth_failed_confirm = 2131755969;
        public static final int super_launcher_waiting_auth_failed_confirm_count = 2131755970;
        public static final int super_launcher_waiting_auth_pairing = 2131755971;
        public static final int switch_off = 2131755991;
        public static final int switch_on = 2131755992;
        public static final int transfer_fail_retry = 2131756008;
        public static final int transfer_success = 2131756009;
        public static final int transfer_success_smart_screen = 2131756010;
        public static final int voice_channel_change_to_car = 2131756045;
        public static final int voice_channel_change_to_phone = 2131756046;
    }

    public static final class styleable {
        public static final int OrientationAdjustment_element = 0;
        public static final int OrientationAdjustment_index = 1;
        public static final int OrientationAdjustment_package_name = 2;
        public static final int OrientationAdjustment_version = 3;
        public static final int[] ActionBar = {2130968652, 2130968659, 2130968660, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968917, 2130968947, 2130968948, 2130968985, 2130969106, 2130969114, 2130969120, 2130969121, 2130969376, 2130969402, 2130969428, 2130969554, 2130969689, 2130969761, 2130969780, 2130969781, 2130969902, 2130969906, 2130970040, 2130970053};
        public static final int[] ActionBarLayout = {16842931};
        public static final int[] ActionMenuItemView = {16843071};
        public static final int[] ActionMenuView = new int[0];
        public static final int[] ActionMode = {2130968652, 2130968659, 2130968809, 2130969106, 2130969906, 2130970053};
        public static final int[] ActivityChooserView = {2130969011, 2130969409};
        public static final int[] AdaptiveTextView = {2130969631, 2130969645};
        public static final int[] AlertDialog = {16842994, 2130968722, 2130968723, 2130969543, 2130969544, 2130969684, 2130969846, 2130969851};
        public static final int[] AnimatedStateListDrawableCompat = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] AnimatedStateListDrawableItem = {16842960, 16843161};
        public static final int[] AnimatedStateListDrawableTransition = {16843161, 16843849, 16843850, 16843851};
        public static final int[] AppCompatEmojiHelper = new int[0];
        public static final int[] AppCompatImageView = {16843033, 2130969876, 2130970038, 2130970039};
        public static final int[] AppCompatSeekBar = {16843074, 2130970034, 2130970035, 2130970036};
        public static final int[] AppCompatTextHelper = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] AppCompatTextView = {16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968963, 2130968964, 2130968965, 2130968966, 2130968968, 2130968969, 2130968970, 2130968971, 2130968989, 2130969043, 2130969077, 2130969086, 2130969456, 2130969536, 2130969955, 2130970010};
        public static final int[] AppCompatTheme = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968618, 2130968619, 2130968620, 2130968621, 2130968644, 2130968694, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968724, 2130968725, 2130968756, 2130968766, 2130968822, 2130968823, 2130968824, 2130968826, 2130968827, 2130968828, 2130968829, 2130968846, 2130968848, 2130968858, 2130968889, 2130968936, 2130968941, 2130968942, 2130968950, 2130968955, 2130968975, 2130968976, 2130968980, 2130968981, 2130968983, 2130969120, 2130969394, 2130969539, 2130969540, 2130969541, 2130969542, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969734, 2130969735, 2130969736, 2130969760, 2130969762, 2130969788, 2130969791, 2130969792, 2130969793, 2130969818, 2130969823, 2130969825, 2130969826, 2130969864, 2130969865, 2130969919, 2130969978, 2130969980, 2130969981, 2130969982, 2130969984, 2130969985, 2130969986, 2130969987, 2130969998, 2130969999, 2130970055, 2130970056, 2130970058, 2130970059, 2130970099, 2130970125, 2130970126, 2130970127, 2130970128, 2130970129, 2130970130, 2130970131, 2130970132, 2130970133, 2130970134};
        public static final int[] BubbleTextView = {2130969377, 2130969384, 2130969461};
        public static final int[] ButtonBarLayout = {2130968625};
        public static final int[] Capability = {2130969787, 2130969836};
        public static final int[] CardView = {16843071, 16843072, 2130968728, 2130968729, 2130968730, 2130968732, 2130968733, 2130968734, 2130968880, 2130968881, 2130968883, 2130968884, 2130968886};
        public static final int[] CellLayout = {2130968714, 2130968748, 2130968749, 2130968871, 2130969107, 2130969412, 2130969627, 2130969914, 2130970124};
        public static final int[] CheckedTextView = {16843016, 2130968753, 2130968754, 2130968755};
        public static final int[] Cling = {2130968961};
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968626, 2130969451};
        public static final int[] CompoundButton = {16843015, 2130968720, 2130968726, 2130968727};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130969463, 2130969464, 2130969465, 2130969514, 2130969525, 2130969526};
        public static final int[] DrawerArrowToggle = {2130968640, 2130968641, 2130968669, 2130968821, 2130968967, 2130969093, 2130969863, 2130970022};
        public static final int[] Favorite = {2130968637, 2130968794, 2130968870, 2130968946, 2130969075, 2130969376, 2130969380, 2130969382, 2130969391, 2130969715, 2130969810, 2130969835, 2130969861, 2130969862, 2130970040, 2130970083, 2130970091, 2130970138, 2130970139};
        public static final int[] FontFamily = {2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969076, 2130969085, 2130969086, 2130969087, 2130970087};
        public static final int[] Fragment = {16842755, 16842960, 16842961};
        public static final int[] FragmentContainerView = {16842755, 16842961};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int[] HomeType = {2130969417};
        public static final int[] Hotseat = {2130968746, 2130968747};
        public static final int[] HwClickEffect = {2130969147, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173};
        public static final int[] HwDotsPageIndicator = {2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969178, 2130969179, 2130969197, 2130969198, 2130969216, 2130969222, 2130969223, 2130969224, 2130969239, 2130969240, 2130969241, 2130969246, 2130969251, 2130969252, 2130969312, 2130969313, 2130969314, 2130969351, 2130969352, 2130969361, 2130969365, 2130969366, 2130969367, 2130969368};
        public static final int[] HwFocusGradientLinearLayout = {2130969199, 2130969200, 2130969202, 2130969205, 2130969206, 2130969207, 2130969208, 2130969210};
        public static final int[] HwProgressBar = {2130969194, 2130969195, 2130969196, 2130969244, 2130969276, 2130969277, 2130969278, 2130969280};
        public static final int[] HwTextView = {2130969132, 2130969133, 2130969134};
        public static final int[] HwTranslateAnimation = {2130969214, 2130969215, 2130969359, 2130969360};
        public static final int[] HwViewPager = {16842948, 2130969315, 2130969316, 2130969370, 2130969371, 2130969372, 2130969374};
        public static final int[] InsettableFrameLayout_Layout = {2130969524};
        public static final int[] InvariantDeviceProfile = {2130968926, 2130968933, 2130969383, 2130969387, 2130969455, 2130969641, 2130969648, 2130969685, 2130969696, 2130969697, 2130969698, 2130969699, 2130969700};
        public static final int[] LinearLayoutCompat_Layout = {16842931, 16842996, 16842997, 16843137};
        public static final int[] LinearLayoutCompat = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968948, 2130968953, 2130969634, 2130969841};
        public static final int[] ListPopupWindow = {16843436, 16843437};
        public static final int[] LottieAnimationView = {2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579};
        public static final int[] MenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] MenuItem = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968628, 2130968873, 2130969388, 2130969389, 2130969702, 2130969839, 2130970061};
        public static final int[] MenuView = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969777, 2130969896};
        public static final int[] OrientationAdjustment = {2130968984, 2130969403, 2130969716, 2130970096};
        public static final int[] PagedView = {2130968746, 2130968747, 2130969725, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969814, 2130969815};
        public static final int[] PagedViewWidget = {2130968685, 2130969712};
        public static final int[] PopupWindowBackgroundState = {2130969884};
        public static final int[] PopupWindow = {16843126, 16843465, 2130969713};
        public static final int[] RecycleListView = {2130969717, 2130969723};
        public static final int[] RoundCornerImageView = {2130969397};
        public static final int[] RoundCornerView = {2130968653, 2130968697, 2130968699, 2130969789, 2130970063, 2130970064};
        public static final int[] SearchView = {16842970, 16843039, 16843296, 16843364, 2130968802, 2130968861, 2130968927, 2130969095, 2130969390, 2130969458, 2130969785, 2130969786, 2130969816, 2130969817, 2130969901, 2130969910, 2130970107};
        public static final int[] Spinner = {16842930, 16843126, 16843131, 16843362, 2130969761};
        public static final int[] StateListDrawableItem = {16843161};
        public static final int[] StateListDrawable = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] StrokedTextView = {2130969893, 2130969894, 2130969895};
        public static final int[] SwitchCompat = {16843044, 16843045, 16843074, 2130969845, 2130969870, 2130969915, 2130969916, 2130969920, 2130970028, 2130970029, 2130970030, 2130970068, 2130970075, 2130970076};
        public static final int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969077, 2130969086, 2130969955, 2130970010};
        public static final int[] Toolbar = {16842927, 16843072, 2130968721, 2130968810, 2130968811, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130969554, 2130969556, 2130969625, 2130969635, 2130969686, 2130969687, 2130969761, 2130969902, 2130969904, 2130969905, 2130970040, 2130970044, 2130970045, 2130970046, 2130970047, 2130970048, 2130970049, 2130970051, 2130970052};
        public static final int[] TransitionEffectItem = {2130970088};
        public static final int[] View = {16842752, 16842970, 2130969719, 2130969722, 2130970020};
        public static final int[] ViewBackgroundHelper = {16842964, 2130968661, 2130968662};
        public static final int[] ViewStubCompat = {16842960, 16842994, 16842995};
        public static final int[] WidgetCustomizePagedView = {2130968635, 2130968636, 2130969623, 2130969624, 2130970115, 2130970116, 2130970117, 2130970118, 2130970120, 2130970121, 2130970122, 2130970123};
        public static final int[] Workspace = {2130968746, 2130968747, 2130968928};
        public static final int[] hwAdvancedCardView = {2130969125, 2130969212, 2130969317, 2130969318, 2130969375};
    }

    public static final class xml {
        public static final int super_launcher_orientation_adjustment = 2131951643;
    }
}
