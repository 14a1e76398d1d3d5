/* Stand-in for Google Tap and Pay (not served): a plain device wallet kept on this device, only the members the app calls. */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tapandpay.issuer.ViewTokenRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The device wallet: its id, its hardware id and its tokens are kept in the device's preferences.
 * Flows that need the user open WalletActivity for result; queries answer with finished tasks.
 */
public class TapAndPayClient {
    static final int TOKEN_STATE_ACTIVE = 1;
    private final Context context;
    private final SharedPreferences wallet;

    TapAndPayClient(Context context) {
        this.context = context.getApplicationContext();
        // The wallet id, the hardware id, the token list and the selected card all live in this
        // app's private preferences file, so clearing the app's data empties the wallet. The real
        // client keeps the wallet in Google Play services, outside the calling app.
        this.wallet = this.context.getSharedPreferences("tapandpay_wallet", Context.MODE_PRIVATE);
    }

    /** Opens the wallet's add-card screen; its result reaches activity.onActivityResult. */
    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WalletActivity.class)
                .setAction(WalletActivity.ACTION_PUSH_TOKENIZE)
                .putExtra("opc", request.getOpaquePaymentCard())
                .putExtra("network", request.getNetwork())
                .putExtra("tsp", request.getTokenServiceProvider())
                .putExtra("display_name", request.getDisplayName())
                .putExtra("last_digits", request.getLastDigits())
                .putExtra("holder", request.getUserAddress().getName()), requestCode);
    }

    /** Opens the wallet's create-wallet screen; its result reaches activity.onActivityResult. */
    public void createWallet(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WalletActivity.class)
                .setAction(WalletActivity.ACTION_CREATE_WALLET), requestCode);
    }

    public Task<String> getActiveWalletId() {
        String walletId = wallet.getString("wallet_id", null);
        return walletId != null ? Tasks.forResult(walletId) : failure(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET);
    }

    /** Made once per device and kept. */
    public Task<String> getStableHardwareId() {
        String hardwareId = wallet.getString("hardware_id", null);
        if (hardwareId == null) {
            // The id is a random 64-bit value written as 16 hex digits and made inside the app.
            // The real client gets this id from Google Play services.
            hardwareId = String.format("%016x", new SecureRandom().nextLong());
            wallet.edit().putString("hardware_id", hardwareId).apply();
        }
        return Tasks.forResult(hardwareId);
    }

    public Task<List<TokenInfo>> listTokens() {
        if (wallet.getString("wallet_id", null) == null) {
            return failure(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET);
        }
        List<TokenInfo> tokenInfos = new ArrayList<>();
        JSONArray tokens = tokens();
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.optJSONObject(i);
            tokenInfos.add(new TokenInfo(token.optString("id"), token.optInt("state")));
        }
        return Tasks.forResult(tokenInfos);
    }

    /** A PendingIntent that opens the wallet's screen of a token it holds. */
    public Task<PendingIntent> viewToken(ViewTokenRequest request) {
        if (findToken(request.getTokenServiceProvider(), request.getIssuerTokenId()) == null) {
            return failure(TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND);
        }
        Intent intent = new Intent(context, WalletActivity.class).setAction(WalletActivity.ACTION_VIEW_TOKEN)
                .putExtra("tsp", request.getTokenServiceProvider())
                .putExtra("token_id", request.getIssuerTokenId());
        return Tasks.forResult(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public Task<TokenStatus> getTokenStatus(int tokenServiceProvider, String issuerTokenId) {
        JSONObject token = findToken(tokenServiceProvider, issuerTokenId);
        if (token == null) {
            return failure(TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND);
        }
        return Tasks.forResult(new TokenStatus(token.optInt("state"),
                issuerTokenId.equals(wallet.getString("selected", null))));
    }

    /** The user accepted wallet creation. */
    void createActiveWallet() {
        if (wallet.getString("wallet_id", null) == null) {
            wallet.edit().putString("wallet_id", UUID.randomUUID().toString()).apply();
        }
    }

    /** The user accepted the card: it is added to the wallet (made if missing), the first card selected. */
    String addToken(int tokenServiceProvider, int network, String displayName, String lastDigits) {
        createActiveWallet();
        // No token service provider is asked here: the id is a random UUID and the token is active
        // at once. The real wallet sends the opaque payment card to the provider, which may issue
        // the token or decline it.
        String issuerTokenId = UUID.randomUUID().toString();
        try {
            JSONArray tokens = tokens().put(new JSONObject().put("id", issuerTokenId)
                    .put("tsp", tokenServiceProvider).put("network", network)
                    .put("display_name", displayName).put("last_digits", lastDigits)
                    .put("state", TOKEN_STATE_ACTIVE));
            wallet.edit().putString("tokens", tokens.toString())
                    .putString("selected", wallet.getString("selected", issuerTokenId)).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return issuerTokenId;
    }

    JSONObject findToken(int tokenServiceProvider, String issuerTokenId) {
        JSONArray tokens = tokens();
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.optJSONObject(i);
            if (token.optInt("tsp") == tokenServiceProvider && token.optString("id").equals(issuerTokenId)) {
                return token;
            }
        }
        return null;
    }

    private JSONArray tokens() {
        try {
            return new JSONArray(wallet.getString("tokens", "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> Task<T> failure(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }
}
