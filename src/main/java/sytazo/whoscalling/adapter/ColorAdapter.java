/*
 * Fills a spinner with colour swatches, where each list item is a colour string that
 * Color.parseColor accepts. The closed spinner shows only the swatch from color_row. Each
 * drop-down row uses color_text_row and adds a title and a description. These texts come from the
 * colorsTitle and colorsDesc string arrays at the same index as the colour.
 */
package sytazo.whoscalling.adapter;

import sytazo.whoscalling.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class ColorAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
	private final Context context;

	private final List<String> objects;

	public ColorAdapter(Context context, List<String> objects) {
		super(context, R.layout.color_row, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.color_row, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.color = rowView.findViewById(R.id.color);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// fill data
		String colorString = objects.get(position);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
		// item must be a valid colour string.
		holder.color.setBackgroundColor(Color.parseColor(colorString));
		return rowView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.color_text_row, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.color = rowView.findViewById(R.id.color);
			holder.subtitile = (TextView) rowView.findViewById(R.id.subtitle);
			holder.titile = (TextView) rowView.findViewById(R.id.title);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// fill data
		String colorString = objects.get(position);
		holder.color.setBackgroundColor(Color.parseColor(colorString));
		
		// The two string arrays are matched to the colour list by index, so each array needs at
		// least as many entries as there are colours, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		String[] colorsDesc = context.getResources().getStringArray(R.array.colorsDesc);
		holder.subtitile.setText(colorsDesc[position]);
		
		String[] colorsTitle = context.getResources().getStringArray(R.array.colorsTitle);
		holder.titile.setText(colorsTitle[position]);

		return rowView;
	}

	/**
	 * One holder type serves both layouts: the closed view fills only color, while drop-down rows
	 * also fill the two text views.
	 */
	static class ViewHolder {
		View color;
		TextView subtitile;
		TextView titile;
	}
}
