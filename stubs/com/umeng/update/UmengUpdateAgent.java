// Stand-in for the Umeng update SDK: a service that is not rebuilt here; no update check is made.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
