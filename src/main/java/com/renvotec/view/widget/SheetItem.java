/*
 * Holds one action sheet entry's label, colour and click listener in package-private fields, which
 * are readable only within this package.
 */
package com.renvotec.view.widget;

public class SheetItem {
	String name;
	ActionSheetDialog.OnSheetItemClickListener itemClickListener;
	ActionSheetDialog.SheetItemColor color;

	public SheetItem(String name, ActionSheetDialog.SheetItemColor color,
			ActionSheetDialog.OnSheetItemClickListener itemClickListener) {
		this.name = name;
		this.color = color;
		this.itemClickListener = itemClickListener;
	}
}
