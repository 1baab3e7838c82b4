package base;

/**
 * The base screen as the com.cyvirix.android screens name it; it is app.base.BaseActivity, so a
 * host of either name can be cast to it.
 */
public abstract class BaseActivity extends app.base.BaseActivity {
}
