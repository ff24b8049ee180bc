package com.mellarix.grido;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat screen that the store, settings, album and cropping screens extend.
 */
public class BaseActivity extends AppCompatActivity {
}
