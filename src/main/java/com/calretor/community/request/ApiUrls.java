/*
 * Holds the server endpoints and the process-wide request flags for the community screens. Each
 * URL constant is built once, when the class loads, by joining an address from ConfigServer with a
 * path and a printf-style query template, so callers fill the %s and %d slots with String.format
 * in the order they appear. The other fields are plain public statics with no synchronization,
 * shared by every class that reads or writes them. withBaseUrl is the only method and just
 * prefixes baseUrl.
 */
package com.calretor.community.request;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 网络通信URL配置中心
 */
public class ApiUrls {
	/**
	 * Never assigned in this class, and withBaseUrl concatenates it as is, so until it is set the
	 * prefix becomes the text null.
	 */
	public static String baseUrl;

	/**
	 * 登录状态变量
	 */
	public static enum LoginState {
		/**
		 * noNore is the starting value given to loginState below.
		 */
		noNore, webLoging
	}

	/**
	 * 最近一次获取的VideoId
	 */
	public static int lastVideoId = -1;

	/**
	 * 最近一次获取的UserId
	 */
	public static int lastUserId = -1;

	/**
	 * Starts as an empty string, while the numeric ids above start at -1.
	 */
	public static String lastRequestId = "";

	/**
	 * 最近一次获取的主题标签Id
	 */
	public static int lastTagId = -1;

	/**
	 * 图像服务器URL
	 */
	public static final String uploadIconUrl = ConfigServer.getVSUploadZoneUrl() + "/user/%s/uploadIcon.htm";

	/**
	 * 上传 视频封面地址
	 */
	public static final String uploadThumbnailUrl = ConfigServer.getVSZoneUrl() + "/video/%d/uploadThumbnail.htm";

	/**
	 * 视频服务器URL
	 */
	public static final String uploadVideoUrl = ConfigServer.getVSZoneUrl() + "/video/%d/uploadVideo.htm";

	/**
	 * 解绑后获取新的userName
	 */
	public static final String boundUserInfoUrl = ConfigServer.getVSZoneUrl() + "/user/boundUserInfo?";

	/**
	 * 视频列表
	 */
	public static final String videoListUrl = ConfigServer.getVSZoneUrl()
			+ "/video/toMobileVideoList?tagId=%d&requestId=%s&sign=%s";

	/**
	 * 视频详情
	 */
	public static final String videoDetailUrl = ConfigServer.getVSZoneUrl()
			+ "/video/toMobileVideoDetail?videoId=%d&requestId=%s&sign=%s";

	/**
	 * 用户关注列表
	 */
	public static final String focusListUrl = ConfigServer.getVSZoneUrl()
			+ "/user/toMobileFocus?loginId=%s&userId=%d&requestId=%s&sign=%s";

	/**
	 * 用户粉丝列表
	 */
	public static final String fansListUrl =ConfigServer.getVSZoneUrl()
	   + "/user/toMobileFans?loginId=%s&userId=%d&requestId=%s&sign=%s";

	/**
	 * /message/toMobileMessageList?loginId=&userId=0&requestId=0&sign=0
	 */
	public static final String messageListUrl = ConfigServer.getVSZoneUrl()
			+ "/message/toMobileMessageList?";

	/**
	 * /message/toMobileMessageDetail?
	 * loginId=&userId=0&sysMessageId=0&requestId=0&sign=0
	 */
	public static final String messageDetailUrl = ConfigServer.getVSZoneUrl()
			+ "/message/toMobileMessageDetail?loginId=%s&userId=%d&sysMessageId=%d&requestId=%s&sign=%s";

	/**
	 * /friend/toMobileFriendList?loginId=&userId=0&requestId=0&sign=0
	 */
	public static final String friendListUrl = ConfigServer.getVSZoneUrl()
			+ "/friend/toMobileFriendList?loginId=%s&userId=%d&requestId=%s&sign=%s";

	/**
	 * /friend/toSearchFriend?
	 * loginId=&userId=0&friendUsername=&requestId=0&sign=0
	 */
	public static final String searchFriendUrl = ConfigServer.getVSZoneUrl()
			+ "/friend/toSearchFriend?loginId=%s&userId=%d&friendUsername=%s&requestId=%s&sign=%s";

	/**
	 * /friend/toMobileFriendList?
	 * loginId=&userId=0&default_tab=&access_token=&requestId=0&sign=0
	 */
	public static final String friendListTabUrl = ConfigServer.getVSZoneUrl()
			+ "/friend/toMobileFriendList?loginId=%s&userId=%d&default_tab=%s&access_token=%s&requestId=%s&sign=%s";

	/**
	 * 绑定到vs url 服务器
	 */
	public static final String instagramConnectUrl = ConfigServer
			.getVSZoneUrl() + "/instagram/connect?requestId=%s&sign=%s";

	/**
	 * Store listings and package names for three external apps, kept as mutable statics rather
	 * than constants, so an assignment anywhere changes them for the whole process.
	 */
	public static String instagramStoreUrl = "https://play.google.com/store/apps/details?id=com.instagram.android";

	public static String youtubeStoreUrl = "https://play.google.com/store/apps/details?id=com.google.android.youtube";

	public static String facebookStoreUrl = "https://play.google.com/store/apps/details?id=com.facebook.katana";
	
	public static String facebookPackage = "com.facebook.katana";
	
	public static String instagramPackage = "com.instagram.android";
	
	public static String youtubePackage = "com.google.android.youtube";

	public static String videoDeletedMessage = "video is delete";

	public static String videoOkMessage = "video is Ok";

	/**
	 * Order matters to anyone who indexes this array: position 0 is like, 2 is badReview and 4 is
	 * focus.
	 */
	public static String[] reportTypes = { "like", "share", "badReview",
			"comment", "focus" };

	/**
	 * 登录状态
	 */
	public static LoginState loginState = LoginState.noNore;

	/** 加载中 **/
	public static boolean loadingShown = false;
	/** 请求中 **/
	public static boolean requestInFlight = false;
	/**
	 * Starts false, like loadingShown and requestInFlight, and nothing in this class resets any of
	 * these flags.
	 */
	public static boolean uploadCancelled = false;

	/**
	 * 网络连接成功，强制重新连接
	 */
	public static boolean autoRetry = true;

	/**
	 * No separator is added, so path must begin with a slash when baseUrl lacks a trailing one;
	 * for example, a base ending in .com and the path /user/login.htm give .com/user/login.htm.
	 */
	public static String withBaseUrl(String path) {
		return baseUrl + path;
	}
}
