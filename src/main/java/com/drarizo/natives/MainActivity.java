/*
 * Entry activity that adds no behaviour to PandoraEntry; onCreate only calls the superclass.
 */
package com.drarizo.natives;

import android.os.Bundle;

import io.dcloud.PandoraEntry;

public class MainActivity extends PandoraEntry {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
