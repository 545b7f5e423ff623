package com.brabelix.tagvault.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.billing.BillingStandIn;
import com.brabelix.tagvault.fragment.premium.InvisibleModeFragment;
import com.brabelix.tagvault.fragment.premium.SecureVaultFragment;
import com.brabelix.tagvault.fragment.premium.TripleLayerSecurityFragment;
import com.brabelix.tagvault.fragment.premium.UnlimitedAppsLockFragment;

/**
 * Shows the premium features one under the other and a Buy button that starts the purchase.
 */
public class PremiumFeatureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Product id of the premium version in the app store.
     */
    private static final String PREMIUM_SKU = "premium_version";

    private Toolbar toolBarPremiumFeature;
    private Button btnPremiumFeatureBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_feature);

        getWidgetReferences();
        bindEventHandler();
        setupActionbar();

        // On re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.llPremiumFeatureContainer, InvisibleModeFragment.newInstance())
                    .add(R.id.llPremiumFeatureContainer, SecureVaultFragment.newInstance())
                    .add(R.id.llPremiumFeatureContainer, TripleLayerSecurityFragment.newInstance())
                    .add(R.id.llPremiumFeatureContainer, UnlimitedAppsLockFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.stateCounter++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.stateCounter--;
    }

    private void getWidgetReferences() {
        toolBarPremiumFeature = (Toolbar) findViewById(R.id.toolBarPremiumFeature);
        btnPremiumFeatureBuy = (Button) findViewById(R.id.btnPremiumFeatureBuy);
    }

    private void bindEventHandler() {
        btnPremiumFeatureBuy.setOnClickListener(this);
    }

    private void setupActionbar() {
        setSupportActionBar(toolBarPremiumFeature);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Premium features");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPremiumFeatureBuy) {
            if (BillingStandIn.purchase(this, PREMIUM_SKU)) {
                // The vault screens read the purchase state from the billing service.
                BaseActivity.isPremiumVersion = BillingStandIn.isPremiumPurchased();
                BaseActivity.isAdRemoved = BillingStandIn.isAdRemovalPurchased();
                BaseActivity.daysLeft = BillingStandIn.subscriptionDaysLeft();
                finish();
            } else {
                Toast.makeText(this, "The purchase was not completed.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
