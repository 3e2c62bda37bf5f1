/*
 * Declares share-room endpoints: form posts, a multipart room creation, one GET, and bodyless
 * POSTs whose target and parameters live entirely in the caller-built URL. Coordinates here are
 * strings, so the caller controls how they are formatted.
 */
package melmemex.com.sym.http.service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Share_invite_list;
import melmemex.com.sym.Model.Share_main_list;

public interface ShareService {

    @FormUrlEncoded
    @POST
    Call<Share_main_list> share_list(@Url String url, @Field("lat") String lat, @Field("lng") String lng);

    @Multipart
    @POST(melmemex.com.sym.http.Url.SHARE_MAKE)
    Call<Basic_Model> share_make(@Part("chat_title") RequestBody title, @Part("des") RequestBody des, @Part("interest") RequestBody interest, @Part MultipartBody.Part file, @Part("lat") RequestBody lat, @Part("lng") RequestBody lng);

    @POST
    Call<Basic_Model> share_invite(@Url String Url);

    @FormUrlEncoded
    @POST
    Call<Basic_Model> share_title_change(@Url String Url, @Field("title") String title);

    /**
     * The only GET across these interfaces; everything it needs must be in the URL, since it sends
     * no form body.
     */
    @GET
    Call<Basic_Model> share_invite_push(@Url String Url);

    @POST
    Call<Basic_Model> share_room_join(@Url String Url);

    @POST(melmemex.com.sym.http.Url.SHARE_ROOM_INVITE_LIST)
    Call<Share_invite_list> share_room_invite_list();

    @POST
    Call<Basic_Model> share_room_refuse(@Url String Url);
}
