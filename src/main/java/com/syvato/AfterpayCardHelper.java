/*
 * Exposes promise-based calls to React Native JavaScript over the Google Play services TapAndPay
 * client: push-provisioning a card, finding or creating the active wallet, reading the stable
 * hardware id, listing, viewing and checking tokens, and detecting which NFC payment service is
 * the device default. Push tokenize and wallet creation open a system screen, so they cannot
 * finish inside the call. They park their promise in a static field and finish when the host
 * activity forwards its activity result to handleRequestResult. Because those promises are static,
 * a second call of the same kind replaces the stored promise, and only the latest caller receives
 * the result. The other calls settle their promise from a task completion listener or from a
 * caught exception.
 */
package com.syvato;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.CardEmulation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.TapAndPayStatusCodes;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.google.android.gms.tapandpay.issuer.ViewTokenRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AfterpayCardHelper extends ReactContextBaseJavaModule {
    /**
     * Error codes passed as the first argument of promise.reject so JavaScript can branch on the
     * kind of failure; each string equals its constant's name.
     */
    private static final String E_FAILED_GET_STABLE_HARDWARE_ID = "E_FAILED_GET_STABLE_HARDWARE_ID";
    private static final String E_TOKENIZE_FAILURE = "E_TOKENIZE_FAILURE";
    private static final String E_OPC_ENCODE_FAILURE = "E_OPC_ENCODE_FAILURE";
    private static final String E_NO_WALLET = "E_NO_WALLET";
    private static final String E_UNSUPPORTED_CARD_NETWORK = "E_UNSUPPORTED_CARD_NETWORK";
    private static final String E_UNSUPPORTED_TOKEN_PROVIDER= "E_UNSUPPORTED_TOKEN_PROVIDER";
    private static final String E_FAILED_LIST_TOKENS = "E_FAILED_LIST_TOKENS";
    private static final String E_FAILED_VIEW_TOKEN = "E_FAILED_VIEW_TOKEN";
    private static final String E_FAILED_GET_TOKEN_STATUS = "E_FAILED_GET_TOKEN_STATUS";
    private static final String E_FAILED_GET_DEFAULT_PAYMENT_METHOD = "E_FAILED_GET_DEFAULT_PAYMENT_METHOD";
    /**
     * Request codes passed to pushTokenize and createWallet; handleRequestResult switches on them,
     * so any other result the host forwards with the same code would be taken for one of these
     * flows.
     */
    public static final int REQUEST_CODE_PUSH_TOKENIZE = 33;
    public static final int REQUEST_CODE_CREATE_WALLET = 8;
    /**
     * Key under which getConstants exposes Toast.LENGTH_LONG to JavaScript.
     */
    private static final String DURATION_LONG_KEY = "LONG";

    /**
     * Promise for the pending push-tokenize flow; static so the static result handler can settle
     * it.
     */
    private static Promise tokenizationHandlerPromise;
    /**
     * Promise for the pending wallet lookup, kept across createWallet so the retried lookup after
     * RESULT_OK can settle it.
     */
    private static Promise activeWalletIdPromise;
    /**
     * Activity captured by getActiveWalletId and reused by handleGetActiveWalletId, including the
     * retry started from handleRequestResult, where no module instance is at hand.
     */
    private static Activity currentActivity;

    AfterpayCardHelper(ReactApplicationContext context) {
         super(context);
    }

    @Override
    public String getName() {
        // Name under which React Native registers this module for JavaScript.
        return "AfterpayCardHelper";
    }

    /**
     * Maps the JavaScript provider string to a TapAndPay constant, ignoring case. Any other
     * string, e.g. "TOKEN_PROVIDER_AMEX", gives -1. startTokenization rejects on -1, while
     * viewToken and getTokenStatus pass it straight to the client.
     */
    private static int getTokenServiceProvider(String tokenServiceProvider) {
        if (tokenServiceProvider.equalsIgnoreCase("TOKEN_PROVIDER_MASTERCARD")) {
            return TapAndPay.TOKEN_PROVIDER_MASTERCARD;
        } else if (tokenServiceProvider.equalsIgnoreCase("TOKEN_PROVIDER_VISA")) {
            return TapAndPay.TOKEN_PROVIDER_VISA;
        }
        return -1;
    }

    /**
     * Entry point the host activity must call from its activity-result handling; being static, it
     * settles the stored promises without a module instance. Request codes other than the two
     * cases below are ignored.
     */
    public static void handleRequestResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PUSH_TOKENIZE:
                if (resultCode == Activity.RESULT_OK) {
                    // On success the new token id comes back as an intent extra, and the
                    // JavaScript promise resolves with it.
                    String tokenId = data.getStringExtra("extra_issuer_token_id");
                    if (tokenizationHandlerPromise != null) {
                        tokenizationHandlerPromise.resolve(tokenId);
                    }
                } else {
                    // RESULT_CANCELED means the user backed out; any other non-OK code is reported
                    // as a generic failure, and both reject under E_TOKENIZE_FAILURE.
                    String errorMessage = resultCode == Activity.RESULT_CANCELED ? "User Cancelled" : "Tokenization Failed";
                    if (tokenizationHandlerPromise != null) {
                        tokenizationHandlerPromise.reject(E_TOKENIZE_FAILURE, errorMessage);
                    }
                }
                break;
            case REQUEST_CODE_CREATE_WALLET:
                // After the user creates a wallet, the lookup runs again, so the promise resolves
                // with the new wallet id rather than a bare success.
                if (resultCode == Activity.RESULT_OK && activeWalletIdPromise != null) {
                    handleGetActiveWalletId();
                } else {
                    if (activeWalletIdPromise != null) {
                        String errorMessage = resultCode == Activity.RESULT_CANCELED ? "User Cancelled" : "No Active wallet found or created";
                        activeWalletIdPromise.reject(E_NO_WALLET, errorMessage);
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Constants become readable in JavaScript when the module loads; only the long toast
        // duration is exported.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod
    public void startTokenization(
        String name,
        String address1,
        String address2,
        String locality,
        String administrativeArea,
        String postalCode,
        String countryCode,
        String phoneNumber,
        String opaquePaymentCard,
        String issuerName,
        String lastDigits,
        String network,
        String tokenServiceProvider,
        Promise promise
    ) {
        // Stored first, so the validation rejections below and the later activity result all
        // settle this same promise.
        tokenizationHandlerPromise = promise;
        UserAddress address = UserAddress.newBuilder()
                .setName(name)
                .setAddress1(address1)
                .setAddress2(address2)
                .setLocality(locality)
                .setAdministrativeArea(administrativeArea)
                .setPostalCode(postalCode)
                .setCountryCode(countryCode)
                .setPhoneNumber(phoneNumber)
                .build();
        byte[] opcData;
        try {
            // The card string is sent as its bytes in the platform default charset. Any exception
            // here, such as from a null string, rejects with E_OPC_ENCODE_FAILURE.
            opcData = opaquePaymentCard.getBytes();
        } catch(Exception e) {
            tokenizationHandlerPromise.reject(E_OPC_ENCODE_FAILURE, e);
            return;
        }
        int parsedNetwork;
        // Matched by substring after upper-casing, so "mastercard", "MasterCard Debit" and "visa"
        // all match, and Mastercard is checked first. Anything else rejects before any request is
        // sent.
        if (network.toUpperCase().contains("MASTERCARD")) {
            parsedNetwork = TapAndPay.CARD_NETWORK_MASTERCARD;
        } else if (network.toUpperCase().contains("VISA")) {
            parsedNetwork = TapAndPay.CARD_NETWORK_VISA;
        } else {
            tokenizationHandlerPromise.reject(E_UNSUPPORTED_CARD_NETWORK, "Unsupported Card Network: " + network);
            return;
        }
        // -1 is the sentinel getTokenServiceProvider returns for an unknown provider.
        int parsedTokenServiceProvider = getTokenServiceProvider(tokenServiceProvider);
        if (parsedTokenServiceProvider == -1) {
            tokenizationHandlerPromise.reject(E_UNSUPPORTED_TOKEN_PROVIDER, "Unsupported Token Provider: " + tokenServiceProvider);
            return;
        }
        try {
            PushTokenizeRequest request = new PushTokenizeRequest.Builder()
                    .setOpaquePaymentCard(opcData)
                    .setNetwork(parsedNetwork)
                    .setTokenServiceProvider(parsedTokenServiceProvider)
                    .setDisplayName(issuerName)
                    .setLastDigits(lastDigits)
                    .setUserAddress(address)
                    .build();
            // pushTokenize opens a system screen. The promise is settled later in
            // handleRequestResult under REQUEST_CODE_PUSH_TOKENIZE; only failures to build or
            // launch the request reject here.
            TapAndPay.getClient(getCurrentActivity()).pushTokenize(getCurrentActivity(), request, REQUEST_CODE_PUSH_TOKENIZE);
        } catch(Exception e) {
            tokenizationHandlerPromise.reject(E_TOKENIZE_FAILURE, e);
            return;
        }

    }

    @ReactMethod
    public void getActiveWalletId(Promise promise) {
        // Both go into static fields because the wallet-creation path finishes through the static
        // handleRequestResult.
        activeWalletIdPromise = promise;
        currentActivity = getCurrentActivity();
        handleGetActiveWalletId();
    }

    /**
     * Looks up the active wallet id. If the client reports TAP_AND_PAY_NO_ACTIVE_WALLET, it
     * launches wallet creation instead of rejecting and leaves the promise pending until
     * handleRequestResult sees REQUEST_CODE_CREATE_WALLET. Other failures reject with E_NO_WALLET.
     */
    static void handleGetActiveWalletId() {
        final TapAndPayClient tapAndPayClient = TapAndPay.getClient(currentActivity);
        tapAndPayClient.getActiveWalletId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    activeWalletIdPromise.resolve(task.getResult());
                } else {
                    if (((ApiException)task.getException()).getStatusCode() == TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET) {
                        tapAndPayClient.createWallet(currentActivity, REQUEST_CODE_CREATE_WALLET);
                    } else {
                        activeWalletIdPromise.reject(E_NO_WALLET, "No Active wallet found or created");
                    }
                }
            }
        });
    }

    @ReactMethod
    public void getStableHardwareId(Promise promise) {
        // A synchronous failure and a failed task reject with the same code and message, so
        // callers cannot tell them apart.
        try {
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());
            tapAndPayClient.getStableHardwareId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        promise.resolve(task.getResult());
                    } else {
                        promise.reject(E_FAILED_GET_STABLE_HARDWARE_ID, "Failed to get Stable Hardware ID");
                    }
                }
            });
        } catch (Exception e) {
            promise.reject(E_FAILED_GET_STABLE_HARDWARE_ID, "Failed to get Stable Hardware ID");
        }
    }

    @ReactMethod
    public void showBuyWithGooglePay() {
        Intent intent;
        String packageName = "com.google.android.apps.walletnfcrel";
        // Launches the wallet app in the named package if it has a launch intent. Otherwise it
        // falls back to an explicit component in Google Play services for the tap-and-pay settings
        // screen.
        if ((intent = getCurrentActivity().getPackageManager().getLaunchIntentForPackage(packageName)) == null) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.tapandpay.settings.TapAndPaySettingsActivity"));
        }
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void showBuyWithSamsungPay() {
        String packageName = "com.samsung.android.spay";
        // Opens the app in the named package only when the package manager has a launch intent for
        // it. Otherwise the call does nothing, and JavaScript gets no signal because the method
        // returns no promise.
        Intent intent = getCurrentActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            getCurrentActivity().startActivity(intent);
        }
    }

    @ReactMethod
    public void listTokens(final Promise promise) {
        try {
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());
            Task<List<TokenInfo>> listTokensTask = tapAndPayClient.listTokens();
            listTokensTask.addOnCompleteListener(new OnCompleteListener<List<TokenInfo>>() {
                @Override
                public void onComplete(@NonNull Task<List<TokenInfo>> task) {

                    // The array is created before the success check, so a failed task resolves
                    // with an empty array rather than rejecting. E_FAILED_LIST_TOKENS comes only
                    // from synchronous exceptions.
                    WritableArray result = Arguments.createArray();
                    if (task.isSuccessful()) {
                        List<TokenInfo> tokenInfos = task.getResult();
                        for (TokenInfo aTokenInfo : tokenInfos) {

                            // Each token becomes {tokenId, tokenStatus}, where tokenStatus is the
                            // raw TapAndPay token-state integer.
                            WritableMap ret = Arguments.createMap();
                            ret.putString("tokenId", aTokenInfo.getIssuerTokenId());
                            ret.putInt("tokenStatus", aTokenInfo.getTokenState());
                            result.pushMap(ret);
                        }
                    }
                    promise.resolve(result);
                }
            });

        } catch (Exception e) {
            promise.reject(E_FAILED_LIST_TOKENS, "Failed to list the tokens: " + e.getMessage());
        }
    }

    @ReactMethod
    public void viewToken(String tokenServiceProvider, String tokenId, final Promise promise) {
        try {
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());
            // Resolves true only after the returned PendingIntent has been sent, which opens that
            // token's screen. A cancelled intent, a failed task or a synchronous exception rejects
            // with E_FAILED_VIEW_TOKEN.
            ViewTokenRequest tokenRequest = new ViewTokenRequest.Builder()
                    .setTokenServiceProvider(getTokenServiceProvider(tokenServiceProvider))
                    .setIssuerTokenId(tokenId)
                    .build();
            Task<PendingIntent> task = tapAndPayClient.viewToken(tokenRequest);
            task.addOnCompleteListener(new OnCompleteListener<PendingIntent>() {
                @Override
                public void onComplete(@NonNull Task<PendingIntent> task) {
                    if (task.isSuccessful()) {
                        try {
                            task.getResult().send();
                            promise.resolve(true);
                        } catch (PendingIntent.CanceledException e) {
                            promise.reject(E_FAILED_VIEW_TOKEN, "Failed to view the token: " + e.getMessage());
                        }
                    } else {
                        promise.reject(E_FAILED_VIEW_TOKEN, "Failed to view the token: task failed");
                    }
                }
            });

        } catch (Exception e) {
            promise.reject(E_FAILED_VIEW_TOKEN, "Failed to view the token: " + e.getMessage());
        }
    }

    /**
     * No-op handlers for the addListener and removeListeners calls that React Native's
     * NativeEventEmitter makes on a module; this module emits no events.
     */
    @ReactMethod
    public void addListener(String eventName) {}
    @ReactMethod
    public void removeListeners(Integer count) {}

    @ReactMethod
    public void getTokenStatus(String tokenServiceProvider, String tokenId, final Promise promise) {
        try {
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());
            // Resolves true when the status lookup succeeds and false when it fails, so JavaScript
            // learns only whether the lookup succeeded. The token state and selection read below
            // are not returned.
            tapAndPayClient.getTokenStatus(getTokenServiceProvider(tokenServiceProvider), tokenId).addOnCompleteListener(new OnCompleteListener<TokenStatus>() {
                @Override
                public void onComplete(@NonNull Task<TokenStatus> task) {
                    if (task.isSuccessful()) {
                        task.getResult().getTokenState();
                        task.getResult().isSelected();
                        promise.resolve(true);
                    } else {
                        promise.resolve(false);
                    }
                }
            });
        } catch (Exception e) {
            promise.reject(E_FAILED_GET_TOKEN_STATUS, "Failed to get token status: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getDefaultNFCPaymentMethod(final Promise promise) {
        try {
            String spayPackageName = "com.samsung.android.spayfw";
            String spayServiceName = "com.samsung.android.spayfw.core.hce.SPayHCEService";
            if (isDefaultWallet(spayPackageName, spayServiceName)) {
                promise.resolve("SamsungPay");
                return;
            }

            String tapAndPayPackageName = "com.google.android.apps.walletnfcrel";
            String tapAndPayServiceName = "com.google.android.gms.tapandpay.hce.service.TpHceService";
            if (isDefaultWallet(tapAndPayPackageName, tapAndPayServiceName)) {
                promise.resolve("GooglePay");
                return;
            }
        } catch (Exception e) {
            promise.reject(E_FAILED_GET_DEFAULT_PAYMENT_METHOD , e.getMessage());
            return;
        }
        // Reached only when neither service is the default.
        promise.resolve(null);
    }

    /**
     * Asks the platform CardEmulation whether the given package and service component is the
     * default handler for the payment category, which is the service chosen for tap to pay.
     */
    private boolean isDefaultWallet(String packageName, String serviceName){
        NfcManager nfcManager = (NfcManager) getReactApplicationContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = nfcManager.getDefaultAdapter();
        CardEmulation cardEmulation = CardEmulation.getInstance(adapter);
        ComponentName componentName = new ComponentName(packageName, serviceName);
        return cardEmulation.isDefaultServiceForCategory(componentName, CardEmulation.CATEGORY_PAYMENT);
    }
}
