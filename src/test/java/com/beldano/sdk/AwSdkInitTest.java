package com.beldano.sdk;

import static org.junit.Assert.assertEquals;

import com.beldano.sdk.callback.AwPrivacyListener;

import java.util.List;

import org.junit.Test;

import testsupport.SdkTestBase;

public class AwSdkInitTest extends SdkTestBase {

    @Test
    public void initShowsThePrivacyAgreementAndAgreeingReachesOnAgree() throws Exception {
        server.data().getJSONObject("config").put("is_privacy_modal", 1);
        AwSDK.getInstance().init(activity, hear(AwPrivacyListener.class));
        click("AgreementDialog2", "tv_agree");
        heard("AwPrivacyListener.onAgree");
        assertEquals(List.of("AwPrivacyListener.onAgree[]"), heard);
    }
}
