package sytazo.whoscalling.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Displays a Toast with a hint text next to a view when it's long-clicked.
 */
public class CheatSheet {
	/**
	 * Guesstimate for the size of a Toast
	 */
	private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

	/**
	 * Sets up a cheat sheet (tooltip) for the given view, using its content description.
	 *
	 * @param view The view for which to set up the cheat sheet.
	 */
	public static void setup(final View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return showCheatSheet(view, view.getContentDescription());
			}
		});
	}

	public static void setup(final View view, final int textResId) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return showCheatSheet(view, view.getContext().getString(textResId));
			}
		});
	}

	public static void setup(final View view, final CharSequence text) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return showCheatSheet(view, text);
			}
		});
	}

	public static void remove(View view) {
		view.setOnLongClickListener(null);
	}

	/**
	 * Shows a toast next to the specified view.
	 *
	 * @param view The view to show the tooltip for.
	 * @return true if successful, false otherwise (e.g. if the text was empty).
	 */
	private static boolean showCheatSheet(View view, CharSequence contentDescription) {
		// Returning false leaves the long click unhandled when there is no text to show.
		if (TextUtils.isEmpty(contentDescription)) {
			return false;
		}
		// The y of the view on screen decides the side: a view closer to the top than one toast
		// height shows the toast below it, otherwise above.
		final int[] screenPos = new int[2]; // origin is device display
		final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
		view.getLocationOnScreen(screenPos);
		view.getWindowVisibleDisplayFrame(displayFrame);
		final Context context = view.getContext();
		final int viewWidth = view.getWidth();
		final int viewHeight = view.getHeight();
		final int viewCenterX = screenPos[0] + viewWidth / 2;
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		final float density = context.getResources().getDisplayMetrics().density;
		// Converts the toast height from dips to pixels, e.g. 48 dips at density 2.0 gives 96 px.
		final int estimatedToastHeight = (int)(ESTIMATED_TOAST_HEIGHT_DIPS * density);
		final Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
		final boolean showBelow = screenPos[1] < estimatedToastHeight;
        // The x offset moves the toast from the screen centre to the view centre, e.g. a view
        // centred at 100 on a 720 px screen gives 100 - 360 = -260.
        if (showBelow) {
			// Show below
			// Offsets are after decorations (e.g. status bar) are factored in
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1]
					- displayFrame.top + viewHeight);
		} else {
			// Show above
			// Offsets are after decorations (e.g. status bar) are factored in
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1]
					- displayFrame.top - estimatedToastHeight);
		}
        cheatSheet.show();
        return true;
	}

}
