/*
 * Activity base that fans its lifecycle, options-menu and drawer callbacks out to a set of
 * Component objects that a subclass supplies through initComponents during onCreate. Because the
 * set is a HashSet, components are called in no defined order and each instance appears once.
 * Lifecycle hooks call super before the components, and a component's onCreate can end the
 * activity early. As a DrawerLayout.DrawerListener, the activity also relays drawer slide, open
 * and close events.
 */
package com.cyvirix.substruct.app;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyvirix.substruct.components.Component;

import java.util.HashSet;
import java.util.Set;

abstract class ComponentActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {
    private final Set<Component> components = new HashSet<>();

    /**
     * The default adds nothing; subclasses override it to fill the set, which is only read after
     * this runs in onCreate.
     */
    protected void initComponents(Set<Component> components) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponents(this.components);
        for (Component component : this.components) {
            // A true return finishes the activity and skips onCreate for any components not yet
            // visited; later callbacks still go to every component.
            if (component.onCreate(savedInstanceState)) {
                finish();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Super runs first here too, so components tear down after the activity's own onDestroy.
        super.onDestroy();
        for (Component component : this.components) {
            component.onDestroy();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        for (Component component : this.components) {
            component.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean showMenu = super.onCreateOptionsMenu(menu);
        for (Component component : this.components) {
            // Uses |= instead of || so every component gets to populate the menu even after one
            // returns true.
            showMenu |= component.onCreateOptionsMenu(menu);
        }
        return showMenu;
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Component component : this.components) {
            component.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Component component : this.components) {
            component.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Component component : this.components) {
            component.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (Component component : this.components) {
            component.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Component component : this.components) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first component to return true stops dispatch; with none, false is returned.
        for (Component component : this.components) {
            if (component.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        for (Component component : this.components) {
            component.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        for (Component component : this.components) {
            component.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        for (Component component : this.components) {
            component.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        for (Component component : this.components) {
        }
    }
}
