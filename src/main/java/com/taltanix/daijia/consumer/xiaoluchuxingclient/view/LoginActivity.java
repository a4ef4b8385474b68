/*
 * An activity with no code of its own; it behaves as a plain Activity.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.view;

import android.app.Activity;

public class LoginActivity extends Activity {
}
