/*
 * Subclasses AppActivity and adds nothing beyond the inherited creation.
 */
package org.cocos2dx.lib;

import android.os.Bundle;

public class MainActivity extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
