/*
 * Offers the upgrade. The upgrade button asks Billing.purchase(): on true it writes true under the
 * purchase key and closes; on false it shows a toast and stays open, so the user can try again or
 * cancel. The cancel button only closes and never touches preferences.
 */
package com.ralvador.doubleclick.smart.screen.IAPSet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvador.doubleclick.smart.screen.R;
import com.ralvador.doubleclick.smart.screen.settings.AppConstants;
import com.ralvador.doubleclick.smart.screen.settings.Preferences;
import com.ralvador.doubleclick.smart.screen.ui.ToastHelper;

import billing.Billing;

/**
 * The upgrade offer. Only a paid answer from billing stores the purchase.
 */
public class IAPActivity extends AppCompatActivity implements View.OnClickListener {
    Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_iap);
        prefs = new Preferences(getApplicationContext());
        findViewById(R.id.bt_upgradePro).setOnClickListener(this);
        findViewById(R.id.bt_canclePro).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_upgradePro:
                if (Billing.purchase()) {
                    // The entry is written under purchasedKey. The other three names in
                    // AppConstants hold the same string, so screens that read premiumKey see this
                    // write.
                    prefs.putBoolean(AppConstants.purchasedKey, true);
                    finish();
                } else {
                    new ToastHelper(this, getLayoutInflater()).showShort(getResources().getString(R.string.tv_notPurchased));
                }
                break;
            case R.id.bt_canclePro:
                finish();
                break;
        }
    }
}
