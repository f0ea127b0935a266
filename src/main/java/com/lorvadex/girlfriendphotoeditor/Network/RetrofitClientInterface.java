/*
 * Declares the GET endpoints that a RetrofitClient instance turns into calls: three parameterless
 * text endpoints and one filtered, paged image search whose JSON maps to Background.
 */
package com.lorvadex.girlfriendphotoeditor.Network;

import com.lorvadex.girlfriendphotoeditor.model.Background;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RetrofitClientInterface {

    /**
     * Relative paths resolve against the base URL of whichever RetrofitClient builds this
     * interface, so the same path reaches a different host depending on the client used.
     */
    @GET("sample_api/skip_apps.php")
    Call<String> getSkipApp();

    @GET("sample_api/sticker.php")
    Call<String> getSticker();

    @GET("sample_api/img.php")
    Call<String> getGirls();


    /**
     * The leading slash makes the path start at the host root and drops any path part of the base
     * URL. Every query value is sent as given, with page and per_page as numbers and safesearch as
     * true or false.
     */
    @GET("/api/")
    Call<Background> getBackgrounds(@Query("key") String key,
                                    @Query("q") String q,
                                    @Query("category") String category,
                                    @Query("image_type") String image_type,
                                    @Query("order") String order,
                                    @Query("page") int page,
                                    @Query("per_page") int per_page,
                                    @Query("safesearch") boolean safesearch);

}
