package com.landelia.app.retrofit;

/**
 * The server's addresses, all built from one base URL, and a few values the screens hand to each
 * other. The base URL is the setting "landelia.baseUrl" (a system property), which points at this
 * machine by default. Replies are routed by comparing tags with these URLs, so every URL differs.
 */
public class ApiConstants {

    public static String BASE_URL = System.getProperty("landelia.baseUrl", "http://127.0.0.1:8080/");

    /** the version the app must have at least */
    public static String appVersionUrl = BASE_URL + "api/app_version";

    // home and video lists
    public static String homeVideosUrl = BASE_URL + "api/home";
    public static String allVideosUrl = BASE_URL + "api/videos";
    public static String latestVideosUrl = BASE_URL + "api/latest_videos";
    public static String categoryListUrl = BASE_URL + "api/categories";
    /** the category id is appended */
    public static String categoryByIdUrl = BASE_URL + "api/category_videos?cat_id=";
    /** the user id is appended */
    public static String favoriteListUrl = BASE_URL + "api/favourites?user_id=";
    /** the query is appended */
    public static String searchUrl = BASE_URL + "api/search?q=";
    /** the video id is appended, then "&user_id=" and "&user_token=" of the user */
    public static String videoDetailsUrl = BASE_URL + "api/video?video_id=";
    /** the video id is appended, then "&action=add" or "remove", the user id and token */
    public static String favouriteUrl = BASE_URL + "api/favourite?video_id=";
    public static String notificationsUrl = BASE_URL + "api/notifications";

    // the user's account: the user id is appended, then "&user_token=" and the token
    public static String userStatusUrl = BASE_URL + "api/user_status?user_id=";
    public static String logoutUrl = BASE_URL + "api/logout?user_id=";
    // sign-in: the name is appended, then the other parameters
    public static String userLoginUrl = BASE_URL + "api/login?name=";
    public static String userRegisterUrl = BASE_URL + "api/register?name=";
    public static String socialLoginUrl = BASE_URL + "api/social_login?name=";
    /** the email is appended */
    public static String forgotPasswordUrl = BASE_URL + "api/forgot_password?email=";
    /** the user id is appended, then the profile's fields */
    public static String UPDATE_PROFILE = BASE_URL + "api/update_profile?user_id=";

    // plans and payments
    public static String allPlansUrl = BASE_URL + "api/plans";
    public static String gatewayStatusUrl = BASE_URL + "api/gateway";
    /** records a subscription payment and activates the plan */
    public static String paymentPageUrl = BASE_URL + "api/subscribe";
    /** records the purchase of one video */
    public static String paymentUrl = BASE_URL + "api/buy_video";
    /** creates a Razorpay order; the reply holds its id under infoTitle */
    public static String orderUrl = BASE_URL + "api/razorpay_order";
    /** asks for a Paytm transaction token */
    public static String paytmUrl = BASE_URL + "api/paytm_token";
    public static String infoTitle = "Information";

    // the merchant's payee details handed to the payment apps (placeholders of this build)
    public static String merchantId = "merchant.placeholder@upi";
    public static String apiKey = "MERCHANT_CODE_PLACEHOLDER";
    public static String paytmMerchantKey = "PAYTM_MID_PLACEHOLDER";

    /** the "success" value of the last account reply */
    public static int userStatus;
    /** the id of the video that ActivityTrailerDetails shows */
    public static String selectedVideoId;
    /** the id of the category that VideoListFragment lists */
    public static String selectedCategoryId;
    /** the name of that category, also its fragment's tag */
    public static String selectedCategoryName;
}
