/*
 * Binds a list of maps to grid cells, each an icon with an optional caption. The "imagetype" entry
 * selects how "image" is read: "res" reads a resource id, "selector" reads a normal/pressed pair
 * with "image_pressed", and "drawable" reads a ready Drawable sized to screen density. The "text"
 * entry supplies the caption. addItem and removeItem change the backing list and refresh the grid.
 */
package itl.framework.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import itl.framework.R;

import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * This is null until setItems is called, and getCount needs it set.
	 */
	private List<Map<String, Object>> items;

	public GridAdapter(Context c) {
		context = c;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<Map<String, Object>> getItems() {
		return items;
	}

	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Map<String, Object> getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public void removeItem(int index) {
		items.remove(index);
		// Tells the attached grid to redraw from the changed list.
		this.notifyDataSetChanged();
	}

	public void addItem(Map<String, Object> item) {
		items.add(item);
		this.notifyDataSetChanged();
	}

	private class GridHolder {
		ImageView image;
		TextView textView;
		LinearLayout linearLayout_Frame ;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		// Cells are recycled: a new cell is inflated and its child views are cached in a
		// GridHolder tag, while a reused cell gets them back from that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.griditem, null);
			holder = new GridHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageItem);
			holder.textView = (TextView) convertView.findViewById(R.id.itemText);
			holder.linearLayout_Frame = (LinearLayout) convertView.findViewById(R.id.linearLayout_Frame);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		Map<String, Object> item = items.get(index);
		if (item != null) {
			if ("res" == item.get("imagetype")) {
				// "image" may be an Integer or its text form; either is parsed to a resource id.
				holder.image.setImageResource(Integer.parseInt(item.get(
						"image").toString()));
			} else if ("selector" == item.get("imagetype")) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				// The pressed state is added before the empty state set because a
				// StateListDrawable uses the first matching entry, and the empty set matches every
				// state.
				stateListDrawable.addState(
						new int[] { android.R.attr.state_pressed },
						context.getResources().getDrawable(
								Integer.parseInt(item.get(
										"image_pressed").toString())));
				stateListDrawable.addState(
						new int[] {},
						context.getResources().getDrawable(
								Integer.parseInt(item.get("image")
										.toString())));
				holder.image.setImageDrawable(stateListDrawable);
			}else if ("drawable" == item.get("imagetype")) {
				Drawable drawable=(Drawable) item.get("image");
				holder.image.setImageDrawable(drawable);
				LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				float density=context.getResources().getDisplayMetrics().density;
				// The intrinsic size is scaled by density, so 24 px at density 2.0 gives 48 px;
				// the top margin is 10 px.
				lParams.width=(int)(drawable.getIntrinsicWidth()*density);
				lParams.height=(int)(drawable.getIntrinsicHeight()*density);
				lParams.setMargins(0, 10, 0, 0);
				holder.image.setLayoutParams(lParams);
				holder.linearLayout_Frame.setGravity(Gravity.CENTER_HORIZONTAL);
			}

			// Visibility is set on both paths because a recycled cell may still carry its previous
			// item's state; "text" must be present.
			if (item.get("text").toString().equals("")) {
				holder.textView.setVisibility(View.GONE);
			} else {
				holder.textView.setVisibility(View.VISIBLE);
				holder.textView.setText((String) item.get("text"));
			}
		}
		return convertView;

	}
}
