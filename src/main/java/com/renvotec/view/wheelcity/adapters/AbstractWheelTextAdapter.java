package com.renvotec.view.wheelcity.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter showing each item's text, in a plain TextView or in the TextView
 * itemTextResource of the item layout itemResource.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** itemResource value for a plain TextView made by the adapter */
	private static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	private static final int DEFAULT_TEXT_SIZE = 18;

	private Context context;
	private LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Text size in sp for the TextViews the adapter makes itself.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				TextView textView = new TextView(context);
				textView.setTextColor(DEFAULT_TEXT_COLOR);
				textView.setTextSize(textSize);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine();
				convertView = textView;
			} else {
				convertView = inflater.inflate(itemResourceId, parent, false);
			}
		}
		TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
				: convertView.findViewById(itemTextResourceId));
		textView.setText(getItemText(index));
		return convertView;
	}
}
