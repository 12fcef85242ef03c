package com.uc.tudoo.vlog;

public final class R {

	public static final class string {
		private string() {
		}

		;
		public static final int app_name = 0x7f0c0001;
	}
}
