/*
 * Shows the same grid page as GridViewAdapter, but treats each icon field as the name of a
 * drawable in this app's package and looks it up with getIdentifier, so no network is used.
 */
package itl.framework.adapter;

import android.content.Context;
import android.widget.ImageView;

import itl.framework.models.AppModel;

import java.util.List;

/**
 * 自带应用列表的一页：图标为应用 icon 字段所指的 drawable
 */
public class NoNetworkAdapter extends GridViewAdapter {

	public NoNetworkAdapter(Context context, List<AppModel> list, String icon) {
		super(context, list, icon);
	}

	@Override
	protected void showIcon(ImageView imageView, AppModel app) {
		imageView.setImageResource(context.getResources().getIdentifier(app.getIcon(), "drawable",
				context.getApplicationInfo().packageName));
	}
}
