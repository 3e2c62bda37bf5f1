/*
 * Declares the chat endpoints as Retrofit calls. Fixed-path methods take their URL from Url
 * constants, while @Url methods take a complete URL from the caller. Form-encoded methods send
 * their fields as the POST body. Methods without fields post an empty body, so the route alone
 * carries the target.
 */
package melmemex.com.sym.http.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.ChatRoom_Info;
import melmemex.com.sym.Model.Chat_Room_List;
import melmemex.com.sym.Model.Chat_Sentence_List;

public interface ChatService {

    // "targets[]" 로 배열 형태로..

    //채팅방 만들때..
    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.CHAT_MAKE)
    Call<Basic_Model> chat_make(@Field("targets[]") List<String> list, @Field("chat_title") String title);

    //나와 1:1 채팅 만들때
    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.CHAT_MAKE)
    Call<Basic_Model> chat_make_profile(@Field("targets[]") List<String> list);

    @POST(melmemex.com.sym.http.Url.CHAT_LIST)
    Call<Chat_Room_List> chat_list();

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.CHAT_SEARCH)
    Call<Chat_Room_List> chat_search(@Field("text") String text);

    @POST
    Call<ChatRoom_Info> chat_room_info(@Url String Url);

    @FormUrlEncoded
    @POST
    Call<Basic_Model> chat_room_title_change(@Url String Url, @Field("chat_title") String title);

    @FormUrlEncoded
    @POST
    Call<Basic_Model> chat_invite(@Url String Url, @Field("targets[]") List<String> list); // 대화상대 초대

    @POST
    Call<Basic_Model> chat_leave(@Url String Url); //대화방 나가기 하기

    @POST
    Call<Basic_Model> chat_alarm(@Url String Url); // 대화방 알람 끄기 켜기 기능

    @POST
    Call<Chat_Sentence_List> chat_msg_list(@Url String Url); //대화 메시지 목록 보기

    @POST
    Call<Basic_Model> chat_msg_like(@Url String Url); //좋아요 누르기

    @FormUrlEncoded
    @POST
    Call<Basic_Model> geo_pin_insert(@Url String Url, @Field("lat") double lat, @Field("lng") double lng); //핀삽입하기

    @POST
    Call<Basic_Model> geo_pin_del(@Url String Url); //핀삭제

}
