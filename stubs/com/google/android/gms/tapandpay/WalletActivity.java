/* Stand-in for Google Tap and Pay (not served): the device wallet's own screens, where the user adds a card or creates the wallet. */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Opened for result by TapAndPayClient. button1 accepts (RESULT_OK, the new card's id in
 * "extra_issuer_token_id"), button2 cancels (RESULT_CANCELED). A card with no opaque payment card data
 * cannot be added: the screen answers RESULT_FIRST_USER.
 */
public class WalletActivity extends Activity {
    static final String ACTION_PUSH_TOKENIZE = "com.google.android.gms.tapandpay.PUSH_TOKENIZE";
    static final String ACTION_CREATE_WALLET = "com.google.android.gms.tapandpay.CREATE_WALLET";
    static final String ACTION_VIEW_TOKEN = "com.google.android.gms.tapandpay.VIEW_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        final TapAndPayClient wallet = TapAndPay.getClient(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        layout.addView(text);
        if (ACTION_PUSH_TOKENIZE.equals(request.getAction())) {
            text.setText("Add " + request.getStringExtra("display_name") + " card ending "
                    + request.getStringExtra("last_digits") + " for " + request.getStringExtra("holder") + "?");
            addButton(layout, android.R.id.button1, "Add card").setOnClickListener(v -> {
                byte[] opc = request.getByteArrayExtra("opc");
                // Only a missing or empty opaque payment card is refused, and any other bytes are
                // accepted without being read. The real wallet passes the card data on to the
                // token service provider, which can reject it.
                if (opc == null || opc.length == 0) {
                    setResult(RESULT_FIRST_USER);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("extra_issuer_token_id", wallet.addToken(
                            request.getIntExtra("tsp", 0), request.getIntExtra("network", 0),
                            request.getStringExtra("display_name"), request.getStringExtra("last_digits"))));
                }
                finish();
            });
        } else if (ACTION_CREATE_WALLET.equals(request.getAction())) {
            text.setText("Create a wallet on this device?");
            addButton(layout, android.R.id.button1, "Create wallet").setOnClickListener(v -> {
                wallet.createActiveWallet();
                setResult(RESULT_OK);
                finish();
            });
        } else {
            JSONObject token = wallet.findToken(request.getIntExtra("tsp", 0), request.getStringExtra("token_id"));
            text.setText(token == null ? "Unknown card"
                    : token.optString("display_name") + " card ending " + token.optString("last_digits"));
        }
        addButton(layout, android.R.id.button2, ACTION_VIEW_TOKEN.equals(request.getAction()) ? "Close" : "Cancel").setOnClickListener(v -> finish());
        setContentView(layout);
    }

    private Button addButton(LinearLayout layout, int id, String label) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(label);
        layout.addView(button);
        return button;
    }
}
