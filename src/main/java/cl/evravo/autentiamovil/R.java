package cl.evravo.autentiamovil;

public final class R {
  private R() {}

  public static final class color {
    public static final int colorAccent = 0x7f060032;
    public static final int colorPrimary = 0x7f060033;
    public static final int colorPrimaryDark = 0x7f060034;
    public static final int gray = 0x7f06007b;
    public static final int green = 0x7f06007c;
    public static final int indicator_unselected = 0x7f06007f;
    public static final int lightGrey = 0x7f060080;
    public static final int light_gray = 0x7f060081;
    public static final int primaryActionButton = 0x7f0600df;
    public static final int roundedButtonGreenBackground = 0x7f0600f2;
    public static final int roundedButtonOrangeBackground = 0x7f0600f3;
    public static final int roundedButtonRedBackground = 0x7f0600f4;
    public static final int roundedTextOrangeBackground = 0x7f0600f5;
    public static final int secondaryActionButton = 0x7f0600f6;
    public static final int textDisabled = 0x7f06010d;
    public static final int textImed500 = 0x7f06010e;
    public static final int textImed600 = 0x7f06010f;
    public static final int toolbarBackground = 0x7f060110;
    public static final int toolbarBackgroundDisabled = 0x7f060111;
    public static final int transparent = 0x7f060114;
    public static final int white = 0x7f060118;

    private color() {}
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f070052;
    public static final int activity_vertical_margin = 0x7f070053;
    public static final int fab_margin = 0x7f070099;
    public static final int nav_header_height = 0x7f07017f;
    public static final int nav_header_vertical_spacing = 0x7f070180;
    public static final int navigation_drawer_width = 0x7f070181;
    public static final int size_text_buttons = 0x7f070193;
    public static final int size_text_info = 0x7f070194;
    public static final int size_text_input = 0x7f070195;

    private dimen() {}
  }

  public static final class drawable {
    public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f08001d;
    public static final int arrow_left_18dp = 0x7f080057;
    public static final int arrow_right_18dp = 0x7f080058;
    public static final int attempts_green = 0x7f080059;
    public static final int attempts_grey = 0x7f08005a;
    public static final int attempts_orange = 0x7f08005b;
    public static final int attempts_red = 0x7f08005c;
    public static final int evravo_logo = 0x7f08005d;
    public static final int evravo_logo_blue = 0x7f08005e;
    public static final int back = 0x7f080061;
    public static final int bottom_sheet_background_rounded = 0x7f080065;
    public static final int conexion_110px = 0x7f080082;
    public static final int custom_bg = 0x7f080083;
    public static final int d01_left = 0x7f080084;
    public static final int d02_left = 0x7f080085;
    public static final int d03_left = 0x7f080086;
    public static final int d04_left = 0x7f080087;
    public static final int d05_left = 0x7f080088;
    public static final int d06_right = 0x7f080089;
    public static final int d07_right = 0x7f08008a;
    public static final int d08_right = 0x7f08008b;
    public static final int d09_right = 0x7f08008c;
    public static final int d10_right = 0x7f08008d;
    public static final int enroll_left_index_finger = 0x7f080094;
    public static final int enroll_left_little_finger = 0x7f080095;
    public static final int enroll_left_middle_finger = 0x7f080096;
    public static final int enroll_left_ring_finger = 0x7f080097;
    public static final int enroll_left_thumb_finger = 0x7f080098;
    public static final int enroll_right_index_finger = 0x7f080099;
    public static final int enroll_right_little_finger = 0x7f08009a;
    public static final int enroll_right_middle_finger = 0x7f08009b;
    public static final int enroll_right_ring_finger = 0x7f08009c;
    public static final int enroll_right_thumb_finger = 0x7f08009d;
    public static final int enrollment_hands = 0x7f08009e;
    public static final int fingerprint_0 = 0x7f0800a1;
    public static final int fingerprint_1 = 0x7f0800a2;
    public static final int fingerprint_2 = 0x7f0800a3;
    public static final int fingerprint_3 = 0x7f0800a4;
    public static final int fingerprint_4 = 0x7f0800a5;
    public static final int fingerprint_5 = 0x7f0800a6;
    public static final int fingerprint_error = 0x7f0800a7;
    public static final int fondo = 0x7f0800a9;
    public static final int green_finger_01 = 0x7f0800ac;
    public static final int green_finger_02 = 0x7f0800ad;
    public static final int green_finger_03 = 0x7f0800ae;
    public static final int green_finger_04 = 0x7f0800af;
    public static final int green_finger_05 = 0x7f0800b0;
    public static final int green_finger_06 = 0x7f0800b1;
    public static final int green_finger_07 = 0x7f0800b2;
    public static final int green_finger_08 = 0x7f0800b3;
    public static final int green_finger_09 = 0x7f0800b4;
    public static final int green_finger_10 = 0x7f0800b5;
    public static final int hands = 0x7f0800b6;
    public static final int huella_gris = 0x7f0800b7;
    public static final int ic_device_eikon = 0x7f0800bf;
    public static final int ic_device_omnikey_5022 = 0x7f0800c0;
    public static final int ic_device_uareu = 0x7f0800c1;
    public static final int ic_launcher_background = 0x7f0800c3;
    public static final int ic_launcher_foreground = 0x7f0800c4;
    public static final int ic_menu_barcode = 0x7f0800c5;
    public static final int ic_menu_finger = 0x7f0800c6;
    public static final int ic_menu_nfc = 0x7f0800c7;
    public static final int ic_notification_icon = 0x7f0800cc;
    public static final int info = 0x7f0800d2;
    public static final int intento = 0x7f0800d3;
    public static final int left_index = 0x7f0800d4;
    public static final int left_little = 0x7f0800d5;
    public static final int left_middle = 0x7f0800d6;
    public static final int left_ring = 0x7f0800d7;
    public static final int left_thumb = 0x7f0800d8;
    public static final int logo_native = 0x7f0800dc;
    public static final int logoautentia = 0x7f0800dd;
    public static final int mano_derecha = 0x7f0800de;
    public static final int mano_derecha_anular = 0x7f0800df;
    public static final int mano_derecha_anular_selected = 0x7f0800e0;
    public static final int mano_derecha_check = 0x7f0800e1;
    public static final int mano_derecha_indice = 0x7f0800e2;
    public static final int mano_derecha_indice_selected = 0x7f0800e3;
    public static final int mano_derecha_medio = 0x7f0800e4;
    public static final int mano_derecha_medio_selected = 0x7f0800e5;
    public static final int mano_derecha_menique = 0x7f0800e6;
    public static final int mano_derecha_menique_selected = 0x7f0800e7;
    public static final int mano_derecha_pulgar = 0x7f0800e8;
    public static final int mano_derecha_pulgar_selected = 0x7f0800e9;
    public static final int mano_izquierda = 0x7f0800ea;
    public static final int mano_izquierda_anular = 0x7f0800eb;
    public static final int mano_izquierda_anular_selected = 0x7f0800ec;
    public static final int mano_izquierda_check = 0x7f0800ed;
    public static final int mano_izquierda_indice = 0x7f0800ee;
    public static final int mano_izquierda_indice_selected = 0x7f0800ef;
    public static final int mano_izquierda_medio = 0x7f0800f0;
    public static final int mano_izquierda_medio_selected = 0x7f0800f1;
    public static final int mano_izquierda_menique = 0x7f0800f2;
    public static final int mano_izquierda_menique_selected = 0x7f0800f3;
    public static final int mano_izquierda_pulgar = 0x7f0800f4;
    public static final int mano_izquierda_pulgar_selected = 0x7f0800f5;
    public static final int right_index = 0x7f08011d;
    public static final int right_little = 0x7f08011e;
    public static final int right_middle = 0x7f08011f;
    public static final int right_ring = 0x7f080120;
    public static final int right_thumb = 0x7f080121;
    public static final int rounded = 0x7f080122;
    public static final int rounded_background_blue = 0x7f080123;
    public static final int rounded_background_green = 0x7f080124;
    public static final int rounded_background_orange = 0x7f080125;
    public static final int rounded_background_red = 0x7f080126;
    public static final int rounded_button = 0x7f080127;
    public static final int rounded_light_test = 0x7f080128;
    public static final int rounded_login = 0x7f080129;
    public static final int selected = 0x7f08012a;
    public static final int selector_listview = 0x7f08012b;
    public static final int tab_selector = 0x7f08012e;
    public static final int test_barcode_draw = 0x7f08012f;
    public static final int test_finger_draw = 0x7f080131;
    public static final int test_http_draw = 0x7f080132;
    public static final int test_nfc_draw = 0x7f080134;
    public static final int unselected = 0x7f080137;
    public static final int verification_error = 0x7f080138;
    public static final int verification_ok = 0x7f080139;
    public static final int verification_stand_by = 0x7f08013a;
    public static final int verification_standby = 0x7f08013b;

    private drawable() {}
  }

  public static final class font {
    public static final int open = 0x7f090000;
    public static final int opensans = 0x7f090001;
    public static final int opensansbold = 0x7f090002;
    public static final int opensansextrabold = 0x7f090003;

    private font() {}
  }

  public static final class id {
    public static final int BottomLogo = 0x7f0a0004;
    public static final int Button01 = 0x7f0a0005;
    public static final int InstructionsAttempts = 0x7f0a0009;
    public static final int InstructionsBottom = 0x7f0a000a;
    public static final int TandCTitle = 0x7f0a0016;
    public static final int acceptButton = 0x7f0a0018;
    public static final int action_icon = 0x7f0a0045;
    public static final int arrow_left = 0x7f0a0059;
    public static final int arrow_right = 0x7f0a005a;
    public static final int attempt_1 = 0x7f0a005d;
    public static final int attempt_2 = 0x7f0a005e;
    public static final int attempt_3 = 0x7f0a005f;
    public static final int attempt_4 = 0x7f0a0060;
    public static final int attempt_5 = 0x7f0a0061;
    public static final int attempt_6 = 0x7f0a0062;
    public static final int attempt_7 = 0x7f0a0063;
    public static final int attemptsImages = 0x7f0a0064;
    public static final int evravoImage = 0x7f0a0065;
    public static final int blurlockview = 0x7f0a0073;
    public static final int btSend = 0x7f0a0077;
    public static final int btSend2 = 0x7f0a0078;
    public static final int bt_aceptar = 0x7f0a0079;
    public static final int bt_back = 0x7f0a007a;
    public static final int bt_barcode = 0x7f0a007b;
    public static final int bt_cedula_nueva = 0x7f0a007c;
    public static final int bt_finalizar = 0x7f0a007d;
    public static final int bt_fingerprint = 0x7f0a007e;
    public static final int bt_menu = 0x7f0a007f;
    public static final int bt_reintentar = 0x7f0a0080;
    public static final int bt_verifica_base = 0x7f0a0081;
    public static final int btn_acept = 0x7f0a0082;
    public static final int btn_acept_terms = 0x7f0a0083;
    public static final int btn_cancel_terms = 0x7f0a0084;
    public static final int btn_cancelar = 0x7f0a0085;
    public static final int btn_first_action = 0x7f0a0086;
    public static final int btn_request_permition = 0x7f0a0087;
    public static final int btn_retry = 0x7f0a0088;
    public static final int btn_second_action = 0x7f0a0089;
    public static final int btn_sent = 0x7f0a008a;
    public static final int buttonAbortCapturing = 0x7f0a008c;
    public static final int buttonCaptureSingle = 0x7f0a008d;
    public static final int buttonCheckDevice = 0x7f0a008e;
    public static final int buttonStartCapturing = 0x7f0a0090;
    public static final int buttons_container = 0x7f0a009b;
    public static final int centralImage = 0x7f0a00a2;
    public static final int centralImageContainer = 0x7f0a00a3;
    public static final int close_icon = 0x7f0a00b4;
    public static final int content = 0x7f0a00bf;
    public static final int content_frame = 0x7f0a00c1;
    public static final int content_main = 0x7f0a00c2;
    public static final int dialogButtonOK = 0x7f0a00d8;
    public static final int dialogTitle = 0x7f0a00d9;
    public static final int drawer_layout = 0x7f0a00e7;
    public static final int error_instruction = 0x7f0a00f6;
    public static final int etRut = 0x7f0a00f7;
    public static final int et_dv = 0x7f0a00f8;
    public static final int et_rut = 0x7f0a00f9;
    public static final int finalizar_button = 0x7f0a0105;
    public static final int firstInstructionsLayout = 0x7f0a0106;
    public static final int footer = 0x7f0a0110;
    public static final int fragment_current_config_header = 0x7f0a0114;
    public static final int fragment_fingerprint_header = 0x7f0a0115;
    public static final int fragment_nfc_header = 0x7f0a0116;
    public static final int fragment_pending_evidence_header = 0x7f0a0117;
    public static final int grid_content_main = 0x7f0a011f;
    public static final int half_overlay = 0x7f0a0124;
    public static final int hand_image = 0x7f0a0125;
    public static final int hand_pager = 0x7f0a0126;
    public static final int imagePreview = 0x7f0a0136;
    public static final int img_block = 0x7f0a0138;
    public static final int img_cedula = 0x7f0a0139;
    public static final int instructionSubTitle = 0x7f0a013e;
    public static final int instructionTitle = 0x7f0a013f;
    public static final int iv_account = 0x7f0a0146;
    public static final int iv_default_image = 0x7f0a0147;
    public static final int iv_fingerprint = 0x7f0a0148;
    public static final int iv_hands = 0x7f0a0149;
    public static final int iv_nfc = 0x7f0a014a;
    public static final int iv_selected = 0x7f0a014b;
    public static final int iv_selected_nfc = 0x7f0a014c;
    public static final int layout_fingerprint_capture = 0x7f0a0156;
    public static final int layout_viewpager = 0x7f0a0157;
    public static final int leerQr = 0x7f0a0158;
    public static final int linear_botones = 0x7f0a0164;
    public static final int linear_layout_terms = 0x7f0a0165;
    public static final int ll_action_buttons = 0x7f0a0168;
    public static final int ll_attempts = 0x7f0a0169;
    public static final int ll_content = 0x7f0a016a;
    public static final int ll_disclamer_buttons = 0x7f0a016b;
    public static final int ll_nfc_inst = 0x7f0a016c;
    public static final int ll_select_hand = 0x7f0a016d;
    public static final int lottie = 0x7f0a016e;
    public static final int main = 0x7f0a0170;
    public static final int mano_der = 0x7f0a0171;
    public static final int mano_der_anular = 0x7f0a0172;
    public static final int mano_der_indice = 0x7f0a0173;
    public static final int mano_der_layout = 0x7f0a0174;
    public static final int mano_der_medio = 0x7f0a0175;
    public static final int mano_der_menique = 0x7f0a0176;
    public static final int mano_der_pulgar = 0x7f0a0177;
    public static final int mano_izq = 0x7f0a0178;
    public static final int mano_izq_anular = 0x7f0a0179;
    public static final int mano_izq_indice = 0x7f0a017a;
    public static final int mano_izq_layout = 0x7f0a017b;
    public static final int mano_izq_medio = 0x7f0a017c;
    public static final int mano_izq_menique = 0x7f0a017d;
    public static final int mano_izq_pulgar = 0x7f0a017e;
    public static final int nav_about = 0x7f0a01b6;
    public static final int nav_change_log = 0x7f0a01b7;
    public static final int nav_data = 0x7f0a01b8;
    public static final int nav_fingerprints_config = 0x7f0a01b9;
    public static final int nav_get_config = 0x7f0a01ba;
    public static final int nav_load_config = 0x7f0a01bb;
    public static final int nav_nfc_config = 0x7f0a01bc;
    public static final int nav_properties = 0x7f0a01bd;
    public static final int nav_test = 0x7f0a01be;
    public static final int nav_view = 0x7f0a01bf;
    public static final int pageindexImage_0 = 0x7f0a01ce;
    public static final int pageindexImage_1 = 0x7f0a01cf;
    public static final int pageindexImage_2 = 0x7f0a01d0;
    public static final int pageindexImage_3 = 0x7f0a01d1;
    public static final int progressBarAudit = 0x7f0a01e3;
    public static final int progress_config = 0x7f0a01e5;
    public static final int reintentar_button = 0x7f0a01eb;
    public static final int rejectButton = 0x7f0a01ec;
    public static final int revText = 0x7f0a01ef;
    public static final int rg_id = 0x7f0a01f2;
    public static final int roundedTextView = 0x7f0a01f9;
    public static final int rv_fingerprint_devices = 0x7f0a01fb;
    public static final int rv_internal_data = 0x7f0a01fc;
    public static final int rv_nfc_devices = 0x7f0a01fd;
    public static final int rv_picture = 0x7f0a01fe;
    public static final int scrollview = 0x7f0a0209;
    public static final int secondaryInstructionsLayout = 0x7f0a0214;
    public static final int sign_layout = 0x7f0a021c;
    public static final int signature_pad = 0x7f0a021d;
    public static final int spInstitution = 0x7f0a0227;
    public static final int termsTextView = 0x7f0a0250;
    public static final int textStatus = 0x7f0a025b;
    public static final int textView2 = 0x7f0a025d;
    public static final int textViewCedula = 0x7f0a025e;
    public static final int textViewCountDown = 0x7f0a025f;
    public static final int toolbar = 0x7f0a0270;
    public static final int toolbarTitle = 0x7f0a0271;
    public static final int toolbar_evidencia = 0x7f0a0272;
    public static final int tvIntentosNfc = 0x7f0a027e;
    public static final int tv_ambiente = 0x7f0a027f;
    public static final int tv_copiar = 0x7f0a0280;
    public static final int tv_finger_enabled = 0x7f0a0281;
    public static final int tv_help_verification = 0x7f0a0282;
    public static final int tv_huellero = 0x7f0a0283;
    public static final int tv_institucion = 0x7f0a0284;
    public static final int tv_message = 0x7f0a0285;
    public static final int tv_nfc = 0x7f0a0286;
    public static final int tv_preauditoria = 0x7f0a0287;
    public static final int tv_question = 0x7f0a0288;
    public static final int tv_rut = 0x7f0a0289;
    public static final int tv_sub = 0x7f0a028a;
    public static final int tv_sub_title = 0x7f0a028b;
    public static final int tv_text_terms = 0x7f0a028c;
    public static final int tv_title = 0x7f0a028d;
    public static final int tv_url_base = 0x7f0a028e;
    public static final int txtVacio = 0x7f0a0290;
    public static final int txt_about = 0x7f0a0291;
    public static final int txt_audit = 0x7f0a0292;
    public static final int txt_creation_date = 0x7f0a0293;
    public static final int txt_desc_fingerprint = 0x7f0a0294;
    public static final int txt_desc_nfc = 0x7f0a0295;
    public static final int txt_msg = 0x7f0a0296;
    public static final int txt_nombre = 0x7f0a0297;
    public static final int txt_permisos = 0x7f0a0298;
    public static final int txt_process = 0x7f0a0299;
    public static final int verification_nfc_instruction = 0x7f0a02a2;
    public static final int viewpager = 0x7f0a02a9;

    private id() {}
  }

  public static final class layout {
    public static final int activity_evravo_plus = 0x7f0d001c;
    public static final int activity_block = 0x7f0d001d;
    public static final int activity_enrollment = 0x7f0d001e;
    public static final int activity_enrolment = 0x7f0d001f;
    public static final int activity_info_nfc = 0x7f0d0020;
    public static final int activity_navegation_menu = 0x7f0d0021;
    public static final int activity_register_finger_print_ralletix = 0x7f0d0023;
    public static final int activity_selector_evidence = 0x7f0d0024;
    public static final int activity_signature = 0x7f0d0025;
    public static final int activity_signature_land = 0x7f0d0026;
    public static final int activity_tester = 0x7f0d0027;
    public static final int activity_urovo = 0x7f0d0028;
    public static final int activity_verification = 0x7f0d0029;
    public static final int app_bar_main = 0x7f0d002a;
    public static final int card_view_firgerprint_devices = 0x7f0d002c;
    public static final int card_view_nfc_devices = 0x7f0d002d;
    public static final int card_view_pending_evidence = 0x7f0d002e;
    public static final int content_main = 0x7f0d002f;
    public static final int content_main_urovo = 0x7f0d0030;
    public static final int face_callback = 0x7f0d0042;
    public static final int fragment_about = 0x7f0d0043;
    public static final int fragment_bottom_sheet_terms = 0x7f0d0044;
    public static final int fragment_change_log = 0x7f0d0045;
    public static final int fragment_current_configuration = 0x7f0d0046;
    public static final int fragment_fingerprintreader_configuration = 0x7f0d0047;
    public static final int fragment_modify_configuration = 0x7f0d0048;
    public static final int fragment_nfc_configuration = 0x7f0d0049;
    public static final int fragment_pending_evidence = 0x7f0d004a;
    public static final int fragmentcontent = 0x7f0d004b;
    public static final int image_slide_layout = 0x7f0d004c;
    public static final int layout_head = 0x7f0d004f;
    public static final int layout_terms = 0x7f0d0050;
    public static final int layout_terms_in = 0x7f0d0051;
    public static final int layout_test_result_fragment = 0x7f0d0052;
    public static final int nav_header_main = 0x7f0d007d;
    public static final int progress_layout = 0x7f0d008e;
    public static final int test_huella_layout = 0x7f0d0098;
    public static final int tool_bar = 0x7f0d00a4;
    public static final int verify_configuration = 0x7f0d00a5;
    public static final int view_dialog = 0x7f0d00a6;
    public static final int view_rut = 0x7f0d00a8;
    public static final int view_selector_finger = 0x7f0d00a9;
    public static final int view_selector_finish = 0x7f0d00aa;
    public static final int view_selector_hands = 0x7f0d00ab;

    private layout() {}
  }

  public static final class menu {
    public static final int activity_main_drawer = 0x7f0e0000;
    public static final int main = 0x7f0e0001;

    private menu() {}
  }

  public static final class mipmap {
    public static final int download_white_48 = 0x7f0f0000;
    public static final int help_white_48 = 0x7f0f0001;
    public static final int https_white_48 = 0x7f0f0002;
    public static final int ic_evravo = 0x7f0f0003;
    public static final int ic_evravo_white = 0x7f0f0004;
    public static final int ic_excl_green = 0x7f0f0005;
    public static final int ic_excl_red = 0x7f0f0006;
    public static final int ic_excl_yellow = 0x7f0f0007;
    public static final int ic_launcher = 0x7f0f0008;
    public static final int ic_launcher_round = 0x7f0f0009;
    public static final int ic_menu_camera = 0x7f0f000a;
    public static final int ic_menu_fingerprint = 0x7f0f000b;
    public static final int ic_menu_info = 0x7f0f000c;
    public static final int ic_menu_internal_data = 0x7f0f000d;
    public static final int ic_menu_list = 0x7f0f000e;
    public static final int ic_menu_nfc = 0x7f0f000f;
    public static final int ic_menu_sync = 0x7f0f0010;
    public static final int ic_menu_test = 0x7f0f0011;
    public static final int ic_menu_update_config = 0x7f0f0012;
    public static final int ic_refresh = 0x7f0f0013;
    public static final int ic_tick_green = 0x7f0f0014;
    public static final int ic_tick_red = 0x7f0f0015;
    public static final int ic_tick_yellow = 0x7f0f0016;

    private mipmap() {}
  }

  public static final class string {
    public static final int abort_capture = 0x7f12001b;
    public static final int accept = 0x7f12001c;
    public static final int account = 0x7f12001d;
    public static final int account_type = 0x7f12001e;
    public static final int activity_capture_default_title = 0x7f120023;
    public static final int app_name = 0x7f120025;
    public static final int cancelar = 0x7f120030;
    public static final int captura_huella_test = 0x7f120031;
    public static final int capturesingle = 0x7f120032;
    public static final int checkdevice = 0x7f120037;
    public static final int checking_verification = 0x7f120038;
    public static final int ci_no_info_error = 0x7f12003a;
    public static final int ci_to_nfc_descrip_1 = 0x7f12003b;
    public static final int ci_to_nfc_descrip_2 = 0x7f12003c;
    public static final int ci_to_nfc_dialog_description = 0x7f12003d;
    public static final int ci_to_nfc_retry_description = 0x7f12003e;
    public static final int connection_test_message = 0x7f120054;
    public static final int connection_test_title = 0x7f120055;
    public static final int content_authority = 0x7f120056;
    public static final int dedos_habilitados = 0x7f120057;
    public static final int enrollment_first_instruction = 0x7f12005c;
    public static final int enrollment_retries_number_instructions = 0x7f12005d;
    public static final int enrollment_round_instruction = 0x7f12005e;
    public static final int enrollment_terms_and_condition = 0x7f12005f;
    public static final int enrollment_title = 0x7f120060;
    public static final int error = 0x7f120061;
    public static final int error_instruction = 0x7f120063;
    public static final int error_message = 0x7f120064;
    public static final int espera_huella = 0x7f120065;
    public static final int face_photo_not_found_error_message = 0x7f120069;
    public static final int finger_instruction_part_1 = 0x7f12006a;
    public static final int finger_instruction_part_2 = 0x7f12006b;
    public static final int finger_instruction_part_3 = 0x7f12006c;
    public static final int fingerprint_access_denied = 0x7f12006d;
    public static final int fingerprint_not_working_correctly = 0x7f12006e;
    public static final int fingerprint_permission_error = 0x7f12006f;
    public static final int five_name = 0x7f120070;
    public static final int flow_base_desc = 0x7f120071;
    public static final int flow_enroll_base_desc = 0x7f120072;
    public static final int flow_moc_desc = 0x7f120073;
    public static final int flow_not_recognized = 0x7f120074;
    public static final int four_name = 0x7f120075;
    public static final int hello_blank_fragment = 0x7f120077;
    public static final int inet_conenction_error_url_not_recognized = 0x7f12007c;
    public static final int inet_connection_error_no_internet = 0x7f12007d;
    public static final int inet_connection_error_wrong_url = 0x7f12007e;
    public static final int inet_connection_falied_test_message = 0x7f12007f;
    public static final int inet_connection_success_message = 0x7f120080;
    public static final int keep_finger_instruction = 0x7f120082;
    public static final int label_capture = 0x7f120083;
    public static final int left_index_name = 0x7f120089;
    public static final int left_little_name = 0x7f12008a;
    public static final int left_middle_name = 0x7f12008b;
    public static final int left_ring_name = 0x7f12008c;
    public static final int left_thumb_name = 0x7f12008d;
    public static final int lift_and_press_instruction = 0x7f12008e;
    public static final int loremIpsum_longText = 0x7f12008f;
    public static final int message_no_internet = 0x7f1200d7;
    public static final int navigation_drawer_close = 0x7f1200fb;
    public static final int navigation_drawer_open = 0x7f1200fc;
    public static final int one_name = 0x7f120101;
    public static final int pager_instruc_1 = 0x7f120102;
    public static final int password_incorrect = 0x7f120103;
    public static final int preferences_file_key = 0x7f12010a;
    public static final int reintentar = 0x7f12010d;
    public static final int reject = 0x7f12010e;
    public static final int right_index_name = 0x7f120111;
    public static final int right_little_name = 0x7f120112;
    public static final int right_middle_name = 0x7f120113;
    public static final int right_ring_name = 0x7f120114;
    public static final int right_thumb_name = 0x7f120115;
    public static final int rut = 0x7f120116;
    public static final int seven_word = 0x7f120119;
    public static final int signature_toolbar_title = 0x7f12011a;
    public static final int six_name = 0x7f12011b;
    public static final int start_capture = 0x7f12011c;
    public static final int success_verification = 0x7f12011e;
    public static final int terms_previred = 0x7f120122;
    public static final int terms_text = 0x7f120123;
    public static final int test_activity_audit_copied_message = 0x7f120124;
    public static final int test_activity_no_fingerprint_reader_error_message = 0x7f120125;
    public static final int test_activity_serial_number_copied_message = 0x7f120126;
    public static final int test_result_fragment_copy_audit = 0x7f120127;
    public static final int text_5_inten_mini = 0x7f120128;
    public static final int text_cond = 0x7f120129;
    public static final int text_continuar = 0x7f12012a;
    public static final int text_dedos_hab = 0x7f12012b;
    public static final int text_firma = 0x7f12012c;
    public static final int text_image = 0x7f12012d;
    public static final int text_inten = 0x7f12012e;
    public static final int text_intentos = 0x7f12012f;
    public static final int text_reintentar = 0x7f120130;
    public static final int three_name = 0x7f120131;
    public static final int title_main = 0x7f120132;
    public static final int title_terms = 0x7f120133;
    public static final int two_name = 0x7f120136;
    public static final int verification_finger_instruction_part_2 = 0x7f120137;
    public static final int verification_first_instruction = 0x7f120138;
    public static final int verification_first_instruction_multi = 0x7f120139;
    public static final int verification_nfc_description = 0x7f12013a;
    public static final int verification_round_instruction = 0x7f12013b;
    public static final int verification_terms_and_condition = 0x7f12013c;
    public static final int verification_title = 0x7f12013d;

    private string() {}
  }

  public static final class style {
    public static final int AppDialogTheme = 0x7f130008;
    public static final int AppTheme = 0x7f130009;
    public static final int AppTheme_AppBarOverlay = 0x7f13000a;
    public static final int AppTheme_NoActionBar = 0x7f13000b;
    public static final int AppTheme_PopupOverlay = 0x7f13000c;
    public static final int BottomSheetStyle = 0x7f1300e8;
    public static final int DrawerArrowStyle = 0x7f1300ee;
    public static final int NotitleNoActionbar = 0x7f1300fc;
    public static final int RoundedBottomSheetDialog = 0x7f13010b;
    public static final int TextLogin = 0x7f130197;
    public static final int Theme_AppCompat_Translucent = 0x7f1301ae;
    public static final int ToolBarStyle = 0x7f130218;
    public static final int ToolBarStyle_Tablet = 0x7f130219;
    public static final int myActionButtonStyle = 0x7f1302e3;

    private style() {}
  }

  public static final class xml {
    public static final int authenticator = 0x7f150000;
    public static final int device_filter = 0x7f150001;
    public static final int device_filter_ccid = 0x7f150002;
    public static final int device_filter_eikon = 0x7f150003;
    public static final int device_filter_morpho = 0x7f150004;
    public static final int device_filter_uareu = 0x7f150005;
    public static final int device_filter_urovo = 0x7f150006;
    public static final int device_filter_ralletix = 0x7f150007;
    public static final int syncadapter = 0x7f15000d;

    private xml() {}
  }
}
