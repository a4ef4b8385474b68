/*
 * Declares the rental endpoints for Retrofit 2. Each method form-encodes its arguments as POST
 * fields, including appKey, and returns an Observable of an ApiResult. Callers check that result
 * for code 0, as RxSchedulers.sTransformer does. The paths are relative, so they resolve against
 * the base URL Api takes from RetrofitUtils. Callers pass arguments by position, so reordering
 * parameters silently swaps field values even though the names stay right.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.api;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.http.Page;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.params.ApiResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RealNameResult;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentCar;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentConfig;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentOrder;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentProperty;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentRecord;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentScreen;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.RentStore;
import com.taltanix.daijia.consumer.xiaoluchuxingclient.zuche.entry.Rule;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The backend's rental endpoints. Each method takes its fields in the order the models pass them.
 */
public interface ZuCheService {

    @FormUrlEncoded
    @POST("rent/queryRentCar")
    Observable<ApiResult<Page<RentCar>>> queryRentCar(@Field("typeId") Long typeId,
            @Field("brandId") Long brandId,
            @Field("displacementId") Long displacementId,
            @Field("transmissionId") Long transmissionId,
            @Field("price") Long price,
            @Field("seat") Long seat,
            @Field("page") int page,
            @Field("rows") int rows,
            @Field("shopId") Long shopId,
            @Field("geoLa") Double geoLa,
            @Field("geoLo") Double geoLo,
            @Field("appKey") String appKey);

    /**
     * Looks up the real-name record stored for the phone.
     */
    @FormUrlEncoded
    @POST("rent/queryRealName")
    Observable<ApiResult<RealNameResult>> queryRealName(@Field("phone") String phone,
            @Field("appKey") String appKey);

    /**
     * Takes only the app key; the whole rental configuration comes back as one RentConfig.
     */
    @FormUrlEncoded
    @POST("rent/getRentConfig")
    Observable<ApiResult<RentConfig>> getRentConfig(@Field("appKey") String appKey);

    /**
     * Primitive parameters are always sent, so a zero fee still goes out, as "0.0" for a double.
     * The field names match RentParameter's fields one for one. The data is untyped; RentalExample
     * reads it as the new order's numeric id.
     */
    @FormUrlEncoded
    @POST("rent/createRentOrder")
    Observable<ApiResult<Object>> createRentOrder(@Field("takeCarWay") int takeCarWay,
            @Field("backCarWay") int backCarWay,
            @Field("rentTime") int rentTime,
            @Field("shopId") long shopId,
            @Field("shopName") String shopName,
            @Field("category") long category,
            @Field("bookTime") long bookTime,
            @Field("passengerId") long passengerId,
            @Field("passengerName") String passengerName,
            @Field("passengerPhone") String passengerPhone,
            @Field("passengerPhoneUse") String passengerPhoneUse,
            @Field("companyId") long companyId,
            @Field("companyName") String companyName,
            @Field("gasFee") double gasFee,
            @Field("noDeductible") double noDeductible,
            @Field("driverFee") double driverFee,
            @Field("safetySeatFee") double safetySeatFee,
            @Field("insurance") double insurance,
            @Field("remoteBackFee") double remoteBackFee,
            @Field("gpsFee") double gpsFee,
            @Field("peccancyFee") double peccancyFee,
            @Field("memo") String memo,
            @Field("rentFee") double rentFee,
            @Field("totalFee") double totalFee,
            @Field("startLng") double startLng,
            @Field("startLat") double startLat,
            @Field("endLng") double endLng,
            @Field("endLat") double endLat,
            @Field("startAddress") String startAddress,
            @Field("endAddress") String endAddress,
            @Field("vehicle") long vehicle,
            @Field("takeCarFee") double takeCarFee,
            @Field("backCarFee") double backCarFee,
            @Field("takeCarDis") double takeCarDis,
            @Field("backCarDis") double backCarDis,
            @Field("counterFee") double counterFee,
            @Field("payType") String payType,
            @Field("appKey") String appKey);

    /**
     * Takes latitude then longitude under geoLat and geoLng, unlike the geoLa and geoLo names used
     * elsewhere, and answers with a single RentStore.
     */
    @FormUrlEncoded
    @POST("rent/queryNearShop")
    Observable<ApiResult<RentStore>> queryNearShop(@Field("geoLat") double geoLat,
            @Field("geoLng") double geoLng,
            @Field("city") String city,
            @Field("appKey") String appKey);

    /**
     * Takes city first, then coordinates, and answers with a Page of stores, although no page or
     * rows fields are sent.
     */
    @FormUrlEncoded
    @POST("rent/queryRentShops")
    Observable<ApiResult<Page<RentStore>>> queryRentShops(@Field("city") String city,
            @Field("geoLa") double geoLa,
            @Field("geoLo") double geoLo,
            @Field("appKey") String appKey);

    /**
     * Filters by phone and passenger id; page and rows select which slice of the list comes back.
     */
    @FormUrlEncoded
    @POST("rent/queryRentOrders")
    Observable<ApiResult<Page<RentOrder>>> queryRentOrders(@Field("phone") String phone,
            @Field("passengerId") long passengerId,
            @Field("page") int page,
            @Field("rows") int rows,
            @Field("appKey") String appKey);

    /**
     * appKey comes before id here, while cancelRentOrder takes id first, so positional calls must
     * follow each signature.
     */
    @FormUrlEncoded
    @POST("rent/queryRentOrderById")
    Observable<ApiResult<RentOrder>> queryRentOrderById(@Field("appKey") String appKey,
            @Field("id") long id);

    /**
     * The cancellation's data is untyped, so only the code and message carry meaning.
     */
    @FormUrlEncoded
    @POST("rent/cancelRentOrder")
    Observable<ApiResult<Object>> cancelRentOrder(@Field("id") long id,
            @Field("appKey") String appKey);

    /**
     * Answers with a RentStore for the given order id.
     */
    @FormUrlEncoded
    @POST("rent/queryPhone")
    Observable<ApiResult<RentStore>> queryPhone(@Field("orderId") long orderId,
            @Field("appKey") String appKey);

    /**
     * score is a double, so an int score such as 5 widens and is sent as "5.0".
     */
    @FormUrlEncoded
    @POST("rent/rateRentOrder")
    Observable<ApiResult<Object>> rateRentOrder(@Field("orderId") long orderId,
            @Field("score") double score,
            @Field("comment") String comment,
            @Field("appKey") String appKey);

    /**
     * The field names keep the backend's capitalisation, such as "iDNumber" and "iDCardFrontUrl",
     * and must match exactly.
     */
    @FormUrlEncoded
    @POST("rent/insertInforMation")
    Observable<ApiResult<Object>> insertInforMation(@Field("phone") String phone,
            @Field("realName") String realName,
            @Field("iDNumber") String iDNumber,
            @Field("licenseNumber") String licenseNumber,
            @Field("iDCardFrontUrl") String iDCardFrontUrl,
            @Field("iDCardBackUrl") String iDCardBackUrl,
            @Field("licenseUrl") String licenseUrl,
            @Field("appKey") String appKey);

    /**
     * A plain list, not a Page; RxSchedulers.sListTransformer turns a missing list into an empty
     * one.
     */
    @FormUrlEncoded
    @POST("rent/queryRegulationsRecords")
    Observable<ApiResult<List<RentRecord>>> queryRegulationsRecords(@Field("appKey") String appKey,
            @Field("passengerId") long passengerId);

    /**
     * pid is an int, and the matching rules come back as a list.
     */
    @FormUrlEncoded
    @POST("rent/selectCategoryByPid")
    Observable<ApiResult<List<Rule>>> selectCategoryByPid(@Field("pid") int pid,
            @Field("appKey") String appKey);

    /**
     * Takes only the app key; all properties come back as a list.
     */
    @FormUrlEncoded
    @POST("rent/queryAllProperty")
    Observable<ApiResult<List<RentProperty>>> queryAllProperty(@Field("appKey") String appKey);

    /**
     * Lists the screen options for one property id.
     */
    @FormUrlEncoded
    @POST("rent/queryRentScreen")
    Observable<ApiResult<List<RentScreen>>> queryRentScreen(@Field("appKey") String appKey,
            @Field("propertyId") long propertyId);
}
