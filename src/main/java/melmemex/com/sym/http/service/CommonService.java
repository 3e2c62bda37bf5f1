/*
 * Declares endpoints that are not tied to a user resource: coordinate queries, a multipart image
 * upload and two parameterless list fetches. The coordinate methods post either a single lat/lng
 * point or two pairs named lat1/lng1 and lat2/lng2. The @Url variants let the caller choose which
 * route receives that same form shape.
 */
package melmemex.com.sym.http.service;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.Model.Corona_Mask;
import melmemex.com.sym.Model.Corona_Model;
import melmemex.com.sym.Model.Notice_List;

public interface CommonService {

    @FormUrlEncoded
    @POST
    Call<Corona_Model> corona_web(@Url String url, @Field("lat1") double latitude1, @Field("lng1")double longitude1, @Field("lat2")double latitude2, @Field("lng2") double longitude2);

    @FormUrlEncoded
    @POST
    Call<Corona_Mask> corona_mask_dist(@Url String url, @Field("lat") double latitude, @Field("lng")double longitude);

    @FormUrlEncoded
    @POST
    Call<Corona_Model> corona_dist(@Url String url, @Field("lat") double latitude, @Field("lng")double longitude);

    @FormUrlEncoded
    @POST(melmemex.com.sym.http.Url.MASK_LIST_CALL_WEB)
    Call<Corona_Mask> corona_mask_web(@Field("lat1") double latitude1, @Field("lng1")double longitude1, @Field("lat2")double latitude2, @Field("lng2") double longitude2);

    @Multipart
    @POST(melmemex.com.sym.http.Url.IMAGE_UPLOAD)
    Call<Basic_Model> updateImage(@Part
                                      MultipartBody.Part file);

    @POST(melmemex.com.sym.http.Url.COMMON_NOTICE)
    Call<Notice_List> common_list();

    @POST(melmemex.com.sym.http.Url.COMMON_CORONA)
    Call<Corona_Model> corona_list();
}
