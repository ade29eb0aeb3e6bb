package com.android.scanner;

import android.os.Bundle;

/**
 * Stand-in for the scan service's decode callback interface: a decode arrives as a bundle whose
 * "scandata" holds the label.
 */
public interface DecodeCallback {
    void onDecodeComplete(Bundle bundle);

    abstract class Stub implements DecodeCallback {
    }
}
