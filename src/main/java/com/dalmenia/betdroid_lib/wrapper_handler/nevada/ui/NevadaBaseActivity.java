package com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the native stadium (Nevada) screens. */
public class NevadaBaseActivity extends AppCompatActivity {
}
