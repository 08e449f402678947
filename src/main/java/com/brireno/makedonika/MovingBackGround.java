/*
 * A plain View filled with one fixed colour; nothing in it moves or draws.
 */
package com.brireno.makedonika;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The plain background behind the login, register and password dialogs.
 */
public class MovingBackGround extends View {

	public MovingBackGround(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#2E4A62"));
	}
}
