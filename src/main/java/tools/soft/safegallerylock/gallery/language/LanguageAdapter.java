/*
 * An ArrayAdapter of LanguageData rows built from the layout passed in. getView lets the base
 * class inflate or reuse the row, then writes the item's display name and checks the row layout
 * for the selected item. On first inflation the child views are cached in a ViewHolder tag, and
 * the checkbox's click listener forwards taps to the list as item clicks.
 */
package tools.soft.safegallerylock.gallery.language;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.custom.view.CheckableRelativeLayout;
import com.rey.material.widget.CheckBox;

import tools.soft.safegallerylock.R;

public class LanguageAdapter extends ArrayAdapter<LanguageData>
{
	public LanguageAdapter(Context context, int resId)
	{
		// The base class fills lang_name with each item's toString, and getView then overwrites it
		// with displayName.
		super(context, resId, R.id.lang_name);
	}
	
	private class ViewHolder {
		TextView languageName;
		CheckableRelativeLayout checkableLayout;
		CheckBox checkBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final ViewHolder holder;		
		// A holder is built only for a freshly inflated row; recycled rows reuse the holder tagged
		// in this branch.
		if(convertView == null) {
			holder = new ViewHolder();
			holder.languageName = (TextView) view.findViewById(R.id.lang_name);
			holder.checkableLayout = (CheckableRelativeLayout) view.findViewById(R.id.checkable);
			holder.checkBox = (CheckBox) view.findViewById(R.id.check);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A checkbox tap acts as a tap on its row, so the list and the adapter's selection follow.
					((AdapterView<?>) parent).performItemClick(view, ((AdapterView<?>) parent).getPositionForView(v), 0);
					if (holder.checkBox.isChecked())
						holder.checkBox.setChecked(true);
					else
						holder.checkBox.setChecked(false);
				}
			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LanguageData data = this.getItem(position);
		// A null displayName leaves the text set by the base class.
		if (data.displayName != null) {
			holder.languageName.setText(data.displayName);
		}
		if (data.selected)
			holder.checkableLayout.setChecked(data.selected);
		return view;
	}
	
}
