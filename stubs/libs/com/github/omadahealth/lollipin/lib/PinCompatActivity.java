// Stand-in for Lollipin's com.github.omadahealth.lollipin.lib.PinCompatActivity (library not served
// here). The app starts its PIN screen itself (MainActivity), so this is a plain AppCompatActivity.
package com.github.omadahealth.lollipin.lib;

import android.support.v7.app.AppCompatActivity;

public class PinCompatActivity extends AppCompatActivity {
}
