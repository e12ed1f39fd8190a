/*
 * Declares, as a Retrofit service interface, the HTTP POST calls the app makes to its backend.
 * These cover sign-in, POS shifts, cash control, orders and refunds, table dining, QR ordering,
 * payments, members, vouchers, keywords, email and WhatsApp records, meetings, vending machines,
 * display-screen documents, print jobs and error logs. Each method sends its request object as the
 * @Body and returns a Call typed with the matching response bean. How the body is encoded is set
 * by the converter given when the Retrofit instance is built, not here. Almost every method also
 * takes a session id that Retrofit appends as the "session_id" query parameter. The ones without
 * it are login, getAppMode, getNewVersion and the one-argument insertCrashLog.
 */
package com.jalridor.pos.common;

import com.aliyun.apsaravideo.sophon.videocall.bean.AliRTCToken;
import com.aliyun.apsaravideo.sophon.videocall.bean.MeetingUsers;
import com.jalridor.pos.customerservicecall.bean.MeetingAdd;
import com.jalridor.pos.customerservicecall.bean.MeetingAttend;
import com.jalridor.pos.customerservicecall.bean.MeetingGet;
import com.jalridor.pos.customerservicecall.bean.MeetingLeave;
import com.jalridor.pos.customerservicecall.bean.MeetingLog;
import com.jalridor.pos.dine.dinebean.AddProduct;
import com.jalridor.pos.dine.dinebean.AddProduct2;
import com.jalridor.pos.dine.dinebean.AddTable;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CategoryOrderCount;
import com.jalridor.pos.dine.dinebean.ChangeRejectedToUnConfirmed;
import com.jalridor.pos.dine.dinebean.CheckTangShi;
import com.jalridor.pos.dine.dinebean.Collect;
import com.jalridor.pos.dine.dinebean.DeleteProduct;
import com.jalridor.pos.dine.dinebean.DineCoupon;
import com.jalridor.pos.dine.dinebean.EditGoodsFlavor;
import com.jalridor.pos.dine.dinebean.EditGoodsPrice;
import com.jalridor.pos.dine.dinebean.EditOrderInfo;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.EmailDelRequest;
import com.jalridor.pos.dine.dinebean.EmailInsert;
import com.jalridor.pos.dine.dinebean.EmailMemAppidInit;
import com.jalridor.pos.dine.dinebean.EmailRecord;
import com.jalridor.pos.dine.dinebean.EmailSetSendRequest;
import com.jalridor.pos.dine.dinebean.EmailText;
import com.jalridor.pos.dine.dinebean.GetQRFlagList;
import com.jalridor.pos.dine.dinebean.GetTableFlagList;
import com.jalridor.pos.dine.dinebean.LeaveTable;
import com.jalridor.pos.dine.dinebean.LeaveTableFlagList;
import com.jalridor.pos.dine.dinebean.LockLeave;
import com.jalridor.pos.dine.dinebean.LockSwitch;
import com.jalridor.pos.dine.dinebean.MemberappBind;
import com.jalridor.pos.dine.dinebean.OrderOperation;
import com.jalridor.pos.dine.dinebean.OrderReadOnly;
import com.jalridor.pos.dine.dinebean.PrintQR;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList;
import com.jalridor.pos.dine.dinebean.SetWaimaiStatusRequest;
import com.jalridor.pos.dine.dinebean.TableCategory;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.jalridor.pos.dine.dinebean.TakeOutBill;
import com.jalridor.pos.dine.dinebean.TangShiQR;
import com.jalridor.pos.dine.dinebean.TangshiGetTableQrsnUrl;
import com.jalridor.pos.dine.dinebean.TangshiUmoSubmit;
import com.jalridor.pos.dine.dinebean.TaocanUpdate;
import com.jalridor.pos.dine.dinebean.TransferKitchen;
import com.jalridor.pos.dine.dinebean.UnPayOrderCustomer;
import com.jalridor.pos.dine.dinebean.UpdateNum;
import com.jalridor.pos.log.bean.EmptyRequest;
import com.jalridor.pos.log.bean.EmptyResponse;
import com.jalridor.pos.log.bean.LoginRequest;
import com.jalridor.pos.log.bean.LoginResponse;
import com.jalridor.pos.log.bean.LogoutRequest;
import com.jalridor.pos.log.bean.LogoutResponse;
import com.jalridor.pos.manage.bean.AddCash;
import com.jalridor.pos.manage.bean.AddKeyword;
import com.jalridor.pos.manage.bean.AllPayType;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.CalTotalPriceCount;
import com.jalridor.pos.manage.bean.ClosePosRequest;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.ClosePosResponse;
import com.jalridor.pos.manage.bean.ClosePrinterPos;
import com.jalridor.pos.manage.bean.ConversationHistoryRequest;
import com.jalridor.pos.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos.manage.bean.DeleteKeyword;
import com.jalridor.pos.manage.bean.EditKeyword;
import com.jalridor.pos.manage.bean.Emailsender;
import com.jalridor.pos.manage.bean.GetCuxiaoListResponse;
import com.jalridor.pos.manage.bean.GetKeywordList;
import com.jalridor.pos.manage.bean.GetLastestCash;
import com.jalridor.pos.manage.bean.GetMemberInfo;
import com.jalridor.pos.manage.bean.GetMlgCartNum;
import com.jalridor.pos.manage.bean.GetNewVersionRequest;
import com.jalridor.pos.manage.bean.GetNewVersionResult;
import com.jalridor.pos.manage.bean.GetPaperList;
import com.jalridor.pos.manage.bean.GetPosHistoryByIdResponse;
import com.jalridor.pos.manage.bean.GetStoreVoucherListRequest;
import com.jalridor.pos.manage.bean.GetStoreVoucherListResponse;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;
import com.jalridor.pos.manage.bean.GetUserYinHua;
import com.jalridor.pos.manage.bean.GetWaitnumResponse;
import com.jalridor.pos.manage.bean.GiveKeyword;
import com.jalridor.pos.manage.bean.GiveUserVoucher;
import com.jalridor.pos.manage.bean.GoodsPriceResponse;
import com.jalridor.pos.manage.bean.InsertCrashLogRequest;
import com.jalridor.pos.manage.bean.InsertPosError;
import com.jalridor.pos.manage.bean.KeywordMemappLis;
import com.jalridor.pos.manage.bean.KitchenRequest;
import com.jalridor.pos.manage.bean.KitchenResponse;
import com.jalridor.pos.manage.bean.KitchenResponseNew;
import com.jalridor.pos.manage.bean.MemberCateDo;
import com.jalridor.pos.manage.bean.MemberInfoRequest;
import com.jalridor.pos.manage.bean.MemberInfoResponse;
import com.jalridor.pos.manage.bean.MemberLevel;
import com.jalridor.pos.manage.bean.MemberListRequest;
import com.jalridor.pos.manage.bean.MemberListResponse;
import com.jalridor.pos.manage.bean.MemberOrderList;
import com.jalridor.pos.manage.bean.MemberRequest;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.MemberSearchUserid;
import com.jalridor.pos.manage.bean.MemberUseridDo;
import com.jalridor.pos.manage.bean.OnlineOrderRequest;
import com.jalridor.pos.manage.bean.OnlineOrderResponse;
import com.jalridor.pos.manage.bean.OpenPosRequest;
import com.jalridor.pos.manage.bean.OpenPosResponse;
import com.jalridor.pos.manage.bean.OpenPrinterPos;
import com.jalridor.pos.manage.bean.OrderAssociateMember;
import com.jalridor.pos.manage.bean.OrderHistoryRequest;
import com.jalridor.pos.manage.bean.OrderHistoryRequestFNew;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.OrderLastestMemberStatus;
import com.jalridor.pos.manage.bean.PayTypeResponse;
import com.jalridor.pos.manage.bean.PaymentAdjustment;
import com.jalridor.pos.manage.bean.PaymentRequest;
import com.jalridor.pos.manage.bean.PaymentResponse;
import com.jalridor.pos.manage.bean.PosRequest;
import com.jalridor.pos.manage.bean.PosResponse;
import com.jalridor.pos.manage.bean.PrintjobsGoodsDetail;
import com.jalridor.pos.manage.bean.RecordPrintOrderRequest;
import com.jalridor.pos.manage.bean.RecordPrintOrderResponse;
import com.jalridor.pos.manage.bean.RefundsAllRequest;
import com.jalridor.pos.manage.bean.RefundsAllResponse;
import com.jalridor.pos.manage.bean.RefundsPartRequest;
import com.jalridor.pos.manage.bean.RefundsPartResponse;
import com.jalridor.pos.manage.bean.RefundsPayment;
import com.jalridor.pos.manage.bean.RefundsSearchRequest;
import com.jalridor.pos.manage.bean.RefundsSearchResponse;
import com.jalridor.pos.manage.bean.RelationMemberRequest;
import com.jalridor.pos.manage.bean.ReserveOrder;
import com.jalridor.pos.manage.bean.RetailPosRequest;
import com.jalridor.pos.manage.bean.RetailPosResponse;
import com.jalridor.pos.manage.bean.Select180PrintjobsRecord;
import com.jalridor.pos.manage.bean.SetGoodsPrice;
import com.jalridor.pos.manage.bean.SetKitchenGotRequest;
import com.jalridor.pos.manage.bean.SetKitchenGotRequestWithJson;
import com.jalridor.pos.manage.bean.SetMemberRequest;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsDownloadRequest;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsPrintRequest;
import com.jalridor.pos.manage.bean.SortOrderKeyword;
import com.jalridor.pos.manage.bean.StoreRequest;
import com.jalridor.pos.manage.bean.StoreResponse;
import com.jalridor.pos.manage.bean.TangShiRevokePay;
import com.jalridor.pos.manage.bean.TangshiPrintingDeleteRequest;
import com.jalridor.pos.manage.bean.TangshiPrintingInsertRequest;
import com.jalridor.pos.manage.bean.TcpDeletePrintJobsRequest;
import com.jalridor.pos.manage.bean.TcpSetPrintJobRequest;
import com.jalridor.pos.manage.bean.UploadPosStatusMsg;
import com.jalridor.pos.manage.bean.UseOrBackVoucherRequest;
import com.jalridor.pos.managermachine.bean.DoPosMenu;
import com.jalridor.pos.managermachine.bean.DownLoadPosMenu;
import com.jalridor.pos.managermachine.bean.GetWaitnumFromServer;
import com.jalridor.pos.managermachine.bean.InsertPosMenu;
import com.jalridor.pos.managermachine.bean.SplitOrder;
import com.jalridor.pos.managermachine.bean.SplitOrderAll;
import com.jalridor.pos.managermachine.bean.SplitOrderPart;
import com.jalridor.pos.managermachine.bean.UpdatePosError;
import com.jalridor.pos.order.bean.AAA;
import com.jalridor.pos.order.bean.AhrcuMicroPay;
import com.jalridor.pos.order.bean.AhrcuNativePay;
import com.jalridor.pos.order.bean.AhrcuOrderQuery;
import com.jalridor.pos.order.bean.AhrcuSignIn;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CancelOrder;
import com.jalridor.pos.order.bean.ChangeOrderStatus;
import com.jalridor.pos.order.bean.CheckCardBySelect;
import com.jalridor.pos.order.bean.CheckMemberCard;
import com.jalridor.pos.order.bean.CheckPayCard_Dine;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CreateOrderResponse;
import com.jalridor.pos.order.bean.CreateOrderResponse2;
import com.jalridor.pos.order.bean.CreateQRDineOrder;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GetCheckerResponse;
import com.jalridor.pos.order.bean.GetPosCashRequest;
import com.jalridor.pos.order.bean.GetPosCashResponse;
import com.jalridor.pos.order.bean.GetPosVoucher;
import com.jalridor.pos.order.bean.GoodsCategoryResponse;
import com.jalridor.pos.order.bean.GoodsRequest;
import com.jalridor.pos.order.bean.GoodsResponse;
import com.jalridor.pos.order.bean.SellOutGoods;
import com.jalridor.pos.order.bean.SomeRequest;
import com.jalridor.pos.order.bean.SwitchPayment;
import com.jalridor.pos.order.bean.TangshiCancelRequest;
import com.jalridor.pos.order.bean.TangshiInsertTagRemark;
import com.jalridor.pos.order.bean.UploadRefundedOrder;
import com.jalridor.pos.order.memberbean.MemberAgree;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.order.memberbean.MemberCheck;
import com.jalridor.pos.order.memberbean.MemberRefuse;
import com.jalridor.pos.order.memberbean.UpdateOrNewMember;
import com.jalridor.pos.vendingmachine.bean.DformGetRequest;
import com.jalridor.pos.vendingmachine.bean.DformGetResponse;
import com.jalridor.pos.vendingmachine.bean.DformPageGetRequest;
import com.jalridor.pos.vendingmachine.bean.DformPageGetResponse;
import com.jalridor.pos.vendingmachine.bean.DformPlayListGetRequest;
import com.jalridor.pos.vendingmachine.bean.GetDocTodoListRequest_board;
import com.jalridor.pos.vendingmachine.bean.GetGlobalPayReponse;
import com.jalridor.pos.vendingmachine.bean.GetGlobalPayRequest;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLogRequest;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLogResponse;
import com.jalridor.pos.vendingmachine.bean.MatterResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCancelRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCancelResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVMMemberCreateOrderRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStockRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStockResponse;
import com.jalridor.pos.vendingmachine.bean.TangshiGetSellOutGoodsVm;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryCheckRequest;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryCheckResponse;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryRequest;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryResponse;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryUpdateRerquest;
import com.jalridor.pos.vendingmachine.bean.TangshivendingDeliveryUpdateResponse;
import com.jalridor.pos.vendingmachine.bean.TodoGroup;
import com.jalridor.pos.vendingmachine.bean.TodoInner;
import com.jalridor.pos.vendingmachine.bean.TodoWeekRequest;
import com.jalridor.pos.vendingmachine.bean.TodoWeekResponse;
import com.jalridor.pos.vendingmachine.bean.VmTuiHuoSumbitRequest;
import com.jalridor.pos.vendingmachine.bean.VmTuiHuoSumbitResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds an implementation of this interface at runtime, and each method only builds a
 * request when called. Nothing goes over the network until the returned Call is run with execute()
 * or enqueue(), and a Call can be run only once, so a retry needs clone(). Every path starts with
 * "/", so Retrofit resolves it against the host of the base URL and drops any path segment the
 * base URL carries. Some paths serve more than one method with different body and response types:
 * meeting_add.php, and getDocTodoList.php (used three times). The two insertCrashLog overloads
 * differ only in their parameter lists and post to different endpoints.
 */
public interface APIService {

    /*                   login logout                   */
    // public: 登录确认
    @POST("/statichtml/bjmovie01/site/public/rest_api/login.php")
    Call<LoginResponse> login(@Body LoginRequest params);

    @POST("/statichtml/bjmovie01/site/public/rest_api/logout.php")
    Call<LogoutResponse> logout(@Query("session_id") String sessionId, @Body LogoutRequest params);

    // public: 获取应用模式
    @POST("/statichtml/bjmovie01/site/public/rest_api/getAppMode.php")
    Call<EmptyResponse> getAppMode(@Body EmptyRequest params);

    /*                POS flow operation                */
    // pos: 开始pos
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/open_retail_pos_history_3")
    Call<OpenPosResponse> openPOS(@Query("session_id") String sessionId, @Body OpenPosRequest params);

    // pos: 获取未结束的pos-流水
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/get_pos_history_ttj")
    Call<GetPosHistoryByIdResponse> getPosStatementById(@Query("session_id") String sessionId, @Body ClosePosRequestF params);

    // pos: 关闭POS
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/close_retail_pos_history")
    Call<ClosePosResponse> closePOS(@Query("session_id") String sessionId, @Body ClosePosRequest params);




    /*                      order                       */
    // order: 获取订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi20/pos_order_listMore_4")
    Call<OrderHistoryResponse> getOrderList_2(@Query("session_id") String sessionId, @Body OrderHistoryRequest params);

    // order: 获取会员订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi15/pos_relation_member_listMore_2")
    Call<OrderHistoryResponse> getAssociateMemberOrderList_2(@Query("session_id") String sessionId, @Body OrderHistoryRequestFNew params);

    // order: 获取折扣会员订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi15/pos_discount_member_listMore_2")
    Call<OrderHistoryResponse> getDiscountOrderList_2(@Query("session_id") String sessionId, @Body OrderHistoryRequestFNew params);

    // order: 获取门店
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/storesList")
    Call<StoreResponse> getStoresList(@Query("session_id") String sessionId, @Body StoreRequest params);

    // order: 获取Pos
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/retail_pos_2")
    Call<RetailPosResponse> getPOSList(@Query("session_id") String sessionId, @Body RetailPosRequest params);

    // order: 订单关联会员
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_binding_order")
    Call<OrderAssociateMember.OrderAssociateMemberResponse> orderAssociateMember(@Query("session_id") String sessionId, @Body OrderAssociateMember.OrderAssociateMemberRequest params);




    /*                some setting                    */
    // manage1: 获取POS信息
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/get_pos")
    Call<PosResponse> getPos(@Query("session_id") String sessionId, @Body PosRequest params);

    // manage1: 获取等位项
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_waitnum_by_storeorderid")
    Call<GetWaitnumResponse> getWaitnumByStoreorderid(@Query("session_id") String sessionId, @Body ClosePosRequestF params);

    // manage2: 获取收银员
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/pos_cashier")
    Call<GetCheckerResponse> getCheckers(@Query("session_id") String sessionId, @Body SomeRequest params);

    // manage9: 获取商品分类列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/goods_category")
    Call<GoodsCategoryResponse> getGoodsCategory(@Query("session_id") String sessionId, @Body SomeRequest params);

    // manage10: 获取商品列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/goods_category_list_3")
    Call<GoodsResponse> getGoods(@Query("session_id") String sessionId, @Body SomeRequest params);

    // manage10: 获取商品列表_4
    @POST("/statichtml/bjmovie01/estores/Home/PosApi6/goods_category_list_4")
    Call<GoodsResponse> getGoodsByPosCateId(@Query("session_id") String sessionId, @Body GoodsRequest params);

    // manage7: 获取支付方式列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/get_pos_history_pay")
    Call<PaymentResponse> getPaymentList(@Query("session_id") String sessionId, @Body PaymentRequest params);

    // manage7: 获取支付方式列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_now_pos_history_pay")
    Call<PayTypeResponse> getPayTypeList(@Query("session_id") String sessionId, @Body PaymentRequest params);

    // manage7: 获取所有支付方式列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_get_all_pay_name")
    Call<AllPayType.AllPayTypeResponse> getAllPayTypesByStoreID(@Query("session_id") String sessionId, @Body AllPayType.AllPayTypeRequest params);

    // manage7: set payment flag
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/set_pos_order_pay_succes_1")
    Call<ChangeOrderStatus.ChangeOrderStatusResponse> setOrderStatusIsPaid(@Query("session_id") String sessionId, @Body ChangeOrderStatus.ChangeOrderStatusRequest params);

    // manage7: 获取支付方式 - 调整
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_zftz_pay")
    Call<PaymentAdjustment.GetPaymentAdjustmentResponse> getPaymentZFTZ(@Query("session_id") String sessionId, @Body PaymentAdjustment.GetPaymentAdjustmentRequest params);

    // manage7: 调整支付方式
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/set_zftz_pay")
    Call<PaymentAdjustment.SetPaymentAdjustmentResponse> setPaymentZFTZ(@Query("session_id") String sessionId, @Body PaymentAdjustment.SetPaymentAdjustmentRequest params);

    // manage7: 获取支付方式 - 退款
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_tuikuan_pay_4")
    Call<RefundsPayment.RefundsPaymentResponse> getRefundPayment(@Query("session_id") String sessionId, @Body RefundsPayment.RefundsPaymentRequest params);

    // order: 会员-获取pos绑定会员的列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/pos_relation_member_list")
    Call<MemberResponse> getRelationMembers(@Query("session_id") String sessionId, @Body RelationMemberRequest params);

    // manage5: 退款-部分退款
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/orderPartTuihuo_3")
    Call<RefundsPartResponse> refundsPart(@Query("session_id") String sessionId, @Body RefundsPartRequest params);

    // manage6: 退款-全部退款
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/orderAllTuihuo_3")
    Call<RefundsAllResponse> refundsAll(@Query("session_id") String sessionId, @Body RefundsAllRequest params);

    // manage8: 获取最近一个pos开始的信息（金额）
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_now_cash_control_price")
    Call<GetLastestCash.CashResponse> getPosCashSum(@Query("session_id") String sessionId, @Body GetLastestCash.CashRequest params);

    // manage8: 获取POS下的所有现金（金额）
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_pos_cash_sum")
    Call<GetPosCashResponse> getCashMsgByPosId(@Query("session_id") String sessionId, @Body GetPosCashRequest params);

    // manage8: 设置POS下的现金（金额）
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/set_cash_control_price")
    Call<AddCash.AddResponse> changeCashToPos(@Query("session_id") String sessionId, @Body AddCash.AddRequest params);

    // manage8: 关闭POS时传给打印机控制现金（金额）
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/close_retail_pos_history_printer")
    Call<ClosePrinterPos.ClosePrinterPosResponse> closePrinterPOS(@Query("session_id") String sessionId, @Body ClosePrinterPos.ClosePrinterPosRequest params);

    // manage8: 启动POS时传给打印机控制现金（金额）
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/open_retail_pos_history_2_printer")
    Call<OpenPrinterPos.OpenPrinterPosResponse> openPrinterPOS(@Query("session_id") String sessionId, @Body OpenPrinterPos.OpenPrinterPosRequest params);

    // 获取本地版本号，服务器上最新的版本号和apk地址
    @POST("/statichtml/bjmovie01/site/public/rest_api/getNewVersion.php")
    Call<GetNewVersionResult> getNewVersion(@Body GetNewVersionRequest params);

    // 12: 创建订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/create_order_23")
    Call<CreateOrderResponse> createOrder(@Query("session_id") String sessionId, @Body CreateOrderRequest params);

    // 12: 创建订单2
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/create_order_33")
    Call<CreateOrderResponse2> createOrder2(@Query("session_id") String sessionId, @Body CreateOrderRequest params);

    // 12: 上传退款订单到后台
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/pos_order_off_line_delete")
    Call<UploadRefundedOrder.UploadRefundedOrderResponse> uploadRefundedOrder(@Query("session_id") String sessionId, @Body CreateOrderRequest params);

    // 13: 获取会员中心列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/member_list")
    Call<MemberResponse> getMembers(@Query("session_id") String sessionId, @Body MemberRequest params);

    // 会员中心: 获取会员信息
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/member_info")
    Call<MemberInfoResponse> getMemberInfo(@Query("session_id") String sessionId, @Body MemberInfoRequest params);

    // 会员中心: 获取会员详情
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/get_memapp_info")
    Call<GetMemberInfo.GetMemberInfoReponse> getMemappInfo(@Query("session_id") String sessionId, @Body GetMemberInfo.GetMemberInfoRequest params);

    // 18: 插入打印任务记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/set_printjobs")
    Call<BaseResponse> setKitchenPrintRecord(@Query("session_id") String sessionId, @Body ClosePosRequestF params);

    // 19: 修改打印任务到返回成功
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_return_by_storeorderid")
    Call<BaseResponse> setKitchenGotRecord(@Query("session_id") String sessionId, @Body SetKitchenGotRequest params);

    // 19: 修改打印任务到返回成功（带json）
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_json_by_storeorderid")
    Call<BaseResponse> setKitchenGotRecordWithJson(@Query("session_id") String sessionId, @Body SetKitchenGotRequestWithJson params);

    // 20: 获取本地storeOrderId的，后台没有返回成功的订单 (堂食未上传的的订单)
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_new_print_list_bypos")
    Call<KitchenResponseNew> getKitchenOrderlistNew(@Query("session_id") String sessionId, @Body KitchenRequest params);

    // 20: 获取本地storeOrderId的，后台没有返回成功的订单 (堂食未上传的的订单)
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_print_list_bypos")
    Call<KitchenResponse> getKitchenOrderlistUnPrint(@Query("session_id") String sessionId, @Body KitchenRequest params);

    // 22: 获取所有在线订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_dai_list")
    Call<OnlineOrderResponse> getOnLineOrderList(@Query("session_id") String sessionId, @Body OnlineOrderRequest params);

    // 23: 设置订单的打印状态在回后台
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/set_print_record")
    Call<RecordPrintOrderResponse> setPrintRecord(@Query("session_id") String sessionId, @Body RecordPrintOrderRequest params);

    // 退款: 按KeyWord搜索退款
    @POST("/statichtml/bjmovie01/estores/Home/PosApi20/orderTuihuoList_4")
    Call<RefundsSearchResponse> getOrderByKeyword(@Query("session_id") String sessionId, @Body RefundsSearchRequest params);

    // 按订单获取会员调整功能的会员状态
    @POST("/statichtml/bjmovie01/estores/Home/PosApi15/get_now_order_member_status")
    Call<OrderLastestMemberStatus.MemberStatusResponse> getOrderLastestMemberStatus(@Query("session_id") String sessionId, @Body OrderLastestMemberStatus.MemberStatusRequest params);

    // 获取POS历史记录列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/pos_history_listMore")
    Call<ConversationHistoryResponse> getConversationList(@Query("session_id") String sessionId, @Body ConversationHistoryRequest params);

    // 辨别切换支付方式的switchTplPayId
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/switchTplPayId")
    Call<SwitchPayment.SwitchPaymentResponse> switchPayment(@Query("session_id") String sessionId, @Body SwitchPayment.SwitchPaymentRequest params);

    // 更新或创建会员
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_apply")
    Call<UpdateOrNewMember.UpdateOrNewMemberReponse> updateOrNewMember(@Query("session_id") String sessionId, @Body UpdateOrNewMember.UpdateOrNewMemberRequest params);

    // 设置订单的会员
    @POST("/statichtml/bjmovie01/estores/Home/PosApi6/set_table_flag_memappid")
    Call<BaseResponse> setMember(@Query("session_id") String sessionId, @Body SetMemberRequest params);

    // voucher: 获取优惠券面值列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/get_paper_list")
    Call<GetPaperList.GetPaperListResponse> getPaperlist(@Query("session_id") String sessionId, @Body GetPaperList.GetPaperListRequest params);

    // voucher: 帮用户领取优惠券
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/give_user_voucher")
    Call<GiveUserVoucher.GiveUserVoucherResponse> giveUserVoucher(@Query("session_id") String sessionId, @Body GiveUserVoucher.GiveUserVoucherRequest params);

    // voucher: 帮用户购买优惠券
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/buy_user_voucher")
    Call<GiveUserVoucher.GiveUserVoucherResponse> buyUserVoucher(@Query("session_id") String sessionId, @Body GiveUserVoucher.GiveUserVoucherRequest params);

    // voucher: 计算用户销费总金额
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/cal_total_price_count")
    Call<BaseResponse> calTotalPriceCount(@Query("session_id") String sessionId, @Body CalTotalPriceCount.CalTotalPriceCountRequest params);

    // 获取用户银花
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/get_user_yinhua")
    Call<GetUserYinHua.GetUserYinHuaResponse> getUserYinHua(@Query("session_id") String sessionId, @Body GetUserYinHua.GetUserYinHuaRequest params);

    // voucher: 获取POS优惠券
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/get_pos_voucher")
    Call<GetPosVoucher.GetPosVoucherResponse> getPosVoucher(@Query("session_id") String sessionId, @Body GetPosVoucher.GetPosVoucherRequest params);

    // reserve: 订座
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/create_cloud_order")
    Call<ReserveOrder.ReserveOrderResponse> getReserveOrderMsgs(@Query("session_id") String sessionId, @Body ReserveOrder.ReserveOrderRequest params);

    // keyword: 获得会员详情
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/keyword_memapp_listmore")
    Call<MemberListResponse> keywordMemappLis(@Query("session_id") String sessionId, @Body KeywordMemappLis.KeywordMemappLisRequest params);

    // 获取收藏
    @POST("/statichtml/bjmovie01/site/public/rest_api/getCollect.php")
    Call<Collect.CollectResponse> getCollect(@Query("session_id") String sessionId, @Body Collect.CollectRequest params);


    /*                   product                    */
    // tangshi: 获取桌台分类列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_table_category")
    Call<TableCategory.TableCategoryResponse> getTableCategory(@Query("session_id") String sessionId, @Body TableCategory.TableCategoryRequest params);

    // tangshi: 编辑桌台
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_edit_table_2")
    Call<EditTable.EditTableResponse> editTable(@Query("session_id") String sessionId, @Body EditTable.EditTableRequest params);

    // tangshi: 根据分类ID获取桌台列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_table_index2")
    Call<TablesByCateIdNew.TablesByCateIdResponse> getTablesByCateId(@Query("session_id") String sessionId, @Body TablesByCateIdNew.TablesByCateIdRequest params);

    // tangshi: 开台
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_add_user_cart")
    Call<AddTable.AddTableResponse> addUserCart(@Query("session_id") String sessionId, @Body AddTable.AddTableRequest params);

    // tangshi: 外卖开单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_add_user_cart2")
    Call<TakeOutBill.TakeOutBillResponse> takeOutBill(@Query("session_id") String sessionId, @Body TakeOutBill.TakeOutBillRequest params);

    // tangshi: 获取堂食商品详情列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi10/tangshi_cart_details_4")
    Call<CartDetails4.CartDetailsResponse> cartDetails4(@Query("session_id") String sessionId, @Body CartDetails4.CartDetailsRequest params);

    // tangshi: 添加商品
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_add_product3")
    Call<AddProduct2.AddProductResponse> addProduct3(@Query("session_id") String sessionId, @Body AddProduct2.AddProductRequest params);

    // tangshi: websockets add product
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_add_product")
    Call<AddProduct.AddProductResponse> addProduct(@Query("session_id") String sessionId, @Body AddProduct.AddProductRequest params);

    // tangshi: 删除商品
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_delete_product")
    Call<DeleteProduct.DeleteProductResponse> deleteProduct(@Query("session_id") String sessionId, @Body DeleteProduct.DeleteProductRequest params);

    // tangshi: 获取桌台分类的订单数量
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_table_category_order_count")
    Call<CategoryOrderCount.CategoryOrderCountResponse> getCategoryOrderCount(@Query("session_id") String sessionId, @Body CategoryOrderCount.CategoryOrderCountRequest params);

    // tangshi: 用优惠券 - 折扣券
    @POST("/statichtml/bjmovie01/estores/Home/PosApi6/tangshi_use_card")
    Call<DineCoupon.AddCouponResponse> addCouponToOrder(@Query("session_id") String sessionId, @Body DineCoupon.AddCouponRequest params);

    // tangshi: 用优惠券 - 删除
    @POST("/statichtml/bjmovie01/estores/Home/PosApi6/tangshi_use_card_del")
    Call<DineCoupon.DeleteCouponResponse> deleteCouponFromOrder(@Query("session_id") String sessionId, @Body DineCoupon.DeleteCouponRequest params);

    // tangshi: 作废订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_cancel")
    Call<BaseResponse> dineCancel(@Query("session_id") String sessionId, @Body TangshiCancelRequest params);

    // cancel: 作废订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/orderCancel")
    Call<CancelOrder.CancelOrderResponse> askCancelOrder(@Query("session_id") String sessionId, @Body CancelOrder.CancelOrderRequest params);

    // order: 作废订单 - 在线
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_online_order_all_tuihuo")
    Call<RefundsAllResponse> onlineAllRevokePay(@Query("session_id") String sessionId, @Body TangShiRevokePay.TangShiRevokePayRequest params);

    // tangshi: 删除订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_delete_order")
    Call<BaseResponse> delOrder(@Query("session_id") String sessionId, @Body TangshiCancelRequest params);

    // tangshi: 锁定台位
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_set_leave_table")
    Call<LeaveTable.LeaveTableResponse> tangshi_set_leave_table(@Query("session_id") String sessionId, @Body LeaveTable.LeaveTableRequest params);

    // tangshi: 解锁台位
    @POST("/statichtml/bjmovie01/estores/Home/PosApi10/tangshi_lock_leave")
    Call<BaseResponse> lockLeave(@Query("session_id") String sessionId, @Body LockLeave.LockLeaveRequest params);

    // tangshi: 切换开关
    @POST("/statichtml/bjmovie01/estores/Home/PosApi10/tangshi_lock_switch")
    Call<LockSwitch.LockSwitchResponse> lockSwitch(@Query("session_id") String sessionId, @Body LockSwitch.LockSwitchRequest params);

    // tangshi: 补单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi9/tangshi_create_order_201")
    Call<CreateDineOrder.CreateDineOrderResponse> createDineOrder2(@Query("session_id") String sessionId, @Body CreateDineOrder.CreateDineOrderRequest params);

    // tangshi: 补单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi9/tangshi_create_order_202")
    Call<CreateDineOrder.CreateDineOrderResponse> createDineOrder2_seperate(@Query("session_id") String sessionId, @Body CreateDineOrder.CreateDineOrderRequest_Seperate params);

    // tangshi: 补单300
    @POST("/statichtml/bjmovie01/estores/Home/PosApi9/tangshi_create_order_301")
    Call<CreateDineOrder.CreateDineOrderResponse> createDineOrder3(@Query("session_id") String sessionId, @Body CreateDineOrder.CreateDineOrderRequest params);

    //  tangshi: 修改价格
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_edit_goods_price")
    Call<GoodsPriceResponse> editGoodsPrice(@Query("session_id") String sessionId, @Body EditGoodsPrice.EditGoodsPriceRequest params);

    // tangshi: 修改口味
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_edit_goods_flavor")
    Call<BaseResponse> editGoodsFlavor(@Query("session_id") String sessionId, @Body EditGoodsFlavor.EditGoodsFlavorRequest params);

    // tangshi: 修改订单信息
    @POST("/statichtml/bjmovie01/estores/Home/PosApi9/tangshi_edit_order_info")
    Call<EditOrderInfo.EditOrderInfoResponse> editOrderInfo(@Query("session_id") String sessionId, @Body EditOrderInfo.EditOrderInfoRequest params);

    // tangshi: 修改套餐商品
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_taocan_update")
    Call<TaocanUpdate.TaocanUpdateResponse> taocanUpdate(@Query("session_id") String sessionId, @Body TaocanUpdate.TaocanUpdateRequest params);

    // tangshi: 商品修改数量
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_update_num")
    Call<UpdateNum.UpdateNumResponse> updateNum(@Query("session_id") String sessionId, @Body UpdateNum.UpdateNumRequest params);

    // tangshi: 转厨房打印
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_transfer_kitchen_2")
    Call<TransferKitchen.TransferKitchenResponse> transferKitchen(@Query("session_id") String sessionId, @Body TransferKitchen.TransferKitchenRequest params);

    // tangshi: 外卖转厨房打印
    @POST("/statichtml/bjmovie01/estores/Home/PosApi6/tangshi_waimai_tk_print")
    Call<BaseResponse> transferKitchenWaimai(@Query("session_id") String sessionId, @Body TransferKitchen.TransferKitchenWaimaiRequest params);

    // tangshi: 转厨房打印3
    @POST("/statichtml/bjmovie01/estores/Home/PosApi8/tangshi_transfer_kitchen_3")
    Call<TransferKitchen.TransferKitchenResponse> transferKitchen3(@Query("session_id") String sessionId, @Body TransferKitchen.TransferKitchenRequest params);

    // tangshi: 补打厨打
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_budan_tk")
    Call<TransferKitchen.TransferKitchenResponse> replenishKitchen(@Query("session_id") String sessionId, @Body TransferKitchen.TransferKitchenRequest params);

    // tangshi: 补打厨打3
    @POST("/statichtml/bjmovie01/estores/Home/PosApi8/tangshi_budan_tk_3")
    Call<TransferKitchen.TransferKitchenResponse> replenishKitchen3(@Query("session_id") String sessionId, @Body TransferKitchen.TransferKitchenRequest params);

    // tangshi: 获取售完商品
    @POST("/statichtml/bjmovie01/estores/Home/PosApi6/tangshi_get_sell_out_goods")
    Call<SellOutGoods.SellOutGoodsResponse> getSellOutGoods(@Query("session_id") String sessionId, @Body SellOutGoods.SellOutGoodsRequest params);

    // tangshi: 获取售完商品_2
    @POST("/statichtml/bjmovie01/estores/Home/PosApi6/tangshi_get_sell_out_goods_2")
    Call<SellOutGoods.SellOutGoodsResponse> getSellOutGoods_2(@Query("session_id") String sessionId, @Body SellOutGoods.SellOutGoodsRequest params);

    // tangshi: 获取售完商品 - 售货机
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_get_sell_out_goods_vm")
    Call<TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsResponse> getSellOutGoodsVm(@Query("session_id") String sessionId, @Body TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsRequest params);

    // tangshi: 商品售完
    @POST("/statichtml/bjmovie01/estores/Home/PosApi6/tangshi_set_goods_price")
    Call<GoodsPriceResponse> setGoodsPrice(@Query("session_id") String sessionId, @Body SetGoodsPrice params);

    // tangshi: 分割订单-选择分割商品
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_split_order_select")
    Call<SplitOrder.SplitOrderResponse> selectSplitOrder(@Query("session_id") String sessionId, @Body SplitOrder.SplitOrderRequest params);

    // tangshi: 分割订单-选择分割部分
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_split_order_part")
    Call<SplitOrderPart.SplitOrderPartResponse> partSplitOrder(@Query("session_id") String sessionId, @Body SplitOrderPart.SplitOrderPartRequest params);

    // tangshi: 分割订单-选择整单分割
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_split_order_all")
    Call<SplitOrderAll.SplitOrderAllResponse> allSplitOrder(@Query("session_id") String sessionId, @Body SplitOrderAll.SplitOrderAllRequest params);

    // tangshi: 获取台位状态的flag_list
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_get_table_flag_list")
    Call<GetTableFlagList.GetTableFlagListResponse> tangshi_get_table_flag_list(@Query("session_id") String sessionId, @Body GetTableFlagList.GetTableFlagListRequest params);

    // tangshi: 获取台位状态的flag_list2
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_get_table_flag_list_2")
    Call<GetTableFlagList.GetTableFlagListResponse2> tangshi_get_table_flag_list_2(@Query("session_id") String sessionId, @Body GetTableFlagList.GetTableFlagListRequest params);

    // tangshi: 设定外卖订单运送状态
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_set_waimai_status")
    Call<BaseResponse> setWaimaiStatus(@Query("session_id") String sessionId, @Body SetWaimaiStatusRequest params);

    // tangshi: 批量设定外卖订单运送状态
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_set_waimai_status_batch")
    Call<BaseResponse> setWaimaiStatusBatch(@Query("session_id") String sessionId, @Body SetWaimaiStatusRequest params);

    // tangshi: 获取外卖订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi8/tangshi_waimai2_index")
    Call<TablesByCateIdNew.TablesByCateIdResponse> getWaimaiManageMent(@Query("session_id") String sessionId, @Body TablesByCateIdNew.TablesByCateIdRequest params);

    // tangshi: 获取外卖订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tnagshi_waimai_list")
    Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> tangshi_waimai_list(@Query("session_id") String sessionId, @Body SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest params);

    // tangshi: 退款查询当前外卖订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi15/tangshi_search_list")
    Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> tangshi_search_list(@Query("session_id") String sessionId, @Body SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2 params);

    // tangshi: 退款查询当前外卖订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi15/tangshi_search_list_2")
    Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> tangshi_search_list2(@Query("session_id") String sessionId, @Body SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2 params);

    // tangshi: 查询该台位是否有堂食未支付的订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi3/tangshi_check_auc")
    Call<CheckTangShi.CheckTangShiResponse> checkTangShiAucByTableId(@Query("session_id") String sessionId, @Body CheckTangShi.CheckTangShiRequest params);

    // tangshi: 获取客户未支付的订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/tangshi_zmkf_get_table_flag_list")
    Call<UnPayOrderCustomer.UnPayOrderCustomerResponse> getUnPayOrderFromCunstomer(@Query("session_id") String sessionId, @Body UnPayOrderCustomer.UnPayOrderCustomerRequest params);

    // tangshi: 查询该台位是否有二维码点的未支付的订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/tangshi_check_create_qr")
    Call<CheckTangShi.CheckTangShiResponse> checkTangShiQRByTableId(@Query("session_id") String sessionId, @Body CheckTangShi.CheckTangShiRequest params);

    // tangshi: 获取台位二维码链接
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/tangshi_get_table_qrsn_url")
    Call<TangshiGetTableQrsnUrl.Response> tangshiGetTableQrsnUrl(@Query("session_id") String sessionId, @Body TangshiGetTableQrsnUrl.Request params);

    // tangshi: umo提交
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/tangshi_umo_submit")
    Call<TangshiUmoSubmit.Response> tangshiUmoSubmit(@Query("session_id") String sessionId, @Body TangshiUmoSubmit.Request params);

    /*                     pay                      */
    // pay: 支付-获取能否支付订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi/pos_pay_request")
    Call<AskOrderStatus.AskOrderStatusResponse> askOrderStatus(@Query("session_id") String sessionId, @Body AskOrderStatus.AskOrderStatusRequest params);

    // check: 校验支付卡
    @POST("/statichtml/bjmovie01/estores/Home/PosApi9/check_pay_card2")
    Call<CheckPayCard_Dine.CheckPayCardResponse> checkPayCard_dine(@Query("session_id") String sessionId, @Body CheckPayCard_Dine.CheckPayCardRequest params);

    // ahrcu: 付款码支付
    @POST("/statichtml/bjmovie01/site/public/rest_api/ahrcuMicroPay.php")
    Call<AhrcuMicroPay.AhrcuMicroPayResponse> ahrcuMicroPay(@Query("session_id") String sessionId, @Body AhrcuMicroPay.AhrcuMicroPayRequest params);

    // ahrcu: 签到
    @POST("/statichtml/bjmovie01/site/public/rest_api/ahrcuSignIn.php")
    Call<AhrcuSignIn.AhrcuSignInResponse> ahrcuSignIn(@Query("session_id") String sessionId, @Body AhrcuSignIn.AhrcuSignInRequest params);

    // ahrcu: 二维码支付
    @POST("/statichtml/bjmovie01/site/public/rest_api/ahrcuNativePay.php")
    Call<AhrcuNativePay.AhrcuNativePayResponse> ahrcuNativePay(@Query("session_id") String sessionId, @Body AhrcuNativePay.AhrcuNativePayRequest params);

    // ahrcu: 查询订单
    @POST("/statichtml/bjmovie01/site/public/rest_api/ahrcuOrderQuery.php")
    Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> ahrcuOrderQuery(@Query("session_id") String sessionId, @Body AhrcuOrderQuery.AhrcuOrderQueryRequest params);

    // 设置售货机订单支付成功
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/set_vm_order_pay_succes")
    Call<AskOrderStatus.AskOrderStatusResponse> vmOrderPaySuccess(@Query("session_id") String sessionId, @Body AskOrderStatus.SetPostOrderPaySuccessRequest params);

    // 业务成功，回传PayID和transaction_id
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/set_pos_order_pay_succes_2")
    Call<AskOrderStatus.AskOrderStatusResponse> setPosOrderPaySuccess2(@Query("session_id") String sessionId, @Body AskOrderStatus.SetPostOrderPaySuccessRequest params);

    // 业务成功，回传ahrcu的PayID和transaction_id
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/set_pos_order_pay_succes_3")
    Call<AskOrderStatus.AskOrderStatusResponse> setPosOrderPaySuccess3(@Query("session_id") String sessionId, @Body AskOrderStatus.SetAhrcuOrderPaySuccessRequest params);

    // 校验订单支付成功
    @POST("/statichtml/bjmovie01/estores/Home/PosApi21/set_pos_order_pay_succes_check")
    Call<AAA.Response> AAA(@Query("session_id") String sessionId, @Body AAA.Request params);

    // 获取全局支付配置
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/get_global_pay_json")
    Call<GetGlobalPayReponse> getGlobalPayJson(@Query("session_id") String sessionId, @Body GetGlobalPayRequest params);

    // 按sn获取卡信息
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_card_by_sn")
    Call<GetCardBySn.GetCardBySnResponse> getCardBySn(@Query("session_id") String sessionId, @Body GetCardBySn.GetCardBySnRequest params);

    // 获取卡列表，用作展示payid在页面
    @POST("/statichtml/bjmovie01/estores/Home/PosApi21/get_card_list")
    Call<CheckCardBySelect.GetCardListResponse> getCardListByTableFlag(@Query("session_id") String sessionId, @Body CheckCardBySelect.CheckCardBySelectRequest params);

    // 校验会员卡
    @POST("/statichtml/bjmovie01/estores/Home/PosApi22/member_card_checked")
    Call<CheckMemberCard.Response> checkMemberCard(@Query("session_id") String sessionId, @Body CheckMemberCard.Request params);

    // APP - 根据payID和flag去获取信息
    @POST("/statichtml/bjmovie01/estores/Home/PosApi21/check_card_by_select")
    Call<CheckCardBySelect.CheckCardBySelectResponse> checkCardByTableSn(@Query("session_id") String sessionId, @Body CheckCardBySelect.CheckCardBySelectRequest params);


    /*                    QR dinein                 */
    // tangshi: qr: 开台获取台位qr号
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/tangshi_create_qr2")
    Call<TangShiQR.TangShiQRResponse> createQRByTableId(@Query("session_id") String sessionId, @Body TangShiQR.TangShiQRRequest params);

    // tangshi: qr: 创建二维码点餐订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/tangshi_create_order_4")
    Call<CreateQRDineOrder.CreateQRDineOrderResponse> createQRDineOrder(@Query("session_id") String sessionId, @Body CreateQRDineOrder.CreateQRDineOrderRequest params);

    // tangshi: qr: 作废二维码点菜订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/tangshi_cancel_2")
    Call<BaseResponse> cancelQR(@Query("session_id") String sessionId, @Body TangshiCancelRequest params);

    // tangshi: qr: 获取二维码点餐订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi7/tangshi_get_qr_flag_list")
    Call<GetQRFlagList.GetQRFlagListResponse> getQRFlaglist(@Query("session_id") String sessionId, @Body GetQRFlagList.GetQRFlagListRequest params);

    // tangshi: qr: 获取二维码点餐订单数量
    @POST("/statichtml/bjmovie01/estores/Home/PosApi14/tangshi_get_qr_flag_list_num")
    Call<GetQRFlagList.GetQRFlagListNumResponse> getQRFlaglistNum(@Query("session_id") String sessionId, @Body GetQRFlagList.GetQRFlagListRequest params);

    // tangshi: qr: 打印二维码点餐订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/tangshi_set_print")
    Call<PrintQR.PrintQRResponse> setQRPrinted(@Query("session_id") String sessionId, @Body PrintQR.PrintQRRequest params);

    // tangshi: qr: 获取未被锁定的二维码点餐的订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi14/tangshi_get_qr_flag_list_1")
    Call<GetQRFlagList.GetQRFlagListResponse> getQRFlaglist1(@Query("session_id") String sessionId, @Body GetQRFlagList.GetQRFlagListRequest params);

    // tangshi: qr: 获取已被锁定的二维码点餐的订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi14/tangshi_get_qr_flag_list_2")
    Call<GetQRFlagList.GetQRFlagListResponse> getQRFlaglist2(@Query("session_id") String sessionId, @Body GetQRFlagList.GetQRFlagListRequest params);

    // tangshi: qr: 获取已支付的二维码点餐的订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi14/tangshi_get_qr_flag_list_3")
    Call<GetQRFlagList.GetQRFlagListResponse> getQRFlaglist3(@Query("session_id") String sessionId, @Body GetQRFlagList.GetQRFlagListRequest params);

    // tangshi: qr: 获取未支付或未拒绝的二维码点餐的订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi14/tangshi_get_qr_flag_list_4")
    Call<GetQRFlagList.GetQRFlagListResponse> getQRFlaglist4(@Query("session_id") String sessionId, @Body GetQRFlagList.GetQRFlagListRequest params);

    // tangshi: qr: 获取已拒绝的二维码点餐的订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi14/tangshi_get_qr_flag_list_5")
    Call<GetQRFlagList.GetQRFlagListResponse> getQRFlaglist5(@Query("session_id") String sessionId, @Body GetQRFlagList.GetQRFlagListRequest params);

    // tangshi: qr: 获取二维码点餐的打印任务列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_get_tables_printjobs_list_2")
    Call<KitchenResponseNew> getQrKitchenOrderlistNew(@Query("session_id") String sessionId, @Body KitchenRequest params);

    // tangshi: qr: 线下支付订单-同意
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/tangshi_underlinepay_agree_2")
    Call<OrderOperation.OrderOperationResponse> linePaymentOrderAgree(@Query("session_id") String sessionId, @Body OrderOperation.OrderOperationRequest params);

    // tangshi: qr: 已拒绝的订单改为待确认
    @POST("/statichtml/bjmovie01/estores/Home/PosApi14/tangshi_underlinepay_rtbd")
    Call<ChangeRejectedToUnConfirmed.ChangeResponse> changeRejectedToUnConfirmed(@Query("session_id") String sessionId, @Body ChangeRejectedToUnConfirmed.ChangeRequest params);

    // tangshi: qr: 线下支付订单-拒绝
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/tangshi_underlinepay_refuse_2")
    Call<OrderOperation.OrderOperationResponse> linePaymentOrderRefuse(@Query("session_id") String sessionId, @Body OrderOperation.OrderOperationRequest params);

    // tangshi: qr: 设置订单只读
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/set_table_flag_ucq_readonly")
    Call<OrderReadOnly.OrderReadOnlyResponse> setOrderReadonly(@Query("session_id") String sessionId, @Body OrderReadOnly.OrderReadOnlyRequest params);

    /*                    QR talk                  */
    // Meeting: get meeting id
    @POST("/statichtml/bjmovie01/site/public/rest_api/meeting_get.php")
    Call<MeetingGet.Response> meetingGet(@Query("session_id") String sessionId, @Body MeetingGet.Request params);

    // Meeting: add meeting id
    @POST("/statichtml/bjmovie01/site/public/rest_api/meeting_add.php")
    Call<MeetingAdd.Response> meetingAdd(@Query("session_id") String sessionId, @Body MeetingAdd.Request params);

    // Meeting: add meeting id
    @POST("/statichtml/bjmovie01/site/public/rest_api/meeting_add.php")
    Call<MeetingAdd.Response> meetingAddNurse(@Query("session_id") String sessionId, @Body MeetingAdd.AddNurseRequest params);

    // Meeting: join meeting id
    @POST("/statichtml/bjmovie01/site/public/rest_api/meeting_join.php")
    Call<MeetingGet.Response> meetingJoin(@Query("session_id") String sessionId, @Body MeetingGet.Request params);

    // Meeting: leave meeting id
    @POST("/statichtml/bjmovie01/site/public/rest_api/meeting_leave.php")
    Call<MeetingGet.Response> meetingLeave(@Query("session_id") String sessionId, @Body MeetingLeave.Request params);

    // Meeting: get meeting users
    @POST("/statichtml/bjmovie01/site/public/rest_api/meeting_users.php")
    Call<MeetingUsers.MeetingUsersResponse> meetingUsers(@Query("session_id") String sessionId, @Body MeetingUsers.MeetingUsersRequest params);

    // Meeting: get AliRTC token
    @POST("/statichtml/bjmovie01/site/public/rest_api/getAliRTCToken.php")
    Call<AliRTCToken.AliRTCTokenResponse> getAliRTCToken(@Query("session_id") String sessionId, @Body AliRTCToken.AliRTCTokenRequest params);

    //T: 售货机出货
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_vending_delivery")
    Call<TangshiVendingDeliveryResponse> getTangshiVendingDelivery(@Query("session_id") String sessionId, @Body TangshiVendingDeliveryRequest params);

    //T: 售货机出货检查
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_vending_delivery_check")
    Call<TangshiVendingDeliveryCheckResponse> checkTangshiVendingDelivery(@Query("session_id") String sessionId, @Body TangshiVendingDeliveryCheckRequest params);

    //T: 售货机出货更新
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_vending_delivery_update")
    Call<TangshivendingDeliveryUpdateResponse> updateTangshiVendingDelivery(@Query("session_id") String sessionId, @Body TangshiVendingDeliveryUpdateRerquest params);

    // manage12: 堂食-会员
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_search_userid")
    Call<MemberSearchUserid.MemberSearchUseridResponse> memberSearchUserid(@Query("session_id") String sessionId, @Body MemberSearchUserid.MemberSearchUseridRequest params);

    // manage13: 堂食-设会员
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_userid_do")
    Call<MemberUseridDo.MemberUseridDoResponse> memberUseridDo(@Query("session_id") String sessionId, @Body MemberUseridDo.MemberUseridDoRequest params);

    // manage14: 堂食-设置打印任务已打印
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_set_tables_printjobs_print_2")
    Call<BaseResponse> tangshiSetTablesPrintjobsPrint(@Query("session_id") String sessionId, @Body SetTablesPrintjobsPrintRequest params);

    // manage15: 堂食-设置打印任务已下载
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_set_tables_printjobs_download_2")
    Call<BaseResponse> tangshiSetTablesPrintjobsDownload(@Query("session_id") String sessionId, @Body SetTablesPrintjobsDownloadRequest params);

    /*                      member                    */
    // member center: 编辑/新加会员卡
    @POST("/statichtml/bjmovie01/estores/Home/PosApi13/member_cate_do")
    Call<MemberCateDo.Response> memberCateDo(@Query("session_id") String sessionId, @Body MemberCateDo.Request params);

    // member: 获取会员申请的申请人的列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_apply_list")
    Call<MemberApplyList.MemberApplyListReponse> getApplyMembers(@Query("session_id") String sessionId, @Body MemberApplyList.MemberApplyListRequest params);

    // member: 获取某个会员申请的详情
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_check_apply")
    Call<MemberCheck.MemberCheckReponse> memberCheck(@Query("session_id") String sessionId, @Body MemberCheck.MemberCheckRequest params);

    // member: 同意某个会员的申请
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_apply_agree")
    Call<MemberAgree.MemberAgreeResponse> agreeMemberApply(@Query("session_id") String sessionId, @Body MemberAgree.MemberAgreeRequest params);

    // member: 拒绝某个人的申请
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_apply_refuse")
    Call<MemberRefuse.MemberRefuseResponse> refuseMemberApply(@Query("session_id") String sessionId, @Body MemberRefuse.MemberRefuseRequest params);

    // member: 删除会员
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/member_del")
    Call<MemberRefuse.MemberRefuseResponse> memberDel(@Query("session_id") String sessionId, @Body MemberRefuse.MemberRefuseRequest params);

    // 绑卡/解绑
    @POST("/statichtml/bjmovie01/site/public/rest_api/memberappBind.php")
    Call<MemberappBind.Response> memberappBindUnBind(@Query("session_id") String sessionId, @Body MemberappBind.Request params);

    /*                     manage9                    */
    //Meeting: meeting log
    @POST("/statichtml/bjmovie01/site/public/rest_api/meeting_log.php")
    Call<MeetingLog.Response> getMeetingLog(@Query("session_id") String sessionId, @Body MeetingLog.Request params);

    /*                     manage10                    */
    //Meeting: get meeting attendance
    @POST("/statichtml/bjmovie01/site/public/rest_api/meeting_attend_get.php")
    Call<MeetingAttend.Response> getMeetingAttend(@Query("session_id") String sessionId, @Body MeetingAttend.Request params);

    /*                     new member                 */
    // member: 获取会员订单列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi13/member_order_list")
    Call<MemberOrderList.MemberOrderListResponse> memberOrderList(@Query("session_id") String sessionId, @Body MemberOrderList.MemberOrderListRequest params);

    // member: 获取正式会员列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi13/member_listMore")
    Call<MemberListResponse> memberList(@Query("session_id") String sessionId, @Body MemberListRequest params);

    // member: 获取会员类型
    @POST("/statichtml/bjmovie01/estores/Home/PosApi13/member_cate")
    Call<MemberLevel.MemberLevelResponse> memberCate(@Query("session_id") String sessionId, @Body MemberLevel.MemberLevelRequest params);

    // member: 按会员类型获取邮件的打开或未打开的统计数
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/email_get_member_records_30days")
    Call<EmailRecord.EmailRecordResponse> getEmailRecords(@Query("session_id") String sessionId, @Body EmailRecord.EmailRecordRequest params);

    // member: whats app 按会员类型获取消息的统计数
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/whatsapp_get_member_records_30days")
    Call<EmailRecord.EmailRecordResponse> getWhatsappRecords(@Query("session_id") String sessionId, @Body EmailRecord.EmailRecordRequest params);

    // member: 获取门店邮件发件人
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/get_stores_emailsender")
    Call<Emailsender.EmailsenderResponse> getEmailsender(@Query("session_id") String sessionId, @Body Emailsender.EmailsenderRequest params);

    // member: 获取会员email提醒
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/get_promotion_emailtext")
    Call<EmailText.EmailTextResponse> getPromotionEmailtext(@Query("session_id") String sessionId, @Body EmailText.EmailTextRequest params);

    // member: 获取需要发邮件或打印的邮件记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/email_memappid_initia")
    Call<EmailMemAppidInit.EmailMemAppidInitResponse> emailMemappidInit(@Query("session_id") String sessionId, @Body EmailMemAppidInit.EmailMemAppidInitRequest params);

    // member: 手动更新
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/email_memappid_update")
    Call<EmailMemAppidInit.EmailMemAppidInitResponse> emailUpdateAll(@Query("session_id") String sessionId, @Body EmailInsert.EmailInsertRequest params);

    // member: 添加邮件、打印
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/email_memappid_insert")
    Call<EmailMemAppidInit.EmailMem> emailInsert(@Query("session_id") String sessionId, @Body EmailInsert.EmailInsertRequest params);

    // member: 删除邮件
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/email_memappid_delete_1")
    Call<EmailInsert.EmailInsertResponse> emailDeleteNew(@Query("session_id") String sessionId, @Body EmailDelRequest params);

    // member: 删除邮件
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/email_memappid_delete")
    Call<EmailInsert.EmailInsertResponse> emailDelete(@Query("session_id") String sessionId, @Body EmailInsert.EmailInsertRequest params);

    // member: 告知某条已发送或打印
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/email_memappid_set_sent")
    Call<EmailMemAppidInit.EmailMemAppidInitResponse> emailSetSent(@Query("session_id") String sessionId, @Body EmailSetSendRequest params);

    // member: whats app 获取需要发送的记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/whatsapp_memappid_initia")
    Call<EmailMemAppidInit.EmailMemAppidInitResponse> whatsAppMemappidInit(@Query("session_id") String sessionId, @Body EmailMemAppidInit.EmailMemAppidInitRequest params);

    // member: whats app 手动更新
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/whatsapp_memappid_update")
    Call<EmailMemAppidInit.EmailMemAppidInitResponse> whatsappUpdateAll(@Query("session_id") String sessionId, @Body EmailInsert.EmailInsertRequest params);

    // member: whats app 添加记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/whatsapp_memappid_insert")
    Call<EmailMemAppidInit.EmailMem> whatsappInsert(@Query("session_id") String sessionId, @Body EmailInsert.EmailInsertRequest params);

    // member: whats app 删除记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/whatsapp_memappid_delete")
    Call<EmailInsert.EmailInsertResponse> whatsappDelete(@Query("session_id") String sessionId, @Body EmailDelRequest params);

    // member: whats app 告知某条已发送或打印
    @POST("/statichtml/bjmovie01/estores/Home/PosApi18/whatsapp_memappid_set_sent")
    Call<EmailMemAppidInit.EmailMemAppidInitResponse> whatsappSetSent(@Query("session_id") String sessionId, @Body EmailSetSendRequest params);

    // member: 获取mlg购物车数量
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/get_mlg_cart_num")
    Call<GetMlgCartNum.GetMlgCartNumResponse> getMlgCartNum(@Query("session_id") String sessionId, @Body GetMlgCartNum.GetMlgCartNumRequest params);


    /*                     兼职                        */
    // member: 获取促销列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/get_cuxiao_list")
    Call<GetCuxiaoListResponse> getCuxiaoList(@Query("session_id") String sessionId, @Body GetUserVoucherListRequest params);

    // 兼职: 商品减库存
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_vmps_stock")
    Call<TangShiVmpsStockResponse> setTangShiVmpsStock(@Query("session_id") String sessionId, @Body TangShiVmpsStockRequest params);

    /*                     售货机                       */
    // 售货机退货: 退货
    @POST("/statichtml/bjmovie01/estores/Home/PosApi19/tangshi_vm_tuihuo_submit")
    Call<VmTuiHuoSumbitResponse> setVmTuiHuoSubmit(@Query("session_id") String sessionId, @Body VmTuiHuoSumbitRequest params);

    // 售货机下单: 自动支付-线上
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_vm_create_order")
    Call<TangShiVMCreateOrderResponse> vmCreateOrder(@Query("session_id") String sessionId, @Body TangShiVMCreateOrderRequest params);

    // 售货机下单: 会员下单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi19/tangshi_vm_member_create_order")
    Call<TangShiVMCreateOrderResponse> vmMemberCreateOrder(@Query("session_id") String sessionId, @Body TangShiVMMemberCreateOrderRequest params);

    // 售货机下单: 取消平台订单
    @POST("/statichtml/bjmovie01/estores/Home/PosApi17/tangshi_vm_cancel")
    Call<TangShiVMCancelResponse> vmCancelOrder(@Query("session_id") String sessionId, @Body TangShiVMCancelRequest params);

    /*                        二电屏                     */
    // 二电屏: 获取
    @POST("/statichtml/bjmovie01/site/public/rest_api/getDocTodoGroup.php")
    Call<TodoGroup.TodoGroupResponse> getDocTodoGroup(@Query("session_id") String sessionId, @Body TodoGroup.TodoGroupRequest params);

    // 二电屏: 获取
    @POST("/statichtml/bjmovie01/site/public/rest_api/getDocTodoList.php")
    Call<TodoWeekResponse> getDocTodoList_week(@Query("session_id") String sessionId, @Body TodoWeekRequest params);

    /*                     食堂                        */
    // 二电屏: 获取 type=canteen
    @POST("/statichtml/bjmovie01/site/public/rest_api/getDocTodoList.php")
    Call<MatterResponse> getDocTodoList_landscape(@Query("session_id") String sessionId, @Body TodoInner.TodoInnerRequest_status params);

    // 二电屏: 获取 type=board
    @POST("/statichtml/bjmovie01/site/public/rest_api/getDocTodoList.php")
    Call<MatterResponse> getDocTodoList_board(@Query("session_id") String sessionId, @Body GetDocTodoListRequest_board params);

    // 二电屏: 时间轴
    @POST("/statichtml/bjmovie01/site/public/rest_api/dformGet.php")
    Call<DformGetResponse> getDform(@Query("session_id") String sessionId, @Body DformGetRequest params);

    // 二电屏: 时间轴
    @POST("/statichtml/bjmovie01/site/public/rest_api/dformPageGet.php")
    Call<DformPageGetResponse> getDformPage(@Query("session_id") String sessionId, @Body DformPageGetRequest params);

    // 二电屏: 播放列表
    @POST("/statichtml/bjmovie01/site/public/rest_api/dformPlayListGet.php")
    Call<DformGetResponse> getdformPlayList(@Query("session_id") String sessionId, @Body DformPlayListGetRequest params);

    // 食堂订单: 食堂插入打印记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_tcp_insert_printjobs_record")
    Call<BaseResponse> tcpInsertPrintjobsRecord(@Query("session_id") String sessionId, @Body TcpSetPrintJobRequest params);

    // 食堂订单: 食堂更新打印记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_tcp_update_printjobs_record")
    Call<BaseResponse> tcpUpdatePrintjobsRecord(@Query("session_id") String sessionId, @Body TcpSetPrintJobRequest params);

    // 食堂订单: 获取打印任务商品详情
    @POST("/statichtml/bjmovie01/estores/Home/PosApi12/tangshi_tcp_printjobs_goods_detail")
    Call<PrintjobsGoodsDetail.Response> tcpPrintjobsGoodsDetail(@Query("session_id") String sessionId, @Body PrintjobsGoodsDetail.Request params);

    // 食堂订单: 获取一定的未打印的记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_tcp_select_180_printjobs_record")
    Call<Select180PrintjobsRecord.Response> tcpSelect180PrintjobsRecord(@Query("session_id") String sessionId, @Body Select180PrintjobsRecord.Request params);

    // 食堂订单: 删除一定的未打印的记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_tcp_delete_printjobs_record")
    Call<BaseResponse> tcpDeletPrintJobsRecord(@Query("session_id") String sessionId, @Body TcpDeletePrintJobsRequest params);


    /*                     logs                        */
    // manage11: pos插入程序错误
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_insert_pos_error")
    Call<BaseResponse> insertPosError(@Query("session_id") String sessionId, @Body InsertPosError.Request params);

    // manage11: pos更新程序错误的flag
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_update_pos_error")
    Call<UpdatePosError.UpdatePosErrorResponse> updatePosError(@Query("session_id") String sessionId, @Body UpdatePosError.UpdatePosErrorRequest params);

    // manage11: pos更新程序错误的flag，要传log字段
    @POST("/statichtml/bjmovie01/estores/Home/PosApi11/tangshi_update_pos_error2")
    Call<BaseResponse> updatePosError2(@Query("session_id") String sessionId, @Body UpdatePosError.UpdatePosErrorRequest params);

    //  18: 崩溃日志
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/insert_crash_log")
    Call<BaseResponse> insertCrashLog(@Body InsertCrashLogRequest params);

    //  16: 售卖机log
    @POST("/statichtml/bjmovie01/estores/Home/PosApi16/insert_vending_log")
    Call<InsertVendingLogResponse> insertCrashLog(@Query("session_id") String sessionId, @Body InsertVendingLogRequest params);

    //  18: 上传pos的状态消息
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/insert_pos_log")
    Call<UploadPosStatusMsg.UploadPosStatusMsgResponse> uploadPosStatusMsg(@Query("session_id") String sessionId, @Body UploadPosStatusMsg.UploadPosStatusMsgRequest params);

    // keyword: 获取关键字列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/get_keyword_list")
    Call<GetKeywordList.GetKeywordListResponse> getKeywordList(@Query("session_id") String sessionId, @Body GetKeywordList.GetKeywordListRequest params);

    // keyword: 赠送关键字
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/give_keyword")
    Call<GiveKeyword.GiveKeywordResponse> giveKeyword(@Query("session_id") String sessionId, @Body GiveKeyword.GiveKeywordRequest params);

    // voucher: 使用优惠券
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/use_voucher")
    Call<BaseResponse> useVoucher(@Query("session_id") String sessionId, @Body UseOrBackVoucherRequest params);

    // voucher: 退回优惠券
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/back_voucher")
    Call<BaseResponse> backVoucher(@Query("session_id") String sessionId, @Body UseOrBackVoucherRequest params);

    // voucher: 获取门店优惠券列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/get_store_voucher_list")
    Call<GetStoreVoucherListResponse> getStoreVoucherList(@Query("session_id") String sessionId, @Body GetStoreVoucherListRequest params);

    // voucher: 获取用户优惠券列表
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/get_user_voucher_list")
    Call<GetUserVoucherListResponse> getUserVoucherList(@Query("session_id") String sessionId, @Body GetUserVoucherListRequest params);

    // keyword: 编辑关键字
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/edit_keyword")
    Call<EditKeyword.EditKeywordResponse> editKeyword(@Query("session_id") String sessionId, @Body EditKeyword.EditKeywordRequest params);

    // keyword: 关键字排序
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/sortorder_keyword")
    Call<SortOrderKeyword.SortOrderKeywordResponse> sortorderKeyword(@Query("session_id") String sessionId, @Body SortOrderKeyword.SortOrderKeywordRequest params);

    // keyword: 删除关键字
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/delete_keyword")
    Call<DeleteKeyword.DeleteKeywordResponse> deleteKeyword(@Query("session_id") String sessionId, @Body DeleteKeyword.DeleteKeywordRequest params);

    // keyword: 添加关键字
    @POST("/statichtml/bjmovie01/estores/Home/PosApiVoucher/add_keyword")
    Call<AddKeyword.AddKeywordResponse> addKeyword(@Query("session_id") String sessionId, @Body AddKeyword.AddKeywordRequest params);

    // tangshi: 获取离台的flag_list
    @POST("/statichtml/bjmovie01/estores/Home/PosApi5/tangshi_get_leave_table_flag_list")
    Call<LeaveTableFlagList.LeaveTableFlagListResponse> getLeaveTableFlagList(@Query("session_id") String sessionId, @Body LeaveTableFlagList.LeaveTableFlagListRequest params);

    // tangshi: 删除打印中记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi13/tangshi_printing_delete")
    Call<BaseResponse> tangshiPrintingDelete(@Query("session_id") String sessionId, @Body TangshiPrintingDeleteRequest params);

    // tangshi: 插入打印中记录
    @POST("/statichtml/bjmovie01/estores/Home/PosApi13/tangshi_printing_insert")
    Call<BaseResponse> tangshiPrintingInsert(@Query("session_id") String sessionId, @Body TangshiPrintingInsertRequest params);

    // tangshi: 撤销支付
    @POST("/statichtml/bjmovie01/estores/Home/PosApi9/tangshi_revoke_pay")
    Call<TangShiRevokePay.TangShiRevokePayResponse> tangshiRevokePay(@Query("session_id") String sessionId, @Body TangShiRevokePay.TangShiRevokePayRequest params);

    // 按订单号获取等位号
    @POST("/statichtml/bjmovie01/estores/Home/PosApi2/get_waitnum_by_user_order_sn")
    Call<GetWaitnumFromServer.GetWaitnumFromSereverResponse> getWaitNumByUserOrderSn(@Query("session_id") String sessionId, @Body GetWaitnumFromServer.GetWaitnumFromServerRequest params);

    // 备注: 获取门店备注标签
    @POST("/statichtml/bjmovie01/estores/Home/PosApi7/tangshi_select_stores_tag_beizhu")
    Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> select_stores_tag(@Query("session_id") String sessionId, @Body TangshiInsertTagRemark.TangshiInsertTagRemarkRequest params);

    // 备注: 获取商品备注标签
    @POST("/statichtml/bjmovie01/estores/Home/PosApi7/tangshi_select_goods_tag_beizhu")
    Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> select_goods_tag(@Query("session_id") String sessionId, @Body TangshiInsertTagRemark.TangshiInsertTagRemarkRequest params);

    // 备注: 添加备注
    @POST("/statichtml/bjmovie01/estores/Home/PosApi7/tangshi_insert_tag_beizhu")
    Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> insertTagRemark(@Query("session_id") String sessionId, @Body TangshiInsertTagRemark.TangshiInsertTagRemarkRequest params);

    // 备注: 删除备注
    @POST("/statichtml/bjmovie01/estores/Home/PosApi7/tangshi_delete_tag_beizhu")
    Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> deleteTag(@Query("session_id") String sessionId, @Body TangshiInsertTagRemark.TangshiInsertTagRemarkRequest params);

    /*                       综合接口                    */
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/do_pos_menu")
    Call<DoPosMenu.DoPosMenuResponse> doPosMenu(@Query("session_id") String sessionId, @Body DoPosMenu.DoPosMenuRequest params);

    /*                       下载菜单接口                    */
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/download_pos_menu")
    Call<DownLoadPosMenu.DownLoadPosResponse> downLoadPostMenu(@Query("session_id") String sessionId, @Body DownLoadPosMenu.DownLoadPosMenuRequest params);

    /*                      写入菜单接口                    */
    @POST("/statichtml/bjmovie01/estores/Home/PosApi4/inset_pos_menu")
    Call<InsertPosMenu.InsertPosMenuResponse> insertPostMenu(@Query("session_id") String sessionId, @Body InsertPosMenu.InserPosMenuRequest params);
}
