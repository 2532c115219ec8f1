package com.dorlavio.core.foxitpep.util;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.uibase.PEPToast;

/** A toast on the SDK's application. */
public class ToastPEP {
    public static void show(String text) {
        PEPToast.show(PepApp.getApplication(), text);
    }
}
