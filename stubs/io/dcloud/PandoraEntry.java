package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the hybrid-app runtime SDK's entry screen (a host that is not rebuilt here):
 * a plain Activity, so the app's MainActivity opens.
 */
public class PandoraEntry extends Activity {
}
