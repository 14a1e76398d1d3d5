/*
 * Robolectric tests of AfterpayCardHelper, the React Native module for push provisioning and
 * wallet queries. A MainActivity host is resumed in a ReactApplicationContext so the helper starts
 * wallet screens from it for result. Each test answers the wallet screen through answer, which
 * builds a WalletActivity from the request, clicks accept or decline and hands the result to the
 * host. It then checks how every JsPromise settled: tokenize and active-wallet flows, token
 * queries, the default NFC payment app, launching wallet apps, parsing of network and provider,
 * and rejection codes on cancel or failure.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.cardemulation.CardEmulation;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.WalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCardEmulation;

@RunWith(RobolectricTestRunner.class)
public class AfterpayCardHelperTest {
    private MainActivity host;
    private AfterpayCardHelper helper;

    /** A JS promise: what it was settled with, and how many times. */
    static class JsPromise implements Promise {
        Object value;
        String code;
        String message;
        /**
         * Counts resolve and reject calls; the last test checks it is exactly 1.
         */
        int settled;

        @Override public void resolve(Object v) { value = v; settled++; }
        @Override public void reject(String c, String m) { code = c; message = m; settled++; }
        /**
         * Rejections carrying a Throwable keep only its message.
         */
        @Override public void reject(String c, Throwable t) { reject(c, t.getMessage()); }
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(host);
        // Resuming makes the host the current activity, which the helper uses to start screens for
        // result.
        context.onHostResume(host);
        helper = new AfterpayCardHelper(context);
    }

    /**
     * Fixed name and address values; only the OPC, network and token provider vary between tests.
     */
    private JsPromise tokenize(String opc, String network, String tokenServiceProvider) {
        JsPromise promise = new JsPromise();
        helper.startTokenization("Ann Lee", "1 Main St", "", "Sydney", "NSW", "2000", "AU", "0400000000",
                opc, "Syvato", "4242", network, tokenServiceProvider, promise);
        return promise;
    }

    /** The user answers the wallet screen opened for result; the system hands its result to the host. */
    private IntentForResult answer(boolean accept) {
        // Each call consumes the next started-for-result request, so every answer needs its own
        // pending request.
        IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Activity wallet = Robolectric.buildActivity(WalletActivity.class, request.intent).setup().get();
        wallet.findViewById(accept ? android.R.id.button1 : android.R.id.button2).performClick();
        shadowOf(host).receiveResult(request.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        idle();
        return request;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushProvisioningResolvesTheNewTokenId() {
        JsPromise promise = tokenize("opc", "VISA", "TOKEN_PROVIDER_VISA");
        // The push tokenize request uses REQUEST_CODE_PUSH_TOKENIZE, and accepting resolves with a
        // non-empty token id.
        assertEquals(AfterpayCardHelper.REQUEST_CODE_PUSH_TOKENIZE, answer(true).requestCode);
        assertTrue(((String) promise.value).length() > 0);
    }

    @Test
    public void activeWalletIsCreatedWhenMissingThenQueriedAgain() {
        JsPromise created = new JsPromise();
        helper.getActiveWalletId(created);
        idle();
        // With no wallet yet, the query opens a creation screen with request code 8; accepting
        // resolves with a string id.
        assertEquals(8, answer(true).requestCode);
        assertTrue(created.value instanceof String);

        JsPromise existing = new JsPromise();
        // A second query resolves the same id and opens no screen.
        helper.getActiveWalletId(existing);
        idle();
        assertEquals(created.value, existing.value);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void walletQueriesSeeThePushedToken() {
        JsPromise pushed = tokenize("opc", "Mastercard", "TOKEN_PROVIDER_MASTERCARD");
        answer(true);
        JsPromise list = new JsPromise(), view = new JsPromise(), status = new JsPromise();
        JsPromise hardware = new JsPromise(), hardwareAgain = new JsPromise();
        // All five calls are made before the single idle that lets their tasks complete.
        helper.listTokens(list);
        helper.viewToken("TOKEN_PROVIDER_MASTERCARD", (String) pushed.value, view);
        helper.getTokenStatus("TOKEN_PROVIDER_MASTERCARD", (String) pushed.value, status);
        helper.getStableHardwareId(hardware);
        helper.getStableHardwareId(hardwareAgain);
        idle();

        ReadableArray tokens = (ReadableArray) list.value;
        // The listed tokens contain only the pushed token, under tokenId.
        assertEquals(1, tokens.size());
        assertEquals(pushed.value, tokens.getMap(0).getString("tokenId"));
        assertEquals(true, view.value);
        // Viewing the token starts a VIEW_TOKEN activity from the application context and resolves
        // true.
        assertEquals("com.google.android.gms.tapandpay.VIEW_TOKEN",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(true, status.value);
        // The hardware id is non-empty and the same on repeated calls.
        assertTrue(((String) hardware.value).length() > 0);
        assertEquals(hardware.value, hardwareAgain.value);
    }

    @Test
    public void defaultNfcPaymentAppIsNamed() {
        // With NFC and host card emulation on, lookups go through the default payment service.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        JsPromise none = new JsPromise(), google = new JsPromise(), samsung = new JsPromise();
        helper.getDefaultNFCPaymentMethod(none);
        ShadowCardEmulation.setDefaultServiceForCategory(new ComponentName("com.google.android.apps.walletnfcrel",
                "com.google.android.gms.tapandpay.hce.service.TpHceService"), CardEmulation.CATEGORY_PAYMENT);
        helper.getDefaultNFCPaymentMethod(google);
        ShadowCardEmulation.setDefaultServiceForCategory(new ComponentName("com.samsung.android.spayfw",
                "com.samsung.android.spayfw.core.hce.SPayHCEService"), CardEmulation.CATEGORY_PAYMENT);
        helper.getDefaultNFCPaymentMethod(samsung);
        // With no default service set, the promise resolves with null and is not rejected.
        assertNull(none.value);
        assertNull(none.message, none.code);
        assertEquals("GooglePay", google.value);
        assertEquals("SamsungPay", samsung.value);
    }

    @Test
    public void walletAppsOpenOrFallBackToSettings() {
        // Google Pay opens its Tap and Pay settings activity; Samsung Pay starts nothing until a
        // launcher activity is registered for its package.
        helper.showBuyWithGooglePay();
        assertEquals(new ComponentName("com.google.android.gms", "com.google.android.gms.tapandpay.settings.TapAndPaySettingsActivity"),
                shadowOf(host).getNextStartedActivity().getComponent());
        helper.showBuyWithSamsungPay();
        assertNull(shadowOf(host).getNextStartedActivity());

        ComponentName samsungPay = new ComponentName("com.samsung.android.spay", "com.samsung.android.spay.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(samsungPay);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(samsungPay, launcher);
        helper.showBuyWithSamsungPay();
        assertEquals(samsungPay, shadowOf(host).getNextStartedActivity().getComponent());
    }

    @Test
    public void networkIsMatchedBySubstringAndTokenProviderByNameIgnoringCase() {
        // The network is found as a substring ignoring case, and the provider by full name
        // ignoring case; they are sent as the network and tsp extras.
        tokenize("opc", "MasterCard Debit", "token_provider_mastercard");
        Intent mastercard = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TapAndPay.CARD_NETWORK_MASTERCARD, mastercard.getIntExtra("network", -1));
        assertEquals(TapAndPay.TOKEN_PROVIDER_MASTERCARD, mastercard.getIntExtra("tsp", -1));
        tokenize("opc", "visa credit", "Token_Provider_Visa");
        Intent visa = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TapAndPay.CARD_NETWORK_VISA, visa.getIntExtra("network", -1));
        assertEquals(TapAndPay.TOKEN_PROVIDER_VISA, visa.getIntExtra("tsp", -1));

        // Amex and the bare provider name VISA are rejected before any screen opens, so no request
        // is left pending.
        JsPromise network = tokenize("opc", "Amex", "TOKEN_PROVIDER_VISA");
        assertEquals("E_UNSUPPORTED_CARD_NETWORK", network.code);
        assertEquals("Unsupported Card Network: Amex", network.message);
        JsPromise provider = tokenize("opc", "Visa", "VISA");
        assertEquals("E_UNSUPPORTED_TOKEN_PROVIDER", provider.code);
        assertEquals("Unsupported Token Provider: VISA", provider.message);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void cancelAndFailureRejectWithTheirOwnMessages() {
        JsPromise cancelled = tokenize("opc", "Visa", "TOKEN_PROVIDER_VISA");
        // Declining rejects with E_TOKENIZE_FAILURE and User Cancelled; an empty OPC that is
        // accepted rejects with Tokenization Failed.
        answer(false);
        assertEquals("E_TOKENIZE_FAILURE", cancelled.code);
        assertEquals("User Cancelled", cancelled.message);
        JsPromise failed = tokenize("", "Visa", "TOKEN_PROVIDER_VISA");
        answer(true);
        assertEquals("Tokenization Failed", failed.message);

        JsPromise noWallet = new JsPromise();
        helper.getActiveWalletId(noWallet);
        idle();
        // Declining wallet creation rejects with E_NO_WALLET.
        answer(false);
        assertEquals("E_NO_WALLET", noWallet.code);
        assertEquals("User Cancelled", noWallet.message);
        JsPromise walletFailed = new JsPromise();
        helper.getActiveWalletId(walletFailed);
        idle();
        // Any other result code, here RESULT_FIRST_USER with no data, rejects with its own
        // message.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_FIRST_USER, null);
        assertEquals("No Active wallet found or created", walletFailed.message);
    }

    @Test
    public void failedWalletTasksResolveEmptyOrFalseOrReject() {
        JsPromise list = new JsPromise(), view = new JsPromise(), status = new JsPromise();
        // Before any token is pushed, the list is empty, viewing rejects and the status is false.
        helper.listTokens(list);
        helper.viewToken("TOKEN_PROVIDER_VISA", "unknown", view);
        helper.getTokenStatus("TOKEN_PROVIDER_VISA", "unknown", status);
        idle();
        assertEquals(0, ((ReadableArray) list.value).size());
        assertEquals("E_FAILED_VIEW_TOKEN", view.code);
        assertEquals("Failed to view the token: task failed", view.message);
        assertEquals(false, status.value);

        // A device without NFC has no adapter: the lookup is rejected, once
        JsPromise noNfc = new JsPromise();
        helper.getDefaultNFCPaymentMethod(noNfc);
        assertEquals("E_FAILED_GET_DEFAULT_PAYMENT_METHOD", noNfc.code);
        // The rejection settles the promise once, not twice.
        assertEquals(1, noNfc.settled);
    }
}
