package com.welvavik.samrtlockb.api.qingda;

import com.welvavik.samrtlockb.bean.qingda.AddRoom;
import com.welvavik.samrtlockb.bean.qingda.CheckRoomRegister;
import com.welvavik.samrtlockb.bean.qingda.LessorDepartmentList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/***
 * destribe: retrofit 接口类
 */
public interface QingdaApiService {



  //获取房源
  @GET("lessor/v1/getLessorDepartments")
  Call<QingdaResultApi<LessorDepartmentList>> getLessorDepartments();

  //添加房源
  @FormUrlEncoded
  @POST("lessor/v1/addDepartment")
  Call<QingdaResultApi> addDepartments(@Field("communityName")  String communityName,
                              @Field("address")   String address,
                              @Field("roomNum")   Integer roomNum,
                              @Field("describle") String describle);

  //添加房间
  @FormUrlEncoded
  @POST("lessor/v1/addRoom")
  Call<QingdaResultApi<AddRoom>> addRoom(@Field("departmentId")  Integer departmentId,
                                   @Field("deviceId")      String deviceId,
                                   @Field("roomName")      String roomName,
                                   @Field("describle")     String describle,
                                   @Query("deviceManucture")String deviceManucture);

  //检查是否允许添加房间
  @GET("lessor/v1/checkRoomRegister")
    Call<QingdaResultApi<CheckRoomRegister>> checkRoomRegister(@Query("deviceId")       String deviceId,
                                                               @Query("deviceManucture")String deviceManucture);



  //删除房间
  @FormUrlEncoded
  @POST("lessor/v1/deleteRoom")
  Call<QingdaResultApi> deleteRoom(@Field("roomId") Integer roomId);

    //v2 获取房间详情
    @GET("lessor/v2/getRoom")
    Call<QingdaResultApi<GetRoom>> getRoom(@Query("deviceId")String deviceId);


  //获取租客列表
  @GET("lessor/v1/getRoomRenters")
  Call<QingdaResultApi<GerRoomRenters>> getRoomRenters(@Query("roomId") Integer roomId,
                                                   @Query("type")   Integer type);

  //添加租客
  @FormUrlEncoded
  @POST("lessor/v1/addRenter")
  Call<QingdaResultApi<AddRoom>> addRenter(@Field("roomId")       Integer roomId,
                                @Field("name")         String name,
                                @Field("telphone")     String telphone,
                                @Field("idCard")       String idCard,
                                @Query("beginDate")      String beginDate,
                                @Query("endDate")        String endDate);


  //编辑租客
  @FormUrlEncoded
  @POST("lessor/v1/editRenter")
  Call<QingdaResultApi> editRenter(@Field("renterId")      Integer renterId,
                          @Field("roomId")        Integer roomId,
                          @Field("name")          String name,
                          @Field("telphone")      String telphone,
                          @Field("idCard")        String idCard,
                          @Query("beginDate")      String beginDate,
                          @Query("endDate")        String endDate);
}
