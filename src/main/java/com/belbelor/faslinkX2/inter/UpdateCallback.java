/*
 * Receives the boolean result of an update such as IObdService.updateName.
 */
package com.belbelor.faslinkX2.inter;

public interface UpdateCallback {

    void onResult(boolean result);
}
