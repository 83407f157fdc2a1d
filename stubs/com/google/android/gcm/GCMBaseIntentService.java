// Replacement for Google's GCM client library, which no registry here serves: an IntentService that
// hands each intent GCM delivers to the callbacks of its subclass.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

  protected GCMBaseIntentService(String... senderIds) {
    super("GCMIntentService-" + Arrays.toString(senderIds));
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
      onMessage(this, intent);
    } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
      String registrationId = intent.getStringExtra("registration_id");
      String unregistered = intent.getStringExtra("unregistered");
      String error = intent.getStringExtra("error");
      if (registrationId != null) {
        onRegistered(this, registrationId);
      } else if (unregistered != null) {
        onUnregistered(this, unregistered);
      } else if (error != null) {
        // Every error, SERVICE_NOT_AVAILABLE too, goes straight to onError; Google's GCM library
        // first passes that one to onRecoverableError and retries with backoff.
        onError(this, error);
      }
    }
  }

  protected abstract void onMessage(Context context, Intent intent);

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);

  protected abstract void onError(Context context, String errorId);
}
