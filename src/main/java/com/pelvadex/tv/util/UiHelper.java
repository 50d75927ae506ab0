/*
 * Parses colour text into a packed ARGB int and shows a full-screen confirmation dialog. The
 * dialog has a message and two buttons, and each button runs its optional listener before
 * dismissing the dialog. The two static methods share no state.
 */
package com.pelvadex.tv.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.util.ErrorHandler;

public class UiHelper extends ErrorHandler {

	/**
	 * Accepts "r,g,b", "r,g,b,alpha" (alpha 0..1), "AARRGGBB" or "ARGB"; returns 0 for other formats.
	 */
	public static int parseColor(final String colorStr) {
		int a = 255, r = 0, g = 0, b = 0;
		// A comma selects the decimal component forms; text without one is read as hex digits
		// without a leading '#'.
		if (colorStr.contains(",")) {
			final String[] colors = colorStr.split(",");
			if (colors.length == 3) {
				a = 255;
				r = Integer.parseInt(colors[0].trim());
				g = Integer.parseInt(colors[1].trim());
				b = Integer.parseInt(colors[2].trim());
			} else if (colors.length == 4) {
				r = Integer.parseInt(colors[0].trim());
				g = Integer.parseInt(colors[1].trim());
				b = Integer.parseInt(colors[2].trim());
				// The alpha fraction is truncated, so "255,0,0,0.5" gives a = 127 (0.5 × 255 =
				// 127.5). Any non-numeric component makes parseInt or parseFloat throw
				// NumberFormatException.
				a = (int) (Float.parseFloat(colors[3].trim()) * 255);
			} else {
				return 0;
			}
		} else {
			// Eight hex digits are read as AARRGGBB; "80FF0000" gives a = 128, r = 255, g = 0, b =
			// 0.
			if (colorStr.length() == 8) {
				String alphaHex = colorStr.substring(0, 2);
				String redHex = colorStr.substring(2, 4);
				String greenHex = colorStr.substring(4, 6);
				String blueHex = colorStr.substring(6);

				a = Integer.parseInt(alphaHex, 16);
				r = Integer.parseInt(redHex, 16);
				g = Integer.parseInt(greenHex, 16);
				b = Integer.parseInt(blueHex, 16);
			} else if (colorStr.length() == 4) {
				String alphaHex = colorStr.substring(0, 1);
				String redHex = colorStr.substring(1, 2);
				String greenHex = colorStr.substring(2, 3);
				String blueHex = colorStr.substring(3);

				// Each single digit is doubled into a byte, so "F80C" becomes FF, 88, 00, CC.
				alphaHex += alphaHex;
				redHex += redHex;
				greenHex += greenHex;
				blueHex += blueHex;

				a = Integer.parseInt(alphaHex, 16);
				r = Integer.parseInt(redHex, 16);
				g = Integer.parseInt(greenHex, 16);
				b = Integer.parseInt(blueHex, 16);
			} else {
				// Other lengths, including six-digit RRGGBB, return 0, which cannot be told apart
				// from a real fully transparent black.
				return 0;
			}

		}

		// Color.argb packs the values as (a << 24) | (r << 16) | (g << 8) | b.
		return Color.argb(a, r, g, b);
	}

	public static void showConfirmDialog(Context context, String message, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		dialog.setContentView(LayoutIds.dialog_common_indicator);

		// Neither the back key nor a touch outside closes the dialog; only the two buttons do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		// The layout must contain the title, cancel_btn and confirm_btn ids, otherwise these
		// lookups return null and the calls that follow throw.
		TextView title = (TextView) dialog.findViewById(ViewIds.title);
		title.setText(message);

		dialog.findViewById(ViewIds.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener may be null, and it runs before the dismiss call.
				if (cancelListener != null){
					cancelListener.onClick(view);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(ViewIds.confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (okListener != null){
					okListener.onClick(view);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
