/*
 * Assembles the server URLs the app downloads from and reports to. Static getters join a base from
 * ConfServer (new, old or campaign server) with a fixed path. refine and refineUserInfo then
 * append a query string built from GameApp static fields. Downloader and AdSplashscreenFactory
 * take a getter's URL and pass it through refine before opening it.
 */
package net.lanrevio.AkinatorAcademy.international.Factories;

import java.net.URLEncoder;

import net.lanrevio.AkinatorAcademy.international.ConfServer;
import net.lanrevio.AkinatorAcademy.international.GameApp;
import net.lanrevio.AkinatorAcademy.international.Helpers.CountryCodeHelper;

public class UrlFactory {
	
	/**
	 * Starts the query with "?", so the input must not already carry one. Text fields use the
	 * one-argument URLEncoder.encode; the screen sizes are appended as plain numbers.
	 */
	public String refine(String url) {
		return new StringBuilder(String.valueOf(url))
		.append("?app_version=")		.append(URLEncoder.encode(GameApp.APP_VERSION)) 
		.append("&device_model=")		.append(URLEncoder.encode(GameApp.DEVICE_MODEL)) 
		.append("&system_name=")		.append(URLEncoder.encode(GameApp.SYSTEM_NAME)) 
		.append("&system_version=")		.append(URLEncoder.encode(GameApp.SYSTEM_VERSION)) 
		.append("&device_screen_width=").append(GameApp.SCREEN_WIDTH) 
		.append("&device_screen_height=").append(GameApp.SCREEN_HEIGHT) 
		.toString();
	}
	
	/**
	 * Every field here that is null becomes "error" rather than "null". The identifier and
	 * analytics id are appended without URL encoding.
	 */
	public String refineUserInfo(String url) {
		return new StringBuilder(String.valueOf(url))
		.append("?device_unique_identifier=")	.append(GameApp.UUID == null ? "error" :GameApp.UUID) 
		.append("&analytics_identifier=")		.append(GameApp.CAPPTAIN_ID == null ? "error" :GameApp.CAPPTAIN_ID)
		.append("&email=")						.append(URLEncoder.encode(GameApp.USER_EMAIL == null ? "error" :GameApp.USER_EMAIL)) 
		.append("&device_platform=")			.append(URLEncoder.encode(GameApp.SYSTEM_NAME == null ? "error" :GameApp.SYSTEM_NAME)) 
		.append("&device_model=")				.append(URLEncoder.encode(GameApp.DEVICE_MODEL == null ? "error" :GameApp.DEVICE_MODEL)) 
		.append("&device_system_version=")		.append(URLEncoder.encode(GameApp.SYSTEM_VERSION == null ? "error" :GameApp.SYSTEM_VERSION)) 
		.append("&device_locale=")				.append(URLEncoder.encode(GameApp.DEFAULT_LOCALE == null ? "error" :GameApp.DEFAULT_LOCALE)) 
		.toString();
	}
	
	public static String getCategoriesURL() {
		// The category list, icons, character pictures and splash list always use the "fr" path,
		// whatever the language.
		return new StringBuilder(String.valueOf(ConfServer.getNewUrl())).append("fr/categories/list.json").toString();
	}
	
	public static String getCategoryFileGzURL(int languageIndex, String categorieId) {
		// The language picks the path segment, e.g. index 9 maps to "mx", giving base +
		// "mx/categories/<id>/file_qa.gz".
		String countryCode = CountryCodeHelper.getCountryCodeForCategory(languageIndex);
		return new StringBuilder(String.valueOf(ConfServer.getNewUrl())).append(countryCode).append("/categories/").append(categorieId).append("/file_qa.gz").toString();
	}
	
	public static String getCategoryIconURL(String categoryId) {
		return new StringBuilder(String.valueOf(ConfServer.getNewUrl())).append("fr/categories/").append(categoryId).append("/icon.png").toString();
	}
	
	public static String getPersoPictureURL(int persoId) {
		return new StringBuilder(String.valueOf(ConfServer.getNewUrl())).append("fr/personages/").append(persoId).append("/picture.jpg").toString();
	}
	
	public static String getSplashscreensURL() {
		return new StringBuilder(String.valueOf(ConfServer.getNewUrl())).append("fr/splash_screens/list.json").toString();
	}
	
	public static String getSplashscreensPicturesURL(int splashscreenId) {
		// Uses the old server base and has no file extension, unlike the new-server paths above.
		return new StringBuilder(String.valueOf(ConfServer.getOldUrl())).append("splash_screens/").append(splashscreenId).toString();
	}
	
	public static String getUpdateURL(String categorieId, int updateId) {
		return new StringBuilder(String.valueOf(ConfServer.getOldUrl())).append("categories/").append(categorieId).append("/updates/").append(updateId).toString();
	}
	
	public static String getPushUserInfoURL() {
		// Encodes the push preference as a path segment, e.g. ACCEPTS_PUSH true gives
		// ".../accepts_push/1".
		return new StringBuilder(String.valueOf(ConfServer.getCampaignUrl())).append("user_info/accepts_push/").append(GameApp.ACCEPTS_PUSH ? 1 : 0).toString(); 
	}
	
	public static String getPushCampaignReceivedURL(String campaignId) {
		// Identifiers go straight into the path; a null UUID or analytics id appears as "null".
		return new StringBuilder(String.valueOf(ConfServer.getCampaignUrl())).append("push_campaign_statistics/device_unique_identifier/").append(GameApp.UUID)
		.append("/analytics_identifier/").append(GameApp.CAPPTAIN_ID)
		.append("/campaign_identifier/").append(campaignId).toString(); 
	}

}
