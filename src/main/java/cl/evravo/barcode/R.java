package cl.evravo.barcode;

public final class R {

    // Prevent instantiation
    private R() {
    }

    public static final class anim {
        public static final int exlore_line_move = 2130771996;

        private anim() {
        }
    }

    public static final class attr {
        public static final int boxViewBorderColor = 2130968685;
        public static final int boxViewCornerColor = 2130968686;
        public static final int boxViewCornerLength = 2130968687;
        public static final int boxViewCornerOffset = 2130968688;
        public static final int boxViewCornerSize = 2130968689;
        public static final int boxViewHeight = 2130968690;
        public static final int boxViewWidth = 2130968691;
        public static final int maskColor = 2130969153;

        private attr() {
        }
    }

    public static final class color {
        public static final int colorPrimary = 2131099699;
        public static final int contents_text = 2131099712;
        public static final int encode_view = 2131099764;
        public static final int possible_result_points = 2131099870;
        public static final int qr_code_view_border = 2131099880;
        public static final int qr_code_view_corner = 2131099881;
        public static final int qr_code_view_mask = 2131099882;
        public static final int result_minor_text = 2131099884;
        public static final int result_points = 2131099885;
        public static final int result_text = 2131099886;
        public static final int result_view = 2131099887;
        public static final int status_text = 2131099899;
        public static final int transparent = 2131099924;
        public static final int viewfinder_laser = 2131099927;

        private color() {
        }
    }

    public static final class dimen {
        public static final int f_qr_box_action_desc = 2131165335;
        public static final int f_qr_box_view_desc = 2131165336;
        public static final int height_qr_box_view = 2131165341;
        public static final int height_qr_box_view_desc = 2131165342;
        public static final int length_qr_box_view_corner = 2131165353;
        public static final int ml_qr_box_action = 2131165383;
        public static final int size_qr_box_view_corner = 2131165585;
        public static final int size_qr_box_view_corner_offset = 2131165586;
        public static final int width_qr_box_view = 2131165603;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int black_theme = 2131230820;
        public static final int capture = 2131230830;
        public static final int explore_icon = 2131230879;
        public static final int explore_line = 2131230880;
        public static final int icon_back_solid = 2131230926;
        public static final int icon_back_solid_portrait = 2131230927;
        public static final int light = 2131230937;
        public static final int light_checked = 2131230938;
        public static final int light_normal = 2131230939;
        public static final int photo = 2131230999;
        public static final int photo_normal = 2131231000;
        public static final int photo_pressed = 2131231001;
        public static final int produce = 2131231002;
        public static final int produce_normal = 2131231003;
        public static final int produce_pressed = 2131231004;

        private drawable() {
        }
    }

    public static final class id {
        public static final int barcodeView = 2131361901;
        public static final int btn_switch = 2131361931;
        public static final int fl_view = 2131362061;
        public static final int img_scan_line = 2131362106;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_qr = 2131558434;

        private layout() {
        }
    }

    public static final class raw {
        public static final int beep = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static final int action_light_off_desc = 2131886111;
        public static final int action_light_on_desc = 2131886112;
        public static final int action_photo_desc = 2131886113;
        public static final int action_produce_desc = 2131886114;
        public static final int default_desc = 2131886168;
        public static final int label_code_value = 2131886212;
        public static final int label_format = 2131886213;
        public static final int label_meta = 2131886214;
        public static final int label_time = 2131886215;
        public static final int label_type = 2131886216;
        public static final int resolution_h = 2131886351;
        public static final int resolution_w = 2131886352;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131951625;
        public static final int Black_Theme = 2131951847;
        public static final int CaptureTheme = 2131951849;
        public static final int style_dialog_result_desc = 2131952356;
        public static final int style_dialog_result_value = 2131952357;
        public static final int style_qr_box_view_button = 2131952358;

        private style() {
        }
    }

    public static final class styleable {
        public static final int QRCodeView_boxViewBorderColor = 0;
        public static final int QRCodeView_boxViewCornerColor = 1;
        public static final int QRCodeView_boxViewCornerLength = 2;
        public static final int QRCodeView_boxViewCornerOffset = 3;
        public static final int QRCodeView_boxViewCornerSize = 4;
        public static final int QRCodeView_boxViewHeight = 5;
        public static final int QRCodeView_boxViewWidth = 6;
        public static final int QRCodeView_maskColor = 7;
        public static final int[] QRCodeView = {2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130969153};

        private styleable() {
        }
    }
}
