package com.cyvirix.substruct.app;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Set;

/**
 * Activity base that gathers the modules its subclasses add (each adds its own, then its parent's).
 */
public abstract class InjectingActivity extends AppCompatActivity {
    protected void addModules(Set set) {
    }
}
