package brivario.project.rentalhouse.app.activity;

/**
 * Base of the screens that host fragments; AppCompatActivity already is a FragmentActivity.
 */
public class BaseFragmentActivity extends BaseActivity {
}
