/*
 * Builds Retrofit service proxies from shared static state: an OkHttpClient builder, a Gson with a
 * fixed date pattern, a Retrofit builder on Url.DOMAIN_URL, and the Retrofit last built from them.
 * createService rebuilds that Retrofit; with a non-empty token it attaches an interceptor that
 * sets the Authorization header, and without one it removes any such interceptor.
 * createServiceInit first swaps in fresh builders and then takes the no-token path. Proxies made
 * earlier stay bound to the Retrofit that created them, so they keep its client.
 */
package melmemex.com.sym.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Retrofits {

    //Service를 생성 하는 로직.
    //Gson은 서버에서 받은 데이터를 파싱할때 사용한다.

    public static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

    public static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .create();

    public static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(Url.DOMAIN_URL) //base url 입력
                    .addConverterFactory(GsonConverterFactory.create(gson));

    /**
     * Built without a client, so until createService runs it uses a default OkHttpClient, without
     * the timeouts set in the methods below.
     */
    public static Retrofit retrofit = builder.build();

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);

    }
    public static <S> S createServiceInit(Class<S> serviceClass) {

        // Replaces the shared builders; createService below attaches this client with its timeouts.
        httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(15, TimeUnit.MINUTES);
        httpClient.readTimeout(15, TimeUnit.MINUTES);
        httpClient.writeTimeout(15, TimeUnit.SECONDS);

        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        builder = new Retrofit.Builder()
                .baseUrl(Url.DOMAIN_URL) //base url 입력
                .addConverterFactory(GsonConverterFactory.create(gson));

        retrofit = builder.build();


        return createService(serviceClass, null);

    }
    //Retrofit과 okHttp를 설정
    public static <S> S createService(Class<S> serviceClass, final String authToken) {

        // TextUtils.isEmpty is true for null and for an empty string, so both take the no-token
        // branch.
        if (!TextUtils.isEmpty(authToken)) {

            AuthenticationInterceptor interceptor =
                    new AuthenticationInterceptor(authToken);

            // Clearing first leaves only this interceptor; without it, repeated calls would stack
            // interceptors that still hold earlier tokens.
            httpClient.interceptors().clear();
            httpClient.addInterceptor(interceptor);

            httpClient.connectTimeout(15, TimeUnit.MINUTES);
            httpClient.readTimeout(15, TimeUnit.MINUTES);
            httpClient.writeTimeout(15, TimeUnit.SECONDS);

            // client() mutates the shared Retrofit builder, so later builds, including the
            // no-token branch, reuse this client until another call replaces it.
            builder.client(httpClient.build());

            retrofit = builder.build();
        } else {
            // 토큰 없이 만들면 앞서 넣은 토큰도 빼고 만든다 (로그아웃 뒤 이전 사용자의 토큰이 가지 않도록).
            httpClient.interceptors().clear();
            retrofit = builder.client(httpClient.build()).build();
        }

        return retrofit.create(serviceClass);
    }
    public static class AuthenticationInterceptor implements Interceptor {

        private String authToken;

        public AuthenticationInterceptor(String authToken) {
            this.authToken = authToken;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request original = chain.request();

            // header() replaces any Authorization value already on the request, and the token is
            // the whole value, with no scheme prefix.
            Request.Builder builder = original.newBuilder()
                    .header("Authorization", authToken);

            Request request = builder.build();

            return chain.proceed(request);
        }
    }
}
