/*
 * Shows the terms text read from assets and asks the user to accept or refuse it. Refusing only
 * closes the screen. Accepting stores a true flag under a key tied to the app's version code and
 * then opens LibraryActivity.
 */
package com.evvonia.torrentium;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.TorrentiumUtils;

public class disclaimerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        String terms = TorrentiumUtils.StorageUtils.readAssetText(this,"files/terms_conditions");
        TextView textTerms = findViewById(R.id.tosContent);
        textTerms.setText(terms);

        Button refuseButton = findViewById(R.id.buttonDisclaimerRefuse);
        Button acceptButton = findViewById(R.id.buttonDisclaimerAccept2);


        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The key ends with the version code, so version code 12 stores disclaimer_12
                    // and each version code gets its own flag. If the package lookup throws,
                    // nothing is stored, but LibraryActivity still opens below.
                    TorrentiumUtils.setBooleanPreference("disclaimer_"+disclaimerActivity.this.getPackageManager().getPackageInfo(disclaimerActivity.this.getPackageName(),0).versionCode,
                            true,disclaimerActivity.this);
                } catch (Exception ignored) {}

                // This activity is not finished here, so it stays below LibraryActivity on the
                // back stack.
                Intent intent = new Intent(disclaimerActivity.this, LibraryActivity.class);
                startActivity(intent);
            }

        });
    }
}
