package com.syvato;

import android.app.Activity;
import android.content.Intent;

/**
 * The host activity. Results of the wallet flows AfterpayCardHelper starts for result arrive here
 * and are handed on to it.
 */
public class MainActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AfterpayCardHelper.handleRequestResult(requestCode, resultCode, data);
    }
}
