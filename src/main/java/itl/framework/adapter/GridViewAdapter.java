/*
 * Adapts one page's list of AppModel items to grid cells, each showing the app's name and icon.
 * Cells are reused through convertView. showIcon is the one hook that subclasses override to
 * change where icons come from. This base version treats the icon string as an image address and
 * loads it through ImageLoader, with memory and disk caching.
 */
package itl.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import itl.framework.R;
import itl.framework.models.AppModel;

import java.util.List;

/**
 * 一页应用图标：名称与从图标地址加载的图片
 */
public class GridViewAdapter extends BaseAdapter {
	protected Context context;
	private LayoutInflater inflater;
	private List<AppModel> appList;
	private DisplayImageOptions options;

	public GridViewAdapter(Context context, List<AppModel> list, String icon) {
		this.context = context;
		this.appList = list;
		inflater = LayoutInflater.from(context);
		// The loading drawable is also the failure image, so a bad or unreachable address leaves
		// the placeholder showing.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ad_loading)
				.showImageOnFail(R.drawable.ad_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public List<AppModel> getAppList() {
		return appList;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A cell is inflated only when no recycled view is offered; for a recycled cell both
			// the text and the image are set again below, so nothing from its earlier item
			// remains.
			convertView = inflater.inflate(R.layout.griditem, null);
		}
		AppModel app = appList.get(position);
		((TextView) convertView.findViewById(R.id.itemText)).setText(app.getName());
		showIcon((ImageView) convertView.findViewById(R.id.imageItem), app);
		return convertView;
	}

	protected void showIcon(ImageView imageView, AppModel app) {
		// The request goes through the shared ImageLoader, which must already have been
		// initialised by the Application.
		ImageLoader.getInstance().displayImage(app.getIcon(), imageView, options);
	}
}
