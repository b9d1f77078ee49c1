/*
 * Feeds a Gallery with advertisement images taken only from bundled drawables. It always reports
 * Integer.MAX_VALUE items and maps each position onto the ad list with a modulo, so the same ads
 * repeat while scrolling. Each ImageView is tagged with the ad's link and shows the drawable whose
 * name is the ad's picture address.
 */
package itl.framework.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import itl.framework.R;
import itl.framework.models.AdvertisingModel;

import java.util.List;

public class NoNetworkAdAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private List<AdvertisingModel> mList;
	private Context aContext;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public List<AdvertisingModel> getmList() {
		return mList;
	}

	public void setmList(List<AdvertisingModel> mList) {
		this.mList = mList;
	}

	public NoNetworkAdAdapter(Context cxt, List<AdvertisingModel> adList) {
		this.aContext = cxt;
		this.mList = adList;
		flater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder() 
		.showStubImage(R.drawable.ad_loading)
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
	}

	@Override
	public int getCount() {
		// Unlike AdAdapter, a single ad also gets this unbounded count.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself rather than an ad, and every item id is 0.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.ad_image_item, null);
		}
		ViewHolder holder = new ViewHolder();
		// The root of the inflated ad_image_item layout must be an ImageView.
		holder.pic = (ImageView) convertView;
		// The ad list must be non-empty; with 4 ads, position 10 shows index 2.
		int index = position % mList.size();
		AdvertisingModel ad = mList.get(index);
		holder.pic.setTag(ad.getLink());
		holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.pic.setLayoutParams(new Gallery.LayoutParams( Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		ApplicationInfo appInfo = aContext.getApplicationInfo();
		// A name with no matching drawable gives resource id 0.
		int r_drawable_id = aContext.getResources().getIdentifier(ad.getPicAddr(), "drawable", appInfo.packageName);
		holder.pic.setImageResource(r_drawable_id);
		return convertView;
	}
	static class ViewHolder {
		private ImageView pic;
	}


}
