/*
 * On creation, starts LocalService and begins the install referrer lookup on the shared
 * GoogleReferrerHelper instance. No content view is set here.
 */
package com.timmy.word.game.casual.guess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisanex.hd.bingo.cool.GoogleReferrerHelper;

// In the shipped app this activity hosts the Unity engine's view; the engine is not part of this project.
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, LocalService.class));
        GoogleReferrerHelper.GetInstance().start(this);
    }
}
