/*
 * Runs at launch without a layout of its own. It starts remote config, sets up the ads SDK with a
 * general-audience content rating, creates three notification channels on Android 8 and later, and
 * refreshes the messaging token. It then forwards the launch intent's extras to MainActivity and
 * finishes, so it does not stay on the back stack.
 */
package com.evvivan.ahorraluz;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.chart.PriceUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * Builds a high-importance channel with lights and the system notification sound. For an ID
     * that already exists, Android only updates the name and description, so repeating this on
     * every launch keeps the user's channel settings.
     */
    private void createChannel(NotificationManager notificationManager, String channelId,
                               CharSequence channelName, String channelDescription) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        Uri soundUri = Uri.parse("content://settings/system/notification_sound");

        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(true);
        notificationChannel.setSound(soundUri, audioAttributes);
        notificationChannel.setLightColor(Color.BLUE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PriceUtils.fetchRemoteConfig(this);
        //AdMob

        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setMaxAdContentRating("G")
                        .build();

        // The configuration is set before initialize, so later ad requests carry the "G" content
        // rating.
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(this, status -> {});

        // Instancia un WebView; los errores se ignoran
        try {
            // A failure to construct the WebView is swallowed, so startup continues.
            new WebView(
                    getApplicationContext());
        } catch (Exception ex) { }

        // NotificationChannel exists only from API 26, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            createChannel(notificationManager,"M_CH_ID2","AHORRALUZ_CHANNEL2","Para las alarmas horarias");
            createChannel(notificationManager,"M_CH_ID3","AHORRALUZ_CHANNEL3","Para las alarmas de ¿A qué hora lo pongo?");

            // Canal para las notificaciones ...
            createChannel(notificationManager,"M_CH_ID4","NOTIFICACIONES","Para recibir las notificaciones ");
        }

        PriceUtils.refreshFcmToken(getApplicationContext());

        super.onCreate(savedInstanceState);
        Intent nextIntent = new Intent(this, MainActivity.class);
        // Copies the launching intent's extras so MainActivity receives them.
        nextIntent.putExtras(getIntent());
        startActivity(nextIntent);
        finish();
    }

}
