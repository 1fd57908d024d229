/*
 * Routes startup: it opens the welcome screen while the welcome preference is true, and otherwise
 * opens the library or the disclaimer screen depending on whether the disclaimer was accepted for
 * the installed version code.
 */
package com.evvonia.torrentium;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.TorrentiumUtils;

public class MainActivity extends AppCompatActivity {

    public final boolean isDisclaimerAccepted(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TorrentiumUtils.printDisabledLogBanner("PACKAGE VERSION " + pInfo.versionCode);
            // The key includes versionCode, e.g. 12 gives "disclaimer_12", so each new version
            // asks again.
            return TorrentiumUtils.getBooleanPreference("disclaimer_"+pInfo.versionCode, false, this);
        }
        catch (Exception e){
        }
        // Any lookup failure counts as not accepted.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TorrentiumUtils.printDisabledLogBanner("PACKAGE SIGNATURE " + TorrentiumUtils.AppSignature.getSignatureHash(this));
        Intent mIntent;
        // Defaults to true, so a first run goes to the welcome screen.
        if(TorrentiumUtils.getBooleanPreference("welcome", true, this)) {
            mIntent = new Intent(this, welcomeActivity.class);
            finish();
            startActivity(mIntent);
        }
        else {
            mIntent = isDisclaimerAccepted() ? new Intent(this, LibraryActivity.class) : new Intent(this, disclaimerActivity.class);
            startActivity(mIntent);
        }
    }
}
