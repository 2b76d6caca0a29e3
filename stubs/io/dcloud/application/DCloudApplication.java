package io.dcloud.application;

import android.app.Application;

/**
 * Stand-in for the hybrid-app runtime SDK's Application (a host that is not rebuilt here):
 * a plain Application.
 */
public class DCloudApplication extends Application {
}
