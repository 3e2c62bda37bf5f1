/*
 * Declares account and contact endpoints: login and join, contact-book matching, connections,
 * recommendations, profile edits and setting toggles. Login, join, the nickname check and the
 * marketing toggle all decode into the Login model, so callers read those replies the same way. A
 * String @Field passed as null is omitted from the form, so optional values such as recommender
 * can be sent as null.
 */
package melmemex.com.sym.http.service;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Connected_List;
import melmemex.com.sym.Model.Connected_List_Basic;
import melmemex.com.sym.Model.Connected_do;
import melmemex.com.sym.Model.GNB_count;
import melmemex.com.sym.Model.Imcomming;
import melmemex.com.sym.Model.Login;
import melmemex.com.sym.Model.More_alarm;
import melmemex.com.sym.Model.Notice_info;
import melmemex.com.sym.Model.Profile_Change;
import melmemex.com.sym.Model.Recommend_List;
import melmemex.com.sym.Model.UserInfo;

public interface UserService {

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.LOGIN_BY_TOKEN)
    Call<Login> Login_by_token(@Field("sns_token") String sns_token);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.TEL_LIST_CHECKER)
    Call<Imcomming> tel_list_checker(@Field("numbers[]")  List<String> phone_list, @Field("names[]") List<String> name_list);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.PHONE_INPUT)
    Call<Basic_Model> phone_input(@Field("phone") String phone);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.INCOMMING_USER)
    Call<Imcomming> Incomming_User(@Field("numbers[]") List<String> phone_list, @Field("names[]") List<String> name_list);

    @POST(melmemex.com.sym.http.Url.GNB_COUNT)
    Call<GNB_count> gnb_count();

    @POST
    Call<Connected_List> getConnected_List(@Url String url);

    @POST(melmemex.com.sym.http.Url.CONNECTED_RECOMMEND_USER_LIST)
    Call<Recommend_List> recommend_user_list();

    @FormUrlEncoded
    @POST
    Call<Connected_do> connected_add2(@Url String url, @Field("set_name") String set_name);

    @FormUrlEncoded
    @POST
    Call<Basic_Model> connected_add(@Url String url, @Field("set_name") String set_name);

    @POST
    Call<Basic_Model> connected_status(@Url String url);

    @POST
    Call<Basic_Model> profile_recommend_toggle(@Url String url);

    @FormUrlEncoded
    @POST
    Call<Connected_List_Basic> connected_search(@Url String url, @Field("text") String text);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.USER_FINDER)
    Call<Recommend_List> user_search(@Field("text") String text);

    @FormUrlEncoded
    @POST
    Call<Recommend_List> recommend_search(@Url String url, @Field("text") String text);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.FCM_SAVE)
    Call<Basic_Model> updateFCM(@Field("token") String token);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.USER_LOCATION)
    Call<Basic_Model> user_location(@Field("lat") String latitude, @Field("lng") String longitude);

    @FormUrlEncoded
    @POST
    Call<Profile_Change> updateProfile_des(@Url String url, @Field("des") String description);

    @Multipart
    @POST
    Call<Profile_Change> updateProfile_Image(@Url String url, @Part             MultipartBody.Part image);

    @POST
    Call<UserInfo> user_info(@Url String url);

    @FormUrlEncoded
    @POST
    Call<Login> Duplication_NickCheck(@Url String url, @Field("nickname") String nickname);

    @FormUrlEncoded
    @POST
    Call<Basic_Model> connect_set_name(@Url String url, @Field("set_name") String name);

    @FormUrlEncoded
    @POST
    Call<Login> Waye_login_sns(@Url String url, @Field("join_by") String join_by, @Field("sns_token") String sns_token, @Field("profile") String profile, @Field("lat") String lat, @Field("lng") String lng);

    @FormUrlEncoded
    @POST
    Call<Login> Waye_login_nick(@Url String url, @Field("join_by") String join_by, @Field("nickname") String nickname, @Field("password") String password);

    @FormUrlEncoded
    @POST
    Call<Login> Waye_join_sns(@Url String url, @Field("join_by") String join_by, @Field("sns_token") String sns_token, @Field("profile") String profile, @Field("nickname") String nickname, @Field("recommender") String recommender, @Field("lat") String lat, @Field("lng") String lng);

    @FormUrlEncoded
    @POST
    Call<Login> Waye_join_nick(@Url String url, @Field("join_by") String join_by, @Field("nickname") String nickname, @Field("password") String password, @Field("recommender") String recommender, @Field("lat") String lat, @Field("lng") String lng);

    @POST(melmemex.com.sym.http.Url.MORE_ALARM)
    Call<More_alarm> more_alarm();

    @POST(melmemex.com.sym.http.Url.MORE_NOTICE_INFO)
    Call<Notice_info> notice_info();

    @POST
    Call<Basic_Model> send_notice_toggle(@Url String url);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.MORE_GENDER)
    Call<Basic_Model> send_gender(@Field("gender") String gender);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.MORE_BIRTH)
    Call<Basic_Model> send_birth(@Field("birth") String birth);

    /**
     * A bodyless toggle whose reply is parsed as Login rather than Basic_Model.
     */
    @POST
    Call<Login> Marketing_toggle(@Url String url);
}
