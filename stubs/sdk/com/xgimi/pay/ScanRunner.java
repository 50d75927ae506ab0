package com.xgimi.pay;

/**
 * Stand-in for the XGIMI pay SDK's scan handle (com.xgimi.pay), which no registry serves. The
 * stand-in's scan answers at once, so there is nothing left to stop.
 */
public class ScanRunner {

    public void stopScan() {
    }
}
