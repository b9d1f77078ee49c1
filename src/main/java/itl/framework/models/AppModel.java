/*
 * Plain data item for one app entry, with a getter and setter for each field and Parcelable
 * support so that items can be passed in Intents and Bundles. The no-argument constructor lets
 * reflection-based code such as Gson create empty instances and fill them. The Parcel constructor
 * reads the fields by position in exactly the order that writeToParcel writes them.
 */
package itl.framework.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用项；字段名与服务器和 json1 的键相同，Gson 按字段名对应
 */
public class AppModel implements Parcelable {
	private String sysmId;
	private String cls;
	private String icon;
	private String name;
	private int order;
	private String pkg;
	private int type;
	private String url;
	private String downloadUrl;
	private int fileSize;
	private String versionCode;
	private String md5;

	public AppModel() {
	}

	/**
	 * The fields must be read in writeToParcel's order. If a field is added, removed or reordered
	 * in only one of the two methods, every later value lands in the wrong field or a string and
	 * an int are mixed up.
	 */
	private AppModel(Parcel in) {
		sysmId = in.readString();
		cls = in.readString();
		icon = in.readString();
		name = in.readString();
		order = in.readInt();
		pkg = in.readString();
		type = in.readInt();
		url = in.readString();
		downloadUrl = in.readString();
		fileSize = in.readInt();
		versionCode = in.readString();
		md5 = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and the matching readString gives null back, so unset string
		// fields survive the round trip.
		dest.writeString(sysmId);
		dest.writeString(cls);
		dest.writeString(icon);
		dest.writeString(name);
		dest.writeInt(order);
		dest.writeString(pkg);
		dest.writeInt(type);
		dest.writeString(url);
		dest.writeString(downloadUrl);
		dest.writeInt(fileSize);
		dest.writeString(versionCode);
		dest.writeString(md5);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	/**
	 * Parcelable requires a public static field named CREATOR; the platform finds it by reflection
	 * when it rebuilds objects from a Parcel.
	 */
	public static final Parcelable.Creator<AppModel> CREATOR = new Parcelable.Creator<AppModel>() {
		@Override
		public AppModel createFromParcel(Parcel in) {
			return new AppModel(in);
		}

		@Override
		public AppModel[] newArray(int size) {
			// Only allocates the array; every element starts as null.
			return new AppModel[size];
		}
	};

	public String getSysmId() {
		return sysmId;
	}

	public void setSysmId(String sysmId) {
		this.sysmId = sysmId;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
