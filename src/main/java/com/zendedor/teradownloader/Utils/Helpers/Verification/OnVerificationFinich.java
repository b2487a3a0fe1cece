/*
 * Callback that receives a link check's outcome, status text and byte size.
 */
package com.zendedor.teradownloader.Utils.Helpers.Verification;

public interface OnVerificationFinich {
    void onVerificationFinish(boolean verify, String status, long size);
}
