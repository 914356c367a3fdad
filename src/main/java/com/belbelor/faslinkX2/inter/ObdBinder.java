/*
 * Binder that hands a bound client the IObdService interface.
 */
package com.belbelor.faslinkX2.inter;

import android.os.Binder;

public abstract class ObdBinder extends Binder {

    public abstract IObdService getService();

}
