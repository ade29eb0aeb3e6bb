/*
 * A subclass of AppCompatActivity with no members of its own.
 */
package com.example.dascompda.util;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
