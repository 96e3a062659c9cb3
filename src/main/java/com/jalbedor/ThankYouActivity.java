/*
 * Shows a thank-you screen with the email address from the "emailId" extra in bold, then closes
 * itself after four seconds, sliding back to the previous screen.
 */
package com.jalbedor;

import android.os.Bundle;
import android.os.Handler;

import com.jalbedor.utils.views.CustomTextView;

public class ThankYouActivity extends BaseActivity {

    CustomTextView txtEmail;
    private static final long ACTIVITY_TIMEOUT = 4 * 1000L; //  4 seconds timeout

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);
        initTopbar(getString(R.string.thank_you), false);
        txtEmail = (CustomTextView) findViewById(R.id.txtEmailId);
        txtEmail.setTextWithBold(getIntent().getStringExtra("emailId"));
        // The Handler is created on the main thread, so finish and the reverse transition run
        // there after ACTIVITY_TIMEOUT.
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          finish();
                                          overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                                      }
                                  },
                ACTIVITY_TIMEOUT);
    }
}
