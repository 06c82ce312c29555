package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.bean.Accredit;
import com.welvavik.samrtlockb.bean.BannerResult;
import com.welvavik.samrtlockb.bean.GetInitInfo;
import com.welvavik.samrtlockb.bean.GetLatestAPP;
import com.welvavik.samrtlockb.bean.GetLatestFirmware;
import com.welvavik.samrtlockb.bean.InitInstall;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.MemberResult;
import com.welvavik.samrtlockb.bean.NoticeResult;
import com.welvavik.samrtlockb.bean.QuerySmartlockMemberInfo;
import com.welvavik.samrtlockb.bean.SmartLockResult;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValidPhotoResult;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValidResult;
import com.welvavik.samrtlockb.bean.SmartlockRecordResult;
import com.welvavik.samrtlockb.bean.Smartlock_BannerResult;
import com.welvavik.samrtlockb.bean.UnlockLog;
import com.welvavik.samrtlockb.bean.User;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The merchant backend (RetrofitFactory); every request carries the session token.
 */
public interface ApiService {

    /**
     * 获取系统时间
     */
    @GET("home/getSystemTime")
    Call<Result_Api<Long>> getSystemTime();

    /**
     * 获取最新版本App
     */
    @FormUrlEncoded
    @POST("update/getLatestAPP")
    Call<Result_Api<GetLatestAPP>> getLatestAPP(@Field("provinceCode") int provinceCode);

    /**
     * 发送登录短信验证码
     */
    @GET("sms/sendLoginSmsCode/{mobile}")
    Call<Result_Api> sms_sendLoginSmsCode(@Path("mobile") String mobile,
                                          @QueryMap Map<String, String> params);

    /**
     * 短信验证码登录
     */
    @FormUrlEncoded
    @POST("login")
    Call<Result_Api<User>> login(@Field("mobile") String mobile,
                                 @Field("validCode") String validCode);

    /**
     * 修改手机号
     */
    @FormUrlEncoded
    @POST("merchant/modifyMobile")
    Call<Result_Api> modifyMobile(@Field("mobile") String mobile,
                                  @Field("validCode") String validCode);

    /**
     * 首页门锁统计
     */
    @GET("home/banner")
    Call<Result_Api<BannerResult>> home_banner();

    /**
     * 首页门锁列表
     */
    @FormUrlEncoded
    @POST("home/smartlock/page")
    Call<Result_Api<SmartLockResult>> home_smartlock_page(@Field("state") String state,
                                                         @Field("pageSize") int pageSize,
                                                         @Field("offset") int offset,
                                                         @Field("limit") int limit,
                                                         @Field("key") String key,
                                                         @Field("orderType") int orderType);

    /**
     * 门锁详情
     */
    @FormUrlEncoded
    @POST("smartlock/banner")
    Call<Result_Api<Smartlock_BannerResult>> smartlock_banner(@Field("serialNo") String serialNo);

    /**
     * 检查门锁是否可以绑定
     */
    @FormUrlEncoded
    @POST("smartlock/checkBind")
    Call<Result_Api> check_bind(@Field("serialNo") String serialNo);

    /**
     * 门锁安装
     */
    @FormUrlEncoded
    @POST("smartlock/initInstall")
    Call<Result_Api<InitInstall>> init_install(@Field("serialNo") String serialNo);

    /**
     * 门锁出厂信息
     */
    @FormUrlEncoded
    @POST("smartlock/getInitInfo")
    Call<Result_Api<GetInitInfo>> getSmartlockInitInfo(@Field("serialNo") String serialNo);

    /**
     * 修改门锁地址
     */
    @FormUrlEncoded
    @POST("smartlock/changeAddress")
    Call<Result_Api> smartlock_changeAddress(@Field("serialNo") String serialNo,
                                             @Field("address") String address);

    /**
     * 修改开门验证频率
     */
    @FormUrlEncoded
    @POST("smartlock/changeFrequency")
    Call<Result_Api> smartlock_changeFrequency(@Field("serialNo") String serialNo,
                                               @Field("frequency") int frequency,
                                               @Field("frequencyMode") int frequencyMode);

    /**
     * 修改商户在门锁上的密码、指纹、IC卡
     */
    @FormUrlEncoded
    @POST("merchant/smartlock/changeInfo")
    Call<Result_Api> merchant_smartlock_changeInfo(@Field("serialNo") String serialNo,
                                                   @Field("pinCode") String pinCode,
                                                   @Field("fingerprintCode") String fingerprintCode,
                                                   @Field("icCode") String icCode);

    /**
     * 门锁授权（updateTime 之后变更的，null 为全部）
     */
    @FormUrlEncoded
    @POST("smartlock/allModifyValidAuthor")
    Call<Result_Api<Accredit>> allModifyValidAuthor(@Field("serialNo") String serialNo,
                                                    @Field("updateTime") Long updateTime);

    /**
     * 开锁记录
     */
    @FormUrlEncoded
    @POST("unlockrecord/search")
    Call<Result_Api<SmartlockRecordResult>> unlockrecord_search(@Field("serialNo") String serialNo,
                                                                @Field("offset") int offset,
                                                                @Field("limit") int limit,
                                                                @Field("status") String status,
                                                                @Field("startDate") String startDate,
                                                                @Field("endDate") String endDate,
                                                                @Field("key") String key);

    /**
     * 双人验证开锁记录
     */
    @FormUrlEncoded
    @POST("unlockrecord/multivalid/search")
    Call<Result_Api<SmartlockRecordMultiValidResult>> unlockrecord_multivalid_search(@Field("serialNo") String serialNo,
                                                                                    @Field("offset") int offset,
                                                                                    @Field("limit") int limit,
                                                                                    @Field("status") String status,
                                                                                    @Field("startDate") String startDate,
                                                                                    @Field("endDate") String endDate,
                                                                                    @Field("key") String key);

    /**
     * 开锁记录的验证照片
     */
    @FormUrlEncoded
    @POST("unlockrecord/multivalid/photo/search")
    Call<Result_Api<SmartlockRecordMultiValidPhotoResult>> unlockrecord_multivalid_photo_search(@Field("recordId") int recordId);

    /**
     * 上传开锁记录（JSON 数组）
     */
    @FormUrlEncoded
    @POST("unlockrecord/upload")
    Call<Result_Api> unlockrecord_upload(@Field("serialNo") String serialNo,
                                         @Field("uploadJson") String uploadJson);

    /**
     * 上传开锁记录（同一接口，记录以 JSON 正文发送）
     */
    @POST("unlockrecord/upload")
    Call<Result_Api<Smartlock_BannerResult>> unlockrecord_upload(@Query("serialNo") String serialNo,
                                                                 @Body List<UnlockLog> logs);

    /**
     * 门锁成员列表
     */
    @FormUrlEncoded
    @POST("member/search")
    Call<Result_Api<MemberResult>> member_search(@Field("serialNo") String serialNo,
                                                 @Field("offset") int offset,
                                                 @Field("limit") int limit,
                                                 @Field("key") String key);

    /**
     * 成员在门锁上的授权
     */
    @FormUrlEncoded
    @POST("member/getAuthor")
    Call<Result_Api<Member>> getMemberAuthor(@Field("serialNo") String serialNo,
                                             @Field("identityCard") String identityCard);

    /**
     * 修改成员在门锁上的密码、指纹、IC卡、身份证
     */
    @FormUrlEncoded
    @POST("member/smartlock/changeInfo")
    Call<Result_Api> member_smartlock_changeInfo(@Field("serialNo") String serialNo,
                                                 @Field("memberId") int memberId,
                                                 @Field("pinCode") String pinCode,
                                                 @Field("fingerprintCode") String fingerprintCode,
                                                 @Field("icCode") String icCode,
                                                 @Field("idCode") String idCode);

    /**
     * 按身份证号查询住户的门锁
     */
    @FormUrlEncoded
    @POST("member/querySmartlockByIdentityCode")
    Call<Result_Api<QuerySmartlockMemberInfo>> querySmartlockByIdentityCode(@Field("identityCard") String identityCard);

    /**
     * 最新固件
     */
    @FormUrlEncoded
    @POST("update/getLatestFirmware")
    Call<Result_Api<GetLatestFirmware>> getLatestFirmware(@Field("hardVer") String hardVer);

    /**
     * 公告
     */
    @FormUrlEncoded
    @POST("notice/search")
    Call<Result_Api<NoticeResult>> notice_search(@Field("offset") int offset,
                                                 @Field("limit") int limit);
}
