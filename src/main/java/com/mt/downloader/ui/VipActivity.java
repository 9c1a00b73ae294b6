/*
 * Shows premium status: onCreate reads QualityAdState once and sets the state text to the inactive
 * or the active string, and the text does not change while the screen stays open.
 */
package com.mt.downloader.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.dytake.downloader.R;

import app.promo.QualityAdState;

/**
 * Shows whether a premium purchase is active; it sells nothing.
 */
public class VipActivity extends AppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_activity);
        TextView stateTv = findViewById(R.id.tv_vip_state);
        int stateRes = QualityAdState.isNotPurchased() ? R.string.text_vip_inactive : R.string.text_vip_active;
        stateTv.setText(stateRes);
    }
}
