package com.dratelin.tutor;

public final class R {
  private R() {
  }

  public static final class array {
    private array() {
    }

    public static final int com_google_android_gms_fonts_certs = 0x7f030000;

    public static final int com_google_android_gms_fonts_certs_dev = 0x7f030001;

    public static final int com_google_android_gms_fonts_certs_prod = 0x7f030002;

    public static final int preloaded_fonts = 0x7f030003;
  }

  public static final class color {
    private color() {
    }

    public static final int black = 0x7f060021;

    public static final int grey = 0x7f06006d;

    public static final int grey_tint = 0x7f06006e;

    public static final int ic_launcher_background = 0x7f060071;

    public static final int light_green = 0x7f060072;

    public static final int not_selected_week = 0x7f0602e2;

    public static final int primary_gold = 0x7f0602e7;

    public static final int purple_200 = 0x7f0602ee;

    public static final int purple_500 = 0x7f0602ef;

    public static final int purple_700 = 0x7f0602f0;

    public static final int secondary_gold = 0x7f0602f3;

    public static final int selected_week = 0x7f0602f8;

    public static final int teal_200 = 0x7f0602ff;

    public static final int teal_700 = 0x7f060300;

    public static final int text_green = 0x7f060301;

    public static final int text_view_tint = 0x7f060302;

    public static final int web_black_light = 0x7f06031e;

    public static final int web_blue = 0x7f06031f;

    public static final int web_blue_light = 0x7f060320;

    public static final int web_button_blue = 0x7f060321;

    public static final int web_button_green = 0x7f060322;

    public static final int web_button_purple = 0x7f060323;

    public static final int web_button_yellow = 0x7f060324;

    public static final int web_green = 0x7f060325;

    public static final int web_green_light = 0x7f060326;

    public static final int web_input_blue = 0x7f060327;

    public static final int web_input_blue_light = 0x7f060328;

    public static final int web_red = 0x7f060329;

    public static final int web_red_light = 0x7f06032a;

    public static final int web_yellow = 0x7f06032b;

    public static final int web_yellow_light = 0x7f06032c;

    public static final int white = 0x7f06032d;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int about = 0x7f080077;

    public static final int alphabet_a = 0x7f080078;

    public static final int alphabet_b = 0x7f080079;

    public static final int alphabet_c = 0x7f08007a;

    public static final int alphabet_d = 0x7f08007b;

    public static final int alphabet_e = 0x7f08007c;

    public static final int alphabet_f = 0x7f08007d;

    public static final int alphabet_g = 0x7f08007e;

    public static final int alphabet_h = 0x7f08007f;

    public static final int alphabet_i = 0x7f080080;

    public static final int alphabet_j = 0x7f080081;

    public static final int alphabet_k = 0x7f080082;

    public static final int alphabet_l = 0x7f080083;

    public static final int alphabet_m = 0x7f080084;

    public static final int alphabet_n = 0x7f080085;

    public static final int alphabet_o = 0x7f080086;

    public static final int alphabet_p = 0x7f080087;

    public static final int alphabet_q = 0x7f080088;

    public static final int alphabet_r = 0x7f080089;

    public static final int alphabet_s = 0x7f08008a;

    public static final int alphabet_t = 0x7f08008b;

    public static final int alphabet_u = 0x7f08008c;

    public static final int alphabet_v = 0x7f08008d;

    public static final int alphabet_w = 0x7f08008e;

    public static final int alphabet_x = 0x7f08008f;

    public static final int alphabet_y = 0x7f080090;

    public static final int alphabet_z = 0x7f080091;

    public static final int background_shadow = 0x7f080094;

    public static final int baseline_done_24 = 0x7f080095;

    public static final int baseline_history_24 = 0x7f080096;

    public static final int baseline_share_24 = 0x7f080097;

    public static final int char_default = 0x7f0800a0;

    public static final int digit_0 = 0x7f0800b9;

    public static final int digit_1 = 0x7f0800ba;

    public static final int digit_2 = 0x7f0800bb;

    public static final int digit_3 = 0x7f0800bc;

    public static final int digit_4 = 0x7f0800bd;

    public static final int digit_5 = 0x7f0800be;

    public static final int digit_6 = 0x7f0800bf;

    public static final int digit_7 = 0x7f0800c0;

    public static final int digit_8 = 0x7f0800c1;

    public static final int digit_9 = 0x7f0800c2;

    public static final int final_wide = 0x7f0800c3;

    public static final int ic_baseline_add_24 = 0x7f0800c7;

    public static final int ic_baseline_close_24 = 0x7f0800c8;

    public static final int ic_outline_location_on_24 = 0x7f0800d3;

    public static final int icon_about = 0x7f0800d8;

    public static final int icon_blocked_24 = 0x7f0800d9;

    public static final int icon_contact = 0x7f0800da;

    public static final int icon_edit = 0x7f0800db;

    public static final int icon_edit_2 = 0x7f0800dc;

    public static final int icon_feedback = 0x7f0800dd;

    public static final int icon_help_24 = 0x7f0800de;

    public static final int icon_invite = 0x7f0800df;

    public static final int icon_like = 0x7f0800e0;

    public static final int icon_logout_24 = 0x7f0800e1;

    public static final int icon_menu = 0x7f0800e2;

    public static final int icon_not_verified = 0x7f0800e3;

    public static final int icon_notification = 0x7f0800e4;

    public static final int icon_phone_24 = 0x7f0800e5;

    public static final int icon_privacy = 0x7f0800e6;

    public static final int icon_profile_24 = 0x7f0800e7;

    public static final int icon_refund = 0x7f0800e8;

    public static final int icon_search = 0x7f0800e9;

    public static final int icon_search_off = 0x7f0800ea;

    public static final int icon_star = 0x7f0800eb;

    public static final int icon_student_2 = 0x7f0800ec;

    public static final int icon_terms = 0x7f0800ed;

    public static final int icon_uploading_50 = 0x7f0800ee;

    public static final int icon_verified = 0x7f0800ef;

    public static final int icon_wallet = 0x7f0800f0;

    public static final int icon_whatsapp = 0x7f0800f1;

    public static final int logo_circle = 0x7f0800f2;

    public static final int logo_image = 0x7f0800f3;

    public static final int no_transaction = 0x7f08012f;

    public static final int outline_settings_24 = 0x7f08013c;

    public static final int profile_female_100 = 0x7f08013d;

    public static final int profile_male_100 = 0x7f08013e;

    public static final int rating_bg = 0x7f08013f;

    public static final int rectangle_border_1 = 0x7f080140;

    public static final int rectangle_layout_10 = 0x7f080141;

    public static final int rotate_left = 0x7f080142;

    public static final int rotate_right = 0x7f080143;

    public static final int round_keyboard_double_arrow_left_24 = 0x7f080144;

    public static final int round_keyboard_double_arrow_right_24 = 0x7f080145;

    public static final int startup_rocket = 0x7f080146;

    public static final int triangle_down_icon = 0x7f08014a;

    public static final int triangle_up_icon = 0x7f08014b;

    public static final int wallet_layout = 0x7f08015f;
  }

  public static final class font {
    private font() {
    }

    public static final int alata = 0x7f090000;

    public static final int comfortaa = 0x7f090001;
  }

  public static final class id {
    private id() {
    }

    public static final int aboutUs = 0x7f0a0012;

    public static final int account = 0x7f0a0035;

    public static final int achievement = 0x7f0a0036;

    public static final int actionLayout = 0x7f0a0039;

    public static final int addMoreLocation = 0x7f0a004f;

    public static final int address = 0x7f0a0050;

    public static final int addressText = 0x7f0a0051;

    public static final int amount = 0x7f0a0059;

    public static final int answerLayout = 0x7f0a005c;

    public static final int answerText = 0x7f0a005d;

    public static final int appVersion = 0x7f0a0060;

    public static final int applicants = 0x7f0a0061;

    public static final int applyButton = 0x7f0a0062;

    public static final int area = 0x7f0a0064;

    public static final int averageRate = 0x7f0a006b;

    public static final int back = 0x7f0a006c;

    public static final int backIcon = 0x7f0a006d;

    public static final int background = 0x7f0a006e;

    public static final int balance = 0x7f0a006f;

    public static final int balanceLayout = 0x7f0a0070;

    public static final int bothRadio = 0x7f0a0077;

    public static final int bottom_button = 0x7f0a0079;

    public static final int bottom_panel = 0x7f0a007a;

    public static final int callDate = 0x7f0a0086;

    public static final int callIcon = 0x7f0a0087;

    public static final int callLayout = 0x7f0a0088;

    public static final int callTime = 0x7f0a008a;

    public static final int cancel = 0x7f0a008b;

    public static final int classCourse = 0x7f0a009a;

    public static final int classPref = 0x7f0a009b;

    public static final int classPreference = 0x7f0a009c;

    public static final int classSubject = 0x7f0a009d;

    public static final int collegeDoc = 0x7f0a00a4;

    public static final int completeSwitch = 0x7f0a00a7;

    public static final int contact = 0x7f0a00ab;

    public static final int contactNumber = 0x7f0a00ac;

    public static final int contactUsMessage = 0x7f0a00ad;

    public static final int countryCode = 0x7f0a00b8;

    public static final int countryCode1 = 0x7f0a00b9;

    public static final int countryCode2 = 0x7f0a00ba;

    public static final int currentBalance = 0x7f0a00bc;

    public static final int currentSymbol = 0x7f0a00be;

    public static final int dark_bg_view = 0x7f0a00c3;

    public static final int dataPanel = 0x7f0a00c4;

    public static final int dateTime = 0x7f0a00c5;

    public static final int description = 0x7f0a00cd;

    public static final int descriptionLayout = 0x7f0a00ce;

    public static final int detailLayout = 0x7f0a00d4;

    public static final int details = 0x7f0a00d5;

    public static final int docLayout1 = 0x7f0a00de;

    public static final int docLayout2 = 0x7f0a00df;

    public static final int docLayout3 = 0x7f0a00e0;

    public static final int docLayout4 = 0x7f0a00e1;

    public static final int docLayout5 = 0x7f0a00e2;

    public static final int docName = 0x7f0a00e3;

    public static final int documentLayout = 0x7f0a00e4;

    public static final int document_layout = 0x7f0a00e5;

    public static final int documentsShared = 0x7f0a00e6;

    public static final int drawerLayout = 0x7f0a00ef;

    public static final int duration = 0x7f0a00f1;

    public static final int editProfile = 0x7f0a00f7;

    public static final int educationalDetails = 0x7f0a00f9;

    public static final int educationalLayout = 0x7f0a00fa;

    public static final int email = 0x7f0a00fc;

    public static final int experience = 0x7f0a0105;

    public static final int extraDetails = 0x7f0a0106;

    public static final int fadeBG = 0x7f0a0108;

    public static final int faq = 0x7f0a0109;

    public static final int featured = 0x7f0a010a;

    public static final int feedback = 0x7f0a010b;

    public static final int feedbackText = 0x7f0a010c;

    public static final int fees = 0x7f0a010d;

    public static final int femaleRadio = 0x7f0a010e;

    public static final int gender = 0x7f0a0121;

    public static final int genderPref = 0x7f0a0122;

    public static final int generalDetails = 0x7f0a0123;

    public static final int generalLayout = 0x7f0a0124;

    public static final int govBack = 0x7f0a0128;

    public static final int govFront = 0x7f0a0129;

    public static final int gradeCard10 = 0x7f0a012a;

    public static final int gradeCard12 = 0x7f0a012b;

    public static final int header = 0x7f0a0131;

    public static final int historyIcon = 0x7f0a0134;

    public static final int homeTutorCheckBox = 0x7f0a0137;

    public static final int image = 0x7f0a0141;

    public static final int imageCount = 0x7f0a0142;

    public static final int imageView = 0x7f0a0143;

    public static final int image_10 = 0x7f0a0144;

    public static final int image_12 = 0x7f0a0145;

    public static final int image_College = 0x7f0a0146;

    public static final int image_governmentBackView = 0x7f0a0147;

    public static final int image_governmentFrontView = 0x7f0a0148;

    public static final int incomePerMonth = 0x7f0a0150;

    public static final int invite = 0x7f0a0154;

    public static final int keywordText = 0x7f0a015a;

    public static final int labelLayout = 0x7f0a015b;

    public static final int landmark = 0x7f0a015d;

    public static final int letsRock = 0x7f0a0165;

    public static final int letterIcon = 0x7f0a0166;

    public static final int linearProgressBar = 0x7f0a016b;

    public static final int listOfObjects = 0x7f0a016e;

    public static final int listOfTutors = 0x7f0a016f;

    public static final int location = 0x7f0a0171;

    public static final int location10TxtView = 0x7f0a0172;

    public static final int location1TxtView = 0x7f0a0173;

    public static final int location2TxtView = 0x7f0a0174;

    public static final int location3TxtView = 0x7f0a0175;

    public static final int location4TxtView = 0x7f0a0176;

    public static final int location5TxtView = 0x7f0a0177;

    public static final int location6TxtView = 0x7f0a0178;

    public static final int location7TxtView = 0x7f0a0179;

    public static final int location8TxtView = 0x7f0a017a;

    public static final int location9TxtView = 0x7f0a017b;

    public static final int locationDetailLayout = 0x7f0a017c;

    public static final int locationDetails = 0x7f0a017d;

    public static final int locationInputs = 0x7f0a017e;

    public static final int locationLayout = 0x7f0a017f;

    public static final int locationLayout1 = 0x7f0a0180;

    public static final int locationLayout10 = 0x7f0a0181;

    public static final int locationLayout2 = 0x7f0a0182;

    public static final int locationLayout3 = 0x7f0a0183;

    public static final int locationLayout4 = 0x7f0a0184;

    public static final int locationLayout5 = 0x7f0a0185;

    public static final int locationLayout6 = 0x7f0a0186;

    public static final int locationLayout7 = 0x7f0a0187;

    public static final int locationLayout8 = 0x7f0a0188;

    public static final int locationLayout9 = 0x7f0a0189;

    public static final int locationListView = 0x7f0a018a;

    public static final int locationSearch = 0x7f0a018b;

    public static final int locationText = 0x7f0a018c;

    public static final int locationWarning = 0x7f0a018d;

    public static final int login = 0x7f0a018e;

    public static final int logo_image = 0x7f0a018f;

    public static final int mainCard = 0x7f0a0193;

    public static final int main_layout = 0x7f0a0194;

    public static final int maleRadio = 0x7f0a0195;

    public static final int menu = 0x7f0a01af;

    public static final int message = 0x7f0a01b2;

    public static final int message_text = 0x7f0a01b3;

    public static final int miniMap = 0x7f0a01b6;

    public static final int mode = 0x7f0a01b7;

    public static final int name = 0x7f0a01d7;

    public static final int nameSubject = 0x7f0a01d8;

    public static final int nav_contact = 0x7f0a01d9;

    public static final int nav_contacts = 0x7f0a01da;

    public static final int nav_earning = 0x7f0a01db;

    public static final int nav_faq = 0x7f0a01dc;

    public static final int nav_invite = 0x7f0a01dd;

    public static final int nav_logout = 0x7f0a01de;

    public static final int nav_name = 0x7f0a01df;

    public static final int nav_number = 0x7f0a01e0;

    public static final int nav_profile = 0x7f0a01e1;

    public static final int nav_profileImage = 0x7f0a01e2;

    public static final int nav_rating = 0x7f0a01e3;

    public static final int nav_ratingBar = 0x7f0a01e4;

    public static final int nav_ratingCount = 0x7f0a01e5;

    public static final int nav_settings = 0x7f0a01e6;

    public static final int nav_studentCount = 0x7f0a01e7;

    public static final int nav_students = 0x7f0a01e8;

    public static final int navigationView = 0x7f0a01e9;

    public static final int newVacancy = 0x7f0a01f4;

    public static final int next = 0x7f0a01f5;

    public static final int noInternetImage = 0x7f0a01f6;

    public static final int noInternetText1 = 0x7f0a01f7;

    public static final int noInternetText2 = 0x7f0a01f8;

    public static final int noOfDays = 0x7f0a01f9;

    public static final int noRatingLayout = 0x7f0a01fa;

    public static final int noTransactionLayout = 0x7f0a01fd;

    public static final int noVacancyLayout = 0x7f0a01fe;

    public static final int noVacancyText = 0x7f0a01ff;

    public static final int note = 0x7f0a0203;

    public static final int notification = 0x7f0a0204;

    public static final int number = 0x7f0a0209;

    public static final int number_verification_layout = 0x7f0a020a;

    public static final int offlineRadio = 0x7f0a020c;

    public static final int onlineClassCheckBox = 0x7f0a020f;

    public static final int onlineRadio = 0x7f0a0210;

    public static final int otherInfo = 0x7f0a0211;

    public static final int otherLayout = 0x7f0a0212;

    public static final int otpAction = 0x7f0a0213;

    public static final int otpNumber = 0x7f0a0214;

    public static final int otpSubLayout = 0x7f0a0215;

    public static final int payment = 0x7f0a0222;

    public static final int personalDetails = 0x7f0a0225;

    public static final int personalLayout = 0x7f0a0226;

    public static final int phoneNumber1 = 0x7f0a0227;

    public static final int phoneNumber2 = 0x7f0a0228;

    public static final int postTime = 0x7f0a022c;

    public static final int ppText = 0x7f0a022d;

    public static final int preferredLocations = 0x7f0a022e;

    public static final int previous = 0x7f0a0230;

    public static final int privacy = 0x7f0a0231;

    public static final int privacyPolicy = 0x7f0a0232;

    public static final int profileCard = 0x7f0a0233;

    public static final int profileCompleteDate = 0x7f0a0234;

    public static final int profileImage = 0x7f0a0235;

    public static final int progressBar = 0x7f0a0236;

    public static final int qnaList = 0x7f0a0239;

    public static final int qualification = 0x7f0a023a;

    public static final int questionEditText = 0x7f0a023b;

    public static final int questionLayout = 0x7f0a023c;

    public static final int questionNotFound = 0x7f0a023d;

    public static final int questionText = 0x7f0a023e;

    public static final int rateUs = 0x7f0a0240;

    public static final int rateUsText = 0x7f0a0241;

    public static final int ratingBar = 0x7f0a0242;

    public static final int ratingLayout = 0x7f0a0243;

    public static final int ratingList = 0x7f0a0244;

    public static final int ratingReviews = 0x7f0a0245;

    public static final int ratingsCount = 0x7f0a0246;

    public static final int referralNumber = 0x7f0a0249;

    public static final int refreshButton = 0x7f0a024a;

    public static final int refund = 0x7f0a024b;

    public static final int registrationDate = 0x7f0a024c;

    public static final int removeLocation1 = 0x7f0a024d;

    public static final int removeLocation10 = 0x7f0a024e;

    public static final int removeLocation2 = 0x7f0a024f;

    public static final int removeLocation3 = 0x7f0a0250;

    public static final int removeLocation4 = 0x7f0a0251;

    public static final int removeLocation5 = 0x7f0a0252;

    public static final int removeLocation6 = 0x7f0a0253;

    public static final int removeLocation7 = 0x7f0a0254;

    public static final int removeLocation8 = 0x7f0a0255;

    public static final int removeLocation9 = 0x7f0a0256;

    public static final int resendOtpButton = 0x7f0a0257;

    public static final int reviewCount = 0x7f0a0259;

    public static final int rotateLeft = 0x7f0a025e;

    public static final int rotateRight = 0x7f0a025f;

    public static final int save = 0x7f0a0266;

    public static final int saveButton = 0x7f0a0267;

    public static final int scheduledCallDate = 0x7f0a026d;

    public static final int schoolCollege = 0x7f0a026e;

    public static final int schooling = 0x7f0a026f;

    public static final int searchEditText = 0x7f0a0276;

    public static final int searchIcon = 0x7f0a0277;

    public static final int shareButton = 0x7f0a0293;

    public static final int shareIcon = 0x7f0a0294;

    public static final int showEarning = 0x7f0a0299;

    public static final int showRating = 0x7f0a029b;

    public static final int showStudents = 0x7f0a029c;

    public static final int signup = 0x7f0a029e;

    public static final int signup_layout = 0x7f0a029f;

    public static final int state = 0x7f0a02bc;

    public static final int stateName = 0x7f0a02bd;

    public static final int status = 0x7f0a02c3;

    public static final int studentLayout = 0x7f0a02c6;

    public static final int subject = 0x7f0a02c9;

    public static final int subjectTopic = 0x7f0a02ca;

    public static final int submit = 0x7f0a02cc;

    public static final int submit_button = 0x7f0a02ce;

    public static final int syllabusImage = 0x7f0a02d0;

    public static final int syllabusLayout = 0x7f0a02d1;

    public static final int tabLayout = 0x7f0a02d2;

    public static final int tcText = 0x7f0a02e1;

    public static final int terms = 0x7f0a02e2;

    public static final int termsAndConditions = 0x7f0a02e3;

    public static final int timeDate = 0x7f0a02fb;

    public static final int title_text = 0x7f0a02ff;

    public static final int topHeading = 0x7f0a0304;

    public static final int topLayout = 0x7f0a0305;

    public static final int topPanel = 0x7f0a0306;

    public static final int top_button = 0x7f0a0307;

    public static final int top_card = 0x7f0a0308;

    public static final int top_panel = 0x7f0a0309;

    public static final int totalIncome = 0x7f0a030a;

    public static final int transactionList = 0x7f0a030c;

    public static final int tuitionButton = 0x7f0a0315;

    public static final int tuitionMode = 0x7f0a0316;

    public static final int tuitionName = 0x7f0a0317;

    public static final int upiAccount = 0x7f0a031f;

    public static final int upiNumber = 0x7f0a0320;

    public static final int urgent = 0x7f0a0321;

    public static final int userAddress = 0x7f0a0323;

    public static final int userEmail = 0x7f0a0324;

    public static final int userName = 0x7f0a0325;

    public static final int verifyStatus = 0x7f0a0326;

    public static final int version = 0x7f0a0327;

    public static final int viewCollegeDoc = 0x7f0a0329;

    public static final int viewGovBack = 0x7f0a032a;

    public static final int viewGovFront = 0x7f0a032b;

    public static final int viewGradeCard10 = 0x7f0a032c;

    public static final int viewGradeCard12 = 0x7f0a032d;

    public static final int viewPager = 0x7f0a032e;

    public static final int weekDays = 0x7f0a0338;

    public static final int whatsAppIcon = 0x7f0a033a;

    public static final int withdraw = 0x7f0a033e;

    public static final int withdrawIcon = 0x7f0a033f;

    public static final int wpNumber = 0x7f0a0341;
  }

  public static final class layout {
    private layout() {
    }

    public static final int activity_authentication = 0x7f0d001c;

    public static final int activity_class_era_contact = 0x7f0d001d;

    public static final int activity_dashboard = 0x7f0d001e;

    public static final int activity_faq = 0x7f0d001f;

    public static final int activity_no_internet = 0x7f0d0020;

    public static final int activity_rating = 0x7f0d0021;

    public static final int activity_setting = 0x7f0d0022;

    public static final int activity_show_list = 0x7f0d0023;

    public static final int activity_splash = 0x7f0d0024;

    public static final int activity_tutor_edit_profile = 0x7f0d0025;

    public static final int activity_tutor_profile = 0x7f0d0026;

    public static final int activity_vacancy_profile = 0x7f0d0027;

    public static final int activity_view_image = 0x7f0d0028;

    public static final int activity_wallet = 0x7f0d0029;

    public static final int apply_popup = 0x7f0d002a;

    public static final int bottom_faq = 0x7f0d002d;

    public static final int bottom_popup = 0x7f0d002e;

    public static final int faq_card = 0x7f0d0042;

    public static final int fragment_dashboard_list = 0x7f0d0043;

    public static final int location_layout = 0x7f0d0044;

    public static final int map_layout = 0x7f0d004a;

    public static final int nav_header_main = 0x7f0d0079;

    public static final int payment_card = 0x7f0d0080;

    public static final int popup_location_select = 0x7f0d0081;

    public static final int popup_withdraw = 0x7f0d0082;

    public static final int rate_card = 0x7f0d0083;

    public static final int transaction_card = 0x7f0d0088;

    public static final int tutor_card = 0x7f0d0089;

    public static final int vacancy_card = 0x7f0d0091;
  }

  public static final class menu {
    private menu() {
    }

    public static final int navigation_menu = 0x7f0f0000;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static final int ic_launcher = 0x7f100000;

    public static final int ic_launcher_foreground = 0x7f100001;

    public static final int ic_launcher_round = 0x7f100002;
  }

  public static final class string {
    private string() {
    }

    public static final int _10th_grade_card = 0x7f130000;

    public static final int _12th_grade_card = 0x7f130001;

    public static final int achievement = 0x7f13001d;

    public static final int address = 0x7f13001f;

    public static final int address_2 = 0x7f130020;

    public static final int app_name = 0x7f130022;

    public static final int application_version = 0x7f130024;

    public static final int area_locality = 0x7f130025;

    public static final int available_week_days = 0x7f130026;

    public static final int become_a_partner = 0x7f130027;

    public static final int classPref = 0x7f130031;

    public static final int class_course = 0x7f130032;

    public static final int class_preference = 0x7f130033;

    public static final int dratelin_tuition_details = 0x7f130034;

    public static final int dratelin_tutor_profile = 0x7f130035;

    public static final int college_degree_id = 0x7f130037;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f130038;

    public static final int contact_number = 0x7f13004b;

    public static final int country_name = 0x7f13004d;

    public static final int current_status = 0x7f13004e;

    public static final int default_web_client_id = 0x7f13004f;

    public static final int description = 0x7f130050;

    public static final int documents = 0x7f130051;

    public static final int documents_shared = 0x7f130052;

    public static final int duration_of_each_class = 0x7f130053;

    public static final int edit_profile = 0x7f130054;

    public static final int educational_details = 0x7f130055;

    public static final int email = 0x7f130056;

    public static final int example_address = 0x7f13005f;

    public static final int example_country_code = 0x7f130060;

    public static final int example_email = 0x7f130061;

    public static final int example_name = 0x7f130062;

    public static final int example_number = 0x7f130063;

    public static final int example_otp = 0x7f130064;

    public static final int experience = 0x7f130065;

    public static final int extra_details = 0x7f130067;

    public static final int fees = 0x7f13006e;

    public static final int firebase_database_url = 0x7f13006f;

    public static final int full_address = 0x7f130070;

    public static final int full_name = 0x7f130071;

    public static final int gcm_defaultSenderId = 0x7f130072;

    public static final int gender = 0x7f130073;

    public static final int gender_2 = 0x7f130074;

    public static final int gender_preference = 0x7f130075;

    public static final int general_details = 0x7f130076;

    public static final int google_api_key = 0x7f130077;

    public static final int google_app_id = 0x7f130078;

    public static final int google_crash_reporting_api_key = 0x7f130079;

    public static final int google_storage_bucket = 0x7f13007a;

    public static final int government_id_back = 0x7f13007b;

    public static final int government_id_front = 0x7f13007c;

    public static final int i_am_a_partner = 0x7f13007e;

    public static final int just_one_more_step = 0x7f130082;

    public static final int landmark = 0x7f130083;

    public static final int landmark_2 = 0x7f130084;

    public static final int let_s_rock = 0x7f130085;

    public static final int locationPerf = 0x7f130086;

    public static final int location_details = 0x7f130087;

    public static final int location_on_map = 0x7f130088;

    public static final int location_preference = 0x7f130089;

    public static final int map_api_key = 0x7f130099;

    public static final int more_about_your_profile = 0x7f1300b0;

    public static final int no_internet = 0x7f1300ef;

    public static final int no_internet_text = 0x7f1300f0;

    public static final int no_transaction = 0x7f1300f1;

    public static final int note = 0x7f1300f2;

    public static final int number_of_class_per_week = 0x7f1300f3;

    public static final int one_time_password_otp = 0x7f1300f4;

    public static final int other_info = 0x7f1300f5;

    public static final int personal_details = 0x7f1300fc;

    public static final int posted_on = 0x7f1300fd;

    public static final int privacy_policy = 0x7f1300fe;

    public static final int privacy_policy_2 = 0x7f1300ff;

    public static final int profile_completion_date = 0x7f130100;

    public static final int project_id = 0x7f130101;

    public static final int qualification = 0x7f130102;

    public static final int ratings = 0x7f130103;

    public static final int refresh = 0x7f130104;

    public static final int registration_date = 0x7f130105;

    public static final int resend_otp = 0x7f130106;

    public static final int schedule_call_time = 0x7f130107;

    public static final int scheduled_call_date = 0x7f130108;

    public static final int school_college = 0x7f130109;

    public static final int schooling = 0x7f13010a;

    public static final int schooling_2 = 0x7f13010b;

    public static final int send_otp = 0x7f130110;

    public static final int slogan = 0x7f130113;

    public static final int state = 0x7f130114;

    public static final int state_name = 0x7f130115;

    public static final int status = 0x7f130116;

    public static final int students = 0x7f130118;

    public static final int subject = 0x7f130119;

    public static final int subject_preference = 0x7f13011a;

    public static final int subject_topic = 0x7f13011b;

    public static final int tac_pp_space = 0x7f13011c;

    public static final int teaching_experience = 0x7f13011d;

    public static final int terms_amp_condition = 0x7f13011e;

    public static final int terms_and_conditions = 0x7f13011f;

    public static final int text_female = 0x7f130120;

    public static final int text_male = 0x7f130121;

    public static final int tip_for_rating = 0x7f130122;

    public static final int tuition_details = 0x7f130126;

    public static final int tuition_mode = 0x7f130127;

    public static final int tuition_mode_2 = 0x7f130128;

    public static final int tutor_profile_details = 0x7f130129;

    public static final int upi_account = 0x7f130132;

    public static final int verification_call = 0x7f130133;

    public static final int view_document = 0x7f130134;

    public static final int wallet = 0x7f130135;

    public static final int whatsapp_number = 0x7f130136;

    public static final int whatsapp_number_2 = 0x7f130137;
  }

  public static final class style {
    private style() {
    }

    public static final int Theme_DrateLinTutor = 0x7f140218;

    public static final int edit_profile_edit_text = 0x7f14044f;

    public static final int edit_profile_edit_text_label = 0x7f140450;

    public static final int profile_detail_data = 0x7f140451;

    public static final int profile_detail_label = 0x7f140452;

    public static final int profile_detail_view = 0x7f140453;

    public static final int profile_text_view = 0x7f140454;

    public static final int profile_text_view_label = 0x7f140455;

    public static final int tabText = 0x7f140456;
  }

  public static final class xml {
    private xml() {
    }

    public static final int backup_rules = 0x7f160000;

    public static final int data_extraction_rules = 0x7f160001;
  }
}
