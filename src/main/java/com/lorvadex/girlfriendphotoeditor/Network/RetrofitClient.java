/*
 * Builds a new Retrofit instance on every call, one factory per remote service, each taking its
 * base URL from BaseApplication. The sticker, girls and skip-apps clients use the scalars
 * converter, so their responses arrive as raw String bodies. The background client uses Gson to
 * map JSON into model objects such as Background.
 */
package com.lorvadex.girlfriendphotoeditor.Network;

import com.lorvadex.girlfriendphotoeditor.base.BaseApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    public static Retrofit getStickerClient()
    {
        return new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(BaseApplication.getStickerImages()).build();
    }

    public static Retrofit getGirlsClient()
    {
        return new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(BaseApplication.getGirlsImages()).build();
    }

    public static Retrofit getSkipAppsClient()
    {
        return new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(BaseApplication.getSkipAPI()).build();
    }

    /**
     * Of the four clients, only this one has a JSON converter, so it is the one that can decode
     * the Background result of getBackgrounds.
     */
    public static Retrofit getBackgroundImageClient()
    {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BaseApplication.getPixabayAPI()).build();
    }
}
