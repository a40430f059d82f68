package com.Brivovo.chat;

import android.content.Context;

import com.kayako.sdk.android.k5.core.Kayako;

/**
 * KayaKo接入: opens a support conversation for the given email and name (name may be "" for a
 * guest who only gave an email).
 */
public class IntentKayaKoUtil {

    public static void IntentKayako(String email, String name, Context context) {
        Kayako.getInstance().startConversation(context, email, name);
    }
}
