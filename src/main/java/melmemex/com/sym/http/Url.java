/*
 * Holds the app's server endpoints as string constants: a base domain, an uploads prefix, and area
 * roots (common, user, chat) with route segments appended to them. Every value is a compile-time
 * constant expression, so the service interfaces can use these directly inside @POST annotations.
 * Retrofit treats those full URLs as absolute and does not prepend its base. Values ending in a
 * slash take further path segments by plain concatenation.
 */
package melmemex.com.sym.http;

public class Url {

    //공통적으로 URL
    public static final String DOMAIN_URL = "https://api.service.example/index.php/";
    /**
     * Unlike the API routes, this is not built from DOMAIN_URL and sits outside the index.php
     * path.
     */
    public static final String IMAGE_URL = "https://api.service.example/uploads/";

    public static final String CORONA_LIST_CALL_WEB = DOMAIN_URL+"common/corona_list_call_web/";
    /**
     * CommonService.corona_mask_web posts here with two coordinate pairs named lat1/lng1 and
     * lat2/lng2.
     */
    public static final String MASK_LIST_CALL_WEB = DOMAIN_URL+"common/mask_list_call_web/";
    public static final String MASK_LIST_CALL = DOMAIN_URL+"common/mast_list_call/";
    public static final String MASK_LIST_CALL_IN_CHAT = DOMAIN_URL+"common/corona_list_call_in_chat/";

    //사용자 정보에 대한 URL
    public static final String USER_URL = DOMAIN_URL+"user/";
    /**
     * Each user route is USER_URL plus one segment, so LOGIN_BY_TOKEN resolves to DOMAIN_URL
     * followed by user/login_by_token/.
     */
    public static final String LOGIN_BY_TOKEN = USER_URL + "login_by_token/";
    public static final String LOGIN = USER_URL + "login/";

    public static final String PHONE_INPUT = USER_URL + "phone_input/"; // 전화번호 등록
    public static final String TEL_LIST_CHECKER = USER_URL + "tel_list_checker/";

    public static final String INCOMMING_USER = USER_URL + "incomming/"; //전화번호부로 들어왔을떄 유저들.

    public static final String GNB_COUNT = USER_URL + "new_check/"; //GNB 카운트

    /**
     * Built straight from DOMAIN_URL rather than from COMMON_URL, which is declared further down;
     * both forms give the same common/ prefix.
     */
    public static final String IMAGE_UPLOAD = DOMAIN_URL+ "common/file_upload/";

    public static final String CONNECTED_LIST = USER_URL + "connect_list/";

    public static final String CONNECTED_FIND = USER_URL + "connect_find/";

    public static final String CONNECTED_ADD = USER_URL + "connect/";

    public static final String CONNECTED_RECOMMEND_USER_LIST = USER_URL + "recommend_user_list/";

    public static final String CONNECTED_PROFILE_RECOMMEND_TOGGLE = USER_URL + "profile_recommend_toggle/";

    public static final String FCM_SAVE = USER_URL +"user_fcm_save/";

    public static final String USER_LOCATION = USER_URL +"location_update/";

    public static final String PROFILE_CHANGE = USER_URL +"profile_change/";

    public static final String USER_FINDER = USER_URL +"user_finder/";

    public static final String CHECK_NICK = USER_URL +"check_nickname/";

    public static final String USER_INFO = USER_URL +"user_info/";

    public static final String CONNECT_SET_NAME = USER_URL +"connect_set_name/";

    public static final String CONNECTED_STATUS = USER_URL +"connect_status/";

    public static final String CHAT_URL = DOMAIN_URL+"chat/";

    public static final String CHAT_LIST = CHAT_URL+"chat_list/";

    public static final String CHAT_MAKE = CHAT_URL+"create_chat/";

    public static final String CHAT_TITLE_CHANGE = CHAT_URL+"change_chat_title/";

    public static final String CHAT_INFO = CHAT_URL+"chat_info/";

    public static final String CHAT_INVITE = CHAT_URL+"invite_chat/";

    public static final String CHAT_LEAVE = CHAT_URL+"leave_chat/";

    public static final String CHAT_ALARM = CHAT_URL+"chat_alarm_toggle/";

    public static final String CHAT_MSG_LIST = CHAT_URL+"chat_msg_list/";

    public static final String CHAT_MSG_LIKE = CHAT_URL+"msg_like/";

    public static final String GEO_PIN_INSERT = CHAT_URL+"geo_pin_insert/";

    public static final String GEO_PIN_DEL = CHAT_URL+"geo_pin_del/";

    /**
     * A constant here can use another by simple name only if that one is declared above it,
     * because Java rejects forward references in field initializers. COMMON_URL therefore has to
     * stay above COMMON_NOTICE and COMMON_CORONA.
     */
    public static final String COMMON_URL = DOMAIN_URL +"common/";

    public static final String CHAT_SEARCH = CHAT_URL+"change_chat_search/";

    public static final String MORE_ALARM = USER_URL+"use_alarm/";

    public static final String MORE_NOTICE_INFO = USER_URL+"notis_checker/";

    public static final String MORE_NOTICE_TOGGLE = USER_URL+"notis_toggle/";

    public static final String COMMON_NOTICE = COMMON_URL+"notice_list/";

    public static final String MORE_GENDER = USER_URL+"gender_insert/";

    public static final String MORE_BIRTH = USER_URL+"birth_insert/";

    public static final String SHARE_LIST = CHAT_URL + "share_room_list/";

    /**
     * Reuses the create-chat route with a trailing 1, giving DOMAIN_URL followed by
     * chat/create_chat/1; ShareService.share_make posts its multipart form here.
     */
    public static final String SHARE_MAKE = CHAT_MAKE + "1";

    public static final String SHARE_INVITE = CHAT_URL + "share_room_invite/";

    public static final String SHARE_TITLE_CHANGE = CHAT_URL + "share_room_title_change/";

    public static final String SHARE_JOIN_ROOM = CHAT_URL + "share_room_join/";

    /**
     * Unlike the slash-terminated routes, this ends in a fixed final segment, so the full path is
     * common/corona_list_call/android.
     */
    public static final String COMMON_CORONA = COMMON_URL + "corona_list_call/android";

    public static final String MARKETING_TOGGLE = USER_URL + "maketing_toggle/";

    public static final String SHARE_ROOM_INVITE_LIST = CHAT_URL + "share_room_invited/";

    public static final String SHARE_REFUSE_ROOM = CHAT_URL + "share_room_invite_del/";

}
