/*
 * Declares Retrofit calls to a second backend. They cover login SMS codes, server time, room lock
 * binding, identity data, check-in members and verification, lock authorization info, DN codes, IC
 * cards and app version lookup. Each returns an unexecuted Call whose body type is Result_Api:
 * parameterized with a payload type where one is read, and raw otherwise. Paths are relative to
 * the Retrofit base URL, and field names are camelCase.
 */
package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.bean.GetLatestAPP;
import com.welvavik.samrtlockb.bean.LockAuthorInfoBean;
import com.welvavik.samrtlockb.bean.WyfHandleCheckIn;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface WyfApiService {


    /**
     * 发送登录短信验证码
     */
    @GET("sms/sendLoginSmsCode/{mobile}")
    Call<Result_Api> sms_sendLoginSmsCode(
            @Path("mobile") String mobile,
            @QueryMap Map<String, String> params
            );

    /**
     * 获取系统时间
     */
    @GET("home/getSystemTime")
    Call<Result_Api<Long>> getSystemTime();


    /**
     * 绑定门锁
     */
    @FormUrlEncoded
    @POST("room/lockbind")
    Call<Result_Api> lockBind(
            @Field("roomId") Integer roomId,
            @Field("serialNo") String serialNo,
            @Field("mac") String mac
    );

    /**
     * 检查验证码是否正确
     */
    @FormUrlEncoded
    @POST("member/checkValidCode")
    Call<Result_Api> checkValidCode(
            @Field("mobile") String mobile,
            @Field("code") String code);

    /**
     * 修改身份证号码
     */
    @FormUrlEncoded
    @POST("member/modifyIdentityCard")
    Call<Result_Api> modifyIdentityCard(
            @Field("memberId") Long memberId,
            @Field("identityCard") String identityCard);

    /**
     * 上传文件
     */
    @Multipart
    @POST("file/upload2")
    Call<Result_Api<String>> uploadFile2(
            @Part MultipartBody.Part file);

    /**
     * 添加入住成员
     */
    @FormUrlEncoded
    @POST("checkin/addMember2")
    Call<Result_Api<String>> addCheckInMember2(
            @Field("memberId") Long memberId,
            @Field("orderCheckId") Integer orderCheckId,
            @Field("name") String name,
            @Field("mobile") String mobile
    );


    /**
     * 处理身份认证
     */
    @FormUrlEncoded
    @POST("checkin/handleCheckin")
    Call<Result_Api<WyfHandleCheckIn>> handleCheckin(
            @Field("memberId") Long memberId,
            @Field("id") Integer id,
            @Field("name") String name,
            @Field("identityCard") String identityCard,
            @Field("dnCode") String dnCode,
            @Field("idCardAvatar") String idCardAvatar,
            @Field("verifyAvatar") String verifyAvatar,
            @Field("smallVerifyAvatar") String smallVerifyAvatar,
            @Field("verifyStatus") Integer verifyStatus,
            @Field("similarity") Integer similarity,
            @Field("baseLine") Integer baseLine,
            @Field("liveness") Integer liveness,
            @Field("isAuth") Integer isAuth
    );


    /**
     * 获取门锁授权信息
     */
    @FormUrlEncoded
    @POST("otheruser/room/getLockAuthorInfo")
    Call<Result_Api<LockAuthorInfoBean>> getLockAuthorInfo(
            @Field("userRoomId") Integer userRoomId
    );


    /**
     * 设置dn码
     */
    @FormUrlEncoded
    @POST("otheruser/room/setDnCode")
    Call<Result_Api> setDnCode(
            @Field("userRoomId") Integer userRoomId,
            @Field("dnCode") String dnCode
    );


    /**
     * 获取最新版本App
     */
    @FormUrlEncoded
    @POST("update/getLatestAPP")
    Call<Result_Api<GetLatestAPP>> getLatestAPP(
            @Field("clientType") Integer clientType
    );

    /**
     * 录入门卡
     */
    @FormUrlEncoded
    @POST("otheruser/room/setICCard")
    Call<Result_Api> setICCard(
            @Field("userRoomId") Integer userRoomId,
            @Field("iccard") String iccard
    );

}
