// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity (no engine, no GL view).
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
