/*
 * Supplies advertisement images to a Gallery. With more than one ad it reports Integer.MAX_VALUE
 * items and maps each position onto the list with a modulo, so scrolling can go on indefinitely; a
 * single ad yields exactly one item. Each view is an ImageView tagged with the ad's link. It is
 * filled by ImageLoader from a web address, by a placeholder, or by a drawable resource named in
 * the ad.
 */
package itl.framework.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import itl.framework.R;
import itl.framework.models.AdvertisingModel;

import java.util.List;

public class AdAdapter extends BaseAdapter {
	private static final String TAG = "AdAdapter";
	private LayoutInflater flater;
	private List<AdvertisingModel> mList;
	private Context context;
	private int whith;
	private int height;
	private int isNetwork;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public List<AdvertisingModel> getmList() {
		return mList;
	}

	public void setmList(List<AdvertisingModel> mList) {
		this.mList = mList;
	}

	public int getWhith() {
		return whith;
	}

	public void setWhith(int whith) {
		this.whith = whith;
	}

	public int getIsNetwork() {
		return isNetwork;
	}

	public void setIsNetwork(int isNetwork) {
		this.isNetwork = isNetwork;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public AdAdapter(Context cxt, List<AdvertisingModel> adList) {
		System.out.println("========新建======");
		this.context = cxt;
		this.mList = adList;
		flater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows ad_loading while an image loads, caches in memory and on disk, and downsamples by
		// powers of two to limit bitmap size.
		options = new DisplayImageOptions.Builder() 
		.showStubImage(R.drawable.ad_loading)
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
	}

	@Override
	public int getCount() {
		int size=Integer.MAX_VALUE;
		// The list must be non-empty, since positions are later reduced modulo its size.
		if(mList.size()==1) size=1;
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 ads, position 7 maps to index 1.
		int index = position % mList.size();
		return mList.get(index);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			System.out.println("null--" + position);// 验证是否重复创建
			convertView = flater.inflate(R.layout.ad_image_item, null);
		}
		ViewHolder holder = new ViewHolder();
		// The root of the ad_image_item layout must itself be an ImageView for this cast to work.
		holder.pic = (ImageView) convertView;
		int index = position % mList.size();
		AdvertisingModel ad = mList.get(index);
		// The ad's link is kept in the view's tag so it can be read back from the view alone.
		holder.pic.setTag(ad.getLink());
		holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.pic.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		String picAddr = ad.getPicAddr();
		// Any address containing "http" goes through ImageLoader, and a failed load falls back to
		// the placeholder.
		if (picAddr.contains("http")) {
			imageLoader.displayImage(ad.getPicAddr(),holder.pic,options,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.pic.setImageResource(R.drawable.ad_loading);
				}
			});
		}else { 
			if(TextUtils.isEmpty(picAddr)){
				holder.pic.setImageResource(R.drawable.ad_loading);
			}else {
				ApplicationInfo appInfo = context.getApplicationInfo();
				// Other non-empty values are taken as drawable resource names; getIdentifier
				// returns 0 when no such drawable exists.
				int r_drawable_id = context.getResources().getIdentifier(picAddr, "drawable", appInfo.packageName);
				holder.pic.setImageResource(r_drawable_id);
			}
		}
		return convertView;
	}
	static class ViewHolder {
		private ImageView pic;
	}

}
