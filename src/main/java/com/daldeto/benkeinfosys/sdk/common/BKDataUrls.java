/*
 * Holds the endpoint addresses used by the app's network and image code. Most getters join
 * hostUrlString to one relative path; because the host ends in a slash and no relative path starts
 * with one, each result has exactly one separator between them. The two video addresses and the
 * search address are absolute, and the video and search getters append query parameters to them.
 * The fields are private static and nothing here assigns them, so a new endpoint needs a field
 * plus a getter in the same pattern.
 */
package com.daldeto.benkeinfosys.sdk.common;

public class BKDataUrls {

	/**
	 * Base for every relative path below; it must keep its trailing slash, because the getters
	 * concatenate without adding one, and changing it moves all host-based endpoints at once.
	 */
	private static String hostUrlString = "http://infosys-app.example/";

	/**
	 * In this table, the getters for posting, deleting, replying and account actions point under
	 * handlerDB/, while the listing and lookup getters point under handler/ or handlerPHP/.
	 */
	private static String daldetoInfoUrlString = "handler/Handler_news.ashx";
	private static String navigatorUrlString = "uc/uc.aspx";

	private static String readUrlString = "uc/default.aspx";

	private static String companyTypeUrlString = "handlerPHP/Handler_companyType.ashx";
	private static String companyUrlString = "handlerPHP/Handler_companyList.ashx";

	private static String toolsUrlString = "handler/Handler_tools_Android.ashx";
	/**
	 * Image folder paths end with a slash so a file name can be appended directly, as
	 * BKGameAdapter does with each game's picUrl.
	 */
	private static String toolsImageUrlString = "index/images/tools/";
	private static String toolsTypeUrlString = "handler/Handler_toolsType_Android.ashx";

	private static String gameUrlString = "handler/Handler_game_Android.ashx";
	private static String gamePromotionUrlString = "handler/Handler_gamesPromotion_Android.ashx";
	private static String gameImageUrlString = "index/images/games/";
	private static String gameTypeUrlString = "handler/Handler_gameType_Android.ashx";
	private static String gameThemeUrlString = "handler/Handler_gameTheme_Android.ashx";

	private static String customerServiceUrlString = "handler/Handler_customerservice.ashx";
	private static String customerServicePostDataUrlString = "handlerDB/Handler_customerservice.ashx";
	private static String enterpriseReplyUrlString = "handlerDB/Handler_letter_re.ashx";

	private static String enterpriseSupplyUrlString="handler/Handler_supply.ashx";
	private static String enterpriseSupplyPostUrlString="handlerDB/Handler_supply.ashx";
	private static String enterpriseBuyUrlString="handler/Handler_buy.ashx";
	private static String enterpriseBuyPostUrlString="handlerDB/Handler_buy.ashx";
	private static String enterpriseBuySupplySearchInfoUrlString="handler/Handler_SupplyAndBuy_search.ashx";

	private static String enterprisePublishUrlString = "handler/Handler_letter.ashx";
	private static String enterprisePublishReplyUrlString = "handler/Handler_letter_userlist.ashx";
	private static String enterprisePublishReplyDeleteUrlString = "handlerDB/Handler_letter_delete.ashx";
	private static String enterprisePublishReplyDetailUrlString = "handler/Handler_letter_userletterlist.ashx";
	private static String enterpriseInvolveReplyDetailUrlString = "handler/Handler_letter_re_titleuserlist.ashx";
	private static String enterpriseInvolveUrlString = "handler/Handler_letter_re_titlelist.ashx";

	private static String accountLoginUrlString = "handlerDB/Handler_login.ashx";
	private static String accountChangePasswordUrlString = "handlerDB/Handler_changePassWord.ashx";
	private static String accountRegistrationUrlString = "handlerDB/Handler_registor.ashx";

	private static String mainSearchUrlString = "handlerPHP/Handler_companySearch_Net.ashx";
	private static String mainSearchImgUrlString = "index/images/company/";
	
	/**
	 * Already carries a query string, so getVideoUrlString appends its parameters with & rather
	 * than ?.
	 */
	private static String videoUrlString = "http://openapi.youku.com/v2/shows/by_category.json?client_id=YOUR_YOUKU_CLIENT_ID";
	private static String videoCategoryUrlString = "http://openapi.youku.com/v2/schemas/show/category.json";
	
	/**
	 * Ends at the query key, so getSearchUrlString places the keyword directly after it.
	 */
	private static String searchUrlString = "http://www.baidu.com/s?wd=";

	/**
	 * Each host getter builds a fresh string on every call: the host followed by its relative
	 * path, here handlerPHP/Handler_companyList.ashx.
	 */
	public static String getCompanyUrlString() {
		return hostUrlString + companyUrlString;
	}

	public static String getDaldetoInfoUrlString() {
		return hostUrlString + daldetoInfoUrlString;
	}

	public static String getNavigatorUrlString() {
		return hostUrlString + navigatorUrlString;
	}

	public static String getReadUrlString() {
		return hostUrlString + readUrlString;
	}

	public static String getCompanyTypeUrlString() {
		return hostUrlString + companyTypeUrlString;
	}

	/**
	 * Appends category, orderby and page in that order; for example ("c", "o", 2) adds
	 * "&category=c&orderby=o&page=2" to the video base. Values are inserted as given, and a null
	 * string becomes the text "null".
	 */
	public static String getVideoUrlString(String category, String orderby,
			int page) {
		return videoUrlString + getCategoryString(category)
				+ getOrderByString(orderby) + getPageString(page);
	}

	/**
	 * This helper and the two below each return a fragment that starts with &, ready to follow an
	 * existing query.
	 */
	public static String getCategoryString(String category) {
		return "&category=" + category;
	}

	public static String getOrderByString(String orderby) {
		return "&orderby=" + orderby;
	}
	
	/**
	 * The int is written in decimal, so 3 gives "&page=3"; no range is checked, so zero or
	 * negative pages pass through.
	 */
	public static String getPageString(int page) {
		return "&page=" + page;
	}
	
	/**
	 * The keyword goes between the base and a fixed &ie=utf-8 suffix, so "abc" yields the base
	 * followed by "abc&ie=utf-8".
	 */
	public static String getSearchUrlString(String keyword) {
		return searchUrlString + keyword + "&ie=utf-8";
	}
	
	/**
	 * Returned without the host because this address is already absolute.
	 */
	public static String getVideoCategoryUrlString() {
		return videoCategoryUrlString;
	}

	public static String getToolsUrlString() {
		return hostUrlString + toolsUrlString;
	}

	public static String getToolsImageUrlString() {
		return hostUrlString + toolsImageUrlString;
	}

	public static String getToolsTypeUrlString() {
		return hostUrlString + toolsTypeUrlString;
	}

	public static String getGameUrlString() {
		return hostUrlString + gameUrlString;
	}

	public static String getGamePromotionUrlString() {
		return hostUrlString + gamePromotionUrlString;
	}

	/**
	 * BKGameAdapter appends each game's picUrl to this folder address to get the picture's full
	 * URL.
	 */
	public static String getGameImageUrlString() {
		return hostUrlString + gameImageUrlString;
	}

	public static String getGameTypeUrlString() {
		return hostUrlString + gameTypeUrlString;
	}

	public static String getGameThemeUrlString() {
		return hostUrlString + gameThemeUrlString;
	}

	public static String getCustomerServiceUrlString() {
		return hostUrlString + customerServiceUrlString;
	}

	public static String getCustomerServicePostDataUrlString() {
		return hostUrlString + customerServicePostDataUrlString;
	}
	
	public static String getEnterpriseSupplyUrlString() {
		return hostUrlString + enterpriseSupplyUrlString;
	}
	
	public static String getEnterpriseSupplyPostUrlString() {
		return hostUrlString + enterpriseSupplyPostUrlString;
	}
	
	public static String getEnterpriseBuyUrlString() {
		return hostUrlString + enterpriseBuyUrlString;
	}
	
	public static String getEnterpriseBuyPostUrlString() {
		return hostUrlString + enterpriseBuyPostUrlString;
	}
	
	public static String getEnterpriseBuySupplySearchInfoUrlString() {
		return hostUrlString + enterpriseBuySupplySearchInfoUrlString;
	}

	public static String getAccountLoginUrlString() {
		return hostUrlString + accountLoginUrlString;
	}

	public static String getAccountChangePasswordUrlString() {
		return hostUrlString + accountChangePasswordUrlString;
	}

	public static String getAccountRegistrationUrlString() {
		return hostUrlString + accountRegistrationUrlString;
	}

	public static String getEnterprisePublishUrlString() {
		return hostUrlString + enterprisePublishUrlString;
	}

	public static String getEnterprisePublishReplyUrlString() {
		return hostUrlString + enterprisePublishReplyUrlString;
	}

	public static String getEnterprisePublishReplyDeleteUrlString() {
		return hostUrlString + enterprisePublishReplyDeleteUrlString;
	}

	public static String getEnterprisePublishReplyDetailUrlString() {
		return hostUrlString + enterprisePublishReplyDetailUrlString;
	}

	public static String getEnterpriseInvolveUrlString() {
		return hostUrlString + enterpriseInvolveUrlString;
	}

	public static String getEnterpriseInvolveReplyDetailUrlString() {
		return hostUrlString + enterpriseInvolveReplyDetailUrlString;
	}

	public static String getEnterpriseReplyUrlString() {
		return hostUrlString + enterpriseReplyUrlString;
	}

	public static String getMainSearchUrlString() {
		return hostUrlString + mainSearchUrlString;
	}

	/**
	 * Like the other image folders, the result ends with a slash so a file name can follow.
	 */
	public static String getMainSearchImgUrlString() {
		return hostUrlString + mainSearchImgUrlString;
	}

}
