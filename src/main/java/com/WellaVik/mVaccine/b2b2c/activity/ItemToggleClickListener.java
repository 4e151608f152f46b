/*
 * Toggles a ResultLogAdapter item when its button is clicked. The view's tag gives the item index,
 * the item's value is flipped between empty and a configured value, and the button's selected
 * state follows the new value.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;
import android.widget.ImageButton;

import com.WellaVik.mVaccine.b2b2c.util.BannerSlotManager;
import com.strings.decoder.keys.Keys;

import java.util.Map;

final class ItemToggleClickListener implements View.OnClickListener {
	final ResultLogAdapter adapter;
	
	@Override
	public void onClick(final View view) {
		// The tag must be an Integer index set on the button, or the cast fails.
		final int itemIndex = (Integer) view.getTag();
		final Map<String, String> item = adapter.getItem(itemIndex);
		// If the value read was empty, the configured value is written; otherwise an empty string
		// is written.
		boolean wasEmpty = item.get(BannerSlotManager.getValue("")).equals("");
		// Toggle the item's value and reflect it on the button
		item.put(Keys.getKey(""), !wasEmpty ? "" : BannerSlotManager.getValue(""));
		((ImageButton) view).setSelected(item.get(Keys.getKey("")).equals(""));
	}
	
	ItemToggleClickListener(final ResultLogAdapter adapter) {
		this.adapter = adapter;
	}
}
