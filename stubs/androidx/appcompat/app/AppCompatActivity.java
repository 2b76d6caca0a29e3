package androidx.appcompat.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * Stand-in for AppCompat's activity (not served here), on android.app.Activity. Like AppCompat's,
 * it hands each activity result on to its fragments.
 */
public class AppCompatActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
