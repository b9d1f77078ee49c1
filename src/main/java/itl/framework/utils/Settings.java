package itl.framework.utils;

/**
 * 全局配置
 */
public class Settings {
	/** 门户服务器地址，各接口在其后加上 name.do；指向本机，由 stubs/ 中的替身服务器应答 */
	public static final String HTTP_PREFIX = "http://localhost:18089/portal/";

	/** 存储路径下的缓存与下载目录 */
	public static final String IMAGE_CACHE_DIRECTORY = "itl_framework";
}
