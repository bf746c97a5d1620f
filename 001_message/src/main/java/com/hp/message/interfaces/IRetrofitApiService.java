package com.hp.message.interfaces;

import com.github.lianjiatech.retrofit.spring.boot.annotation.RetrofitClient;
import com.github.lianjiatech.retrofit.spring.boot.interceptor.LogLevel;
import com.github.lianjiatech.retrofit.spring.boot.interceptor.LogStrategy;
import com.hp.message.annotation.ApiSign;
import com.hp.message.convert.FastJsonConverterFactory;
import com.hp.message.domain.ApiResp;
import com.hp.message.domain.param.AddEquiParam;
import com.hp.message.domain.result.AddEquiResult;
import com.hp.message.domain.result.EquiResult;
import com.hp.message.domain.result.EquiStatusResult;
import com.hp.message.domain.result.GroupResult;
import com.hp.message.domain.result.ProjectResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@RetrofitClient(
        baseUrl = "${hp.iot.api.api-host}",
        converterFactories = FastJsonConverterFactory.class,
        logLevel = LogLevel.INFO,
        logStrategy = LogStrategy.BASIC
)
@ApiSign(include = "/api/sdk/**")
public interface IRetrofitApiService {

    /**
     * Paths have no leading slash, so Retrofit resolves them relative to the base URL and keeps
     * any base path only when that URL ends with a slash.
     */
    @GET("api/sdk/getAppProjectList")
    ApiResp<List<ProjectResult>> getAppProjectList();

    @FormUrlEncoded
    @POST("api/sdk/alterProjectTransferStatus")
    ApiResp alterProjectTransferStatus(@Field("projectId") int projectId,
                                       @Field("enableTransfer") boolean enableTransfer);

    /**
     * A null groupName is left out of the query string, while the int projectId is always sent.
     */
    @GET("api/sdk/getGroupList")
    ApiResp<List<GroupResult>> getGroupList(@Query("projectId") int projectId,
                                            @Query("groupName") String groupName);

    @FormUrlEncoded
    @POST("api/sdk/addGroup")
    ApiResp addGroup(@Field("projectId") int projectId,
                     @Field("groupName") String groupName,
                     @Field("groupSort") int groupSort,
                     @Field("groupDesc") String groupDesc);

    @FormUrlEncoded
    @POST("api/sdk/alterGroup")
    ApiResp alterGroup(@Field("groupId") int groupId,
                     @Field("groupName") String groupName,
                     @Field("groupSort") int groupSort,
                     @Field("groupDesc") String groupDesc);

    @FormUrlEncoded
    @POST("api/sdk/removeGroupById")
    ApiResp removeGroupById(@Field("groupId") int groupId);

    @GET("api/sdk/getEquiInfo")
    ApiResp<EquiResult> getEquiInfo(@Query("equiId") int equiId);

    @GET("api/sdk/getEquiList")
    ApiResp<List<EquiResult>> getEquiList(@Query("projectId") int projectId,
                                 @Query("groupId") int groupId,
                                          @Query("equiStatus") int equiStatus);


    @GET("api/sdk/getEquiStatusList")
    ApiResp<List<EquiStatusResult>> getEquiStatusList();


    /**
     * The parameter object goes out as a JSON body through the FastJson converter rather than as
     * form fields.
     */
    @POST("api/sdk/addEqui")
    ApiResp<AddEquiResult> addEqui(@Body AddEquiParam equiParam);

    /**
     * The whole list is serialized as a single JSON array body.
     */
    @POST("api/sdk/addEquiByList")
    ApiResp<List<AddEquiResult>> addEquiByList(@Body List<AddEquiParam> equiParam);

    @FormUrlEncoded
    @POST("api/sdk/removeEquiById")
    ApiResp removeEquiById(@Field("equiId") int equiId);

    @FormUrlEncoded
    @POST("api/sdk/removeEquiByIds")
    ApiResp removeEquiByIds(@Field("equiIds") String equiIds);


}
