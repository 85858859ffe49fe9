/*
 * Renders a live wallpaper from the dashes that ContactService returns. Each run of drawRunner
 * fetches the dashes again, locks the surface canvas and paints one of two things: a turquoise
 * fill when there are no dashes, or a coloured band per dash. Task dashes fill the top third of
 * the screen; call dashes fill the lower two thirds, with two coloured boxes along the band's top
 * edge. The engine posts drawRunner when it is built and whenever it becomes visible, and removes
 * it when hidden or when the surface is destroyed. Because draw does not repost itself, the
 * picture changes only on those events.
 */
package sytazo.whoscalling.service;

import sytazo.whoscalling.R;
import sytazo.whoscalling.bean.ContactService;
import sytazo.whoscalling.model.Dash;
import sytazo.whoscalling.utils.Utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public class AppWallpaperService extends WallpaperService {
	@Bean public ContactService contactService;

	@Override
	public Engine onCreateEngine() {
		return new AppWallpaperEngine();
	}

	private class AppWallpaperEngine extends Engine {
		/**
		 * Runs drawRunner on the thread that created the engine; runs queued here are the only
		 * route into draw.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		/**
		 * Refetched at the start of every draw, so each painting shows the service's current
		 * dashes.
		 */
		private List<Dash> dashes;
		/**
		 * Surface size in pixels, set by onSurfaceChanged; both stay 0 until that callback, so a
		 * draw before it lays everything out against a zero-sized area.
		 */
		private int width;
		private int height;

		public AppWallpaperEngine() {
			super();
			handler.post(drawRunner);
		}

		private void draw() {
			dashes = contactService.getDashes();
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;

			try {
				// lockCanvas can return null when the surface is not ready, and the finally block
				// posts the canvas only if one was obtained, so an exception while drawing still
				// releases the lock.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					draw(canvas);
				}

			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}

		}

		private void draw(Canvas canvas) {
			if (Utils.isNotEmpty(dashes)) {
				for (Dash dash: dashes) {
					drawDash(canvas, dash);
				}
			} else {
				// A null or empty list paints only this solid fill.
				canvas.drawColor(getColor(R.color.turqoise));
			}
		}

		private void drawDash(Canvas canvas, Dash dash) {
			String type = dash.getType();

			// Types other than call and task draw nothing; the task and call bands do not overlap,
			// so one of each covers the whole screen.
			if ("call".equals(type)) {
				drawCallDash(canvas, dash);
			} else if ("task".equals(type)) {
				drawTaskDash(canvas, dash);
			}
		}

		private void drawTaskDash(Canvas canvas, Dash dash) {
			Paint paint = new Paint();
			int color = dash.getColor();

			paint.setColor(color);
			// The task band covers the top third; for example, height 1200 fills rows 0 to 400 and
			// puts the title baseline at 300.
			canvas.drawRect(new Rect(0, 0, width, height / 3), paint);

			int padding = Utils.dpToPx(getApplicationContext(), 16);
			setTextPaint(paint);
			// draw task dash title
			canvas.drawText(dash.getText(), padding, height * 1 / 4, paint);

			
			// draw count text at a random position
			int textSize = height / 6;
			// The count text is half the band height, for example 200 px for height 1200,
			// replacing the 20 dp size that setTextPaint set.
			paint.setTextSize(textSize);
			String text = dash.getCountString();
			int textLength = (int) paint.measureText(text);
			// Clamped to at least padding, as in the call dash, so nextInt always gets a positive
			// bound.
			int possibleX = Math.max(width - textLength - padding, padding);

			int rndX = new Random().nextInt(possibleX);
			// An rndX below padding is raised to padding, so the count never starts left of the
			// margin; the random range ends where the text would cross the right margin.
			int x = Math.max(rndX, padding);
			canvas.save();
			// nextInt(30) gives 0 to 29, so the tilt is -15 to 14 degrees; save and restore keep
			// the rotation from affecting later drawing.
			int degrees = new Random().nextInt(30) - 15;
			
			// The baseline sits four paddings above the band's bottom edge; with padding 40 and
			// height 1200 that gives y = 240.
			int y = height / 3 - padding * 4;
			canvas.rotate(degrees, x, y);
			canvas.drawText(text, x, y, paint);
			canvas.restore();
		}

		private void setTextPaint(Paint paint) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(6);
			int textSize = Utils.dpToPx(getApplicationContext(), 20);
			paint.setTextSize(textSize);
		}

		private void drawCallDash(Canvas canvas, Dash dash) {
			Paint paint = new Paint();
			
			// Draw background

			int color = dash.getColor();
			paint.setColor(color);
			// The call band runs from one third of the height down to the bottom, the area the
			// task band leaves free.
			canvas.drawRect(new Rect(0, height / 3, width, height), paint);
			setTextPaint(paint);

			// draw call dash title
			int padding = Utils.dpToPx(getApplicationContext(), 16);
			canvas.drawText(dash.getText(), padding, height * 3 / 4, paint);

			// draw count text at a random position
			int textSize = height * 1 / 3;
			// The count text is a third of the screen height, for example 400 px when height is
			// 1200, and its baseline is placed 14 paddings above the bottom.
			paint.setTextSize(textSize);
			String text = dash.getCountString();
			int textLength = (int) paint.measureText(text);
			int possibleX = Math.max(width - textLength - padding, padding);

			int rndX = new Random().nextInt(possibleX);
			int x = Math.max(rndX, padding);
			
			// draw boxes
			drawBoxes(canvas, dash);
			
			canvas.save();
			int degrees  = new Random().nextInt(30) - 15;
			int y = height - padding * 14;
			canvas.rotate(degrees, x, y);
			canvas.drawText(text, x, y, paint);
			canvas.restore();
		}

		private void drawBoxes(Canvas canvas, Dash dash) {
			int padding = Utils.dpToPx(getApplicationContext(), 16);
			
			Paint paint = new Paint();
			paint.setColor(getApplicationContext().getResources().getColor(R.color.alizarin));

			int boxHeight = height / 3;
			// The boxes reach two paddings below the band's top edge, and all three labels share
			// one baseline 7/9 of a padding above the boxes' bottom.
			int bottom = boxHeight + padding * 2;
			canvas.drawRect(width / 3, boxHeight, width * 2 / 3, bottom, paint);
			paint.setColor(getApplicationContext().getResources().getColor(R.color.peter_river));
			canvas.drawRect(width * 2 / 3, boxHeight, width, bottom, paint);

			setTextPaint(paint);
			paint.setTextSize(padding * 3 / 4);
			
			int textBottom = bottom - padding * 7 / 9;
			String text = getString(R.string.x_outgoing, dash.getOutgoing());
			// Each label is centred within its third of the width; the outgoing label sits in the
			// left third, which has no box behind it.
			int x = getBoxX((int) paint.measureText(text), width / 3);
			canvas.drawText(text, x, textBottom, paint);

			text = getString(R.string.x_missed, dash.getMissed());
			x = getBoxX((int) paint.measureText(text), width / 3);
			canvas.drawText(text, (width / 3) + x, textBottom, paint);

			text = getString(R.string.x_icnoming, dash.getIncoming());
			x = getBoxX((int) paint.measureText(text), width / 3);
			canvas.drawText(text, (width * 2 / 3) + x , textBottom, paint);

		}

		/**
		 * Returns the left offset that centres text of the given length in a slot of width
		 * possible, or 0 when the text does not fit; for example, slot 360 with text 100 gives
		 * 130, and text 400 gives 0.
		 */
		private int getBoxX(int length, int possible) {
			int result = 0;
			int delta = possible - length;

			if (delta > 0) {
				result = delta / 2;
			}

			return result;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Stored for the draw methods; a size change does not trigger a redraw on its own.
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				// Becoming visible repaints once with fresh dashes; hiding drops any run still
				// queued.
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}
		
		private int getColor(int color) {
			return getApplicationContext().getResources().getColor(color);
		}
	}
}
