package com.u8.sdk.core.temp;

public final class R {
	private R() {
	}

	public static final class style {
		private style() {
		}

		public static final int u8_common_divide = 0x7f0c0161;
		public static final int u8_common_title = 0x7f0c0162;
		public static final int u8_permission_dialog = 0x7f0c0163;
	}

	public static final class string {
		private string() {
		}

		public static final int u8_toast_text = 0x7f0b003b;

		public static final int u8_permission_confirm_cancel = 0x7f0b002f;
		public static final int u8_permission_confirm_ok = 0x7f0b0030;
		public static final int u8_permission_confirm_title = 0x7f0b0031;
		public static final int u8_permission_confirm_txt1 = 0x7f0b0032;
		public static final int u8_permission_confirm_txt2 = 0x7f0b0033;
		public static final int u8_permission_desc = 0x7f0b0034;
		public static final int u8_permission_exit_tip = 0x7f0b0035;
		public static final int u8_permission_ok = 0x7f0b0036;
		public static final int u8_permission_protocol = 0x7f0b0037;
		public static final int u8_permission_read = 0x7f0b0038;
		public static final int u8_permission_tip = 0x7f0b0039;
		public static final int u8_permission_title = 0x7f0b003a;
	}

	public static final class layout {
		private layout() {
		}

		public static final int u8_login_dialogfragment = 0x7f090030;
		public static final int u8_permission_dialog_layout = 0x7f090031;
		public static final int u8_permission_grid_item = 0x7f090032;
		public static final int u8_permission_gridview = 0x7f090033;
		public static final int u8_protocol_confirm_layout = 0x7f090034;
		public static final int u8_protocol_dialog_layout = 0x7f090035;
		public static final int u8_protocol_webview = 0x7f090036;
		public static final int u8_protocol_webview_content = 0x7f090037;
	}

	public static final class id {
		private id() {
		}

		public static final int login_Btn = 0x7f070050;
		public static final int login_FB = 0x7f070051;
		public static final int login_GG = 0x7f070052;
		public static final int login_et1 = 0x7f070053;
		public static final int login_et2 = 0x7f070054;
		public static final int login_iv = 0x7f070055;
		public static final int login_register = 0x7f070056;

		public static final int u8_agree = 0x7f070094;

		public static final int u8_btn_ok = 0x7f070095;

		public static final int u8_no_agree = 0x7f070096;

		public static final int u8_p_back = 0x7f070097;
		public static final int u8_p_title = 0x7f070098;
		public static final int u8_p_titlebar = 0x7f070099;
		public static final int u8_p_webprotocol = 0x7f07009a;

		public static final int u8_permission_gridview = 0x7f07009b;
		public static final int u8_permission_item_bg = 0x7f07009c;
		public static final int u8_permission_item_img = 0x7f07009d;
		public static final int u8_permission_item_name = 0x7f07009e;
		public static final int u8_permission_item_wrapper = 0x7f07009f;

		public static final int u8_protocol_addr = 0x7f0700a0;
		public static final int u8_protocol_addr2 = 0x7f0700a1;
		public static final int u8_protocol_cancel = 0x7f0700a2;
		public static final int u8_protocol_checkbox = 0x7f0700a3;
		public static final int u8_protocol_ok = 0x7f0700a4;
		public static final int u8_protocol_tip_layout = 0x7f0700a5;
		public static final int u8_protocol_webview = 0x7f0700a6;
		public static final int u8_webview_protocol = 0x7f0700a7;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int u8_calendar = 0x7f060064;
		public static final int u8_camera = 0x7f060065;
		public static final int u8_checkbox_bg = 0x7f060066;
		public static final int u8_checkbox_normal = 0x7f060067;
		public static final int u8_checkbox_sel = 0x7f060068;
		public static final int u8_contacts = 0x7f060069;
		public static final int u8_corner_button = 0x7f06006a;
		public static final int u8_corner_button_normal = 0x7f06006b;
		public static final int u8_corner_button_pressed = 0x7f06006c;
		public static final int u8_corner_gray = 0x7f06006d;
		public static final int u8_corner_title = 0x7f06006e;
		public static final int u8_dialog_corner_bg = 0x7f06006f;
		public static final int u8_location = 0x7f060070;
		public static final int u8_microphone = 0x7f060071;
		public static final int u8_phone = 0x7f060072;
		public static final int u8_sensors = 0x7f060073;
		public static final int u8_sms = 0x7f060074;
		public static final int u8_storage = 0x7f060075;
		public static final int u8_title_back = 0x7f060076;
		public static final int u8_title_left_bg = 0x7f060077;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int u8_autologin_textsize = 0x7f050072;
		public static final int u8_common_textsize_l = 0x7f050073;
		public static final int u8_common_textsize_m = 0x7f050074;
		public static final int u8_common_textsize_s = 0x7f050075;
		public static final int u8_common_title_height = 0x7f050076;
	}

	public static final class color {
		private color() {
		}

		public static final int u8_background_gray = 0x7f040056;
		public static final int u8_btn_blue = 0x7f040057;
		public static final int u8_btn_blue_pressed = 0x7f040058;
		public static final int u8_btn_gray = 0x7f040059;
		public static final int u8_dark = 0x7f04005a;
		public static final int u8_title_blue = 0x7f04005b;
	}
}
