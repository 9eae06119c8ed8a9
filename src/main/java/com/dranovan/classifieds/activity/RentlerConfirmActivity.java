/*
 * Asks the user to confirm before leaving the app for an external web page whose URL arrives as an
 * intent extra. onCreate reads the URL and wires both buttons to onClick. Cancel or the close menu
 * item just finishes, while Continue hands the URL to whatever app handles a view intent and then
 * finishes.
 */
package com.dranovan.classifieds.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.DialogHelper;

/**
 * Confirms that the user would like to visit the Rentler webpage passed in
 * {@link #EXTRA_RENTLER_URL}.
 */
public class RentlerConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key holding the URL string; it is read once in onCreate and used only when
     * Continue is tapped.
     */
    public static final String EXTRA_RENTLER_URL = "EXTRA_RENTLER_URL";

    private String mRentlerUrl;

    private Button mContinue;
    private Button mCancel;
    private TextView mEmailContact;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_rentler_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);

        // Kept for onClick, so the URL comes from the launching intent alone.
        mRentlerUrl = getIntent().getStringExtra(EXTRA_RENTLER_URL);

        mContinue = (Button) findViewById(R.id.button_continue);
        mCancel = (Button) findViewById(R.id.button_cancel);

        // Both buttons share this activity as listener; onClick tells them apart by view id.
        mContinue.setOnClickListener(this);
        mCancel.setOnClickListener(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_close:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.button_cancel:
                finish();
                break;

            case R.id.button_continue:

                try {
                    // An implicit view intent lets the system pick a browser; if no app can handle
                    // it, startActivity throws and the alert is shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mRentlerUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                    DialogHelper.showAlert(this, "Could not open in web browser, try another device.");
                }

                // Runs after both success and the caught failure, so the confirmation screen
                // closes either way.
                finish();
                break;

        }

    }
}
