package com.uc.saber;

public final class R {

	public static final class xml {
		private xml() {
		}

		;

		public static final int phoenix = 0x7f0f0003;
	}

	public static final class color {
		private color() {
		}

		;
		public static final int colorPrimary = 0x7f05001f;
		public static final int colorPrimaryDark = 0x7f050020;
		public static final int colorAccent = 0x7f05001e;
	}

	public static final class string {
		private string() {
		}

		;
		public static final int app_name = 0x7f0c0001;
	}
}
