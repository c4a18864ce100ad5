/*
 * Routes social-network calls from the game to one IFacebook implementation held in a static
 * field. init installs it, and every wrapper except queueImage checks the field first. Before
 * init, or after init(null), void calls do nothing, boolean queries answer false and string
 * getters answer an empty string. queueImage works without an implementation: it resolves a
 * picture URL and hands it to Util.downloadFriendImage. The native methods at the end have no Java
 * bodies and are bound through JNI.
 */
package com.sylarix.lib;

import com.sylarix.township.lib.Util;

import java.net.MalformedURLException;
import java.net.URL;

public class SylarixFacebook {
	/**
	 * Contract that the installed implementation must fulfil. The wrappers below pass their
	 * arguments through by position, so parameter names here and in the wrappers need not match.
	 */
	public interface IFacebook
	{
		boolean canReadFriends();
        
        void executeLikesBatchRequest();
        void addLikesOpenGraphIdRequest(int id, String opengraphid, String name);
        void addCityLikesRequest(int id, int cityid, String granularity);
        void addMyLikedCitiesRequest(int id, int cityid, String granularity);

        void getAllLikes();
        
        void fbLogEventLogin();
        
        void deletePendingEvent(String id);
        
		boolean hasPublishPermissions();
		
		void getPublishPermission ();
		
		boolean loggedIn();
		void login();
        void logEvent(String eventName);
        void logEvent(String eventName, String param, int paramValue);
        void logIAP(SylarixBilling.PurchaseDetails purchase);
        void logIAP(SylarixBilling.PurchaseDetails purchase, String purchaseData, String dataSignature);
		void logout();
        void likeCity(String id, String granularity, String objectId, String name);
		boolean opening();
		void postOnWall(String userId, String friendName, String text, String name);
		void postToOpenGraph(String action, String type, String url);
		void request(String recipient, String message);
		void requestFriends(int permission);
		void resetOpening();

		String getToken();
		String getUserId();
		String getUsername();
	}
	
	/**
	 * Null until init runs. init may replace or clear it, and each wrapper reads it afresh on
	 * every call.
	 */
	private static IFacebook impl = null;
	
	public static void init(IFacebook facebook)
	{
		impl = facebook;
	}
	
	public static boolean canReadFriends()
	{
		return impl != null ? impl.canReadFriends() : false;
	}
    
    public static void executeLikesBatchRequest()
    {
        if(impl != null)
        {
            impl.executeLikesBatchRequest();
        }
    }
    public static void addLikesOpenGraphIdRequest(int requestId, String opengraphid, String name)
    {
        if(impl != null)
        {
            impl.addLikesOpenGraphIdRequest(requestId, opengraphid, name);
        }
    }
    public static void addCityLikesRequest(int requestId, int cityid, String granularity)
    {
        if(impl != null)
        {
            impl.addCityLikesRequest(requestId, cityid, granularity);
        }
    }
    public static void addMyLikedCitiesRequest(int requestId, int cityid, String granularity)
    {
        if(impl != null)
        {
            impl.addMyLikedCitiesRequest(requestId, cityid, granularity);
        }
    }
    public static void getAllLikes()
    {
        if(impl != null)
        {
            impl.getAllLikes();
        }
    }
    
    
    
    public static void fbLogEventLogin()
    {
        if(impl != null)
        {
            impl.fbLogEventLogin();
        }
    }
    
    public static void deletePendingEvent(String eventName)
    {
        if (impl != null)
        {
            impl.deletePendingEvent(eventName);
        }
    }
    
	
	public static boolean hasPublishPermissions()
	{
		return impl != null ? impl.hasPublishPermissions() : false;
	}
	
	public static void getPublishPermission()
	{
		if (impl != null)
		{
			impl.getPublishPermission();
		}
	}
	
	public static boolean loggedIn()
	{
		return impl != null ? impl.loggedIn() : false;
	}
	
	public static void login()
	{
		if (impl != null)
		{
			impl.login();
		}
	}
    
    public static void logEvent(String eventName)
    {
        if(impl != null)
        {
            impl.logEvent(eventName);
        }
    }
    
    public static void logEvent(String eventName,String paramKey, int paramValue)
    {
        if(impl != null)
        {
            impl.logEvent(eventName,paramKey,paramValue);
        }
    }
    
    public static void logIAP(SylarixBilling.PurchaseDetails purchase)
    {
        if (impl != null)
        {
            impl.logIAP(purchase);
        }
    }
	
    public static void logIAP(SylarixBilling.PurchaseDetails purchase, String purchaseData, String dataSignature)
    {
        if (impl != null)
        {
            impl.logIAP(purchase, purchaseData, dataSignature);
        }
    }
    
	public static void logout()
	{
		if (impl != null)
		{
			impl.logout();
		}
	}
    
    /**
     * Arguments go through in order, so cityName lands in the interface's id parameter and region
     * in its name parameter. Callers must follow the interface order, not these names.
     */
    public static void likeCity(String cityName, String cityGranularity, String cityId, String region)
    {
        if (impl != null)
        {
            impl.likeCity(cityName, cityGranularity, cityId, region);
        }
    }

	public static boolean opening()
	{
		return impl != null ? impl.opening() : false;
	}
	
	/**
	 * reason arrives as the interface's text argument, and icon arrives as its name argument.
	 */
	public static void postOnWall(String userId, String friendName, String reason, String icon)
	{
		if (impl != null)
		{
			impl.postOnWall(userId, friendName, reason, icon);
		}
	}
	
	/**
	 * game fills the interface's action parameter, and action fills its type parameter.
	 */
	public static void postToOpenGraph(String game, String action, String url)
	{
		if (impl != null)
		{
			impl.postToOpenGraph(game, action, url);
		}
	}
	
	/**
	 * url must be non-null, because only an empty string triggers the fallback. The fallback
	 * builds the Graph API picture URL, size normal, from userId; for example, userId 42 with an
	 * empty url downloads from user 42's picture endpoint.
	 */
	public static void queueImage(String userId, String url)
	{
        
		try
		{
			String fallbackUrl = "https://graph.facebook.com/" + userId + "/picture?type=normal";

			if (url.isEmpty())
			{
				url = fallbackUrl;
			}

			// A malformed string throws here and is caught below, so nothing is downloaded and
			// only an error is logged.
			URL imageUrl = new URL(url);
			
			Util.downloadFriendImage(userId, imageUrl);
		}
		catch (MalformedURLException e)
		{
			Log.e("SylarixFacebook", e.toString());
		}
        
	}
	
	/**
	 * from is forwarded as the interface's message argument.
	 */
	public static void request(String userId, String from)
	{
		if (impl != null)
		{
			impl.request(userId, from);
		}
	}
	
	public static void requestFriends(int permission)
	{
		if (impl != null)
		{
			impl.requestFriends(permission);
		}
	}

	/**
	 * Returns an empty string rather than null when no implementation is set, so callers can
	 * concatenate or compare the result without a null check.
	 */
	public static String getToken()
	{
		return impl != null ? impl.getToken() : "";
	}

	public static String getUserId()
	{
		return impl != null ? impl.getUserId() : "";
	}
	
	public static String getUsername()
	{
		return impl != null ? impl.getUsername() : "";
	}
	
	public static void resetOpening()
	{
		if (impl != null)
		{
			impl.resetOpening();
		}
	}

	/**
	 * Calling any of these native methods before the JNI library that provides them is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public static native void nativeStatusCallback(boolean loggedIn);
	public static native void nativeRequestCityLikesCallback(int id, int likes, boolean success, String errorDescription);
    public static native void nativeGetAllLikesCallback(boolean success, String errorDescription);
    public static native void nativeRequestLikesOpenGraphIdCallback(int id, boolean success);
    public static native void nativeRequestMyLikedCitiesCallback(int id, int likes, boolean success, String errorDescription);
    public static native void nativeRequestUserCallback(boolean success);
	public static native void nativeRequestFriendsCallback(boolean success, boolean loggedIn, boolean multiFriendTypeRequestSucess, String session);
	public static native void nativeTrackPurchaseGoogle(String productId, String purchaseInfo);
    public static native void nativeLikeCityCallback(String id, String name, int likeCount);
}
