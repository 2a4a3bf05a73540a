/*
 * Query subclass returned by CallLogHelper that only stores a second context reference.
 */
package com.github.melvono.calllog;

import android.content.Context;

public final class Update extends Query {
	private final Context context;

	Update(Context context) {
		super(context);
		this.context = context;
	}

}
