package com.jalvevik.ninja.resources;

public final class R {
	public static final class anim {
		public static final int plugin_fade_in = 2130968589;
		public static final int plugin_fade_out = 2130968590;
	}
	public static final class drawable {
		public static final int plugin_btn_close = 2130837655;
		public static final int plugin_ui_ad = 2130837656;
	}
	public static final class id {
		public static final int password = 2131362055;
		public static final int plugin_image_ad = 2131362051;
		public static final int plugin_image_close = 2131362052;
		public static final int tips = 2131362057;
		public static final int txt_password = 2131362056;
		public static final int txt_username = 2131362054;
		public static final int username = 2131362053;
	}
	public static final class layout {
		public static final int plugin_ads = 2130903113;
		public static final int plugin_login = 2130903114;
	}
	public static final class string {
		public static final int plugin_accountSwitch = 2131034141;
		public static final int plugin_achievement = 2131034142;
		public static final int plugin_antiAddictionQuery = 2131034143;
		public static final int plugin_cancel = 2131034144;
		public static final int plugin_center = 2131034145;
		public static final int plugin_data = 2131034146;
		public static final int plugin_exit = 2131034147;
		public static final int plugin_hideTool = 2131034148;
		public static final int plugin_login = 2131034149;
		public static final int plugin_login_account = 2131034150;
		public static final int plugin_login_password = 2131034151;
		public static final int plugin_login_title = 2131034152;
		public static final int plugin_logout = 2131034153;
		public static final int plugin_pause = 2131034154;
		public static final int plugin_pay = 2131034155;
		public static final int plugin_pay_content = 2131034156;
		public static final int plugin_rank = 2131034157;
		public static final int plugin_realNameRegister = 2131034158;
		public static final int plugin_showTool = 2131034159;
		public static final int plugin_submitLoginGameRole = 2131034160;
		public static final int plugin_sure = 2131034161;
		public static final int plugin_tips = 2131034162;
		public static final int plugin_waiting = 2131034163;
	}
	public static final class style {
		public static final int plugin_anim_fade = 2131165553;
		public static final int plugin_fade = 2131165554;
	}
}
