/*
 * Stand-in for FirebaseUI Auth's sign-in screen: one email field and one "Sign in" button, built
 * in code. Signing in makes the FirebaseAuth stand-in's user the (non-anonymous) email account,
 * whose uid is FirebaseAuth.standInUidForEmail(email), and returns RESULT_OK with a response that
 * IdpResponse.fromResultIntent reads. Back returns RESULT_CANCELED with no response. No password,
 * no other providers. Not the FirebaseUI implementation.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class StubSignInActivity extends Activity {

    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.standin.PROVIDERS";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.standin.LOGO";
    static final String EXTRA_THEME = "com.firebase.ui.auth.standin.THEME";

    /** Stand-in only: view ids, so a test can find the field and the button. */
    public static final int EMAIL_FIELD_ID = 0x00fb0001;
    public static final int SIGN_IN_BUTTON_ID = 0x00fb0002;

    private EditText mEmailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setTitle("Sign in");

        // Leaving by any way other than the button counts as backing out.
        setResult(RESULT_CANCELED);

        int padding = dp(16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        mEmailField = new EditText(this);
        mEmailField.setId(EMAIL_FIELD_ID);
        mEmailField.setHint("Email");
        mEmailField.setSingleLine(true);
        mEmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(mEmailField, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button signInButton = new Button(this);
        signInButton.setId(SIGN_IN_BUTTON_ID);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signInButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    /**
     * Accepts text of the form name@domain without spaces; otherwise shows an error on the field
     * and stays.
     */
    private void signIn() {
        String email = mEmailField.getText().toString().trim();
        int at = email.indexOf('@');
        if (at <= 0 || at != email.lastIndexOf('@') || at == email.length() - 1 || email.contains(" ")) {
            mEmailField.setError("Enter an email address");
            return;
        }
        FirebaseUser user = FirebaseAuth.standInSignInWithEmail(email);
        setResult(RESULT_OK, IdpResponse.successIntent(user.getEmail()));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
