package com.yunos.tv.apppaysdk.business.bean;

/**
 * Stand-in for the YunOS TV AppPay SDK's business error (com.yunos.tv.apppaysdk), which no registry
 * serves: the code and message the app reads, one for each error PayCodeMapper maps.
 */
public enum BusinessError {
    PAY_SERVER_ERROR(10000, "支付服务错误"),
    IN_PARAMETER_ERROR(10001, "参数错误"),
    VERIFY_SIGN_ERROR(10002, "验签失败"),
    PAY_PROGRESS_ERROR(10003, "支付处理中"),
    CP_ORDER_NUM_EXIST(10007, "订单号已存在"),
    YK_PAY_CENTER_ERROR(20000, "支付中心错误"),
    INVALID_SIGNATURE(25, "签名无效"),
    INVALID_APP_KEY(29, "AppKey无效"),
    UNKNOWN_ERROR(-1, "未知错误"),
    SDK_UN_INIT_ERROR(-2, "SDK未初始化"),
    ORDER_NO_NOT_MATCH_ERROR(-3, "订单号不匹配"),
    JSON_PARSE_ERROR(-4, "数据解析错误"),
    UNKNOWN_NET_ERROR(-5, "网络错误");

    public final int errorCode;
    public final String errorMsg;

    BusinessError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
