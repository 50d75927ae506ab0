/*
 * Converts payment server responses into the SDK's own error and status types. Code strings become
 * RemoteError int codes, order status strings become OrderPayStatus values, and int codes from
 * either RemoteError or LocalError become BusinessError values. An error string is usually passed
 * through toRemoteErrorCode and then toBusinessError. Empty or unrecognised input falls back to
 * the UNKNOWN constants instead of throwing.
 */
package com.yunos.tv.apppaysdk.util;

import android.text.TextUtils;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.net.error.LocalError;
import com.yunos.tv.apppaysdk.net.error.RemoteError;

public class PayCodeMapper {


    /**
     * Matches exact strings, so null, "", " 10000" and "010000" all map to UNKNOWN_ERROR.
     */
    public static int toRemoteErrorCode(String orgCode) {
        if (TextUtils.isEmpty(orgCode)) {
            return RemoteError.UNKNOWN_ERROR.code;
        }
        if ("10000".equals(orgCode)) {
            return RemoteError.PAY_SERVER_ERROR.code;
        } else if ("10001".equals(orgCode)) {
            return RemoteError.IN_PARAMETER_ERROR.code;
        } else if ("10002".equals(orgCode)) {
            return RemoteError.VERIFY_SIGN_ERROR.code;
        } else if ("10003".equals(orgCode)) {
            return RemoteError.PAY_PROGRESS_ERROR.code;
        } else if ("10007".equals(orgCode)) {
            return RemoteError.CP_ORDER_NUM_EXIST.code;
        } else if ("20000".equals(orgCode)) {
            return RemoteError.YK_PAY_CENTER_ERROR.code;
        } else if ("25".equals(orgCode)) {
            return RemoteError.INVALID_SIGNATURE.code;
        } else if("29".equals(orgCode)){
            return RemoteError.INVALID_APP_KEY.code;
        }
        return RemoteError.UNKNOWN_ERROR.code;
    }


    /**
     * Compares the input with each constant's orderStatus string in turn, case-sensitively, and
     * the first match wins; null or empty input gives UNKNOWN.
     */
    public static OrderPayStatus toOrderPayStatus(String orgOrderStatus) {
        if (TextUtils.isEmpty(orgOrderStatus)) {
            return OrderPayStatus.UNKNOWN;
        } else if (OrderPayStatus.CREATED.orderStatus.equals(orgOrderStatus)) {
            return OrderPayStatus.CREATED;
        } else if (OrderPayStatus.WAITING_FOR_PAY.orderStatus.equals(orgOrderStatus)) {
            return OrderPayStatus.WAITING_FOR_PAY;
        } else if (OrderPayStatus.PAID.orderStatus.equals(orgOrderStatus)) {
            return OrderPayStatus.PAID;
        } else if (OrderPayStatus.PAY_FAILED.orderStatus.equals(orgOrderStatus)) {
            return OrderPayStatus.PAY_FAILED;
        } else if (OrderPayStatus.CLOSED.orderStatus.equals(orgOrderStatus)) {
            return OrderPayStatus.CLOSED;
        } else if (OrderPayStatus.REFUNDING.orderStatus.equals(orgOrderStatus)) {
            return OrderPayStatus.REFUNDING;
        } else if (OrderPayStatus.REFUNDED.orderStatus.equals(orgOrderStatus)) {
            return OrderPayStatus.REFUNDED;
        } else if (OrderPayStatus.PAY_TIME_OUT.orderStatus.equals(orgOrderStatus)) {
            return OrderPayStatus.PAY_TIME_OUT;
        } else {
            return OrderPayStatus.UNKNOWN;
        }

    }



    /**
     * Remote and local codes are checked in one chain, so if two constants share an int value the
     * earlier branch wins. For example, toRemoteErrorCode("10002") followed by this method gives
     * VERIFY_SIGN_ERROR.
     */
    public static BusinessError toBusinessError(int remoteErrorCode){
        if (remoteErrorCode == RemoteError.PAY_SERVER_ERROR.code) {
            return BusinessError.PAY_SERVER_ERROR;
        } else if (remoteErrorCode == RemoteError.IN_PARAMETER_ERROR.code) {
            return BusinessError.IN_PARAMETER_ERROR;
        } else if (remoteErrorCode == RemoteError.VERIFY_SIGN_ERROR.code) {
            return BusinessError.VERIFY_SIGN_ERROR;
        } else if (remoteErrorCode == RemoteError.PAY_PROGRESS_ERROR.code) {
            return BusinessError.PAY_PROGRESS_ERROR;
        } else if (remoteErrorCode == RemoteError.CP_ORDER_NUM_EXIST.code) {
            return BusinessError.CP_ORDER_NUM_EXIST;
        } else if (remoteErrorCode == RemoteError.YK_PAY_CENTER_ERROR.code) {
            return BusinessError.YK_PAY_CENTER_ERROR;
        } else if (remoteErrorCode == RemoteError.UNKNOWN_ERROR.code) {
            return BusinessError.UNKNOWN_ERROR;
        } else if (remoteErrorCode == RemoteError.INVALID_SIGNATURE.code) {
            return BusinessError.INVALID_SIGNATURE;
        } else if(remoteErrorCode==RemoteError.INVALID_APP_KEY.code){
            return BusinessError.INVALID_APP_KEY;
        }else if(remoteErrorCode== LocalError.SDK_UN_INIT_ERROR.code){
            return BusinessError.SDK_UN_INIT_ERROR;
        }else if(remoteErrorCode==LocalError.ORDER_NO_NOT_MATCH_ERROR.code){
            return BusinessError.ORDER_NO_NOT_MATCH_ERROR;
        }else if(remoteErrorCode==LocalError.JSON_PARSE_ERROR.code){
            return BusinessError.JSON_PARSE_ERROR;
        }else if(remoteErrorCode==LocalError.UNKNOWN_NET_ERROR.code){
            return BusinessError.UNKNOWN_NET_ERROR;
        }

        // Any int not listed above, including an unexpected server value, ends here as
        // UNKNOWN_ERROR.
        return BusinessError.UNKNOWN_ERROR;

    }

}
