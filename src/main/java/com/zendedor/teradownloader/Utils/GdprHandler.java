/*
 * Asks the Google consent SDK for the user's consent status and loads a consent form offering
 * personalized and non-personalized ads, showing the form only when the status calls for it. Both
 * requests are asynchronous. The shared flags showForm and formLoaded let whichever callback
 * finishes second show the form. showForm needs InitForm to have run first, because form is
 * assigned only there.
 */
package com.zendedor.teradownloader.Utils;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class GdprHandler {

    private Context context;
    private ConsentForm form;
    private boolean showForm;
    private boolean formLoaded;

    public GdprHandler(Context _context) {
        this.context = _context;
    }

    public void InitForm() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        // The status arrives asynchronously. If the form finished loading first, it is shown here
        // once the status asks for it.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // PERSONALIZED and NON_PERSONALIZED mean a choice already exists, so the form
                // stays hidden; UNKNOWN and any other status ask for it.
                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    showForm = false;
                } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                    showForm = false;
                } else if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                    showForm = true;
                } else {
                    showForm = true;
                }
                if (showForm && formLoaded)
                    form.show();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://app.termly.io/document/privacy-notice/00000000-0000-0000-0000-000000000000");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // If the status update already set showForm, the form is shown here;
                        // otherwise the status callback shows it later.
                        formLoaded = true;
                        if (showForm)
                            form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Clearing showForm before reloading means the next onConsentFormLoaded
                        // will not reopen the form unless a later status update sets the flag
                        // again.
                        showForm = false;
                        form.load();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous, and onConsentFormLoaded fires when the form is ready.
        form.load();
    }

    /**
     * Unlike the callbacks, this ignores showForm and shows the form whenever it is called.
     */
    public void showForm() {
        form.show();
    }

}
