package sytazo.whoscalling.view;

import sytazo.whoscalling.R;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Drives a transient undo bar: shows a message and action button, hides itself after a delay, and
 * reports the stored type to the callback when the action is pressed.
 */
public class UndoController {
	
	public interface UndoCallbacks {
		void onUndo(int cookie);
	}
	
	// this is the view that shows the undo bar with its controls
	private final View                barView;
	
	// this is an interface which can be used to get undo callbacks
	private final UndoCallbacks       undoCallbacks;
	
	// this is the text view that shows the message of the undo bar
	private final TextView            messageView;
	
	// this is the action button
	private final Button              actionView;
	
	// this is the type of undo operation
	private int                 type;
	
	// this is the handler that is used for hiding the undo bar after a delay
	private final Handler             hideHandler     = new Handler();
	
	// this is the runnable that hides the undo bar
	private final Runnable            hideRunnable    = new Runnable() {
		@Override
		public void run() {
			hideBar();
		}
	};
	
	// HERE BEGINS UNDO BAR CONTROLLING LOGIC
	public UndoController(View undoBarView, UndoCallbacks undoListener) {
		barView = undoBarView;
		undoCallbacks = undoListener;
		
		messageView = (TextView) barView.findViewById(R.id.message);
		actionView = (Button) barView.findViewById(R.id.action);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hiding first also cancels the pending auto-hide, so the timer cannot fire after
				// the undo has been handled.
				hideBar();
				// Passes the type from the most recent showBar call; a newer showBar before the
				// click replaces it, so only the latest operation can be undone.
				undoCallbacks.onUndo(type);
			}
		});
		// start with the bar hidden
		hideBar();
	}
	
	/**
	 * Each call replaces the message, icon and type of any bar already showing and restarts the
	 * timeout rather than queuing.
	 */
	public void showBar(int type, String message, String undoMessage, int resIcon) {
		this.type = type;

		messageView.setText(message);
		actionView.setText(undoMessage);

		// A resIcon of 0 leaves no drawable on the left of the button.
		actionView.setCompoundDrawablesWithIntrinsicBounds(resIcon, 0, 0, 0);
		
		// Removing the earlier hide runnable first keeps an older timer from hiding a newly shown
		// bar early.
		hideHandler.removeCallbacks(hideRunnable);
		// The bar hides itself 10000 ms (10 seconds) after the latest showBar call.
		hideHandler.postDelayed(hideRunnable, 10000);
		barView.setVisibility(View.VISIBLE);
	}
	
	public void hideBar() {
		// Cancelling the pending runnable keeps a later timer from firing against a bar that was
		// hidden and then shown again.
		hideHandler.removeCallbacks(hideRunnable);
		barView.setVisibility(View.GONE);
	}
}
