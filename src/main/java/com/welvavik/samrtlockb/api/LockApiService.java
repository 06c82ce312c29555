/*
 * Declares the Retrofit calls to the lock-management backend. Each method builds a POST to a path
 * relative to the Retrofit base URL and returns an unexecuted Call, which the caller runs with
 * execute or enqueue. Every method is @FormUrlEncoded, so every request body is an OkHttp
 * FormBody, the body type that LockBasicParamsInterceptor rewrites and signs. Retrofit leaves out
 * any field whose argument is null. A null argument therefore drops that name from the body and
 * from the signature computed over it.
 */
package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.api.response.LockAuthorizeResponse;
import com.welvavik.samrtlockb.api.response.LockBindResponse;
import com.welvavik.samrtlockb.api.response.LockChangeStatusResponse;
import com.welvavik.samrtlockb.api.response.LockICCodeResponse;
import com.welvavik.samrtlockb.api.response.LockIDCodeResponse;
import com.welvavik.samrtlockb.api.response.LockQueryResponse;
import com.welvavik.samrtlockb.api.response.LockResetResponse;
import com.welvavik.samrtlockb.api.response.LockUnbindResponse;
import com.welvavik.samrtlockb.api.response.LockUpdateResponse;
import com.welvavik.samrtlockb.api.response.PasswordTempResponse;
import com.welvavik.samrtlockb.api.response.QueryIdcardAvatarResponse;
import com.welvavik.samrtlockb.api.response.QueryMemberAvatarResponse;
import com.welvavik.samrtlockb.api.response.SetPasswordResponse;
import com.welvavik.samrtlockb.api.response.SmsResponse;
import com.welvavik.samrtlockb.api.response.UpdateMemberAvatarResponse;
import com.welvavik.samrtlockb.api.response.UploadLogsResponse;
import com.welvavik.samrtlockb.api.response.UploadVerifyLogResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Fields are written into the body in parameter order. Most calls open with transactionid, but
 * lockQuery, uploadVerifyLog, uploadLogs, queryMemberAvatar and queryIdCardAvatar send none.
 */
public interface LockApiService {

	/**
	 * Integer arguments such as ticksspan, tickscount and sendsms go out as their decimal text.
	 * Passing null instead of 0 removes the field entirely.
	 */
	@FormUrlEncoded
    @POST("manager/lockpasswordtemp")
    Call<PasswordTempResponse> getTempPassword(@Field("transactionid") String transactionid,
                                               @Field("companycode") String companycode,
                                               @Field("merchantid") Integer merchantid,
                                               @Field("mobile") String mobile,
                                               @Field("lockno") String lockno,
                                               @Field("ticksspan") Integer ticksspan,
                                               @Field("tickscount") Integer tickscount,
                                               @Field("sendsms") Integer sendsms);

    /**
     * This is the first of two lockUpdate overloads that post to the same path. It takes 16
     * arguments, with lockid, status and port as Integer. Java tells it apart from the 22-argument
     * overload by argument count alone.
     */
    @FormUrlEncoded
    @POST("manager/updatelock")
    Call<LockUpdateResponse> lockUpdate(@Field("transactionid") String transactionid,
                                        @Field("lockid") Integer lockid,
                                        @Field("lockno") String lockno,
                                        @Field("mac") String mac,
                                        @Field("doorname") String doorname,
                                        @Field("district") String district,
                                        @Field("city") String city,
                                        @Field("username") String username,
                                        @Field("version") String version,
                                        @Field("factory") String factory,
                                        @Field("shortname") String shortname,
                                        @Field("status") Integer status,
                                        @Field("setuptime") String setuptime,
                                        @Field("port") Integer port,
                                        @Field("serverip") String serverip,
                                        @Field("servertype") Integer servertype);
    
    
	/**
	 * This overload adds lng, lat, iccid, iotno and the three version fields, and takes lockid as
	 * Long and status and port as String. Retrofit sends every value as text, so an Integer status
	 * and a String status with the same digits reach the server identically.
	 */
	@FormUrlEncoded
    @POST("manager/updatelock")
    Call<LockUpdateResponse> lockUpdate(@Field("transactionid") String transactionid,
                                        @Field("lockid") Long lockid,
                                        @Field("lockno") String lockno,
                                        @Field("mac") String mac,
                                        @Field("doorname") String doorname,
                                        @Field("district") String district,
                                        @Field("status") String status,
                                        @Field("city") String city,
                                        @Field("lng") String lng,
                                        @Field("lat") String lat,
                                        @Field("factory") String factory,
                                        @Field("version") String version,
                                        @Field("username") String username,
                                        @Field("setuptime") String setuptime,
                                        @Field("shortname") String shortname,
                                        @Field("serverip") String serverip,
                                        @Field("port") String port,
                                        @Field("iccid") String iccid,
                                        @Field("iotno") String iotno,
                                        @Field("iotversion") String iotversion,
                                        @Field("firewareversion") String firewareversion,
                                        @Field("bootversion") String bootversion);

    /**
     * The lock is addressed here by lockno together with companycode, not by a numeric lockid as
     * in lockUpdate.
     */
    @FormUrlEncoded
    @POST("manager/changelockstatus")
    Call<LockChangeStatusResponse> changeLockStatus(@Field("transactionid") String transactionid,
                                                    @Field("companycode") String companycode,
                                                    @Field("lockno") String lockno,
                                                    @Field("status") Integer status);

    /**
     * merchantid is a String here, as in lockAuthorize, lockQuery and uploadLogs, while
     * getTempPassword, setLockPassword, setICCard and setIdCodeDN take an Integer. Both are sent
     * via toString, so the wire text is the same digits.
     */
    @FormUrlEncoded
    @POST("manager/lockreset")
    Call<LockResetResponse> lockReset(@Field("transactionid") String transactionid,
                                      @Field("mode") Integer mode,
                                      @Field("lockno") String lockno,
                                      @Field("companycode") String companycode,
                                      @Field("merchantid") String merchantid);

    /**
     * Several adjacent parameters share a type: five Integers and long runs of Strings. A swapped
     * argument therefore still compiles and is sent under the wrong field name, so keep the
     * declared order.
     */
    @FormUrlEncoded
    @POST("manager/lockauthorize")
    Call<LockAuthorizeResponse> lockAuthorize(@Field("transactionid") String transactionid,
    									   @Field("merchantid") String merchantid,
                                           @Field("authid") Integer authid,
                                           @Field("pno") String pno,
                                           @Field("pname") String pname,
                                           @Field("mobile") String mobile,
                                           @Field("lockno") String lockno,
                                           @Field("begintime") String begintime,
                                           @Field("endtime") String endtime,
                                           @Field("opentype") Integer opentype,
                                           @Field("frequency") Integer frequency,
                                           @Field("frequencymode") Integer frequencymode,
                                           @Field("alarmtype") String alarmtype,
                                           @Field("alarmcontent") String alarmcontent,
                                           @Field("usertype") Integer usertype,
                                           @Field("dn") String dn,
                                           @Field("companycode") String companycode);

    /**
     * expiretime is an Integer and must fit in 32 bits, unlike begintime and endtime, which
     * lockAuthorize and lockBind send as Strings. password travels as an ordinary form field.
     */
    @FormUrlEncoded
    @POST("manager/lockpassword")
    Call<SetPasswordResponse> setLockPassword(@Field("transactionid") String transactionid,
    										  @Field("companycode") String companycode,
                                              @Field("merchantid") Integer merchantid,
                                              @Field("pno") String pno,
                                              @Field("lockno") String lockno,
                                              @Field("password") String password,
                                              @Field("type") Integer type,
                                              @Field("expiretime") Integer expiretime,
                                              @Field("sendsms") Integer sendsms);

    /**
     * cardno is a String, so its leading zeros survive; group and type are sent as decimal
     * Integers.
     */
    @FormUrlEncoded
    @POST("manager/lockiccard")
    Call<LockICCodeResponse> setICCard(@Field("transactionid") String transactionid,
                                       @Field("companycode") String companycode,
                                       @Field("merchantid") Integer merchantid,
                                       @Field("pno") String pno,
                                       @Field("lockno") String lockno,
                                       @Field("cardno") String cardno,
                                       @Field("group") Integer group,
                                       @Field("type") Integer type);

    /**
     * Uses the same companycode, merchantid, pno and lockno addressing as setICCard, and adds
     * pname, status and the dn value.
     */
    @FormUrlEncoded
    @POST("manager/lockidcode")
    Call<LockIDCodeResponse> setIdCodeDN(@Field("transactionid") String transactionid,
                                         @Field("companycode") String companycode,
                                         @Field("merchantid") Integer merchantid,
                                         @Field("pno") String pno,
                                         @Field("lockno") String lockno,
                                         @Field("pname") String pname,
                                         @Field("status") Integer status,
                                         @Field("dn") String dn);

    /**
     * Sends only merchantid and lockno, with no transactionid.
     */
    @FormUrlEncoded
    @POST("manager/lockquery")
    Call<LockQueryResponse> lockQuery(@Field("merchantid") String merchantid,
                                      @Field("lockno") String lockno);

    /**
     * The Java parameter doorName is sent under the lowercase field name doorname. lng and lat are
     * Strings, so their precision is whatever text the caller formats.
     */
    @FormUrlEncoded
    @POST("manager/lockbind")
    Call<LockBindResponse> lockBind(@Field("transactionid") String transactionid,
                                    @Field("pno") String pno,
                                    @Field("pname") String pname,
                                    @Field("mobile") String mobile,
                                    @Field("lockno") String lockno,
                                    @Field("begintime") String begintime,
                                    @Field("endtime") String endtime,
                                    @Field("doorname") String doorName,
                                    @Field("district") String district,
                                    @Field("city") String city,
                                    @Field("lng") String lng,
                                    @Field("lat") String lat);

    /**
     * Retrofit sends paths exactly as written, so this one keeps its capital U, unlike the
     * lowercase lockbind path.
     */
    @FormUrlEncoded
    @POST("manager/lockUnbind")
    Call<LockUnbindResponse> lockUnbind(@Field("transactionid") String transactionid,
    							        @Field("pno") String pno,
    							        @Field("lockno") String lockno);

    /**
     * Posts to sms at the root of the base URL, outside the manager/ prefix most calls here use.
     * Every field is a String.
     */
    @FormUrlEncoded
    @POST("sms")
    Call<SmsResponse> sendSms(@Field("transactionid") String transactionid,
    		                  @Field("memberid") String memberid,
    		                  @Field("mobile") String mobile,
                              @Field("pname") String pname,
                              @Field("doorname") String doorname,
                              @Field("msgtype") String msgtype,
                              @Field("validcode") String validcode,
                              @Field("begintime") String begintime,
                              @Field("endtime") String endtime,
                              @Field("msgcontent") String msgcontent,
                              @Field("channelid") String channelid);

    /**
     * The Java parameter thumbnail is sent under the field name thumnate. avatar and photo are
     * plain form strings, so any image content must already be text when passed in.
     */
    @FormUrlEncoded
    @POST("manager/uploadverifylogs")
    Call<UploadVerifyLogResponse> uploadVerifyLog(@Field("order_id") String order_id,
                                                  @Field("checkin_id") String checkin_id,
                                                  @Field("smartlockid") String smartlockid,
                                                  @Field("lockno") String lockno,
    	                                          @Field("member_id") String member_id,
                                                  @Field("verifytime") String verifytime,
                                                  @Field("similarity") Integer similarity,
                                                  @Field("status") Integer status,
                                                  @Field("pno") String pno,
                                                  @Field("avatar") String avatar,
                                                  @Field("photo") String photo,
                                                  @Field("thumnate") String thumbnail,
                                                  @Field("cardtype") Integer cardtype,
                                                  @Field("cardcontent") String cardcontent);

    /**
     * All log content goes into the single data field. The signing interceptor URL-decodes and
     * joins every value, so a long data string pushes the signed text past the length at which its
     * log output is shortened.
     */
    @FormUrlEncoded
    @POST("manager/uploadlogs")
    Call<UploadLogsResponse> uploadLogs(@Field("merchantid") String merchantid,
                                        @Field("data") String data);
    
    /**
     * Sends a single pno field and nothing else.
     */
    @FormUrlEncoded
    @POST("manager/querymemberavatar")
    Call<QueryMemberAvatarResponse> queryMemberAvatar(@Field("pno") String pno);

    
    /**
     * Like sms, this path has no manager/ prefix. The order field here is orderid, whereas
     * uploadVerifyLog uses order_id.
     */
    @FormUrlEncoded
    @POST("idcardavatarquery")
    Call<QueryIdcardAvatarResponse> queryIdCardAvatar(@Field("pname") String pname,
                                        @Field("pno") String pno,
                                        @Field("orderid") String orderid);
    
    /**
     * encoded = false is Retrofit's default, so the avatar text is form-encoded when added to the
     * body. LockBasicParamsInterceptor URL-decodes each encoded value before signing, so the
     * signature covers the decoded avatar text.
     */
    @FormUrlEncoded
    @POST("manager/updatememberavatar")
    Call<UpdateMemberAvatarResponse> updateMemberAvatar(@Field("transactionid") String transactionid,
                                                        @Field(value = "avatar", encoded = false) String avatar,
                                                        @Field("pno") String pno);
    
}
