package com.qs.bnb;

import com.facebook.soloader.SoLoader;
import com.qs.bnb.application.BnbApplication;

/**
 * The host's part: Robolectric gives the app no native library folder, so SoLoader runs in test
 * mode before the app's own onCreate sets Fresco up.
 */
public class TestBnbApplication extends BnbApplication {
    @Override
    public void onCreate() {
        // Must run before super.onCreate(), which sets Fresco up and with it SoLoader.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
