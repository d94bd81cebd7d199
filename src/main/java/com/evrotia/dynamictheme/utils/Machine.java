package com.evrotia.dynamictheme.utils;

import android.os.Build;

public class Machine {

	// Animator.pause and Animator.resume exist from KitKat (API 19) on
	public static final boolean IS_SDK_ABOVE_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
