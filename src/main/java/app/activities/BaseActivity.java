package app.activities;

/** The base screen under the name the auth screens import; it is app.base.BaseActivity. */
public abstract class BaseActivity extends app.base.BaseActivity {
}
